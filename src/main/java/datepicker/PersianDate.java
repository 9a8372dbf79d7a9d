/*
 * An immutable holder for a Jalali year, month and day, fixed in the constructor.
 */
package datepicker;

/**
 * A date of the Jalali (Persian) calendar, as the date picker hands it to its listener. Months run
 * from 1 (Farvardin) to 12 (Esfand).
 */
public class PersianDate {

    private final int year;
    private final int month;
    private final int day;

    /**
     * The values are stored exactly as given; nothing checks that the month or day is in range.
     */
    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
