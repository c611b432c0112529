/*
 * Holds the data of a cashier printout: date-time, user and account names, lists of
 * CashierPrintObject entries grouped by kind, four amounts, a paid-vehicles detail and a closing
 * observation. Each field is marked @Expose for Gson, which matters only when the Gson instance
 * excludes fields without that annotation. The methods are plain getters and setters, except
 * getTotal, which sums the four stored amounts. Lists and the vehicles detail are stored by
 * reference and stay null until set.
 */
package br.com.selrino.gestor.myprinter;

import br.com.selrino.gestor.model.single.CashierPrintObject;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PrintOutCashier {

    @Expose
    private String dateTime;

    @Expose
    private String userName;

    @Expose
    private String accountName;

    /**
     * Setters store the caller's list itself, so later changes to that list show up here.
     */
    @Expose
    private List<CashierPrintObject> paymentTypes;

    @Expose
    private List<CashierPrintObject> rotaryList;

    @Expose
    private List<CashierPrintObject> recurrentList;

    @Expose
    private List<CashierPrintObject> services;

    /**
     * Stored as double, so sums in getTotal can carry binary rounding, as 0.1 + 0.2 does.
     */
    @Expose
    private double openingAmount;

    @Expose
    private double cashDrain;

    @Expose
    private double recipe;

    @Expose
    private double expense;

    /**
     * These itemised lists are kept apart from the recipe and expense amounts; nothing here checks
     * that the amounts match the items.
     */
    @Expose
    private List<CashierPrintObject> receipts;

    @Expose
    private List<CashierPrintObject> expenses;

    @Expose
    private PrintOutVehiclesDetail paidVehiclesDetail;

    @Expose
    private String closingObservation;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public List<CashierPrintObject> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<CashierPrintObject> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public List<CashierPrintObject> getRecurrentList() {
        return recurrentList;
    }

    public void setRecurrentList(List<CashierPrintObject> recurrentList) {
        this.recurrentList = recurrentList;
    }

    public List<CashierPrintObject> getRotaryList() {
        return rotaryList;
    }

    public void setRotaryList(List<CashierPrintObject> rotaryList) {
        this.rotaryList = rotaryList;
    }

    public List<CashierPrintObject> getServices() {
        return services;
    }

    public void setServices(List<CashierPrintObject> services) {
        this.services = services;
    }

    public double getOpeningAmount() {
        return openingAmount;
    }

    public void setOpeningAmount(double openingAmount) {
        this.openingAmount = openingAmount;
    }

    public double getRecipe() {
        return recipe;
    }

    public void setRecipe(double recipe) {
        this.recipe = recipe;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    /**
     * Adds all four amounts as stored, with expense and cashDrain added rather than subtracted, so
     * any reduction must already be in their sign: openingAmount 100, recipe 50, expense -20 and
     * cashDrain -10 give 120, while expense 20 would give 160.
     */
    public double getTotal() {
        return openingAmount + recipe + expense + cashDrain;
    }

    public void setPaidVehiclesDetail(PrintOutVehiclesDetail paidVehiclesDetail) {
        this.paidVehiclesDetail = paidVehiclesDetail;
    }

    public PrintOutVehiclesDetail getPaidVehiclesDetail() {
        return paidVehiclesDetail;
    }

    public String getClosingObservation() {
        return closingObservation;
    }

    public void setClosingObservation(String closingObservation) {
        this.closingObservation = closingObservation;
    }

    public double getCashDrain() {
        return cashDrain;
    }

    public void setCashDrain(double cashDrain) {
        this.cashDrain = cashDrain;
    }

    public List<CashierPrintObject> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<CashierPrintObject> receipts) {
        this.receipts = receipts;
    }

    public List<CashierPrintObject> getExpenses() {
        return expenses;
    }

    public void setExpenses(List<CashierPrintObject> expenses) {
        this.expenses = expenses;
    }

}
