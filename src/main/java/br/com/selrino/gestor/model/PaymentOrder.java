/*
 * Holds the data of one payment order as a plain bean: an identifier, vehicle plate, name,
 * entrance time, price and payment method id, each set and read through its own accessor with no
 * checks. It implements Serializable so an instance can go through Java serialization; the Joda
 * DateTime field is itself serializable.
 */
package br.com.selrino.gestor.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class PaymentOrder implements Serializable {
    private String paymentOrderId, plate, name;

    private DateTime entranceDate;

    /**
     * Boxed, so it stays null until setPrice is called.
     */
    private Double price;

    /**
     * Primitive, so it reads 0 until set.
     */
    private int paymentMethodId;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPaymentOrderId() {
        return paymentOrderId;
    }

    public void setPaymentOrderId(String paymentOrderId) {
        this.paymentOrderId = paymentOrderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DateTime getEntranceDate() {
        return entranceDate;
    }

    public void setEntranceDate(DateTime entranceDate) {
        this.entranceDate = entranceDate;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }
}
