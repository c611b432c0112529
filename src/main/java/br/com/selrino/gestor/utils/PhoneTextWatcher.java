/*
 * Formats Brazilian phone numbers as they are typed into one EditText, as "(DD) NNNN-NNNN", or as
 * "(DD) NNNNN-NNNN" when the first digit after the two-digit area code is 9. beforeTextChanged
 * records the cursor's distance from the end and whether the edit deletes text. afterTextChanged
 * rebuilds the text from the digits alone and restores the cursor.
 */
package br.com.selrino.gestor.utils;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

public class PhoneTextWatcher extends PhoneNumberFormattingTextWatcher {

    private boolean backspacingFlag = false;
    /**
     * Set before setText, so that the afterTextChanged call triggered by setText skips formatting
     * and clears the flag.
     */
    private boolean editedFlag = false;
    private int cursorComplement;
    private EditText phoneEditText;

    public PhoneTextWatcher(EditText phoneEditText) {
        this.phoneEditText = phoneEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Distance of the cursor from the end, restored after rewriting so that the cursor stays
        // before the same trailing characters.
        cursorComplement = s.length() - phoneEditText.getSelectionStart();
        // A deletion removes more characters than it inserts; deletions are not reformatted, so
        // backspace can pass over punctuation.
        backspacingFlag = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = s.toString();
        String phone = string.replaceAll("[^\\d]", "");

        if (!editedFlag) {
            if (phone.length() >= 6 && !backspacingFlag) {
                editedFlag = true;
                // For example, "11987654321" becomes "(11) 98765-4321" (15 characters, matching
                // the filter) and "1134567890" becomes "(11) 3456-7890" (14 characters). Six
                // digits never count as mobile, since isMobile needs more than six.
                boolean isMobile = phone.substring(2).startsWith("9") && phone.length() > 6;
                String ans = "(" + phone.substring(0, 2) + ") ";

                if (isMobile) {
                    ans += phone.substring(2, 7) + "-" + phone.substring(7);
                    phoneEditText.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(15)});
                } else {
                    ans += phone.substring(2, 6) + "-" + phone.substring(6);
                    phoneEditText.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(14)});
                }

                phoneEditText.setText(ans);
                phoneEditText.setSelection(
                        Math.max(0, phoneEditText.getText().length() - cursorComplement));
            } else if (phone.length() >= 3 && !backspacingFlag) {
                editedFlag = true;
                String ans = "(" + phone.substring(0, 2) + ") " + phone.substring(2);
                phoneEditText.setText(ans);
                phoneEditText.setSelection(
                        Math.max(0, phoneEditText.getText().length() - cursorComplement));
            }
        } else {
            editedFlag = false;
        }
    }
}
