/*
 * Collects a reminder title and description, asks for a time of day, and schedules a one-off exact
 * alarm that broadcasts both texts to ReminderReceiver. The set button stores the texts in fields
 * and opens the time picker. The picker callback dismisses the dialog and calls scheduleAlarm,
 * which reads those fields, so the texts must be captured before the picker is shown. On Android
 * 12 and later without exact-alarm permission, the system settings screen opens instead and no
 * alarm is scheduled.
 */
package com.raldevia.pavika.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.raldevia.pavika.R;
import com.raldevia.pavika.services.ReminderReceiver;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class DialogReminder extends Dialog {
    public Context context;

    EditText titleET,descriptionET;
    /**
     * Last time picked, with the hour in 24-hour form (0-23).
     */
    int userHour,userMinute;
    /**
     * Captured on the set button press and read later by scheduleAlarm for the alarm extras.
     */
    String title,description;


    public DialogReminder(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reminder);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        titleET = findViewById(R.id.titleET);
        descriptionET = findViewById(R.id.descriptionET);

        findViewById(R.id.setBtn).setOnClickListener(v->{
            title = Objects.requireNonNull(titleET.getText()).toString();
            description = Objects.requireNonNull(descriptionET.getText()).toString();
            // If either field is empty the press does nothing and shows no message.
            if(!title.isEmpty() && !description.isEmpty()){
                showTimePicker();

            }
        });
        findViewById(R.id.dismissBtn).setOnClickListener(v->dismiss());
    }
    /**
     * Ties back-key and outside-touch cancelling to one flag, which the dialog itself never sets.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    private void showTimePicker() {

        // The picker opens at the current time and shows 12- or 24-hour format to match the device
        // setting.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Store user's selected hour and minute
                userHour = hourOfDay;
                userMinute = minute;

                String time = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
                Toast.makeText(context, "Reminder set for: " + time, Toast.LENGTH_SHORT).show();
                // The dialog is closed before scheduling; scheduleAlarm works through the stored
                // context, not the dialog.
                dismiss();
                scheduleAlarm(userHour, userMinute);
            }
        };

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                timeSetListener,
                currentHour,
                currentMinute,
                DateFormat.is24HourFormat(context)
        );
        timePickerDialog.setTitle("Pick reminder time");
        timePickerDialog.show();


    }

    /**
     * Turns the picked hour and minute into the next matching clock time and registers it with
     * AlarmManager.
     */
    private void scheduleAlarm(int hour, int minute) {
        // Get AlarmManager
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Check if we can schedule exact alarms (for Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // We don't have permission, direct user to system settings
            Intent permissionIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            // Returns right after opening settings, so the picked time is dropped and the user has
            // to set the reminder again once permission is granted.
            context.startActivity(permissionIntent);
            return;
        }

        // Create a Calendar object for today at (hour, minute)
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // If the time has already passed today, schedule for tomorrow
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Create an intent for the ReminderReceiver
        Intent intent = new Intent(context, ReminderReceiver.class);
        // The request code is always 0 and the target is always the same, so every reminder maps
        // to the same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras, and the new
        // alarm replaces any earlier one, so only one reminder is pending at a time.
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_MESSAGE", description);

        // Wrap it in a PendingIntent.
        // IMPORTANT: FLAG_IMMUTABLE is required on Android 12+ for PendingIntents
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0, // requestCode
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Use AlarmManager to set an exact alarm that also works in Doze mode
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent
        );

    }

}
