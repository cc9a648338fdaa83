/*
 * A small stand-in for the support library's android.support.v4.app.FragmentManager, written for
 * this project. It wraps the platform android.app.FragmentManager.
 */
package android.support.v4.app;

/**
 * Lookups give the stub Fragment, or null when the fragment found is another platform fragment
 * (such as a PreferenceFragment).
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /**
     * Searches the platform manager, which the support library keeps apart from its own.
     */
    public Fragment findFragmentByTag(String tag) {
        return stub(manager.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return stub(manager.findFragmentById(id));
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    private static Fragment stub(android.app.Fragment fragment) {
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
