/*
 * Builds a time dialog through DialogFragment: onCreateDialog seeds it with DateTimeUtil's current
 * time and passes this object as the listener, so the user's pick comes back to onTimeSet, which
 * writes it into the EditText held since construction.
 */
package br.com.selrino.gestor;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selrino.gestor.utils.DateTimeUtil;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * 24-hour time picker dialog that opens on the current time and writes the chosen time into an
 * EditText as HH:mm.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private EditText mEditText;

    public TimePickerFragment(EditText editText) {
        mEditText = editText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTime now = DateTimeUtil.getCurrentDateTime();
        return new TimePickerDialog(requireActivity(), this, now.getHourOfDay(), now.getMinuteOfHour(), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Locale.ROOT keeps plain ASCII digits whatever the device locale, and %02d pads each
        // field, so 9 hours and 5 minutes becomes 09:05.
        mEditText.setText(String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute));
    }
}
