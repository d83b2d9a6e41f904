package app.ticket;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that starts on today and hands the chosen date to its listener. With
 * hastaHoy set, no day after today can be chosen.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private boolean hastaHoy;

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, boolean hastaHoy) {
        DatePickerFragment f = new DatePickerFragment();

        f.setListener(listener);
        f.hastaHoy = hastaHoy;
        return f;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), listener, year, month, day);
        if (hastaHoy) {
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        }
        return dialog;
    }
}
