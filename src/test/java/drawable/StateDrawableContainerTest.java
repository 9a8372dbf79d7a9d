/*
 * Fills a StateDrawableContainer's state with a pressed child, a selected child and a wildcard
 * child. It then sets three state arrays and checks both which child becomes current and which
 * colour is actually painted.
 */
package drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** StateDrawableContainer shows the child matching the state, else the wildcard child. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateDrawableContainerTest {

    @Test
    public void showsMatchingChildElseWildcard() {
        StateDrawableContainer.StateDrawableState state =
                new StateDrawableContainer.StateDrawableState(null, null, null);
        state.addStateSet(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.RED));
        state.addStateSet(new int[] {android.R.attr.state_selected}, new ColorDrawable(Color.GREEN));
        // Added last, as the fallback for states that neither earlier set matches.
        state.addStateSet(StateSet.WILD_CARD, new ColorDrawable(Color.BLUE));
        Drawable drawable = state.newDrawable();
        // ColorDrawable paints only within its bounds; these bounds match the 4 by 4 bitmap that
        // drawnColor draws into.
        drawable.setBounds(0, 0, 4, 4);

        drawable.setState(new int[] {android.R.attr.state_selected});
        assertEquals(Color.GREEN, ((ColorDrawable) drawable.getCurrent()).getColor());
        assertEquals(Color.GREEN, drawnColor(drawable));

        drawable.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(Color.RED, ((ColorDrawable) drawable.getCurrent()).getColor());
        assertEquals(Color.RED, drawnColor(drawable));

        // Focused appears in neither earlier set, so the wildcard child applies.
        drawable.setState(new int[] {android.R.attr.state_focused});
        assertEquals(Color.BLUE, ((ColorDrawable) drawable.getCurrent()).getColor());
        assertEquals(Color.BLUE, drawnColor(drawable));
    }

    /**
     * Paints into a fresh bitmap and reads its centre pixel; with NATIVE graphics the pixel holds
     * the real colour, so the drawing itself is checked.
     */
    private static int drawnColor(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }
}
