package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Watches a plate field. The text is kept upper-case, without separators and at most 7
 * characters, so "abc-1234" becomes "ABC1234". Every change is reported, and a text that forms a
 * complete plate of the watched format (old ABC1234, or Mercosul ABC1D23) is reported as the
 * plate. Weak references keep the watcher from holding the activity or the field alive.
 */
public class PlateTextWatcher implements TextWatcher {

    private static final int PLATE_LENGTH = 7;

    private WeakReference<EditText> mView;
    private WeakReference<Activity> mActivity;
    private boolean mIsMercosul;
    private PlateWatcherCallback mCallback;

    public PlateTextWatcher(EditText view, Activity activity, boolean isMercosul, PlateWatcherCallback callback) {
        mView = new WeakReference<>(view);
        mActivity = new WeakReference<>(activity);
        mIsMercosul = isMercosul;
        mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* nothing to do */
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* nothing to do */
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Stops silently once the activity or the field has been collected.
        EditText view = mView.get();
        if (view == null || mActivity.get() == null) return;

        String text = editable.toString();
        String plate = text.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
        if (plate.length() > PLATE_LENGTH) {
            plate = plate.substring(0, PLATE_LENGTH);
        }

        // setText runs this watcher again with the cleaned text, and that pass does the reporting.
        if (!plate.equals(text)) {
            view.setText(plate);
            view.setSelection(plate.length());
            return;
        }

        mCallback.afterPlateTextChanged(editable);

        String pattern = mIsMercosul ? "[A-Z]{3}\\d[A-Z]\\d{2}" : "[A-Z]{3}\\d{4}";
        if (plate.matches(pattern)) {
            mCallback.afterPlateChanged(plate);
        }
    }

    public interface PlateWatcherCallback {
        void afterPlateChanged(String plate);
        void afterPlateTextChanged(CharSequence s);
    }
}
