// Stand-in for canarinho's ValorMonetarioWatcher (the library is served by no registry).
package br.com.concrete.canarinho.watcher;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Formats a field as Brazilian money: its digits are cents, shown as "1.234,56", after "R$ " when
 * comSimboloReal was chosen. Text set by the app is reformatted the same way ("150,00" and
 * "R$ 12.50" give "R$ 150,00" and "R$ 12,50"). A field left without digits shows "R$ 0,00" when
 * comMantemZerosAoLimpar was chosen, or stays empty otherwise. The symbol is followed by a plain
 * space.
 */
public class ValorMonetarioWatcher implements TextWatcher {
    private final boolean simboloReal;
    private final boolean mantemZerosAoLimpar;
    private boolean atualizando;

    private ValorMonetarioWatcher(Builder builder) {
        simboloReal = builder.simboloReal;
        mantemZerosAoLimpar = builder.mantemZerosAoLimpar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }
        // Leading zeros dropped, then padded so that there are always reais and two cents digits.
        String digitos = s.toString().replaceAll("\\D", "").replaceFirst("^0+", "");
        String valor = "";
        if (!digitos.isEmpty() || mantemZerosAoLimpar) {
            while (digitos.length() < 3) {
                digitos = "0" + digitos;
            }
            StringBuilder reais = new StringBuilder(digitos.substring(0, digitos.length() - 2));
            for (int i = reais.length() - 3; i > 0; i -= 3) {
                reais.insert(i, '.');
            }
            valor = (simboloReal ? "R$ " : "") + reais + "," + digitos.substring(digitos.length() - 2);
        }
        if (!valor.equals(s.toString())) {
            atualizando = true;
            // A numeric field's key listener filters its text to digits: the mask is written past it.
            InputFilter[] filtros = s.getFilters();
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), valor);
            s.setFilters(filtros);
            Selection.setSelection(s, s.length());
            atualizando = false;
        }
    }

    public static class Builder {
        private boolean simboloReal;
        private boolean mantemZerosAoLimpar;

        public Builder comSimboloReal() {
            simboloReal = true;
            return this;
        }

        public Builder comMantemZerosAoLimpar() {
            mantemZerosAoLimpar = true;
            return this;
        }

        public ValorMonetarioWatcher build() {
            return new ValorMonetarioWatcher(this);
        }
    }
}
