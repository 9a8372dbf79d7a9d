/*
 * Stand-in for PersianDatePickerDialog of the library ir.hamsaa.persiandatepicker, which no package
 * registry reachable here serves. It keeps the library's names for the members the app calls and does
 * their work: a real dialog that picks a date of the Jalali (Persian) calendar.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import datepicker.DateCallback;
import datepicker.PersianDate;

/**
 * A dialog with year, month and day pickers on the Jalali calendar. The setters configure it and
 * return it for chaining; {@link #show()} opens it at today's date, and the positive button hands the
 * picked date to the listener.
 */
public class PersianDatePickerDialog {

    /** How many years past the current one the year picker reaches. */
    private static final int YEARS_AHEAD = 5;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 1 Farvardin 1403 fell on 20 March 2024; conversions count days from there. */
    private static final int ANCHOR_YEAR = 1403;
    private static final long ANCHOR_DAY = gregorianDay(2024, 3, 20);

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positiveButton;
    private String negativeButton;
    private String todayButton;
    private boolean todayButtonVisible;
    private int backgroundColor;
    private int minYear;
    private int actionTextColor;
    private DateCallback listener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveButton = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeButton = text;
        return this;
    }

    /** Label of the button that moves the pickers back to today. */
    public PersianDatePickerDialog setTodayButton(String text) {
        todayButton = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayButtonVisible = visible;
        return this;
    }

    /** Background colour of the pickers' panel. */
    public PersianDatePickerDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    /** The first year the year picker offers. */
    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    /** Text colour of the dialog's buttons. */
    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    /** Called with the picked date when the positive button is pressed. */
    public PersianDatePickerDialog setListener(DateCallback listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        yearPicker = picker(minYear, today().getYear() + YEARS_AHEAD);
        monthPicker = picker(1, 12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        dayPicker = picker(1, 31);
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) -> fitDays();
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        setDate(today());

        LinearLayout panel = new LinearLayout(context);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(backgroundColor);
        panel.addView(yearPicker);
        panel.addView(monthPicker);
        panel.addView(dayPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(panel)
                .setPositiveButton(positiveButton, (dialog, which) -> listener.onDateSelected(
                        new PersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue())))
                .setNegativeButton(negativeButton, null);
        if (todayButtonVisible) {
            builder.setNeutralButton(todayButton, null);
        }
        AlertDialog dialog = builder.show();

        // The buttons exist only once the dialog is shown. The today button gets its own click
        // listener so that it moves the pickers without closing the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(actionTextColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(actionTextColor);
        if (todayButtonVisible) {
            Button today = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            today.setTextColor(actionTextColor);
            today.setOnClickListener(view -> setDate(today()));
        }
    }

    /**
     * Converts a Gregorian date (month 1-12) to the Jalali calendar. Public so that the conversion
     * can be checked on its own.
     */
    public static PersianDate toJalali(int year, int month, int day) {
        long days = gregorianDay(year, month, day) - ANCHOR_DAY;
        int jalaliYear = ANCHOR_YEAR;
        while (days < 0) {
            jalaliYear--;
            days += yearLength(jalaliYear);
        }
        while (days >= yearLength(jalaliYear)) {
            days -= yearLength(jalaliYear);
            jalaliYear++;
        }
        // days is now the day of the year from 0: six months of 31 days, then months of 30.
        int dayOfYear = (int) days;
        if (dayOfYear < 6 * 31) {
            return new PersianDate(jalaliYear, dayOfYear / 31 + 1, dayOfYear % 31 + 1);
        }
        dayOfYear -= 6 * 31;
        return new PersianDate(jalaliYear, dayOfYear / 30 + 7, dayOfYear % 30 + 1);
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private void setDate(PersianDate date) {
        yearPicker.setValue(date.getYear());
        monthPicker.setValue(date.getMonth());
        fitDays();
        dayPicker.setValue(date.getDay());
    }

    /** Bounds the day picker by the length of the picked month; a day past it drops to the last. */
    private void fitDays() {
        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
    }

    private static PersianDate today() {
        Calendar now = Calendar.getInstance();
        return toJalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    /** Days since 1 January 1970 of a Gregorian date. */
    private static long gregorianDay(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / DAY_MILLIS;
    }

    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeap(year) ? 30 : 29;
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    /**
     * Leap years follow the 33-year cycle (8 leap years in each), which matches the calendar in use
     * over the years this dialog offers.
     */
    private static boolean isLeap(int year) {
        switch (Math.floorMod(year, 33)) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }
}
