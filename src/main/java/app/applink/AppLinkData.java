package app.applink;

import android.content.Intent;
import android.os.Bundle;

public final class AppLinkData {

    public static Bundle getAppLinkData(Intent getIntent) {
        return getIntent.getBundleExtra("al_applink_data");
    }
}
