// Stand-in for the support library's action bar, under the name a shrinker left it: it hands each
// call on to the framework's action bar. Only the members the app calls.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows or hides the home-as-up arrow. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Hides the action bar. */
    public void b() {
        bar.hide();
    }
}
