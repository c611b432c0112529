package br.com.selrino.gestor.model.single;

/**
 * Total of one kind of expense of the cashier, with its description. Totals are negative.
 */
public class ExpenseTransaction {

    private Double total;
    private String description;

    public ExpenseTransaction(Double total, String description) {
        this.total = total;
        this.description = description;
    }

    public Double getTotal() {
        return total;
    }

    public String getDescription() {
        return description;
    }
}
