/*
 * Receives the canarinho watcher's validation callbacks for one TextInputLayout: an invalid result
 * shows the message as the field error and raises a flag, while partially or fully valid results
 * lower it, and getDocumentError reads that flag.
 */
package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.concrete.canarinho.watcher.evento.EventoDeValidacao;

import com.google.android.material.textfield.TextInputLayout;

public class DriverValidation implements EventoDeValidacao {
    private final TextInputLayout textInputLayout;
    /**
     * Static, so all instances share one flag; it reflects whichever field reported last, not
     * every field together.
     */
    private static Boolean mDocumentError = false;
    private Activity mActivity;

    public DriverValidation(TextInputLayout textInputLayout, Activity activity) {
        this.textInputLayout = textInputLayout;
        this.mActivity = activity;
    }

    @Override
    public void invalido(String s, String message) {
        textInputLayout.setError(message);
        mDocumentError = true;
    }

    @Override
    public void parcialmenteValido(String s) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError(null);
        mDocumentError = false;
    }

    @Override
    public void totalmenteValido(String s) {
        // Leaves any error text already shown on the layout unchanged.
        mDocumentError = false;
    }

    public static boolean getDocumentError() {
        return mDocumentError;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (view == null) {
            view = new View(mActivity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
