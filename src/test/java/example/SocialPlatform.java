package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Collections;

/**
 * The platforms' answers to a sign-in, handed in as they would be on a device: Google's sign-in
 * screen and VK's login page answer with an activity result (the game forwards it to
 * ObterexSdk.onActivityResult), and the WeChat app opens the game's WXEntryActivity with its
 * SendAuth response, sent through the open SDK's own message channel.
 */
public class SocialPlatform {

    /** The data of Google's sign-in screen after the user picked an account. */
    public static Intent googleAccount(String id, String name, String email, String idToken) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, idToken, email, name, null, null, null,
                Long.MAX_VALUE / 1000, id, Collections.<Scope>emptySet());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** The data of Google's sign-in screen after the user backed out (status SIGN_IN_CANCELLED). */
    public static Intent googleCancelled() {
        return new Intent().putExtra("googleSignInStatus", new Status(12501));
    }

    /** The data of VK's login page after the user allowed the app. */
    public static Intent vkToken(String userId, String accessToken, String email) {
        return new Intent().putExtra("user_id", userId).putExtra("access_token", accessToken).putExtra("email", email);
    }

    /** The WeChat app answers a SendAuth request: it opens entryActivity with the response. */
    public static Activity weChatAuth(String entryActivity, String appId, int errCode, String code, String state) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Activity game = com.unity3d.player.UnityPlayer.currentActivity;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = entryActivity;
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        MMessageActV2.send(game, args);
        Intent intent = Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(entryActivity).asSubclass(Activity.class), intent).setup().get();
    }
}
