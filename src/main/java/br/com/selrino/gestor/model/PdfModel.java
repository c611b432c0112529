/*
 * Carries the text of a budget or receipt that is rendered to PDF: 39 string fields plus a list of
 * services, filled through the no-argument constructor and setters. writeToParcel flattens the
 * object into a Parcel, and CREATOR rebuilds it through the protected Parcel constructor on the
 * receiving side. Those two methods share one fixed order: the strings from amount to weekDays,
 * then the typed services list. The parcel holds no field names, so that order is the only thing
 * linking a written value to its field.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Data of a budget or receipt rendered to PDF. Every value is display text. It travels between
 * screens as a Parcelable.
 */
public class PdfModel implements Parcelable {

    /**
     * Android finds this field by its exact name when it unparcels a PdfModel, for example from an
     * Intent extra, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PdfModel> CREATOR = new Parcelable.Creator<PdfModel>() {
        @Override
        public PdfModel createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes the values in the order
            // writeToParcel produced them.
            return new PdfModel(source);
        }

        @Override
        public PdfModel[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework fills when it
            // unparcels a whole array of models.
            return new PdfModel[size];
        }
    };

    /**
     * Any of these strings may be null. The default constructor leaves them null, and writeString
     * and readString carry a null through the parcel as null.
     */
    private String amount;
    private String base64String;
    private String brand;
    private String city;
    private String color;
    private String district;
    private String document;
    private String documentType;
    private String dueDateTime;
    private String email;
    private String entryDateTime;
    private String establishmentCity;
    private String establishmentDistrict;
    private String establishmentDocument;
    private String establishmentEmail;
    private String establishmentName;
    private String establishmentNumber;
    private String establishmentPhone;
    private String establishmentState;
    private String establishmentStreet;
    private String exitDateTime;
    private String name;
    private String paymentDateTime;
    private String paymentType;
    private String permanence;
    private String phone;
    private String plate;
    private String postalCode;
    private String priceType;
    private String rpsNumber;
    private String rpsSeries;
    private String state;
    private String street;
    private String streetNumber;
    private String timeRestriction;
    private String title;
    private String vacancies;
    private String valueOfStay;
    private String weekDays;
    /**
     * Unlike the fields above, this one is not a string. It is written last with writeTypedList
     * and read back with createTypedArrayList, so Service must be Parcelable and expose its own
     * CREATOR.
     */
    private List<Service> services;

    /**
     * Leaves every field null. A caller sets only the values its document needs, and the unset
     * ones still round-trip as null.
     */
    public PdfModel() {
    }

    /**
     * Reads must follow writeToParcel's order: the strings in declaration order, then the services.
     */
    protected PdfModel(Parcel in) {
        // Each readString takes the next string in the parcel, whatever field it was written for.
        // If a field were added to writeToParcel but not here, every later read would shift by
        // one, so exitDateTime would hold name and the services list would be read from the wrong
        // position.
        this.amount = in.readString();
        this.base64String = in.readString();
        this.brand = in.readString();
        this.city = in.readString();
        this.color = in.readString();
        this.district = in.readString();
        this.document = in.readString();
        this.documentType = in.readString();
        this.dueDateTime = in.readString();
        this.email = in.readString();
        this.entryDateTime = in.readString();
        this.establishmentCity = in.readString();
        this.establishmentDistrict = in.readString();
        this.establishmentDocument = in.readString();
        this.establishmentEmail = in.readString();
        this.establishmentName = in.readString();
        this.establishmentNumber = in.readString();
        this.establishmentPhone = in.readString();
        this.establishmentState = in.readString();
        this.establishmentStreet = in.readString();
        this.exitDateTime = in.readString();
        this.name = in.readString();
        this.paymentDateTime = in.readString();
        this.paymentType = in.readString();
        this.permanence = in.readString();
        this.phone = in.readString();
        this.plate = in.readString();
        this.postalCode = in.readString();
        this.priceType = in.readString();
        this.rpsNumber = in.readString();
        this.rpsSeries = in.readString();
        this.state = in.readString();
        this.street = in.readString();
        this.streetNumber = in.readString();
        this.timeRestriction = in.readString();
        this.title = in.readString();
        this.vacancies = in.readString();
        this.valueOfStay = in.readString();
        this.weekDays = in.readString();
        // Returns a new ArrayList built with Service.CREATOR, or null when a null list was
        // written. So getServices returns null for a model whose services were never set.
        this.services = in.createTypedArrayList(Service.CREATOR);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored text unchanged; this class does no encoding or decoding of it.
     */
    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        // Stores the given string as is, with no length limit, so the whole value is copied into
        // any parcel built from this model.
        this.base64String = base64String;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    public void setDueDateTime(String dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEntryDateTime() {
        return entryDateTime;
    }

    public void setEntryDateTime(String entryDateTime) {
        this.entryDateTime = entryDateTime;
    }

    public String getEstablishmentCity() {
        return establishmentCity;
    }

    public void setEstablishmentCity(String establishmentCity) {
        this.establishmentCity = establishmentCity;
    }

    public String getEstablishmentDistrict() {
        return establishmentDistrict;
    }

    public void setEstablishmentDistrict(String establishmentDistrict) {
        this.establishmentDistrict = establishmentDistrict;
    }

    public String getEstablishmentDocument() {
        return establishmentDocument;
    }

    public void setEstablishmentDocument(String establishmentDocument) {
        this.establishmentDocument = establishmentDocument;
    }

    public String getEstablishmentEmail() {
        return establishmentEmail;
    }

    public void setEstablishmentEmail(String establishmentEmail) {
        this.establishmentEmail = establishmentEmail;
    }

    public String getEstablishmentName() {
        return establishmentName;
    }

    public void setEstablishmentName(String establishmentName) {
        this.establishmentName = establishmentName;
    }

    public String getEstablishmentNumber() {
        return establishmentNumber;
    }

    public void setEstablishmentNumber(String establishmentNumber) {
        this.establishmentNumber = establishmentNumber;
    }

    public String getEstablishmentPhone() {
        return establishmentPhone;
    }

    public void setEstablishmentPhone(String establishmentPhone) {
        this.establishmentPhone = establishmentPhone;
    }

    public String getEstablishmentState() {
        return establishmentState;
    }

    public void setEstablishmentState(String establishmentState) {
        this.establishmentState = establishmentState;
    }

    public String getEstablishmentStreet() {
        return establishmentStreet;
    }

    public void setEstablishmentStreet(String establishmentStreet) {
        this.establishmentStreet = establishmentStreet;
    }

    public String getExitDateTime() {
        return exitDateTime;
    }

    public void setExitDateTime(String exitDateTime) {
        this.exitDateTime = exitDateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaymentDateTime() {
        return paymentDateTime;
    }

    public void setPaymentDateTime(String paymentDateTime) {
        this.paymentDateTime = paymentDateTime;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPermanence() {
        return permanence;
    }

    public void setPermanence(String permanence) {
        this.permanence = permanence;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getRpsNumber() {
        return rpsNumber;
    }

    public void setRpsNumber(String rpsNumber) {
        this.rpsNumber = rpsNumber;
    }

    public String getRpsSeries() {
        return rpsSeries;
    }

    public void setRpsSeries(String rpsSeries) {
        this.rpsSeries = rpsSeries;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getTimeRestriction() {
        return timeRestriction;
    }

    public void setTimeRestriction(String timeRestriction) {
        this.timeRestriction = timeRestriction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVacancies() {
        return vacancies;
    }

    public void setVacancies(String vacancies) {
        this.vacancies = vacancies;
    }

    public String getValueOfStay() {
        return valueOfStay;
    }

    public void setValueOfStay(String valueOfStay) {
        this.valueOfStay = valueOfStay;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    /**
     * Returns the list object itself, not a copy. Changes made through it are seen by this model
     * and by a later writeToParcel.
     */
    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        // Keeps the given reference. A null list is allowed, and writeTypedList writes it as a
        // null marker.
        this.services = services;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors; every field is either a
        // string or a Service.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below must match the Parcel constructor line for line. Moving, say, plate
        // above phone on only one side would put the phone text into plate and the plate text into
        // phone on the receiving screen, with no error raised.
        dest.writeString(this.amount);
        dest.writeString(this.base64String);
        dest.writeString(this.brand);
        dest.writeString(this.city);
        dest.writeString(this.color);
        dest.writeString(this.district);
        dest.writeString(this.document);
        dest.writeString(this.documentType);
        dest.writeString(this.dueDateTime);
        dest.writeString(this.email);
        dest.writeString(this.entryDateTime);
        dest.writeString(this.establishmentCity);
        dest.writeString(this.establishmentDistrict);
        dest.writeString(this.establishmentDocument);
        dest.writeString(this.establishmentEmail);
        dest.writeString(this.establishmentName);
        dest.writeString(this.establishmentNumber);
        dest.writeString(this.establishmentPhone);
        dest.writeString(this.establishmentState);
        dest.writeString(this.establishmentStreet);
        dest.writeString(this.exitDateTime);
        dest.writeString(this.name);
        dest.writeString(this.paymentDateTime);
        dest.writeString(this.paymentType);
        dest.writeString(this.permanence);
        dest.writeString(this.phone);
        dest.writeString(this.plate);
        dest.writeString(this.postalCode);
        dest.writeString(this.priceType);
        dest.writeString(this.rpsNumber);
        dest.writeString(this.rpsSeries);
        dest.writeString(this.state);
        dest.writeString(this.street);
        dest.writeString(this.streetNumber);
        dest.writeString(this.timeRestriction);
        dest.writeString(this.title);
        dest.writeString(this.vacancies);
        dest.writeString(this.valueOfStay);
        dest.writeString(this.weekDays);
        // Writes the list size, then each element through its own writeToParcel. A null list is
        // written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.services);
    }
}
