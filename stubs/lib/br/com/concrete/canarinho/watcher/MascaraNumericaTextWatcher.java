// Stand-in for canarinho's MascaraNumericaTextWatcher (the library is served by no registry).
package br.com.concrete.canarinho.watcher;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import br.com.concrete.canarinho.validator.Validador;
import br.com.concrete.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Formats a field with a numeric mask: each '#' takes one digit, other mask characters are
 * inserted before the next digit, non-digits are dropped and digits beyond the mask are cut. For
 * example, "12345678901" with "###.###.###-##" becomes "123.456.789-01". After each change the
 * callback, if any, learns whether the text is incomplete, complete and valid, or complete and
 * invalid.
 */
public class MascaraNumericaTextWatcher implements TextWatcher {
    private final String mascara;
    private final EventoDeValidacao callback;
    private final Validador validador;
    private boolean atualizando;

    private MascaraNumericaTextWatcher(Builder builder) {
        mascara = builder.mascara;
        callback = builder.callback;
        validador = builder.validador;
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
        String digitos = s.toString().replaceAll("\\D", "");
        StringBuilder formatado = new StringBuilder();
        int usados = 0;
        boolean completo = true;
        for (char c : mascara.toCharArray()) {
            if (usados == digitos.length()) {
                completo = false;
                break;
            }
            if (c == '#') {
                formatado.append(digitos.charAt(usados++));
            } else {
                formatado.append(c);
            }
        }
        String valor = formatado.toString();
        if (!valor.equals(s.toString())) {
            atualizando = true;
            s.replace(0, s.length(), valor);
            Selection.setSelection(s, s.length());
            atualizando = false;
        }

        if (callback == null) {
            return;
        }
        if (!completo) {
            callback.parcialmenteValido(valor);
        } else if (validador == null || validador.ehValido(valor)) {
            callback.totalmenteValido(valor);
        } else {
            callback.invalido(valor, validador.getMensagemDeErro());
        }
    }

    public static class Builder {
        private String mascara;
        private EventoDeValidacao callback;
        private Validador validador;

        public Builder paraMascara(String mascara) {
            this.mascara = mascara;
            return this;
        }

        public Builder comCallbackDeValidacao(EventoDeValidacao callback) {
            this.callback = callback;
            return this;
        }

        public Builder comValidador(Validador validador) {
            this.validador = validador;
            return this;
        }

        public MascaraNumericaTextWatcher build() {
            return new MascaraNumericaTextWatcher(this);
        }
    }
}
