/*
 * Polls the main looper in 50 ms steps, at most 200 times, until the shop list's adapter has rows,
 * then measures and lays out the decor view at its current size before printing visible texts
 * depth-first and drawing it; the finally block stops the server even when setup or drawing
 * throws.
 */
package stubserver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;
import com.squareup.picasso.PicassoProvider;
import com.talsatra.app.talsatra.view.activity.ActivitySearchCompany;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, where Robolectric plays the Android host (README: "Start"): it starts
 * the stand-in server on 127.0.0.1:8765 (the app's server_url), launches the launcher activity,
 * waits for the shops to be listed, prints the texts on screen and saves a screenshot to
 * target/start.png. It is run by name, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8765);
        try {
            // The system creates the manifest's providers when the app starts; Picasso needs its own.
            Robolectric.setupContentProvider(PicassoProvider.class, "com.afiat.com.squareup.picasso");
            Activity activity = Robolectric.buildActivity(ActivitySearchCompany.class).setup().get();
            RecyclerView shops = activity.findViewById(R.id.activity_search_company_recycle);
            for (int i = 0; i < 200 && (shops.getAdapter() == null || shops.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
