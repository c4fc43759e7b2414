// Stand-in for the support library's FragmentActivity (served only as an AAR): the platform
// Activity, whose own fragment manager serves as the support one.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
