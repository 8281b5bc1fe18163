// Stand-in for the support library's activity base, under the name a shrinker left it: a plain
// Activity whose action bar is the framework's. Only the members the app calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class c extends Activity {
    /** Sets the toolbar as this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar that the toolbar set by a(Toolbar) provides. */
    public a a() {
        return new a(getActionBar());
    }
}
