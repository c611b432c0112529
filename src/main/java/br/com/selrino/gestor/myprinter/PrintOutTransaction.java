/*
 * Holds the seven text lines of one transaction receipt as a plain mutable bean. Nothing is
 * computed, formatted or checked here, so a field that is never set stays null for whoever reads
 * it.
 */
package br.com.selrino.gestor.myprinter;

import com.google.gson.annotations.Expose;

/**
 * Lines of a transaction receipt. Each value is already labelled text, such as
 * "Categoria: ...".
 */
public class PrintOutTransaction {

    @Expose
    private String type;

    @Expose
    private String date;

    @Expose
    private String account;

    @Expose
    private String category;

    @Expose
    private String description;

    @Expose
    private String paymentMethod;

    /**
     * The amount is a String like the other lines, so any money formatting happens before the
     * setter is called.
     */
    @Expose
    private String value;

    public String getType() {
        return type;
    }

    /**
     * Setters store the reference as given, with no trimming, null check or validation.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
