/*
 * A small stand-in for the support library's android.support.v4.app.Fragment, written for this
 * project. It is a platform android.app.Fragment, so the app's fragments override and call the
 * platform's own lifecycle, argument and options-menu members.
 */
package android.support.v4.app;

/**
 * The base class of the app's fragments; FragmentManager's lookups tell them apart from other
 * platform fragments.
 */
public class Fragment extends android.app.Fragment {
}
