/*
 * Carries the lines of an invoice payment receipt as twelve string fields, each with a getter and
 * a setter and marked @Expose, so a Gson that requires the annotation serialises all of them. The
 * class adds no labels and checks nothing. Whatever text a setter receives is exactly what the
 * getter and serialisation return.
 */
package br.com.selrino.gestor.myprinter;

import com.google.gson.annotations.Expose;

/**
 * Lines of an invoice payment receipt. Each value is already labelled text, such as
 * "Cliente: ..."; an empty value is left off the print-out.
 */
public class PrintOutInvoice {

    /**
     * A field that is never set stays null. By default Gson leaves null fields out of its output,
     * so an unset field is absent from the JSON, while an empty string is written.
     */
    @Expose
    private String rpsSeries;

    @Expose
    private String rpsNumber;

    @Expose
    private String paymentType;

    @Expose
    private String transactionAmount;

    @Expose
    private String clientName;

    @Expose
    private String clientDocument;

    /**
     * Plates and cards are each a single string, so several values have to be joined into one text
     * before they are set.
     */
    @Expose
    private String plates;

    @Expose
    private String cards;

    @Expose
    private String dueDate;

    @Expose
    private String paymentDate;

    @Expose
    private String observation;

    @Expose
    private String invoiceAmount;

    public String getRpsSeries() {
        return rpsSeries;
    }

    public void setRpsSeries(String rpsSeries) {
        // Stores the text as given, with no trimming or format check; the same holds for every
        // setter here.
        this.rpsSeries = rpsSeries;
    }

    public String getRpsNumber() {
        return rpsNumber;
    }

    public void setRpsNumber(String rpsNumber) {
        this.rpsNumber = rpsNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientDocument() {
        return clientDocument;
    }

    public void setClientDocument(String clientDocument) {
        this.clientDocument = clientDocument;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }
}
