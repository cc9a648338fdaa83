/*
 * A small stand-in for the support library's android.support.v4.app.FragmentTransaction, written
 * for this project. It wraps the platform android.app.FragmentTransaction.
 */
package android.support.v4.app;

/**
 * Takes platform fragments, so a PreferenceFragment can be shown as well.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public FragmentTransaction a(int containerId, android.app.Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** add */
    public FragmentTransaction a(int containerId, android.app.Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerId, android.app.Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** remove */
    public FragmentTransaction a(android.app.Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
