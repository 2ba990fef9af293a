/*
 * A fragment starts this activity for a result, passing one permission in the "permission" extra.
 * The activity answers at once if the permission is already held. Otherwise it asks the system and
 * reports the user's answer as a boolean extra before finishing.
 */
package utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class RuntimePermissionActivity extends Activity {

    public static void requestPermission(Fragment fragment, int requestCode, String permission) {
        Intent intent = new Intent(fragment.getActivity(), RuntimePermissionActivity.class);
        intent.putExtra("permission", permission);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra("permission");
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            answer(true);
        } else if (savedInstanceState == null) {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from an interrupted request, counts as denied.
        answer(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void answer(boolean granted) {
        // The result code is always RESULT_OK, so callers must read the boolean extra.
        setResult(RESULT_OK, new Intent().putExtra("requested_permission", granted));
        finish();
    }
}
