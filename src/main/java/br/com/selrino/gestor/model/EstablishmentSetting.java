/*
 * Holds one establishment's settings as an ORMLite row keyed by establishmentId and as a
 * Gson-mapped object. Most yes/no options are stored as ints and read back as Booleans that are
 * true only for 1. The automatic RPS setting has two forms: JSON text in the database column, and
 * an object that Gson fills under the rpsAutomaticGenerate key. getRpsAutomaticGenerateObject
 * turns the text into the object on first use and keeps it. The pre-reserve tolerance is stored as
 * text and converted to a number when read.
 */
package br.com.selrino.gestor.model;

import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EstablishmentSetting.TABLE_NAME)
public class EstablishmentSetting {
    public static final String TABLE_NAME = "establishment_settings";
    public static final String ID_COLUMN = "establishmentId";
    public static final String CASH_RESERVE_COLUMN = "cashReserve";
    public static final String RECURRENT_CLIENT_ENTRY_OPTION = "recurrentClientEntryOption";
    public static final String WITHDRAWAL_COLUMN = "withdrawal";
    public static final String SERVICE_ONLY_COLUMN = "serviceOnly";
    public static final String MANUAL_COVENANT_COLUMN = "manualCovenant";
    public static final String MANUAL_TIME_COLUMN = "manualTime";
    public static final String PRINT_COLUMN = "print";
    public static final String PRINT_NOTE_COLUMN = "printNote";
    public static final String PRE_RESERVE_TOLERANCE_TIME_COLUMN = "preReserveToleranceTime";
    public static final String RESERVE_ACTIVATION_COLUMN = "reserveActivation";
    public static final String PATH_LOGO_COLUMN = "pathLogo";
    public static final String OVERBOOKING_FEE_COLUMN = "OverbookingFee";

    /**
     * Primary key supplied by the caller or the JSON, not generated by the database.
     */
    @Expose
    @DatabaseField(generatedId = false, id = true)
    private int establishmentId;

    @Expose
    @DatabaseField
    private double cashReserve;

    @Expose
    @DatabaseField
    private int recurrentClientEntryOption;

    @Expose
    @DatabaseField
    private int withdrawal;

    @Expose
    @DatabaseField
    private int serviceOnly;

    @Expose
    @DatabaseField
    private int manualCovenant;

    @Expose
    @DatabaseField
    private int manualTime;

    @Expose
    @DatabaseField
    private int print;

    @Expose
    @DatabaseField
    private String printNote;

    /**
     * Kept as text; getPreReserveToleranceTime converts it to an int.
     */
    @Expose
    @DatabaseField
    private String preReserveToleranceTime;

    @DatabaseField
    private String rpsAutomaticGenerate;

    @Expose
    @SerializedName("rpsAutomaticGenerate")
    private RpsAutomaticGenerate rpsAutomaticGenerateObject;

    @Expose
    @DatabaseField
    private int reserveActivation;

    @Expose
    @DatabaseField
    private String pathLogo;

    public EstablishmentSetting() { }

    /**
     * Boxed arguments unbox into primitive fields, so a null throws NullPointerException.
     * rpsAutomaticGenerateObject stays null and is built from the text on first read.
     */
    public EstablishmentSetting(Integer establishmentId
            , Double cashReserve
            , Integer recurrentClientEntryOption
            , Integer withdrawal
            , Integer serviceOnly
            , Integer manualCovenant
            , Integer manualTime
            , Integer print
            , String printNote
            , String preReserveToleranceTime
            , String rpsAutomaticGenerate
            , int reserveActivation
            , String pathLogo) {

        this.establishmentId = establishmentId;
        this.cashReserve = cashReserve;
        this.recurrentClientEntryOption = recurrentClientEntryOption;
        this.withdrawal = withdrawal;
        this.serviceOnly = serviceOnly;
        this.manualCovenant = manualCovenant;
        this.manualTime = manualTime;
        this.print = print;
        this.printNote = printNote;
        this.preReserveToleranceTime = preReserveToleranceTime;
        this.rpsAutomaticGenerate = rpsAutomaticGenerate;
        this.reserveActivation = reserveActivation;
        this.pathLogo = pathLogo;
    }

    public int getEstablishmentId() {
        return establishmentId;
    }

    public Double getCashReserve() {
        return cashReserve;
    }

    public int getPrint() {
        return print;
    }

    public String getPrintNote() {
        return printNote;
    }

    /**
     * Returns 0 when the text is null or not a whole number. For example "15" gives 15, while
     * "15min" or "" gives 0.
     */
    public int getPreReserveToleranceTime() {
        //Tolerância de pre reserva;
        int result = 0;

        try {
            result = Integer.parseInt(preReserveToleranceTime);
        } catch (Exception e) { }

        return result;
    }

    public Integer getWithdrawal() {
        return withdrawal;
    }

    /**
     * Like the other flag getters, this is true only when the stored int is exactly 1, so 0, 2 or
     * any other value reads as false.
     */
    public Boolean isWithdrawal() {
        return withdrawal == 1;
    }

    public Boolean getRecurrentClientEntryOption() {
        return recurrentClientEntryOption == 1;
    }

    public Boolean getServiceOnly() {
        return serviceOnly == 1;
    }

    public Boolean getManualCovenant() {
        return manualCovenant == 1;
    }

    public Boolean isManualTime() {
        return manualTime == 1;
    }

    public void setEstablishmentId(int establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setCashReserve(double cashReserve) {
        this.cashReserve = cashReserve;
    }

    public String getRpsAutomaticGenerate() {
        return rpsAutomaticGenerate;
    }

    public void setRpsAutomaticGenerate(String rpsAutomaticGenerate) {
        this.rpsAutomaticGenerate = rpsAutomaticGenerate;
    }

    public int getReserveActivation() {
        return reserveActivation;
    }

    public void setReserveActivation(int reserveActivation) {
        this.reserveActivation = reserveActivation;
    }

    public String getPathLogo() {
        return pathLogo;
    }

    public void setPathLogo(String pathLogo) {
        this.pathLogo = pathLogo;
    }

    /**
     * Returns the first EnumPrinter constant whose getValue() equals print, and FREE when none
     * matches, so an unknown stored code falls back to FREE.
     */
    public EnumPrinter getPrintEnum() {
        for(EnumPrinter printEnum : EnumPrinter.values()) {
            if(printEnum.getValue().equals(print)) return printEnum;
        }

        return EnumPrinter.FREE;
    }

    /**
     * Once the object is set, either by Gson or by an earlier call, it is returned as is, so later
     * changes to the rpsAutomaticGenerate text through the setter are not reflected.
     */
    public RpsAutomaticGenerate getRpsAutomaticGenerateObject() {
        if (rpsAutomaticGenerateObject != null) {
            return rpsAutomaticGenerateObject;
        } else {

            // Gson returns null for null text. Malformed JSON is not caught here, so the exception
            // reaches the caller.
            rpsAutomaticGenerateObject = new Gson().fromJson(rpsAutomaticGenerate, new TypeToken<RpsAutomaticGenerate>() {}.getType());

            if (rpsAutomaticGenerateObject != null) {
                return rpsAutomaticGenerateObject;
            } else {
                // A fresh default object is returned on each such call and is not stored, so
                // changes made to it are not kept on this setting.
                return new RpsAutomaticGenerate();
            }

        }
    }
}
