/*
 * Collects revenue figures: an initial amount plus operational, financial, money and receipt
 * totals, with the overall total derived from three of them on each read.
 */
package br.com.selrino.gestor.model.single;

public class TotalRevenueDetail {

    private Double total;
    private Double initialAmount;
    private Double totalOperational;
    private Double totalFinancial;
    private Double totalMoney;
    private Double totalReceipt;

    public TotalRevenueDetail() {
        // All six start at 0.0 so getTotal can add them before any setter runs.
        this.total = this.initialAmount = this.totalOperational = this.totalFinancial = this.totalMoney = this.totalReceipt = 0.0;
    }

    public Double getTotalMoney() {
        return totalMoney;
    }

    /**
     * Recomputes and overwrites total on every call as initialAmount + totalOperational +
     * totalFinancial, leaving out totalMoney and totalReceipt: 100.0 + 50.0 + 25.0 gives 175.0.
     * Setting any of those three to null makes this throw NullPointerException.
     */
    public Double getTotal() {
        this.total = initialAmount + totalOperational + totalFinancial;
        return this.total;
    }

    public Double getInitialAmount() {
        return initialAmount;
    }

    public Double getTotalFinancial() {
        return totalFinancial;
    }

    public Double getTotalOperational() {
        return totalOperational;
    }

    public Double getTotalReceipt() {
        return totalReceipt;
    }

    public void setTotalMoney(Double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setInitialAmount(Double initialAmount) {
        this.initialAmount = initialAmount;
    }

    public void setTotalFinancial(Double totalFinancial) {
        this.totalFinancial = totalFinancial;
    }

    public void setTotalOperational(Double totalOperational) {
        this.totalOperational = totalOperational;
    }

    public void setTotalReceipt(Double totalReceipt) {
        this.totalReceipt = totalReceipt;
    }

}
