/*
 * Maps one row of special_prices through ORMLite. Each row is a price rule with a time window, a
 * tolerance, a maximum value and a week-day list kept as JSON text. Time strings are parsed into
 * java.sql.Time on each read. The week-day text is parsed into a JSONArray, falling back to an
 * empty array when it is not valid JSON. getWeekDaysBroken builds on both to shift the days
 * forward when the window runs past midnight.
 */
package br.com.selrino.gestor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Time;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "special_prices")
public class SpecialPrice {
    public static final String TABLE_NAME = "special_prices";
    public static final String ID_COLUMN = "specialPriceId";
    public static final String TYPEPRICE_COLUMN = "typePrice";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String MAXIMUMVALUE_COLUMN = "maximumValue";
    public static final String COMPULSORY_COLUMN = "compulsory";
    public static final String TOLERANCE_COLUMN = "tolerance";
    public static final String STARTTIME_COLUMN = "startTime";
    public static final String ENDTIME_COLUMN = "endTime";
    public static final String WEEKDAYS_COLUMN = "weekDays";

    @DatabaseField(id = true, generatedId = false)
    private String specialPriceId;

    @DatabaseField
    private String typePrice;

    @DatabaseField
    private int compulsory;

    @DatabaseField
    private String description;

    @DatabaseField
    private long tolerance;

    @DatabaseField
    private String startTime;

    @DatabaseField
    private String endTime;

    @DatabaseField
    private String weekDays;

    @DatabaseField
    private double maximumValue;

    public SpecialPrice() {

    }

    public SpecialPrice(String typePrice, String description, Integer compulsory, Long tolerance,
                        String startTime, String endTime, String weekDays, Double maximumValue) {

        // The key is type joined to description, so "A" and "B" give "AB" and two rules with the
        // same pair share one row. A null part becomes the text "null".
        this.specialPriceId = typePrice + description;
        this.typePrice = typePrice;
        // Boxed arguments are unboxed here and below, so a null compulsory, tolerance or maximum
        // value throws NullPointerException.
        this.compulsory = compulsory;
        this.description = description;
        this.tolerance = tolerance;
        this.startTime = startTime;
        this.endTime = endTime;
        this.weekDays = weekDays;
        this.maximumValue = maximumValue;
    }

    //#region Getters

    public Boolean isCompulsory() {
        // Only a stored 1 counts as compulsory; 0, 2 or any other value reads as false.
        return compulsory == 1;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecialPriceId() {
        return specialPriceId;
    }

    public String getTypePrice() {
        return typePrice;
    }

    public Time getStartTime() {

        // Parses the stored text on every call, and Time.valueOf accepts only the hh:mm:ss form.
        return Time.valueOf(startTime);
    }

    public Time getEndTime() {

        return Time.valueOf(endTime);
    }

    public Double getMaximumValue() {

        return maximumValue;
    }

    public Long getTolerance() {
        return tolerance;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public JSONArray getWeekDaysArray() {
        JSONArray array = null;
        try {
            array = new JSONArray(weekDays);
        } catch (JSONException ex) {
            array = new JSONArray();
        }

        return array;
    }

    /**
     * Quando o horário atravessa a meia-noite, retorna os dias da semana seguintes (7 volta para 1).
     */
    public String getWeekDaysBroken() {
        JSONArray weekDaysArray = getWeekDaysArray();
        JSONArray arrayFormated = new JSONArray();

        // A window crosses midnight when start is at or after end, e.g. 22:00:00 to 02:00:00. A
        // bound of exactly "00:00:00" rules this out, and then the result is "[]".
        if (!startTime.equals("00:00:00") && !endTime.equals("00:00:00") && getStartTime().compareTo(getEndTime()) >= 0) {
            for (int i = 0; i < weekDaysArray.length(); i++) {
                try {
                    int day = weekDaysArray.getInt(i);
                    // Day 7 wraps to 1, so [5,7] becomes [6,1]. Entries that are not integers are
                    // dropped.
                    if (day == 7) arrayFormated.put(1);
                    else {
                        day += 1;
                        arrayFormated.put(day);
                    }
                } catch (Exception exception) {
                    // Dia inválido é ignorado
                }
            }
        }

        return arrayFormated.toString();
    }

    //#endregion

    //#region Setters

    public void setId(String specialPriceId) {
        this.specialPriceId = specialPriceId;
    }

    //#endregion
}
