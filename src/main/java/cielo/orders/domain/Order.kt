/*
 * Holds a mutable order that is rebuilt from a ParcelableOrder, with its line items, payments,
 * amounts and status. Each status change goes through a check on Status, such as
 * allowCancellation, and is then applied by changeStatus. Item edits recompute price through
 * updateAmount. paidAmount and pendingAmount are derived on demand from the payment list and
 * price.
 */
package cielo.orders.domain

import cielo.orders.aidl.ParcelableOrder
import cielo.sdk.order.payment.Payment
import java.io.Serializable
import java.security.InvalidParameterException
import java.util.Date

class Order : Serializable {

    var id: String
        private set
    var reference: String
    var number: String
    var notes: String
    var price: Long
        private set
    var paidAmount: Long
        private set
    var pendingAmount: Long
        private set
    var status: Status
        private set
    var createdAt: Date
        private set
    var updatedAt: Date
    var items: MutableList<Item>
        private set
    var releaseDate: Date? = null
        private set
    var type: OrderType
        private set
    var payments: MutableList<Payment>
        private set

    /**
     * Price and amounts are copied from the parcelable as given, not recomputed from its items.
     * Missing dates fall back to the current time.
     */
    constructor(parcelable: ParcelableOrder) {
        this.id = parcelable.id
        this.price = parcelable.amount
        this.paidAmount = parcelable.paidAmount
        this.pendingAmount = parcelable.pendingAmount
        this.reference = parcelable.reference
        this.number = parcelable.number
        this.notes = parcelable.notes
        this.status = parcelable.status
        this.type = parcelable.type
        this.createdAt = parcelable.createdAt ?: Date()
        this.updatedAt = parcelable.lastModificationDate ?: Date()

        this.payments = mutableListOf()
        this.items = mutableListOf()

        for (pItem in parcelable.items) {
            items.add(Item(pItem.sku, pItem.name, pItem.unitPrice, pItem.quantity, pItem.unitOfMeasure))
        }

        for (pTransaction in parcelable.transactions) {
            payments.add(Payment(pTransaction))
        }
    }

    /**
     * changeStatus always returns true, so each transition method returns true exactly when the
     * current status allows it, and false with no change otherwise.
     */
    fun markAsPaid(): Boolean {
        if (this.status.allowMarkAsPaid()) {
            return this.changeStatus(Status.PAID)
        }
        return false
    }

    fun cancel(): Boolean {
        if (this.status.allowCancellation()) {
            return this.changeStatus(Status.CANCELED)
        }
        return false
    }

    fun markAsRejected(): Boolean {
        if (this.status.allowRejection()) {
            return this.changeStatus(Status.REJECTED)
        }
        return false
    }

    fun markAsApproved(): Boolean {
        if (this.status.allowApproval()) {
            return this.changeStatus(Status.APPROVED)
        }
        return false
    }

    fun close(): Boolean {
        if (this.status.allowClosing()) {
            return this.changeStatus(Status.CLOSED)
        }
        return false
    }

    fun reenter(): Boolean {
        if (this.status.allowReEntering()) {
            return this.changeStatus(Status.RE_ENTERED)
        }
        return false
    }

    fun place(): Boolean {
        //Already in entering mode
        if (this.status == Status.ENTERED) {
            return true
        }

        if (this.status.allowEntering()) {
            return this.changeStatus(Status.ENTERED)
        }

        return false
    }

    /**
     * Returns null when the status forbids item edits, and throws on an empty SKU. Otherwise it
     * appends the item, even if an item with the same SKU already exists.
     */
    fun addItem(sku: String, name: String, unitPrice: Long, quantity: Int, unitOfMeasure: String): Item? {
        if (!status.allowItemEdition()) {
            return null
        }

        if (sku.isEmpty()) {
            throw InvalidParameterException("Parâmetro SKU Não pode estar vazio ou nulo.")
        }

        val item = Item(sku, name, unitPrice, quantity, unitOfMeasure)
        this.items.add(item)

        this.updateAmount()

        return item
    }

    /**
     * Unlike addItem, this path does not consult allowItemEdition. It reports false only when no
     * item has that SKU.
     */
    fun removeItem(itemId: String): Boolean {
        val item = findItemById(itemId)
        item?.let {
            this.items.remove(item)
            this.updateAmount()
            return true
        }
        return false
    }


    fun increaseQuantity(itemId: String): Item? {
        if (!status.allowItemEdition()) {
            return null
        }

        val item = findItemById(itemId)
        item?.increaseQuantity()
        // The price is recomputed even when no item matched.
        this.updateAmount()

        return item
    }

    fun decreaseQuantity(itemId: String): Item? {
        val item = findItemById(itemId)
        item?.decreaseQuantity()
        this.updateAmount()
        // A missing item counts as quantity 0. So an unknown SKU also returns null, as does an
        // item whose quantity drops below 1, which is then removed and the price recomputed again.
        if (item?.quantity ?: 0 < 1) {
            item?.let { items.remove(it) }
            this.updateAmount()
            return null
        }
        return item
    }

    /**
     * Clamps at zero. For example, a price of 1000 with 1200 paid gives 0, not -200. The
     * pendingAmount field is left untouched.
     */
    fun pendingAmount(): Long {

        val balance = price - paidAmount()

        return if (balance <= 0)
            0
        else
            balance

    }

    /**
     * Refreshes the cached paidAmount field from the sum of all payment amounts each time it is
     * called.
     */
    fun paidAmount(): Long {
        paidAmount = payments.map { it.amount }.sum()
        return paidAmount
    }

    fun removeAllItems(): Boolean {
        return if (status.allowItemEdition()) {
            items.clear()
            this.updateAmount()
            true
        } else {
            false
        }
    }

    fun updateAmount() {
        price = this.items.map { it.amount }.sum()
    }

    private fun changeStatus(status: Status): Boolean {
        this.status = status
        return true
    }

    /**
     * Matches on sku, so the ids taken by removeItem and the quantity methods are SKUs. With
     * duplicate SKUs, the first match is used.
     */
    private fun findItemById(sku: String): Item? {
        val items = this.items
        return items.find { item -> item.sku == sku }
    }
}
