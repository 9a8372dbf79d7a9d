/*
 * Holds one layout resource id as a constant set in a static initializer.
 */
package ids;

public final class ResourceIds {
    public final static int layoutId;

    static {
        layoutId = 0x7f100047;
    }
}
