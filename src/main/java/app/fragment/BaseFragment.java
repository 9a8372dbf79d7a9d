/*
 * Base class for the screens hosted by MainActivity. onAttach stores the context once in every
 * host field, so subclasses can use any of them from onCreateView on; the cast means a screen
 * attached to any other activity fails there. The small helpers wrap Fragment calls: attachment
 * checks for late server replies, and the child fragment manager for dialogs.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.main.MainActivity;

/**
 * Base of every screen fragment. MainActivity hosts all screens, so on attach the host is kept
 * in the fields below, ready before onCreateView. The several host fields are the names that
 * different screens use for the same activity.
 */
public abstract class BaseFragment extends Fragment {

    /** The screen's layout, set by the subclass in onCreateView. */
    protected View rootView;
    /** Same as rootView, for the screens that call their layout view. */
    protected View view;

    /** The host activity as a Context. */
    protected Context context;
    /** The host activity as a Context. */
    protected Context activityContext;

    /** The host activity; public because helper classes of a screen (cart.RefreshTask) use it. */
    public MainActivity hostActivity;
    /** The host activity. */
    protected MainActivity activity;
    /** The host activity. */
    protected MainActivity mainActivity;
    /** The host activity. */
    protected MainActivity host;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All six fields point at the same object. Nothing here clears them on detach, so after
        // detach they still refer to the old activity.
        this.context = context;
        this.activityContext = context;
        this.hostActivity = (MainActivity) context;
        this.activity = hostActivity;
        this.mainActivity = hostActivity;
        this.host = hostActivity;
    }

    /** The host activity's context; set from onAttach, so usable before the view exists. */
    public Context getAppContext() {
        return context;
    }

    /** The activity while attached, else null. */
    public Activity getActivityContext() {
        return getActivity();
    }

    /**
     * Works like getString: it throws when the fragment is not attached. localized below behaves
     * the same way.
     */
    public String getStringRes(int resId) {
        return getString(resId);
    }

    public String localized(int resId) {
        return getString(resId);
    }

    /** Whether the fragment is attached, so a late server reply may still use it. */
    public boolean isAttached() {
        return isAdded();
    }

    /** Whether the fragment is attached and its layout exists, so a reply may update views. */
    public boolean isViewAttached() {
        // getView is null before onCreateView returns and after onDestroyView, while isAdded can
        // still be true at those times.
        return isAdded() && getView() != null;
    }

    /**
     * The child fragment manager: dialogs shown on it find this screen as their parent
     * fragment, which is how they reach their listener.
     */
    public FragmentManager getFragmentManagerSafe() {
        return getChildFragmentManager();
    }
}
