/*
 * Checks that CircleCropTransformation turns a 40 by 30 solid red bitmap into a 30 by 30 image
 * that is red at its centre and transparent at all four corners, and that it reports a non-null
 * key.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** CircleCropTransformation crops to a centred square and keeps only the circle inside it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCropTransformationTest {

    @Test
    public void transformGivesCircleOfShorterSide() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap result = new CircleCropTransformation().transform(source);

        // The shorter side, 30, sets both sides of the square.
        assertEquals(30, result.getWidth());
        assertEquals(30, result.getHeight());
        // Pixel (15, 15) is the centre of the 30-pixel square and so lies inside the circle of
        // radius 15; each corner lies outside that circle and must be cleared.
        assertEquals(Color.RED, result.getPixel(15, 15));
        assertEquals(Color.TRANSPARENT, result.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, result.getPixel(29, 0));
        assertEquals(Color.TRANSPARENT, result.getPixel(0, 29));
        assertEquals(Color.TRANSPARENT, result.getPixel(29, 29));
        assertNotNull(new CircleCropTransformation().key());
    }
}
