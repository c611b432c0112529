/*
 * Holds one establishment address as Gson maps it. Every field carries @Expose, so a Gson that
 * excludes fields without the annotation still reads and writes all six.
 */
package br.com.selrino.gestor.model.dto;

import com.google.gson.annotations.Expose;

/**
 * One address of an establishment, as received under the "addresses" key.
 */
public class Address {

    @Expose
    private String street;
    @Expose
    private String number;
    @Expose
    private String district;
    @Expose
    private String city;
    @Expose
    private String complement;
    @Expose
    private String state;

    /**
     * Stores each argument as given. Nothing is trimmed or checked, so null or empty parts reach
     * the getters unchanged.
     */
    public Address(String street, String number, String district, String city, String complement, String state) {
        this.street = street;
        this.number = number;
        this.district = district;
        this.city = city;
        this.complement = complement;
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
