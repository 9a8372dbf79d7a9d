/*
 * A Drawable that hands its work to one child selected from a DrawableContainerState.
 * selectDrawable switches the child and copies the container's alpha, filter, state and bounds
 * onto it; later changes reach only the current child. Children call back through
 * Drawable.Callback, and only the shown child's invalidation and scheduling are passed on. The
 * state is shared until mutate clones it and installs the copy through setConstantState, which
 * reselects the same index.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Holds child drawables and shows one of them at a time, chosen by index; drawing, bounds, state,
 * alpha and colour filter go to the selected child. The children live in a DrawableContainerState.
 */
public abstract class DrawableContainer extends Drawable implements Drawable.Callback {

    /**
     * This must be set through setConstantState before selectDrawable runs, since selectDrawable
     * reads childCount from it directly.
     */
    private DrawableContainerState containerState;

    /** Index of the shown child, or -1 when none is shown. */
    private int currentIndex = -1;

    /**
     * The alpha is kept here so a child selected later gets the same value; 255 is fully opaque.
     */
    private int alpha = 255;

    /**
     * Null means no filter was set; selectDrawable then leaves the new child's filter as it is.
     */
    private ColorFilter colorFilter;

    /**
     * Set once mutate has installed a cloned state, so later calls to mutate return at once.
     */
    private boolean mutated;

    /**
     * Used by subclasses and by mutate to install a state.
     */
    void setConstantState(final DrawableContainerState state) {
        containerState = state;
        // The new state may hold other child instances, so the shown index is set up again.
        final int index = currentIndex;
        // Clearing the index first stops selectDrawable from returning early on an equal index, so
        // the new state's child still gets alpha, filter, state and bounds.
        currentIndex = -1;
        selectDrawable(index);
    }

    /** A copy of the current state whose children this container may change on its own. */
    abstract DrawableContainerState cloneConstantState();

    /**
     * Shows the child at index; -1 or an index past the last child shows none. Returns whether the
     * shown child changed.
     */
    boolean selectDrawable(int index) {
        // With 3 children, index 3 or 7 becomes -1 and no child is shown.
        if (index >= containerState.childCount) {
            index = -1;
        }
        // Selecting the child already shown changes nothing and skips the redraw.
        if (index == currentIndex) {
            return false;
        }
        currentIndex = index;
        final Drawable child = getCurrent();
        if (child != null) {
            // The container's saved alpha and filter, its drawable state and its bounds are
            // copied, so the new child draws as the old one did.
            child.setAlpha(alpha);
            if (colorFilter != null) {
                child.setColorFilter(colorFilter);
            }
            child.setState(getState());
            child.setBounds(getBounds());
        }
        // The redraw also runs when switching to no child, so the old child disappears.
        invalidateSelf();
        return true;
    }

    /** The shown child, or null when none is shown. */
    @Override
    public Drawable getCurrent() {
        // This reads the current state's array, so after setConstantState it returns the new
        // state's child.
        return currentIndex >= 0 ? containerState.children[currentIndex] : null;
    }

    @Override
    public void draw(final Canvas canvas) {
        final Drawable child = getCurrent();
        if (child != null) {
            child.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        final Drawable child = getCurrent();
        if (child != null) {
            child.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        final Drawable child = getCurrent();
        // A change is reported only when the shown child's look depends on state; with no child
        // the result is false.
        return child != null && child.setState(state);
    }

    @Override
    public int getIntrinsicWidth() {
        final Drawable child = getCurrent();
        // -1 is Drawable's value for having no intrinsic size.
        return child != null ? child.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        final Drawable child = getCurrent();
        return child != null ? child.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(final int alpha) {
        // The value is stored even with no child shown, so the next selected child gets it.
        this.alpha = alpha;
        final Drawable child = getCurrent();
        if (child != null) {
            child.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // A null filter is also passed down and stored, so children selected later keep their own
        // filter.
        this.colorFilter = colorFilter;
        final Drawable child = getCurrent();
        if (child != null) {
            child.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        final Drawable child = getCurrent();
        // With nothing shown the container draws nothing, so it reports TRANSPARENT.
        return child != null ? child.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        // This is the state object itself, shared until mutate replaces it with a copy.
        return containerState;
    }

    @Override
    public Drawable mutate() {
        // The flag limits this to one clone per container.
        if (!mutated && super.mutate() == this) {
            // The state may be shared with other containers; a mutated copy keeps changes here.
            final DrawableContainerState clone = cloneConstantState();
            clone.mutate();
            setConstantState(clone);
            mutated = true;
        }
        return this;
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        // Only the shown child's requests pass; a hidden child cannot redraw or schedule through
        // the container.
        if (who == getCurrent()) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
        if (who == getCurrent()) {
            scheduleSelf(what, when);
        }
    }

    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
        if (who == getCurrent()) {
            unscheduleSelf(what);
        }
    }

    /** The children of a container, shared by the containers built from it. */
    abstract static class DrawableContainerState extends ConstantState {

        /** The container that the children call back, so their redraws reach it. */
        private final DrawableContainer owner;

        /**
         * Slots from childCount to the array's end are null spare room.
         */
        Drawable[] children;

        /**
         * The number of filled slots, and also the index the next addChild uses.
         */
        int childCount;

        /**
         * Copies orig's children for owner, each as a new instance because a drawable keeps its own
         * bounds and state; a null orig starts empty.
         */
        DrawableContainerState(final DrawableContainerState orig, final DrawableContainer owner,
                               final Resources res) {
            this.owner = owner;
            if (orig != null) {
                // The full array length is copied, spare slots included, so capacity matches orig.
                children = new Drawable[orig.children.length];
                childCount = orig.childCount;
                for (int i = 0; i < childCount; i++) {
                    final Drawable child = orig.children[i];
                    final ConstantState childState = child.getConstantState();
                    // A child with no constant state is the same instance as in orig, and
                    // setCallback then points it at this owner.
                    children[i] = childState != null ? childState.newDrawable(res) : child;
                    children[i].setCallback(owner);
                }
            } else {
                // A new state starts with room for 10 children.
                children = new Drawable[10];
            }
        }

        int getCapacity() {
            return children.length;
        }

        int getChildCount() {
            return childCount;
        }

        /** Adds dr after the last child and returns its index. */
        int addChild(final Drawable dr) {
            if (childCount >= children.length) {
                // The array grows by 10 slots at a time; adding the 11th child grows it from 10 to
                // 20.
                growArray(children.length, children.length + 10);
            }
            // The callback goes to owner so the child's invalidations reach the container.
            dr.setCallback(owner);
            children[childCount] = dr;
            // Post-increment returns the old count, which is the new child's index: the first
            // child gets 0.
            return childCount++;
        }

        public void growArray(final int oldSize, final int newSize) {
            final Drawable[] newChildren = new Drawable[newSize];
            // oldSize must not exceed the current array length or newSize, or arraycopy throws.
            System.arraycopy(children, 0, newChildren, 0, oldSize);
            children = newChildren;
        }

        /** Mutates the children so changes to them no longer reach the state this was copied from. */
        void mutate() {
            for (int i = 0; i < childCount; i++) {
                // Drawable.mutate may return another instance, so the slot takes whatever it
                // returns.
                children[i] = children[i].mutate();
            }
        }

        @Override
        public int getChangingConfigurations() {
            int configs = 0;
            for (int i = 0; i < childCount; i++) {
                // ORing all the children's flags means a configuration change that any one child
                // depends on marks the whole state.
                configs |= children[i].getChangingConfigurations();
            }
            return configs;
        }
    }
}
