/*
 * Holds one client record in three interchangeable forms: a row of the clients table mapped by
 * ORMLite, a Gson object built from the @Expose fields, and an Android Parcel. Each collection is
 * kept twice: the table stores it as JSON text (phones, cards, vehicles, week days, type prices,
 * services), and a list field carries the same JSON name for Gson. The list getters turn that text
 * into lists with Gson and cache the result, while the array getters parse it again with org.json
 * on every call. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = Client.TABLE_NAME)
public class Client implements Parcelable {
    public final static String TABLE_NAME = "clients";
    public static final String CLIENT_ID_COLUMN = "clientId";
    public static final String NAME_COLUMN = "name";
    public static final String EMAIL_COLUMN = "email";
    public static final String DOCUMENT_ID_COLUMN = "documentId";
    public static final String DOCUMENT_ID_TYPE_COLUMN = "documentIdType";
    public static final String ADDRESS_CODE_COLUMN = "postalCode";
    public static final String STREET_COLUMN = "street";
    public static final String STREET_NUMBER_COLUMN = "streetNumber";
    public static final String STREET_COMPLEMENT_COLUMN = "streetComplement";
    public static final String DISTRICT_COLUMN = "district";
    public static final String CITY_COLUMN = "city";
    public static final String STATE_COLUMN = "state";
    public static final String PHONES_COLUMN = "phones";
    public static final String AMOUNT_COLUMN = "amount";
    public static final String CONTRACT_DUE_DATE_COLUMN = "contractDueDate";
    public static final String CLOSING_DAYS_COLUMN = "closingDays";
    public static final String INVOICE_DUE_DAY_COLUMN = "invoiceDueDay";
    public static final String TOLERANCE_DAYS_COLUMN = "toleranceDays";
    public static final String PERIOD_COLUMN = "period";
    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";
    public static final String RESTRICTION_TYPE_PRICE_COLUMN = "restrictionTypePrice";
    public static final String CLIENT_TYPEID_COLUMN = "clientTypeId";
    public static final String VEHICLES_COLUMN = "vehicles";
    public static final String WEEK_DAYS_PERMISSION_COLUMN = "weekDaysPermission";
    public static final String VACANCIES_COLUMN = "vacancies";
    public static final String FREQUENCY_COLUMN = "frequencyId";
    public static final String MODALITY_COLUMN = "modality";
    public static final String CARDS_COLUMN = "cards";
    public static final String SYNCED_FLAG = "synced";
    public static final String TYPE_PRICES = "typePrices";
    public static final String SERVICES = "services";
    public static final String COMMENTS = "comments";
    /**
     * Rebuilds a Client through the protected Parcel constructor; newArray only allocates an empty
     * array for the framework to fill.
     */
    public static final Parcelable.Creator<Client> CREATOR
            = new Parcelable.Creator<Client>() {
        public Client createFromParcel(Parcel in) {
            return new Client(in);
        }

        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
    /**
     * Primary key text that the database does not generate, so it must be set before a row is
     * created.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private String clientId;
    @Expose
    @DatabaseField
    private String name;
    @Expose
    @DatabaseField
    private String email;
    @Expose
    @DatabaseField
    private String documentId;
    @Expose
    @DatabaseField
    private int documentIdType;
    @Expose
    @DatabaseField
    private String street;
    @Expose
    @DatabaseField
    private String streetNumber;
    @Expose
    @DatabaseField
    private String streetComplement;
    @Expose
    @DatabaseField
    private String district;
    @Expose
    @DatabaseField
    private String city;
    @Expose
    @DatabaseField
    private String state;
    @Expose
    @DatabaseField
    private String postalCode;
    /**
     * Kept in the table and the parcel but not exposed. In Gson JSON the phones travel through
     * phonesList under the same key, and the same holds for cards, vehicles, weekDaysPermission,
     * typePrices and services.
     */
    @DatabaseField
    private String phones;
    @Expose
    @DatabaseField
    private double amount;
    @Expose
    @DatabaseField
    private String contractDueDate;
    @Expose
    @DatabaseField
    private int closingDays;
    @Expose
    @DatabaseField
    private int invoiceDueDay;
    @Expose
    @DatabaseField
    private int toleranceDays;
    @Expose
    @DatabaseField
    private long period;
    @Expose
    @DatabaseField
    private String startTime;
    @Expose
    @DatabaseField
    private String endTime;
    @Expose
    @DatabaseField
    private String restrictionTypePrice;
    @Expose
    @DatabaseField
    private int clientTypeId;
    @Expose
    @DatabaseField
    private int modality;
    @DatabaseField
    private String cards;
    @DatabaseField
    private String vehicles;
    @DatabaseField
    private String weekDaysPermission;
    @Expose
    @DatabaseField
    private int vacancies;
    @Expose
    @DatabaseField
    private int frequencyId;
    @Expose
    @DatabaseField
    private double penalty;
    @Expose
    @DatabaseField
    private int penaltyType;
    /**
     * 1 marks the row as synced and 0 as not; isSynced compares against 1, so any other value also
     * reads as not synced.
     */
    @DatabaseField
    private int synced;
    @DatabaseField
    private String typePrices;
    @DatabaseField
    private String services;
    @Expose
    @DatabaseField
    private String comments;

    /**
     * Neither remove nor createOrUpdate is a table column, and neither has a setter. They get
     * values only from Gson or a parcel, and default to 0.
     */
    @Expose
    private int remove;

    @Expose
    private int createOrUpdate;

    @Expose
    @SerializedName("phones")
    private List<String> phonesList;

    @Expose
    @SerializedName("cards")
    private List<String> cardsList;

    @Expose
    @SerializedName("vehicles")
    private List<Vehicle> vehiclesList;

    @Expose
    @SerializedName("weekDaysPermission")
    private List<Integer> weekDaysPermissionList;

    @Expose
    @SerializedName("typePrices")
    private List<String> typePricesList;

    @Expose
    @SerializedName("services")
    private List<Integer> servicesList;

    /**
     * Neither a column nor exposed, so it survives only through the setter and a parcel;
     * getFirstPaymentDate turns null into an empty string.
     */
    private String firstPaymentDate;

    public Client() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A shift by one slot would
     * misassign every later value. weekDaysPermissionList and servicesList are not carried, so
     * they come back null.
     */
    protected Client(Parcel in) {
        clientId = in.readString();
        name = in.readString();
        email = in.readString();
        documentId = in.readString();
        documentIdType = in.readInt();
        street = in.readString();
        streetNumber = in.readString();
        streetComplement = in.readString();
        district = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        phones = in.readString();
        amount = in.readDouble();
        contractDueDate = in.readString();
        closingDays = in.readInt();
        invoiceDueDay = in.readInt();
        toleranceDays = in.readInt();
        period = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        restrictionTypePrice = in.readString();
        clientTypeId = in.readInt();
        modality = in.readInt();
        cards = in.readString();
        vehicles = in.readString();
        weekDaysPermission = in.readString();
        vacancies = in.readInt();
        frequencyId = in.readInt();
        penalty = in.readDouble();
        penaltyType = in.readInt();
        synced = in.readInt();
        typePrices = in.readString();
        services = in.readString();
        comments = in.readString();
        remove = in.readInt();
        createOrUpdate = in.readInt();
        // When the writer stored a null list, createStringArrayList and createTypedArrayList
        // return null, so an unset list stays unset and the lazy getters can still parse the text
        // columns.
        phonesList = in.createStringArrayList();
        cardsList = in.createStringArrayList();
        vehiclesList = in.createTypedArrayList(Vehicle.CREATOR);
        typePricesList = in.createStringArrayList();
        firstPaymentDate = in.readString();
    }

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getContractDueDate() {
        return contractDueDate;
    }

    /**
     * Strips the JSON punctuation as text instead of parsing it, e.g. ["A1","B2"] becomes A1, B2.
     * A null column gives an empty string and leaves the field null.
     */
    public String getCardsString() {
        if (cards != null) {
            return cards
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", "")
                    .replace(",", ", ");
        }
        return "";
    }

    public String getEmail() {
        return email;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStreetComplement() {
        return streetComplement;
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

    /**
     * These getters box primitive fields, so they never return null; an unset number reads as 0.
     */
    public Integer getClosingDays() {
        return closingDays;
    }

    public Double getAmount() {
        return amount;
    }

    public String getVehiclesString() {
        // getVehiclesArray returns an empty array for null or malformed text, so such a column
        // yields an empty string. A vehicle object without a plate string is skipped by the empty
        // catch.
        JSONArray vehiclesArray = getVehiclesArray();
        String plate = "";
        if (vehiclesArray != null && vehiclesArray.length() > 0) {
            for (int i = 0; i < vehiclesArray.length(); i++) {
                try {
                    JSONObject veiculo = vehiclesArray.getJSONObject(i);
                    // Each plate gets a trailing comma and space; plates abc1234 and xyz9876 build
                    // "abc1234, xyz9876, ".
                    plate += veiculo.getString("plate") + ", ";
                } catch (Exception e) {

                }
            }
            // the untrimmed length drops only the trailing comma after trimming; with no plate
            // found there is nothing to cut
            if (!plate.isEmpty()) {
                plate = plate.trim().substring(0, plate.length() - 1 - 1);
            }
        }
        // Continuing the example, the cut leaves abc1234, xyz9876, and upper-casing gives ABC1234,
        // XYZ9876.
        return plate.toUpperCase();
    }

    public Integer getToleranceDays() {
        return toleranceDays;
    }

    public Long getPeriod() {
        return period;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRestrictionTypePrice() {
        return restrictionTypePrice;
    }

    /**
     * Maps day numbers 1 to 7 onto "Seg".."Dom", for example "[1,3,5]" gives "Seg, Qua, Sex". Each
     * digit is replaced on its own, after the brackets are stripped. The column itself keeps its
     * JSON; only a null one is written back as "".
     */
    public String getWeekDaysPermissionString() {
        if (weekDaysPermission != null) {
            return weekDaysPermission
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", "")
                    .replace(",", ", ")
                    .replace("1", "Seg")
                    .replace("2", "Ter")
                    .replace("3", "Qua")
                    .replace("4", "Qui")
                    .replace("5", "Sex")
                    .replace("6", "Sab")
                    .replace("7", "Dom");
        } else {
            // After a null column the field holds an empty string, so getWeekDaysPermissionArray
            // then gives an empty array and the row stores empty text the next time it is saved or
            // parcelled.
            weekDaysPermission = "";
        }
        return weekDaysPermission;
    }

    public Integer getVacanciesCount() {
        return vacancies;
    }

    public Boolean isSynced() {
        return synced == 1;
    }

    public String getFirstPaymentDate() {
        if (firstPaymentDate != null)
            return firstPaymentDate;
        return "";
    }

    public Integer getSynced() {
        return synced;
    }

    public Integer getModality() {
        return modality;
    }

    public Integer getFrequencyId() {
        return frequencyId;
    }

    public Integer getInvoiceDueDay() {
        return invoiceDueDay;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Integer getDocumentIdType() {
        return documentIdType;
    }

    public Integer getClientTypeId() {
        return clientTypeId;
    }

    public Double getPenalty() {
        return penalty;
    }

    public Integer getPenaltyType() {
        return penaltyType;
    }


    public Integer getRemove() {
        return remove;
    }

    public Integer getCreateOrUpdate() {
        return createOrUpdate;
    }

    /**
     * Parses cards once with Gson and caches the list, returning the cached object itself, so
     * edits by callers change it. setCards does not clear the cache, so text set after a first
     * parse is not seen here. Null or empty text makes Gson return null; then a fresh empty list
     * is returned without caching, and the next call parses again. Malformed text makes Gson
     * throw.
     */
    public List<String> getCardsList() {
        if (cardsList != null) {
            return cardsList;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        cardsList = gson.fromJson(cards, type);
        if (cardsList != null) {
            return cardsList;
        }
        return new ArrayList<>();
    }

    /**
     * Parses on every call with org.json. Null, empty or malformed text is caught and gives a new
     * empty array, and edits to the result never reach the column.
     */
    public JSONArray getCardsArray() {
        try {
            return new JSONArray(cards);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Same parsing rule as getCardsArray, applied to the services column.
     */
    public JSONArray getServicesArray() {
        try {
            return new JSONArray(services);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Same parsing rule as getCardsArray, applied to the typePrices column.
     */
    public JSONArray getPricesArray() {
        try {
            return new JSONArray(typePrices);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Same caching rule as getCardsList.
     */
    public List<Integer> getWeekDaysPermissionList() {
        if (weekDaysPermissionList != null) {
            return weekDaysPermissionList;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        // A JSON array of numbers such as [1,3,5] becomes the Integers 1, 3 and 5, unlike
        // getWeekDaysPermissionString, which maps them to day names.
        weekDaysPermissionList = gson.fromJson(weekDaysPermission, type);
        if (weekDaysPermissionList != null) {
            return weekDaysPermissionList;
        }
        return new ArrayList<>();
    }

    /**
     * Same parsing rule as getCardsArray, applied to the weekDaysPermission column.
     */
    public JSONArray getWeekDaysPermissionArray() {
        try {
            return new JSONArray(weekDaysPermission);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Same caching rule as getCardsList, applied to the phones column; setPhones does not reset
     * the cache.
     */
    public List<String> getPhonesList() {
        if (phonesList != null) {
            return phonesList;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        phonesList = gson.fromJson(phones, type);
        if (phonesList != null) {
            return phonesList;
        }
        return new ArrayList<>();
    }

    /**
     * Same parsing rule as getCardsArray, applied to the phones column.
     */
    public JSONArray getPhonesArray() {
        try {
            return new JSONArray(phones);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Same caching rule as getCardsList, with Gson building one Vehicle from each JSON element. A
     * list restored from a parcel is already set, so it skips the parse.
     */
    public List<Vehicle> getVehiclesList() {
        if (vehiclesList != null) {
            return vehiclesList;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Vehicle>>() {
        }.getType();
        vehiclesList = gson.fromJson(vehicles, type);
        if (vehiclesList != null) {
            return vehiclesList;
        }
        return new ArrayList<>();
    }

    /**
     * Same parsing rule as getCardsArray, applied to the vehicles column. getVehiclesString relies
     * on this to avoid exceptions.
     */
    public JSONArray getVehiclesArray() {
        try {
            return new JSONArray(vehicles);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public String getPhones() {
        return phones;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDocumentId(String doc) {
        this.documentId = doc;
    }

    /**
     * Stores 1, which isSynced reads as true; setNotSynced stores 0.
     */
    public void setSynced() {
        this.synced = 1;
    }

    public void setNotSynced() {
        this.synced = 0;
    }

    /**
     * Setters taking Integer unbox into int fields, so passing null throws NullPointerException.
     */
    public void setModality(Integer modality) {
        this.modality = modality;
    }

    public void setFrequencyId(Integer frequencyId) {
        this.frequencyId = frequencyId;
    }

    public void setInvoiceDueDay(Integer invoiceDueDay) {
        this.invoiceDueDay = invoiceDueDay;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setStreetComplement(String streetComplement) {
        this.streetComplement = streetComplement;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Replaces only the text; a list already cached by getPhonesList keeps its old contents.
     */
    public void setPhones(String phones) {
        this.phones = phones;
    }

    public void setDocumentIdType(Integer documentIdType) {
        this.documentIdType = documentIdType;
    }

    public void setPenaltyType(Integer penaltyType) {
        this.penaltyType = penaltyType;
    }

    public void setClientTypeId(Integer clientTypeId) {
        this.clientTypeId = clientTypeId;
    }

    public String getVehicles() {
        return vehicles;
    }

    /**
     * Replaces only the text; a list already cached by getVehiclesList is not rebuilt.
     */
    public void setVehicles(String vehicles) {
        this.vehicles = vehicles;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setContractDueDate(String contractDueDate) {
        this.contractDueDate = contractDueDate;
    }

    public void setClosingDays(Integer closingDays) {
        this.closingDays = closingDays;
    }

    public void setToleranceDays(Integer toleranceDays) {
        this.toleranceDays = toleranceDays;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRestrictionTypePrice(String restrictionTypePrice) {
        this.restrictionTypePrice = restrictionTypePrice;
    }

    /**
     * Replaces only the text; a list already cached by getCardsList is not rebuilt.
     */
    public void setCards(String cards) {
        this.cards = cards;
    }

    /**
     * Replaces only the text; a list already cached by getWeekDaysPermissionList is not rebuilt.
     */
    public void setWeekDaysPermission(String weekDaysPermission) {
        this.weekDaysPermission = weekDaysPermission;
    }

    public void setVacancies(int vacancies) {
        this.vacancies = vacancies;
    }

    public void setFirstPaymentDate(String firstPaymentDate) {
        this.firstPaymentDate = firstPaymentDate;
    }

    public void setPenalty(Double penalty) {
        this.penalty = penalty;
    }

    public String getTypePrices() {
        return typePrices;
    }

    public void setTypePrices(String typePrices) {
        this.typePrices = typePrices;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    /**
     * Returns the field as is, with no fallback to the typePrices column. It is null unless set
     * here, by Gson or from a parcel.
     */
    public List<String> getTypePricesList() {
        return typePricesList;
    }

    public void setTypePricesList(List<String> typePricesList) {
        this.typePricesList = typePricesList;
    }

    /**
     * Works like getTypePricesList, but the list is not carried through a parcel, so it is null
     * after unparcelling unless set again.
     */
    public List<Integer> getServicesList() {
        return servicesList;
    }

    public void setServicesList(List<Integer> servicesList) {
        this.servicesList = servicesList;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so a new field must go
     * into both at the same position. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(documentId);
        dest.writeInt(documentIdType);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeString(streetComplement);
        dest.writeString(district);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(phones);
        dest.writeDouble(amount);
        dest.writeString(contractDueDate);
        dest.writeInt(closingDays);
        dest.writeInt(invoiceDueDay);
        dest.writeInt(toleranceDays);
        dest.writeLong(period);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(restrictionTypePrice);
        dest.writeInt(clientTypeId);
        dest.writeInt(modality);
        dest.writeString(cards);
        dest.writeString(vehicles);
        dest.writeString(weekDaysPermission);
        dest.writeInt(vacancies);
        dest.writeInt(frequencyId);
        dest.writeDouble(penalty);
        dest.writeInt(penaltyType);
        dest.writeInt(synced);
        dest.writeString(typePrices);
        dest.writeString(services);
        dest.writeString(comments);
        dest.writeInt(remove);
        dest.writeInt(createOrUpdate);
        dest.writeStringList(phonesList);
        dest.writeStringList(cardsList);
        dest.writeTypedList(vehiclesList);
        dest.writeStringList(typePricesList);
        dest.writeString(firstPaymentDate);
    }
}
