/*
 * Holds a single drawable resource id as a compile-time int constant.
 */
package drawableres;

public final class DrawableResIds {

    public static final int drawableResId = 2131231944;
}
