/*
 * Holds static font settings that Builder.apply fills in and applyTo reads, called from every
 * Persian view's constructors. Until apply has run with enabled true, applyTo leaves views
 * untouched. The typeface replaces the view's own while keeping its style. The size is set in sp,
 * either on every view or only on views whose attributes give none.
 */
package font;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The app's text font, set once for the whole process (MainActivity does it at start) and read
 * by the Persian views when they are built.
 */
public final class FontConfig {

    /**
     * False by default, so views built before apply keep their theme font.
     */
    private static boolean enabled;
    private static Typeface typeface;
    /** In sp; 0 leaves the size alone. */
    private static float textSize;
    /** True: the size also replaces one that a view's layout gives. */
    private static boolean applyToAll;

    private FontConfig() {
    }

    /**
     * Gives a Persian view the app font: the typeface (keeping the view's bold/italic style) and
     * the text size, which replaces one from the view's layout attributes only with applyToAll.
     * Does nothing until apply() has enabled the settings.
     */
    public static void applyTo(TextView view, AttributeSet attrs) {
        if (!enabled) {
            return;
        }
        if (typeface != null) {
            Typeface current = view.getTypeface();
            // Bold or italic is taken from the view's current typeface; a view with none gets
            // NORMAL.
            view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
        // With textSize 14 and applyToAll false, 14sp is set only on views whose attributes have
        // no textSize; with textSize 0 nothing is set.
        if (textSize > 0 && (applyToAll || !hasOwnTextSize(view, attrs))) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    private static boolean hasOwnTextSize(TextView view, AttributeSet attrs) {
        if (attrs == null) {
            return false;
        }
        // This resolves a one-entry array whose index 0 is textSize; recycle hands the TypedArray
        // back after the check.
        TypedArray values = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        boolean has = values.hasValue(0);
        values.recycle();
        return has;
    }

    /**
     * Collects the settings; apply() makes them the process-wide ones. Views built before that
     * keep what they had.
     */
    public static final class Builder {

        /**
         * These start as false, null and 0; apply copies them even when they were never set,
         * replacing the earlier settings.
         */
        private boolean enabled;
        private Typeface typeface;
        private float textSize;
        private boolean applyToAll;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /** Size in sp. */
        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setApplyToAll(boolean applyToAll) {
            this.applyToAll = applyToAll;
            return this;
        }

        public void apply() {
            // All four settings are replaced together, so a builder that sets only the typeface
            // also turns the size back to 0.
            FontConfig.enabled = enabled;
            FontConfig.typeface = typeface;
            FontConfig.textSize = textSize;
            FontConfig.applyToAll = applyToAll;
        }
    }
}
