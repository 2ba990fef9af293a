/* Stand-in for support-v7's AppCompatActivity (not served by any registry here): the code uses only the
   Activity API, so a plain Activity. */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
