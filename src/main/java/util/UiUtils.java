/*
 * Static helpers the screens call instead of repeating Android view, toast, dialog, intent and
 * formatting code. They keep no state apart from constants. Most act on a Context or view the
 * caller passes, which must still be live. Pairs such as dpToPx and convertSize, or showError and
 * showMessage, run the same code under two names. Number and price texts always use US digits and
 * separators, whatever the device locale.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afiat.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers shared by the screens: showing and hiding parts of a layout, messages,
 * sizes in dp, number and price texts, HTML text and links.
 */
public final class UiUtils {

    /**
     * The log tag logDebug writes every message under.
     */
    private static final String TAG = "App";

    /** setDescription's style for a description written in HTML. */
    private static final int DESCRIPTION_STYLE_HTML = 1;

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private UiUtils() {
    }

    /** Makes the view with this id inside root visible. */
    public static void showView(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    /** Removes the view with this id inside root from the layout (GONE). */
    public static void hideView(View root, int id) {
        setVisibility(root, id, View.GONE);
    }

    /**
     * Shows the loader overlay with this id (the screens' component_loader_container). root may
     * also be the loader itself, since findViewById matches the view's own id.
     */
    public static void showLoader(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    /** Hides the loader overlay that showLoader showed. */
    public static void hideLoader(View root, int id) {
        setVisibility(root, id, View.GONE);
    }

    private static void setVisibility(View root, int id, int visibility) {
        View view = root.findViewById(id);
        // A layout without that view has nothing to show or hide.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Shows a list that was hidden while it loaded. */
    public static void showRecyclerView(RecyclerView recyclerView) {
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** Lets the list's rows fade in at its next layout, one after another. */
    public static void runLayoutAnimation(RecyclerView recyclerView) {
        // The 0.1f delay starts each row a tenth of the fade's duration after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(
                AnimationUtils.loadAnimation(recyclerView.getContext(), android.R.anim.fade_in), 0.1f);
        recyclerView.setLayoutAnimation(controller);
        // scheduleLayoutAnimation only arms the animation; it plays at the list's next layout,
        // such as the one after new data is set.
        recyclerView.scheduleLayoutAnimation();
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp on a screen with density 3 gives 48 px. The result is a float, so
        // callers round it when they need whole pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Same as dpToPx. */
    public static float convertSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** The screen's width and height in dp. */
    public static float[] getScreenSizeDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels are divided by density: 1080 x 2160 px at density 3 gives 360 x 720 dp. Index 0
        // is the width and 1 the height.
        return new float[]{metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density};
    }

    /** Same as getScreenSizeDp: width and height in dp. */
    public static float[] getScreenSize(Context context) {
        return getScreenSizeDp(context);
    }

    /**
     * A message for the user, mostly the outcome of a server request. A toast, because replies
     * may come while the screen is going away, where a dialog could not open.
     */
    public static void showMessage(Context context, String message) {
        // Uses LENGTH_LONG, while showToast's short notes use LENGTH_SHORT.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A short note for the user. */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** An input error, shown as showMessage does. */
    public static void showError(Context context, String message) {
        showMessage(context, message);
    }

    /** A dialog the user must close; context must be an activity. */
    public static void showAlert(Context context, String message) {
        // A null listener on the OK button makes it just close the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Opens the link in the browser. A link without a scheme, such as "instagram.com/x", gets http. */
    public static void openLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view's window token is used, so the keyboard is still
        // hidden.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * A fresh id for a view built in code. 1 is skipped: ProductCategoryFastFragment gives it to
     * its root spinner and tells the root apart by it.
     */
    public static int generateViewId() {
        int id = View.generateViewId();
        // View.generateViewId hands out ids from a rising counter, so one more call is enough to
        // get past 1.
        if (id == 1) {
            id = View.generateViewId();
        }
        return id;
    }

    /**
     * A number with thousands separators and at most two decimals, trailing zeros dropped:
     * 1234567 gives "1,234,567", 3703.5 gives "3,703.5", 21.0 gives "21".
     */
    public static String formatNumber(double number) {
        // Locale.US symbols keep ',' and '.' and ASCII digits on devices with a Persian locale.
        // DecimalFormat rounds half-even, so 0.125 gives "0.12". A new formatter is built on every
        // call, so none is shared between threads.
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /** formatNumber of the price, followed by the currency when withUnit: "12,345 تومان". */
    public static String formatPrice(Context context, double price, boolean withUnit) {
        String text = formatNumber(price);
        // The unit text comes from R.string.ui_price_unit after one space. With withUnit false,
        // the result is formatNumber's text alone.
        return withUnit ? text + " " + context.getString(R.string.ui_price_unit) : text;
    }

    /** The bank names in one line, after a title when withTitle. */
    public static String buildBankItems(Context context, List<String> banks, boolean withTitle) {
        // Names are joined by the Persian comma and a space: ["A", "B"] gives "A، B". An empty
        // list gives an empty text, or the title and a space when withTitle.
        String names = TextUtils.join("، ", banks);
        return withTitle ? context.getString(R.string.ui_banks_title) + " " + names : names;
    }

    /**
     * The part of a server image URL after the server address: a stored path such as
     * "/uploads/a.jpg" loses its leading slashes, so that it follows an address ending in "/".
     */
    public static String toImagePath(String path) {
        int start = 0;
        // For example, "//uploads/a.jpg" gives "uploads/a.jpg", and a text made only of slashes
        // gives "".
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    /** Sets HTML text on the view (context is not needed and may be null). */
    public static void setHtmlText(TextView view, String html, Context context) {
        // FROM_HTML_MODE_LEGACY separates block elements such as p with blank lines.
        view.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /** Shows a description as HTML when style is 1 (the shop's setting), else as plain text. */
    public static void setDescription(TextView view, String description, int style, Context context) {
        // A null description always goes to setText, which shows it as empty, even when style asks
        // for HTML.
        if (style == DESCRIPTION_STYLE_HTML && description != null) {
            setHtmlText(view, description, context);
        } else {
            view.setText(description);
        }
    }

    /**
     * Cuts HTML to at most maxChars characters, markup included, dropping a tag that the cut
     * would split and marking the cut with an ellipsis. Shorter text comes back unchanged.
     */
    public static String truncateHtml(String html, int maxChars) {
        if (html == null || html.length() <= maxChars) {
            return html;
        }
        String cut = html.substring(0, maxChars);
        int tagStart = cut.lastIndexOf('<');
        // A '<' after the cut's last '>' means a tag was split, and that tag is dropped. For
        // example, "<b>abc</b>" cut at 8 is "<b>abc</", which becomes "<b>abc…". Cut at 6, the
        // text is "<b>abc", which is kept whole before the "…". With no '<' at all, both indexes
        // are -1 and nothing is dropped.
        if (tagStart > cut.lastIndexOf('>')) {
            cut = cut.substring(0, tagStart);
        }
        return cut + "…";
    }

    /**
     * Shows HTML (content from the server) right to left in the WebView. Relative links and
     * images in it point at the server (R.string.server_url).
     */
    public static void loadHtml(String html, WebView webView, Activity activity) {
        // The page is laid out right to left with a viewport at the device width. A null html
        // gives an empty body rather than the text "null".
        String page = "<html dir=\"rtl\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        // Using the server address as the base URL is what resolves relative src and href values.
        // The final null sets no history URL.
        webView.loadDataWithBaseURL(activity.getString(R.string.server_url), page, "text/html", "UTF-8", null);
    }

    /** Returns the drawable tinted with color (it may be a wrapper of the one given). */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
