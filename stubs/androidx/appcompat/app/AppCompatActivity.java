// Stand-in for androidx AppCompatActivity, which Cordova's CordovaInterface names: a plain
// Activity, so that the Cordova framework compiles and loads here. Left out of the SDK's jar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
