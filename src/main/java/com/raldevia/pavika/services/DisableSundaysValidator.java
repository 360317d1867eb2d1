package com.raldevia.pavika.services;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.CalendarConstraints;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker rule that refuses Sundays. The picker hands over UTC midnight of each day, so the
 * day of the week is taken in UTC.
 */
public class DisableSundaysValidator implements CalendarConstraints.DateValidator {

    public static final Creator<DisableSundaysValidator> CREATOR = new Creator<DisableSundaysValidator>() {
        @Override
        public DisableSundaysValidator createFromParcel(Parcel source) {
            return new DisableSundaysValidator();
        }

        @Override
        public DisableSundaysValidator[] newArray(int size) {
            return new DisableSundaysValidator[size];
        }
    };

    @Override
    public boolean isValid(long date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }
}
