package com.lorlabex.tools.premission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for runtime permissions through the game's activity. The activity's own
 * onRequestPermissionsResult belongs to the game, so the request goes through a fragment without a
 * view that the SDK adds to the activity and removes once the answer is in.
 */
public final class PermissionUtil {
    private static final String TAG = "[sdk-log]";
    private static final String FRAGMENT_TAG = "com.lorlabex.tools.premission";
    private static final int REQUEST_CODE = 0x4b47;

    /** Answers at once when all is granted already (or granted at install, before Android 6). */
    public static void requestPermissions(Activity activity, PermissionParam param, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing(activity, param.type).isEmpty()) {
            Map<PermissionType, Integer> result = new HashMap<>();
            result.put(param.type, 1);
            callback.onPermission(result);
            return;
        }
        activity.runOnUiThread(() -> {
            RequestFragment fragment = new RequestFragment();
            fragment.param = param;
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        });
    }

    private static List<String> missing(Activity activity, PermissionType type) {
        List<String> missing = new ArrayList<>();
        for (String permission : type.permissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks once it is added; answers and removes itself once the user has answered. */
    public static class RequestFragment extends Fragment {
        PermissionParam param;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (param == null) {
                // Made again by the system after the process was restarted: nobody waits for it.
                remove();
                return;
            }
            // Kept through a rotation, so that the answer still finds the callback.
            setRetainInstance(true);
            List<String> missing = missing(getActivity(), param.type);
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            KGLog.i(TAG, "[PermissionUtil|onRequestPermissionsResult] ", param.type, " granted: ", granted);
            Map<PermissionType, Integer> result = new HashMap<>();
            result.put(param.type, granted ? 1 : 0);
            remove();
            callback.onPermission(result);
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
