/*
 * Applies the app font setting with the bundled typeface, 14sp and applyToAll. It then builds one
 * text view in code and one from attributes asking for 20sp. Both must hold that very typeface and
 * a 14sp size.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's font applies to its text views: after the setting that MainActivity makes at start,
 * text views built in code or from a layout have the app typeface and text size.
 */
@RunWith(RobolectricTestRunner.class)
public class FontConfigTest {

    @Test
    public void newTextViewTakesTheAppFont() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf");

        // Applied before either view is constructed, so the views must pick up the setting while
        // they are being built.
        FontConfig.Builder.create()
                .setEnabled(true)
                .setTypeface(font)
                .setTextSize(14)
                .setApplyToAll(true)
                .apply();
        PersianTextView view = new PersianTextView(context);
        // One from a layout that asks for 20sp: with applyToAll the app size wins there too.
        // (14sp is also the platform default, so this one shows that the size is applied.)
        PersianTextView fromLayout = new PersianTextView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20sp").build());

        // getTextSize is in pixels, so 14sp is converted with the test display's metrics; the 0.01
        // tolerance covers float rounding.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        // assertSame: the view must hold the exact Typeface object given to the builder, not an
        // equal one.
        assertSame(font, view.getTypeface());
        assertEquals(size, view.getTextSize(), 0.01f);
        assertSame(font, fromLayout.getTypeface());
        assertEquals(size, fromLayout.getTextSize(), 0.01f);
    }
}
