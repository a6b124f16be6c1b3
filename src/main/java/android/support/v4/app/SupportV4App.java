package android.support.v4.app;

import java.util.ArrayList;

/**
 * Reaches package-private members of support-fragment 25.3.1 for the nested-fragment request-code
 * routing in AbstractFragmentActivity.
 */
public class SupportV4App {

    public static void activityFragmentsNoteStateNotSaved(FragmentActivity activity) {
        activity.mFragments.noteStateNotSaved();
    }

    /**
     * The activity's active fragments, indexed by Fragment.mIndex (entries may be null).
     */
    public static ArrayList<Fragment> activityFragmentsActive(FragmentActivity activity) {
        return ((FragmentManagerImpl) activity.mFragments.getSupportFragmentManager()).mActive;
    }

    public static int fragmentIndex(Fragment fragment) {
        return fragment.mIndex;
    }

    /**
     * The fragment's active child fragments, or null when it never had a child fragment manager.
     */
    public static ArrayList<Fragment> fragmentChildFragmentManagerActive(Fragment fragment) {
        FragmentManagerImpl childFragmentManager = fragment.mChildFragmentManager;
        return childFragmentManager == null ? null : childFragmentManager.mActive;
    }
}
