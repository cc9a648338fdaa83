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

    /**
     * The support library's add accepts only support fragments, not platform ones.
     */
    public FragmentTransaction add(int containerId, android.app.Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public FragmentTransaction add(int containerId, android.app.Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerId, android.app.Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(android.app.Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
