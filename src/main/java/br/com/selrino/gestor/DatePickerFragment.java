package br.com.selrino.gestor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selrino.gestor.utils.DateTimeUtil;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Date picker dialog that writes the chosen date into an EditText as dd/MM/yyyy.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private EditText mEditText;
    private DateTime mDate;
    private boolean mIsMaxDate;

    /**
     * Opens on today, with no limit.
     */
    public DatePickerFragment(EditText editText) {
        this(editText, DateTimeUtil.getCurrentDateTime(), false);
    }

    /**
     * Opens on the given date. When isMaxDate is true, no later day can be picked.
     */
    public DatePickerFragment(EditText editText, DateTime date, boolean isMaxDate) {
        mEditText = editText;
        mDate = date;
        mIsMaxDate = isMaxDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DatePickerDialog months run from 0 to 11, Joda months from 1 to 12.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this,
                mDate.getYear(), mDate.getMonthOfYear() - 1, mDate.getDayOfMonth());
        if (mIsMaxDate) {
            dialog.getDatePicker().setMaxDate(mDate.getMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        mEditText.setText(String.format(Locale.ROOT, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
    }
}
