package br.com.selrino.gestor.model.single;

import java.util.ArrayList;
import java.util.List;

/**
 * Transactions with their category and payment method, and their count and total. Starts empty,
 * with a count and total of zero.
 */
public class TotalTransactionCategoryPayment {

    private List<TransactionCategoryPayment> transactions = new ArrayList<>();
    private int count;
    private double total;

    public List<TransactionCategoryPayment> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<TransactionCategoryPayment> transactions) {
        this.transactions = transactions;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
