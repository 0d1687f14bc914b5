package example;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Shadows;

/**
 * Plays a web page in the example host: the newest web view over the game is given a URL as its
 * page would open it (a link, a redirect), and says which URL it loaded.
 */
public class WebPage {

    /** What the view's WebViewClient does with the URL the page opens. */
    public static boolean open(String url) {
        WebView view = newest(UnityPlayer.currentActivity.getWindow().getDecorView());
        return Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Null while no web view is shown. */
    public static String loaded() {
        WebView view = newest(UnityPlayer.currentActivity.getWindow().getDecorView());
        return view == null ? null : Shadows.shadowOf(view).getLastLoadedUrl();
    }

    private static WebView newest(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        WebView found = null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView inner = newest(group.getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
