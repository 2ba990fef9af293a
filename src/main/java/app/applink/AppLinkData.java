/*
 * Returns the bundle an intent carries under the "al_applink_data" extra key.
 */
package app.applink;

import android.content.Intent;
import android.os.Bundle;

public final class AppLinkData {

    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
}
