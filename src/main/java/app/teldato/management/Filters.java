/*
 * Lets the user choose a vehicle nickname and a from/to date and time, then returns a filter query
 * URL to the calling activity. Each picker dialog writes its choice into a string field and a
 * display label. The Apply button reads the user name and partner ID from shared preferences,
 * builds the alertlist.aspx URL from them and the chosen fields, returns it as the "URL" extra
 * with RESULT_OK, and finishes. The times default to 00:00 and 23:59, and the dates stay empty
 * until picked.
 */
package app.teldato.management;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Filters extends AppCompatActivity {
    Spinner spinner;
    /**
     * Static and shown through the spinner's adapter as it stands when onCreate runs. If it is
     * empty, no item is selected, getSelectedItem returns null, and Apply throws
     * NullPointerException.
     */
    static ArrayList<String> VehicleNicknameSpinner = new ArrayList<>();
    TextView from_date, from_time, to_date, to_time;
    private Calendar myCalendar;
    /**
     * The date fields hold year-month-day and the time fields hold hour:minute, both as the
     * pickers produce them and without zero padding. Empty dates are sent as they are.
     */
    String FromDate = "", FromTime = "00:00", ToDate = "", ToTime = "23:59";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters);

        spinner = findViewById(R.id.spinner);
        from_date = findViewById(R.id.from_date);
        from_time = findViewById(R.id.from_time);

        to_date = findViewById(R.id.to_date);
        to_time = findViewById(R.id.to_time);


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, VehicleNicknameSpinner);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                String partnerid = prefs.getString(Constants.PARTNERID, "");
                String userid = prefs.getString(Constants.USERNAME, "");

                // Only the nickname is URL-encoded. Each date and time pair is joined by a space,
                // and ":00" is appended as seconds, so a from time of 9:5 is sent as 9:5:00.
                String URL = Constants.BASEIP + "alertlist.aspx?username=" + userid
                        + "&partnerid=" + partnerid + "&usernick="
                        + Uri.encode(spinner.getSelectedItem().toString()) + "&FromDate=" + FromDate
                        + " " + FromTime+":00&ToDate=" + ToDate + " " + ToTime+":00&SearchType=Filter"
                        + "&app=teldato";
                Intent intent = new Intent();
                intent.putExtra("URL", URL);
                // The result must be set before finish so that the caller receives the URL.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Taken once, so every picker opens at the date and time this activity was created, not at
        // the user's last choice.
        myCalendar = Calendar.getInstance(Locale.ENGLISH);

        // Date Time
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Filters.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1: month index 2 is
                        // stored as 3. The label shows day-month-year while the field keeps
                        // year-month-day.
                        FromDate = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
                        from_date.setText("" + dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The false flag opens a 12-hour clock. The listener still receives the hour from
                // 0 to 23.
                new TimePickerDialog(Filters.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Stored as "H:m" without padding, such as "9:5" for 09:05. Convert24To12
                        // parses it back for the label.
                        FromTime = hourOfDay + ":" + minute;
                        from_time.setText(Convert24To12(FromTime));
                    }
                },myCalendar.get(Calendar.HOUR_OF_DAY),myCalendar.get(Calendar.MINUTE),false).show();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Filters.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        ToDate = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
                        to_date.setText("" + dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(Filters.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Same format as FromTime. It is used only for the end of the range.
                        ToTime = hourOfDay + ":" + minute;
                        to_time.setText(Convert24To12(ToTime));
                    }
                },myCalendar.get(Calendar.HOUR_OF_DAY),myCalendar.get(Calendar.MINUTE),false).show();
            }
        });

    }

    /**
     * Reads the text as device-local time and re-formats it in UTC. On a device at UTC+3, a value
     * ending in 12:00:00 becomes one ending in 09:00:00. Text that does not parse returns "".
     */
    private String ConvertLocalToUTC(String localDateTime) {
        // The check uses the FromTime field, not the argument. While the from time is still 00:00,
        // any input is returned unchanged without conversion.
        if (FromTime.equals("00:00"))
            return localDateTime;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            formatter.setTimeZone(TimeZone.getDefault());
            Date date = formatter.parse(localDateTime);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(date);
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Parses the "H:m" string that the time pickers produce and formats it with a 12-hour clock
     * and an AM/PM marker: "13:5" becomes 01:05 PM. The marker text follows the default locale.
     */
    private String Convert24To12(String time) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("HH:mm");
            SimpleDateFormat output = new SimpleDateFormat("hh:mm a");

            Date oneDate = input.parse(time);  // parse input
            System.out.println(oneDate);
            System.out.println(output.format(oneDate));
            return output.format(oneDate);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the label is set to empty text, while the stored time field keeps
            // its value.
            return "";
        }

    }

}
