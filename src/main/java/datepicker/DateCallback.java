/*
 * The callback the Persian date picker uses to hand over the date the user confirmed.
 */
package datepicker;

/**
 * Receives the date that the user confirmed in the Persian date picker.
 */
public interface DateCallback {

    void onDateSelected(PersianDate persianDate);
}
