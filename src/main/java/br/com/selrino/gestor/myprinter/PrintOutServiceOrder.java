/*
 * Holds the printable data of one service order: vehicle, entrance and exit times, client,
 * pricing, payment, listed services, series and number, card and QR code text. Most values are
 * Strings already formatted by the caller, and no arithmetic happens here. Only prePaid (int),
 * isOnlyServiceOrder (boolean), and isPaid and isCanceled (boxed Boolean) are not text. Unlike the
 * other printout classes shown, no field carries @Expose.
 */
package br.com.selrino.gestor.myprinter;

import java.util.List;

public class PrintOutServiceOrder {
    private String plate;
    private String typePrice;
    /**
     * Boxed, so it is null until setIsPaid runs; unboxing it in a condition before then throws
     * NullPointerException.
     */
    private Boolean isPaid;
    private String paymentType;
    private String entranceDateTime;
    private String exitDateTime;
    private String clientDocument;
    private String contract;
    private String stayTime;
    /**
     * Primitive, so false until setOnlyServiceOrder runs.
     */
    private boolean isOnlyServiceOrder;
    /**
     * Amount kept as text, so formatting and currency are up to whoever sets it.
     */
    private String totalAmount;
    private String stayTimeAmount;
    private String serviceOrderId;
    /**
     * setServices stores the caller's list itself, not a copy.
     */
    private List<String> services;
    /**
     * Boxed like isPaid, so null until setIsCanceled runs.
     */
    private Boolean isCanceled;
    private String observation;
    /**
     * Defaults to 0 until setPrePaid runs; any int is accepted.
     */
    private int prePaid;

    private String qrCode;
    private String rpsSeries;
    private String rpsNumber;
    private String vehicles;
    private String clientName;
    private String brandColor;
    private String card;


    public String getClientDocument() {
        return clientDocument;
    }

    public String getServiceOrderId() {
        return serviceOrderId;
    }

    public String getPlate() {
        return plate;
    }

    public String getBrandColor() {
        return brandColor;
    }

    public String getEntranceDateTime() {
        return entranceDateTime;
    }

    public String getExitDateTime() {
        return exitDateTime;
    }

    public String getStayTime() {
        return stayTime;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public String getClientName() {
        return clientName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public List<String> getServices() {
        return services;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getCard() {
        return card;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getStayTimeAmount() {
        return stayTimeAmount;
    }

    public String getVehicles() {
        return vehicles;
    }

    public String getObservation() {
        return observation;
    }

    /**
     * Returns the boxed value as is, null included; callers must null-check before using it as a
     * boolean.
     */
    public Boolean isPaid() {
        return isPaid;
    }

    public String getContract() {
        return contract;
    }

    /**
     * Same as isPaid: null when the flag was never set.
     */
    public Boolean isCanceled() {
        return isCanceled;
    }

    public void setClientDocument(String document) {
        this.clientDocument = document;
    }

    public void setServiceOrderId(String serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setBrandColor(String brandColor) {
        this.brandColor = brandColor;
    }

    public void setEntranceDateTime(String entranceDateTime) {
        this.entranceDateTime = entranceDateTime;
    }

    public void setExitDateTime(String exitDateTime) {
        this.exitDateTime = exitDateTime;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public void setTypePrice(String typePrice) {
        this.typePrice = typePrice;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setStayTimeAmount(String stayTimeAmount) {
        this.stayTimeAmount = stayTimeAmount;
    }

    public void setVehicles(String vehicles) {
        this.vehicles = vehicles;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }


    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    /**
     * The parameter is named paid, so the field needs no this. prefix here.
     */
    public void setIsPaid(Boolean paid) {
        isPaid = paid;
    }

    public String getRpsSeries() {
        return rpsSeries;
    }

    public void setRpsSeries(String rpsSeries) {
        this.rpsSeries = rpsSeries;
    }

    public String getRpsNumber() {
        return rpsNumber;
    }

    public void setRpsNumber(String rpsNumber) {
        this.rpsNumber = rpsNumber;
    }

    /**
     * Primitive flag, so unlike isPaid and isCanceled this never returns null.
     */
    public boolean isOnlyServiceOrder() {
        return isOnlyServiceOrder;
    }

    public void setOnlyServiceOrder(boolean onlyServiceOrder) {
        isOnlyServiceOrder = onlyServiceOrder;
    }

    public int getPrePaid() {
        return prePaid;
    }

    public void setPrePaid(int prePaid) {
        this.prePaid = prePaid;
    }
}
