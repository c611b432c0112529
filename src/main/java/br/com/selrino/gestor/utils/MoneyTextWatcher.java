/*
 * Formats an EditText as US-dollar currency while typing, reading the digits as cents, and offers
 * static helpers that parse and print Brazilian real amounts.
 */
package br.com.selrino.gestor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextWatcher implements TextWatcher {
    private EditText mAmount;
    private String mCurrent = "";

    public MoneyTextWatcher(EditText editText) {
        mAmount = editText;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips text this watcher just wrote; the listener is also removed during setText and
        // re-added in finally, even when parsing fails, so the update does not recurse.
        if (!s.toString().equals(mCurrent)) {
            try {
                mAmount.removeTextChangedListener(this);


                // Digits count as cents: "$12.345" strips to 12345, and dividing by 100 gives
                // "$123.45". Empty text fails to parse and is left as is.
                double doubleValue = Double.parseDouble(s.toString().replaceAll("[$,.]", ""));
                NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale( "en", "US"));

                String formatted = formatter.format((doubleValue / 100));

                mCurrent = formatted;

                mAmount.setText(formatted);
                mAmount.setSelection(mCurrent.length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAmount.addTextChangedListener(this);
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    public static Double unText(String text) {
        Double money = 0.0;
        // Drops the currency sign and thousands dots, then turns the decimal comma into a point:
        // "R$ 1.234,56" gives 1234.56; unparsable text returns 0.0.
        text = text.replace("R", "").replace("r", "").replace("$", "");
        text = text.replace(".", "");
        text = text.replace(",", ".");
        text = text.trim();
        try {
            money = Double.parseDouble(text);
        } catch (Exception ex) {
        }
        return money;
    }

    public static String toCurrencyFormatText(Double money) {
        // String.format uses the Brazilian locale, so the decimal separator is always a comma.
        return "R$ " + String.format(new Locale("pt", "BR"), "%.2f", money);
    }
}
