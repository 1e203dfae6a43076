// Stand-in for the support library's ActionBarActivity, which no registry here serves. The app
// calls only members that the framework Activity has, so this is that Activity under the old name.
package android.support.v7.app;

import android.app.Activity;

/**
 * Plain Activity, unlike the support class, which has getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
