/*
 * Bundles a transaction with a category name and a payment name, all fixed at construction since
 * the class has no setters.
 */
package br.com.selrino.gestor.model.single;

import br.com.selrino.gestor.model.Transaction;

public class TransactionCategoryPayment {

    private Transaction transaction;
    private String categoryName;
    private String paymentName;

    /**
     * Names are stored as given; nothing checks them against the transaction's own data.
     */
    public TransactionCategoryPayment(Transaction transaction, String categoryName, String paymentName) {
        this.transaction = transaction;
        this.categoryName = categoryName;
        this.paymentName = paymentName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public String getPaymentName() {
        return paymentName;
    }
}
