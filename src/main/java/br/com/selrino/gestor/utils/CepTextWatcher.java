/*
 * Watches a zip code field and reports to a callback. Exactly eight characters hides the keyboard
 * and passes the code on, and fewer characters signals that the code was cleared. The activity and
 * input layout are held weakly, and afterTextChanged returns early once either is gone.
 */
package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class CepTextWatcher implements TextWatcher {

    private WeakReference<Activity> mActivity;
    private WeakReference<TextInputLayout> mInputLayout;
    private CepCallback mCallback;

    public CepTextWatcher(Activity activity, TextInputLayout inputLayout, CepCallback callback) {
        mActivity = new WeakReference<>(activity);
        mInputLayout = new WeakReference<>(inputLayout);
        mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* nothing to do */
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String text = charSequence.toString();
        // Any non-empty text clears the layout's error state.
        if (text.length() > 0) {
            mInputLayout.get().setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mInputLayout.get() == null || mActivity.get() == null) return;
        String text = editable.toString();
        // Only a length of exactly eight counts as a full code; longer text triggers neither
        // callback.
        if (text.length() == 8) {
            hideKeyboard();
            mCallback.afterZipCodeChanged(text);
        } else if (text.length() < 8) {
            mCallback.zipCodeCleared();
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.get()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.get().getCurrentFocus();

        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(mActivity.get());
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * afterZipCodeChanged receives the eight-character text exactly as typed.
     */
    public interface CepCallback {
        void afterZipCodeChanged(String cep);
        void zipCodeCleared();
    }
}
