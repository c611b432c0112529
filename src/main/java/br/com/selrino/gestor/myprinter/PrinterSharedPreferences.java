/*
 * Keeps printer settings (last printer, printer type, close-cashier mode and the QR-code flag) in
 * the private "printer" SharedPreferences file, through one Editor created in the constructor.
 * Most setters commit synchronously; setPrintWithQRCode uses apply instead. Getters supply
 * defaults: an empty string, PRINTER_TYPE_CUSTOM, or true. The PRINTER_TYPE_* values are the
 * strings matched by PrinterBlueTooth.addLineSpacing.
 */
package br.com.selrino.gestor.myprinter;

import android.content.Context;
import android.content.SharedPreferences;

public class PrinterSharedPreferences {
    public static final String PRINTER_TYPE_POS_SUNMI = "1";
    public static final String PRINTER_TYPE_CUSTOM = "4";
    public static final String PRINTER_TYPE_PLAIN_TEXT = "3";
    public static final String PRINTER_TYPE_CUSTOM_TWO = "5";
    /**
     * This public constant is also the storage key itself.
     */
    public static final String PRINT_WITH_QR_CODE = "PRINT_WITH_QR_CODE";
    private static final String EMPTY = "";
    private static final String PRINTER = "printer";
    private static final String LAST_PRINTER = "last_printer";
    private static final String PRINTER_TYPE = "printer_type";
    private static final String CLOSE_CASHIER_MODE = "close_cashier_mode";
    private final Boolean DEFAULT_MODE = true;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public PrinterSharedPreferences(Context context) {
        this.mSharedPreferences = context.getSharedPreferences(PRINTER, Context.MODE_PRIVATE);
        this.mEditor = this.mSharedPreferences.edit();
    }

    public void saveLastPrinter(String lastPrinter) {
        this.mEditor.putString(LAST_PRINTER, lastPrinter);
        this.mEditor.commit();
    }

    public void clearLastPrinter() {
        // Stores an empty string rather than removing the key, so getLastPrinter returns "" in
        // both cases.
        this.mEditor.putString(LAST_PRINTER, EMPTY);
        this.mEditor.commit();
    }

    public void savePrinterType(String printerType) {
        this.mEditor.putString(PRINTER_TYPE, printerType);
        this.mEditor.commit();
    }

    public void setCloseCashierMode(Boolean mode) {
        this.mEditor.putBoolean(CLOSE_CASHIER_MODE, mode);
        this.mEditor.commit();
    }

    public String getLastPrinter() {
        return this.mSharedPreferences.getString(LAST_PRINTER, EMPTY);
    }

    public Boolean isDefaultCloseCashierMode() {
        // True when the stored value is true or nothing has been stored yet.
        return this.mSharedPreferences.getBoolean(CLOSE_CASHIER_MODE, DEFAULT_MODE) == DEFAULT_MODE;
    }

    public String getPrinterType() {
        return this.mSharedPreferences.getString(PRINTER_TYPE, PRINTER_TYPE_CUSTOM);
    }

    public Boolean getCloseCashierMode() {
        return this.mSharedPreferences.getBoolean(CLOSE_CASHIER_MODE, DEFAULT_MODE);
    }

    public boolean isPrintWithQRCode() {
        return mSharedPreferences.getBoolean(PRINT_WITH_QR_CODE, true);
    }

    public void setPrintWithQRCode(boolean isChecked) {
        mEditor.putBoolean(PRINT_WITH_QR_CODE, isChecked);
        // apply writes to disk asynchronously, unlike the other setters here.
        mEditor.apply();
    }
}
