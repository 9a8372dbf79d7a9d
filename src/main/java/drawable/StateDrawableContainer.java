/*
 * Draws one child drawable at a time, chosen by matching the current view state against a state
 * set stored per child. StateDrawableState keeps stateSets parallel to the container's children:
 * addStateSet adds a child and stores its set at the same index. onStateChange selects the first
 * child whose set matches. Instances built by newDrawable share one constant state, and mutate
 * deep-copies stateSets so that later changes stay with one instance.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

class StateDrawableContainer extends DrawableContainer {

    /**
     * Ensures the state-set arrays are copied at most once per instance.
     */
    private boolean mutated;

    /**
     * Typed view of the constant state that is also held by the superclass, kept in step by
     * setConstantState.
     */
    private StateDrawableContainer.StateDrawableState state;

    /**
     * With a null state nothing is set, leaving the constant state to be assigned later.
     */
    StateDrawableContainer(final StateDrawableState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    StateDrawableContainer(final StateDrawableState state, final Resources res) {
        final StateDrawableState newState = new StateDrawableState(state, this, res);
        setConstantState(newState);

        // One or more children may be stateful, so always refresh the drawable state.

        onStateChange(getState());
    }

    @Override
    public void applyTheme(final Resources.Theme t) {
        super.applyTheme(t);

        // One or more children may now have a different state.
        onStateChange(getState());
    }

    /**
     * A constant state of another type reaches the superclass but leaves the typed field
     * unchanged.
     */
    @Override
    void setConstantState(final DrawableContainer.DrawableContainerState state) {
        super.setConstantState(state);

        if (state instanceof StateDrawableState) {
            this.state = (StateDrawableState) state;
        }
    }

    /**
     * Always true, so the view keeps delivering state changes even when no child is stateful.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    StateDrawableState cloneConstantState() {
        return new StateDrawableState(state, this, /* res= */ null);
    }

    @Override
    public Drawable mutate() {
        // Copies the state sets only when the superclass mutation returned this instance and this
        // has not happened before.
        if (!mutated && super.mutate() == this) {
            state.mutate();
            mutated = true;
        }
        return this;
    }

    /**
     * Searches the children in order; when none matches, it searches again with the wildcard set
     * as the current state. The result reports true if either the superclass or the child
     * selection changed.
     */
    @Override
    protected boolean onStateChange(final int[] stateSet) {
        final boolean changed = super.onStateChange(stateSet);
        int idx = state.findStateIndex(stateSet);
        if (idx < 0) {
            idx = state.findStateIndex(StateSet.WILD_CARD);
        }
        return selectDrawable(idx) || changed;
    }

    /**
     * Each attribute with a resource id, other than id and drawable, becomes an entry: the
     * attribute id when its value is true and the negated id otherwise. For example, pressed true
     * and enabled false give [pressed, -enabled], trimmed to the count actually filled.
     */
    int[] parseStateAttributes(final AttributeSet attrs) {
        final int count = attrs.getAttributeCount();
        final int[] states = new int[count];
        int idx = 0;
        for (int i = 0; i < count; i++) {
            final int attr = attrs.getAttributeNameResource(i);
            if (attr != 0
                    && attr != android.R.attr.id
                    && attr != android.R.attr.drawable) {
                states[idx++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
            }
        }
        return StateSet.trimStateSet(states, idx);
    }

    static class StateDrawableState extends DrawableContainer.DrawableContainerState {
        /**
         * One spec per child index; slots without a child stay null.
         */
        int[][] stateSets;

        StateDrawableState(final StateDrawableState orig, final StateDrawableContainer owner,
                           final Resources res) {
            super(orig, owner, res);

            // The shallow copy shares arrays with orig until mutate replaces them.
            if (orig != null) {
                // Perform a shallow copy and rely on mutate() to deep-copy.
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * Storing the set at the index returned by addChild keeps the spec and its drawable
         * aligned.
         */
        int addStateSet(final int[] stateSet, final Drawable dr) {
            final int pos = addChild(dr);
            // Position the new state set at the same index.
            stateSets[pos] = stateSet;
            return pos;
        }

        /**
         * Returns the first match, so a child added earlier takes priority over a later child that
         * also matches; returns -1 when nothing matches.
         */
        int findStateIndex(final int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateDrawableContainer(this, /* res= */ null);
        }

        @Override
        public Drawable newDrawable(final Resources res) {
            return new StateDrawableContainer(this, res);
        }

        /**
         * Keeps stateSets as large as the child arrays, so the index returned by addChild always
         * has a slot.
         */
        @Override
        public void growArray(final int oldSize, final int newSize) {
            super.growArray(oldSize, newSize);

            final int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
            stateSets = newStateSets;
        }

        /**
         * Clones every inner array into a new outer array and keeps null slots as null, so this
         * instance no longer shares state specs.
         */
        @Override
        void mutate() {
            final int count = stateSets.length;
            final int[][] stateSets = new int[count][];
            for (int i = count - 1; i >= 0; i--) {
                stateSets[i] = this.stateSets[i] != null ? this.stateSets[i].clone() : null;
            }
            this.stateSets = stateSets;
        }
    }
}
