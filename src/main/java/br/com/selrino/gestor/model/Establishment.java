/*
 * Holds one establishment record in three forms: an ORMLite row in the establishments table, a
 * Gson-mapped object, and an Android Parcelable. Addresses are kept as JSON text in the addresses
 * column, while Gson fills a separate addressesList under the same JSON key. getAddressesList
 * prefers that list and otherwise parses the text. The street, number, district, city and state
 * getters all read the first address through getFirstAddress, which falls back to a placeholder
 * address when none can be read. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package br.com.selrino.gestor.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.selrino.gestor.model.dto.Address;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = Establishment.TABLE_NAME)
public class Establishment implements Parcelable {
    public static final String TABLE_NAME = "establishments";
    public static final String ESTABLISHMENTID_COLUMN = "establishmentId";
    public static final String DOCUMENTID_COLUMN = "documentId";
    public static final String ESTABLISHMENT_NAME_COLUMN = "establishmentName";
    public static final String PHONE_COLUMN = "phone";
    public static final String EMAIL_COLUMN = "email";
    public static final String VACANCIES_MARKS_COLUMN = "vacanciesMarks";
    public static final String VACANCIES_OTHERS_COLUMN = "vacanciesOthers";
    public static final String APP_PERMISSION_COLUMN = "appPermission";
    public static final String ADDRESSES_COLUMN = "addresses";
    public static final String ESTABLISHMENT_CODE_COLUMN = "establishmentCode";

    /**
     * The id comes from the caller or the incoming JSON and is not generated by the database, so
     * two objects with the same id map to one row.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int establishmentId;

    @Expose
    @DatabaseField
    private String establishmentName;

    @Expose
    @DatabaseField
    private String documentId;

    @Expose
    @DatabaseField
    private String phone;

    @Expose
    @DatabaseField
    private String email;

    @Expose
    @DatabaseField
    private int vacanciesMarks;

    @Expose
    @DatabaseField
    private int vacanciesOthers;

    @Expose
    @DatabaseField
    private int appPermission;

    @DatabaseField
    private String addresses; //String em formato JSON a partir de uma lista de objetos

    @Expose
    @DatabaseField
    private String establishmentCode;

    public Establishment() { }

    /**
     * The Integer arguments unbox into int fields, so passing null throws NullPointerException.
     * establishmentCode is not set here and stays null.
     */
    public Establishment(Integer establishmentId, String establishmentName,  String documentId, String phone, String email, Integer vacanciesMarks, Integer vacanciesOthers, Integer appPermission, String addresses) {
        this.establishmentId = establishmentId;
        this.establishmentName = establishmentName;
        this.documentId = documentId;
        this.phone = phone;
        this.email = email;
        this.vacanciesMarks = vacanciesMarks;
        this.vacanciesOthers = vacanciesOthers;
        this.appPermission = appPermission;
        this.addresses = addresses;
    }

    public static final Creator<Establishment> CREATOR = new Creator<Establishment>() {
        @Override
        public Establishment createFromParcel(Parcel in) {
            return new Establishment(in);
        }

        @Override
        public Establishment[] newArray(int size) {
            return new Establishment[size];
        }
    };

    /**
     * Reads values in the same order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later value. addressesList is not carried across, so the copy
     * parses addresses again on demand.
     */
    protected Establishment(Parcel in) {
        establishmentId = in.readInt();
        establishmentName = in.readString();
        documentId = in.readString();
        phone = in.readString();
        email = in.readString();
        vacanciesMarks = in.readInt();
        vacanciesOthers = in.readInt();
        appPermission = in.readInt();
        addresses = in.readString();
        establishmentCode = in.readString();
    }

    public String getEstablishmentName() {
        return establishmentName;
    }

    public String getPhone() {
        return phone;
    }

    public int getEstablishmentId() {
        return establishmentId;
    }

    public String getEmail() {
        return email;
    }

    public Integer getVacanciesMarks() {
        return vacanciesMarks;
    }

    public Integer getVacanciesOthers() {
        return vacanciesOthers;
    }

    public int getAppPermission() {
        return appPermission;
    }

    /**
     * True only for the exact value 1; 0, 2 or any other value gives false.
     */
    public Boolean hasAppPermission() {
        return appPermission == 1;
    }

    public String getAddresses() {
        return addresses;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Like the four getters after it, this reads the first address, so with empty or unreadable
     * addresses text it returns the placeholder street.
     */
    public String getStreet() {
        return getFirstAddress().getStreet();
    }

    public String getNumber() {
        return getFirstAddress().getNumber();
    }

    public String getDistrict() {
        return getFirstAddress().getDistrict();
    }

    public String getCity() {
        return getFirstAddress().getCity();
    }

    public String getState() {
        return getFirstAddress().getState();
    }

    public  void setEmail(String email) {
        this.email = email;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    public void setAppPermission(Integer appPermission) {
        this.appPermission = appPermission;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setEstablishmentId(int establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setEstablishmentName(String establishmentName) {
        this.establishmentName = establishmentName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVacanciesMarks(Integer vacanciesMarks) {
        this.vacanciesMarks = vacanciesMarks;
    }

    public void setVacanciesOthers(Integer vacanciesOthers) {
        this.vacanciesOthers = vacanciesOthers;
    }

    /**
     * Returns the Gson-filled list when present. Otherwise the JSON text is parsed on every call,
     * and the result is not stored in addressesList.
     */
    public List<Address> getAddressesList() {
        List<Address> list = new ArrayList<>();
        if (addressesList != null) {
            return addressesList;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Address>>(){}.getType();
            // On malformed JSON the exception is swallowed and the empty list from above is
            // returned. If addresses is null, Gson returns null, which replaces the empty list and
            // reaches the caller.
            list = gson.fromJson(addresses, type);
        }catch (Exception e) { }

        return list;
    }

    public String getEstablishmentCode() {
        return establishmentCode;
    }

    public void setEstablishmentCode(String establishmentCode) {
        this.establishmentCode = establishmentCode;
    }

    /**
     * Filled by Gson from the JSON key addresses. It has no database column and is not written to
     * the parcel.
     */
    @SerializedName(ADDRESSES_COLUMN)
    @Expose
    private List<Address> addressesList;

    /**
     * Builds a fallback Address on each call and returns it unless the parsed list has at least
     * one entry. In that case only index 0 is used, and later addresses are ignored here.
     */
    private Address getFirstAddress() {
        Address result = new Address("Rua desconhecida", "0", "nenhum", "nenhum", "", "NA");
        List<Address> list = getAddressesList();

        if(list != null && list.size() > 0) return list.get(0);
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(establishmentId);
        dest.writeString(establishmentName);
        dest.writeString(documentId);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(vacanciesMarks);
        dest.writeInt(vacanciesOthers);
        dest.writeInt(appPermission);
        dest.writeString(addresses);
        dest.writeString(establishmentCode);
    }
}
