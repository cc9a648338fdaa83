/*
 * A small stand-in for the support library's android.support.v4.app.Fragment, written for this
 * project. It is a platform android.app.Fragment with the short member names the app calls.
 */
package android.support.v4.app;

import android.os.Bundle;

/**
 * Each platform callback calls super first and then its hook. The hooks are empty, so a subclass
 * that calls another hook's super still leaves the platform satisfied.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        m();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        p();
    }

    @Override
    public void onResume() {
        super.onResume();
        r();
    }

    /** onCreate hook. */
    public void d(Bundle savedInstanceState) {
    }

    /** onActivityCreated hook. */
    public void e(Bundle savedInstanceState) {
    }

    /** onPause hook. */
    public void m() {
    }

    /** onDestroy hook. */
    public void p() {
    }

    /** onResume hook. */
    public void r() {
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public Bundle c() {
        return getArguments();
    }

    public void c(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void b(boolean retain) {
        setRetainInstance(retain);
    }

    public FragmentActivity d() {
        return (FragmentActivity) getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }
}
