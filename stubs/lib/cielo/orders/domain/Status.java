// Stand-in for the Cielo LIO SDK's order Status (the SDK is served by no registry).
package cielo.orders.domain;

/**
 * Life cycle of an Order: a DRAFT takes items and is placed (ENTERED); an entered order is paid
 * (PAID), then approved or rejected and closed. Each allow method tells whether a transition or an
 * edit is permitted from this status.
 */
public enum Status {
    DRAFT, ENTERED, RE_ENTERED, PAID, CANCELED, CLOSED, APPROVED, REJECTED;

    public boolean allowItemEdition() {
        return this == DRAFT || this == ENTERED || this == RE_ENTERED;
    }

    public boolean allowEntering() {
        return this == DRAFT;
    }

    public boolean allowMarkAsPaid() {
        return this == ENTERED || this == RE_ENTERED;
    }

    public boolean allowCancellation() {
        return this == DRAFT || this == ENTERED || this == RE_ENTERED;
    }

    public boolean allowApproval() {
        return this == PAID;
    }

    public boolean allowRejection() {
        return this == PAID;
    }

    public boolean allowReEntering() {
        return this == PAID || this == REJECTED;
    }

    public boolean allowClosing() {
        return this == PAID || this == APPROVED;
    }
}
