/*
 * Sends the user to Google Play or another app. It offers the Play Core in-app review, opens a
 * deep link with an optional fallback to a Play Store page, and opens the host app's own store
 * page. Every helper uses KGTools.getActivity(). The launch helpers catch and log failures instead
 * of passing them on.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class AppStoreUtil {

    /**
     * In-app review is only offered on API level 21 and higher.
     */
    public static boolean isSupportedInAppReview() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 应用内评分
     */
    public static void openInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(KGTools.getActivity());
        // Runs in two steps. requestReviewFlow fetches a ReviewInfo asynchronously, and
        // launchReviewFlow is called only on success. Per Play Core, completion of the launch does
        // not reveal whether the user left a review.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The activity is fetched again here because the callback runs later.
                manager.launchReviewFlow(KGTools.getActivity(), reviewInfo).addOnCompleteListener(task2 ->
                        KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] in-app review complete")
                );
            } else {
                // There was some problem, log the error.
                KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] request failed", task.getException());
            }
        });
    }

    /**
     * Opens the deep link; if that fails and startStore is set, opens the Play Store page of packageId.
     */
    public static void openAppForDeepLink(String deeplink, String packageId, boolean startStore) {
        try {
            // Below API 21 nothing is started and no exception occurs, so the store fallback never
            // runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(deeplink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles the link, startActivity throws, and the catch below opens the
                // store fallback when startStore is true.
                KGTools.getActivity().startActivity(intent);
            }
        } catch (Throwable e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open deeplink failed", e);
            if (startStore) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Targets the Play Store app directly. If it is missing, startActivity throws
                    // and the failure is only logged.
                    intent.setPackage("com.android.vending");
                    // packageId is appended as-is after "details?id=".
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageId));
                    KGTools.getActivity().startActivity(intent);
                } catch (Throwable e2) {
                    Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open Google Play failed", e2);
                }
            }
        }
    }

    public static void openAppStore() {
        try {
            // Opens the store page for the host app's own package name.
            String pkg = KGTools.getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openStore] open Google Play failed", e);
        }
    }
}
