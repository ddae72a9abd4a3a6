/*
 * Lets the user pick a from/to date and time for a vehicle's trip history and turns that choice
 * into a query URL. The activity and four static picker fragments share state through static
 * fields. onCreate seeds a whole-day range for today. Each picker callback overwrites one of
 * FromDate, FromTime, ToDate or ToTime and updates its label. The Apply button reads the fields
 * back, converts both bounds from local time to UTC, and either opens ViewTripMapActivity with the
 * URL or returns it to the caller. The fragments write to the static views, so onCreate must have
 * assigned them first.
 */
package app.teldato.management;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.teldato.management.Model.ViewHistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ViewTripFilter extends AppCompatActivity {
    /**
     * FromDate and ToDate hold yyyy-MM-dd strings. FromTime and ToTime hold 24-hour H:m strings
     * without zero padding, such as 9:5 for 09:05, which are later joined to the date with a
     * space.
     */
    static String FromDate = "";
    static String FromTime = "0:0";
    static String ToDate = "";
    static String ToTime = "23:59";
    /**
     * Static so the static picker fragments can reach the labels; each onCreate points them at the
     * views of the newest instance of this activity.
     */
    static TextView from_date, from_time, to_date, to_time;

    public static ArrayList<ViewHistoryModel> viewHistoryModels;
    /**
     * Built by the Apply handler and sent either to the map screen or back as the result.
     */
    String url = "";
    String command = "", vehicleId = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_view_trip);
        from_date = findViewById(R.id.from_date);
        from_time = findViewById(R.id.from_time);
        to_date = findViewById(R.id.to_date);
        to_time = findViewById(R.id.to_time);
        // The labels use the readable dd MMM yyyy pattern, while the fields behind them use
        // yyyy-MM-dd, the form ConvertLocalToUTC parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        from_date.setText(simpleDateFormat.format(c.getTime()));
        to_date.setText(simpleDateFormat.format(c.getTime()));
        SimpleDateFormat convert = new SimpleDateFormat("yyyy-MM-dd");
        FromDate = convert.format(c.getTime());
        ToDate = convert.format(c.getTime());
        // Reset on every creation because the static fields outlive the activity; 0:0 to 23:59
        // covers the whole day and matches the 12:00 AM and 11:59 PM labels.
        FromTime = "0:0";
        ToTime = "23:59";
        from_time.setText("12:00 AM");
        to_time.setText("11:59 PM");
        command = getIntent().getStringExtra("command");
        // The vehicle is taken from MapActivity's static field once, here, not when Apply is
        // pressed.
        vehicleId = MapActivity.vehicleId;
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the four fields in order and stops at the first empty one with its own
                // toast; the URL is built only when all four are set.
                if (FromDate.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select From Date", Toast.LENGTH_SHORT).show();
                } else if (FromTime.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select From Time", Toast.LENGTH_SHORT).show();
                } else if (ToDate.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select To Date", Toast.LENGTH_SHORT).show();
                } else if (ToTime.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select To Time", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                    final String PartnerId = sp.getString(Constants.PARTNERID, "");
                    final String Username = sp.getString(Constants.USERNAME, "");
                    // Each bound is the local date and time joined by a space and converted to
                    // UTC. For example, with a default zone of UTC+2, FromDate plus 0:0 becomes
                    // 22:00 on the previous day. A failed conversion leaves that parameter empty.
                    url = "http://apps.tracking.example/GetHistorydatawithFilter.aspx?" + "username=" + Username + "&partnerid=" + PartnerId + "&vehicleid=" + vehicleId + "&FromDate=" + ConvertLocalToUTC(FromDate + " " + FromTime) + "&ToDate=" + ConvertLocalToUTC(ToDate + " " + ToTime);
                    // viewTrip opens the map screen on top and keeps this filter in the back
                    // stack. Any other command returns the URL with RESULT_OK and closes this
                    // screen.
                    if (command.equals("viewTrip")) {
                        startActivity(new Intent(ViewTripFilter.this, ViewTripMapActivity.class).putExtra("URL", url));
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("URL", url);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });
        // Each of the four labels opens its own picker fragment; the tag only names the fragment
        // in the fragment manager.
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new FromDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new FromTimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new ToTimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new ToDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Parses the yyyy-MM-dd H:m string in the default zone and formats the same instant in UTC
     * with the same pattern, so 14:0 local at UTC+5:30 becomes 08:30. The check reads the FromTime
     * field rather than the argument, so it covers both bounds: when FromTime is exactly 00:00,
     * the input comes back unconverted. Any parse error returns an empty string.
     */
    private String ConvertLocalToUTC(String localTime) {
        if (FromTime.equals("00:00")) {
            return localTime;
        } else {
            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // One formatter does both steps: the zone set before parse reads the input as
                // local time, and the zone set after it writes the result as UTC.
                gmtFormat.setTimeZone(TimeZone.getDefault());
                final Date date = gmtFormat.parse(localTime);
                gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return gmtFormat.format(date);
            } catch (Exception ex) {
                return "";
            }
        }
    }


    /**
     * Turns an H:m string into hh:mm a for the labels, so 13:5 gives 01:05 PM and 0:0 gives 12:00
     * AM, with the AM/PM marker in the default locale. Both formats use the default zone, so no
     * shift happens. On a parse error it prints the stack trace and returns an empty label.
     */
    private static String Convert24To12(String time) {
        try {
            SimpleDateFormat f24Hours = new SimpleDateFormat("HH:mm");
            SimpleDateFormat f12Hours = new SimpleDateFormat("hh:mm a");
            Date date = f24Hours.parse(time);
            System.out.println(date);
            System.out.println(f12Hours.format(date));
            return f12Hours.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Start-time picker. It opens at the current clock time, not at FromTime, and shows a 12-hour
     * dial because the last constructor argument is false.
     */
    public static class FromTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, false);
            // The dialog is its own positive-button listener, so Ok goes through
            // TimePickerDialog's own click handling, which reports the time to onTimeSet. Cancel
            // has no listener and only dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
            return dialog;
        }

        /**
         * Stores the choice unpadded, so 9 and 5 give 9:5; both Convert24To12 and the HH:mm parse
         * in ConvertLocalToUTC accept single digits.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            FromTime = hourOfDay + ":" + minute;
            from_time.setText(Convert24To12(FromTime));
        }
    }

    /**
     * Start-date picker; it opens on today rather than on the stored FromDate.
     */
    public static class FromDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
            return dialog;
        }

        /**
         * month arrives zero-based, the same convention Calendar.MONTH uses, so it is set
         * directly. The calendar keeps the current time of day, which neither format prints.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            from_date.setText(simpleDateFormat.format(c.getTime()));
            SimpleDateFormat convert = new SimpleDateFormat("yyyy-MM-dd");
            FromDate = convert.format(c.getTime());
        }
    }

    /**
     * Behaves like the start-time picker but writes ToTime and the to_time label.
     */
    public static class ToTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
            return dialog;
        }

        /**
         * The end time is stored without being compared with the start, so the two bounds go into
         * the URL exactly as picked.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ToTime = hourOfDay + ":" + minute;
            to_time.setText(Convert24To12(ToTime));
        }
    }

    /**
     * End-date picker; onDateSet mirrors the start-date one but writes ToDate and to_date.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            to_date.setText(simpleDateFormat.format(c.getTime()));
            SimpleDateFormat convert = new SimpleDateFormat("yyyy-MM-dd");
            ToDate = convert.format(c.getTime());
        }
    }
}
