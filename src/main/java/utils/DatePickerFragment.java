/*
 * Shows two date pickers for a start and an end date and, when the set button is tapped, passes
 * both to the fragment that opened the dialog, then closes. The listener travels as the target
 * fragment rather than a field, so it is found again in onCreateView after the dialog is
 * recreated.
 */
package utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.br.talrolor.R;

public class DatePickerFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(int fromDay, int fromMonth, int fromYear, int toDay, int toMonth, int toYear);
    }

    private OnDateSetListener onDateSetListener;
    DatePicker startDatePicker, endDatePicker;
    Button setButton;

    public static DialogFragment newInstance(OnDateSetListener listener, boolean flag) {
        DatePickerFragment fragment = new DatePickerFragment();
        // The listener must be a Fragment; anything else throws ClassCastException at this cast.
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_picker, container, false);
        onDateSetListener = (OnDateSetListener) getTargetFragment();
        startDatePicker = (DatePicker) rootView.findViewById(R.id.start_date_picker);
        endDatePicker = (DatePicker) rootView.findViewById(R.id.end_date_picker);
        setButton = (Button) rootView.findViewById(R.id.but_set_time_range);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker gives months as 0 to 11, so a March date arrives as month 2; the end
                // date is not compared with the start.
                onDateSetListener.onDateSet(startDatePicker.getDayOfMonth(), startDatePicker.getMonth(), startDatePicker.getYear(),
                        endDatePicker.getDayOfMonth(), endDatePicker.getMonth(), endDatePicker.getYear());
                dismiss();
            }
        });
        return rootView;
    }
}
