/*
 * Edit text whose getCustomText returns the content with acute accents, backticks, single quotes
 * and double quotes removed, so it's becomes its.
 */
package br.com.selrino.gestor.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCustomText(){
        String customText = "";
        // Any exception while reading or cleaning the text leaves the result as an empty string.
        try {
            customText = super.getText().toString()
                    .replace("\u00b4", "")
                    .replace("`", "")
                    .replace("'", "")
                    .replace("\"", "");
        } catch (Exception e) {
            // Do nothing
        }

        return customText;
    }
}
