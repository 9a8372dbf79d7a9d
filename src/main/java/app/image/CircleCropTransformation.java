/*
 * Picasso transformation that centre-crops a bitmap to a square and paints it as an anti-aliased
 * circle on a new bitmap of that size, recycling the bitmaps it no longer needs. key() names the
 * result so Picasso caches it apart from other forms of the image.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleCropTransformation implements Transformation {
    /**
     * Crops the source to a centred square and draws it as a circle.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // A 400x300 source gives size 300, x 50 and y 0, keeping the middle 300x300 block.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso expects the source recycled once a different bitmap is returned.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    /**
     * Key of this transformation.
     */
    @Override
    public String key() {
        return "circle";
    }
}
