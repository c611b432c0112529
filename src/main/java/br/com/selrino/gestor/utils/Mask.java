/*
 * Applies punctuation masks such as the CPF and CNPJ patterns to an EditText as the user types;
 * unmask strips the literals so only typed characters are counted.
 */
package br.com.selrino.gestor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    public static final String CNPJ_MASK = "##.###.###/####-##";
    public static final String CPF_MASK = "###.###.###-##";

    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "")
                .replaceAll("[)]", "").replaceAll(" ", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {

        return new TextWatcher() {

            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Literals are added only while the unmasked text grows, so typing 1234 with the
                // CPF mask gives "123.4"; when deleting they are skipped and the field shows bare
                // digits until the text grows again.
                String str = Mask.unmask(s.toString());
                String mascara = "";
                // The setText below fires this method again; that pass only records the new
                // unmasked text as old and returns.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                        i++;
                    } catch (Exception e) {
                        break;
                    }
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
