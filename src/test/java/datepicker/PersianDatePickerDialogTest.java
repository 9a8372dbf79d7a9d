/*
 * Drives the Jalali date dialog under Robolectric the way a user would. It finds the dialog's
 * three pickers, scrolls the year and month, and checks that the day range follows the month
 * length. It then presses the positive button and reads what the listener stored. The second test
 * checks the static Gregorian-to-Jalali conversion.
 */
package datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.afiat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

/**
 * The user picks a Jalali date in the picker and the form gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersianDatePickerDialogTest {

    @Test
    public void pickedDateReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals; if it is still null, the listener never ran.
        PersianDate[] picked = new PersianDate[1];

        // Built as CheckSubmitFragment builds it.
        new PersianDatePickerDialog(activity)
                .setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setBackgroundColor(Color.WHITE)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(new DateCallback() {
                    @Override
                    public void onDateSelected(PersianDate persianDate) {
                        picked[0] = persianDate;
                    }
                }).show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Indices 0 to 2 rely on the panel adding the year, month and day pickers in that order.
        findPickers(dialog.getWindow().getDecorView(), pickers);
        NumberPicker year = pickers.get(0);
        NumberPicker month = pickers.get(1);
        NumberPicker day = pickers.get(2);

        // Esfand has 29 days in 1402 and 30 in the leap year 1403.
        scrollTo(year, 1402);
        scrollTo(month, 12);
        // The dialog's isLeap takes the year mod 33: 1402 gives 16, which is not a leap remainder,
        // so the month has 29 days; 1403 gives 17, which is one, so it has 30.
        assertEquals(29, day.getMaxValue());
        scrollTo(year, 1403);
        assertEquals(30, day.getMaxValue());
        // Day 30 is in range only because the year change raised the day maximum to 30.
        day.setValue(30);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog runs button listeners from a handler message, so the callback fires only
        // once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(picked[0]);
        assertEquals(1403, picked[0].getYear());
        assertEquals(12, picked[0].getMonth());
        assertEquals(30, picked[0].getDay());
    }

    @Test
    public void gregorianDatesConvertToJalali() {
        PersianDate nowruz1403 = PersianDatePickerDialog.toJalali(2024, 3, 20);
        assertEquals(1403, nowruz1403.getYear());
        assertEquals(1, nowruz1403.getMonth());
        assertEquals(1, nowruz1403.getDay());

        // 1403 is a leap year, so the next Nowruz falls a day later in March.
        PersianDate nowruz1404 = PersianDatePickerDialog.toJalali(2025, 3, 21);
        assertEquals(1404, nowruz1404.getYear());
        assertEquals(1, nowruz1404.getMonth());
        assertEquals(1, nowruz1404.getDay());
    }

    /** Sets a picker as a scroll by the user does, telling its listener of the change. */
    private static void scrollTo(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // setValue never calls the change listener, so the listener is taken from the shadow and
        // called by hand; without this the day range would never be refitted.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Searches depth-first; a NumberPicker is added but not entered, so its own inner views are
     * never searched.
     */
    private static void findPickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findPickers(group.getChildAt(i), found);
            }
        }
    }
}
