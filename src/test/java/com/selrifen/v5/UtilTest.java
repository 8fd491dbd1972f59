/*
 * Checks three Util helpers. The first decrypts a server reply's data with the SDK key. The second
 * saves a login reply into encrypted preferences and reads it back as a GMOUserLoginResult. The
 * third counts popup taps separately for each popup id. Replies come from the stub server by
 * handing a NetworkOperator call to NetworkOperatorTest.send.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;

/** Util's rules for the server's replies, the stored login and the popup click count. */
public class UtilTest extends SdkTestBase {

    /** The key the SDK decrypts replies' data with. */
    private static final String DATA_KEY = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";

    /**
     * Every send below goes through the NetworkOperator singleton, so it is initialised with the
     * application before each test.
     */
    @Before
    public void initNetwork() {
        NetworkOperator.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void decryptsTheServersDataAndAnswersEmptyListOnFailure() throws Exception {
        NetworkOperatorTest.Reply reply = NetworkOperatorTest.send(host, new NetworkOperatorTest.Sender() {
            public void send(CancelableCallback<ResponseBody> callback) {
                NetworkOperator.getInstance().trackOpen("", callback);
            }
        });
        // In the open reply, data is an encrypted string, unlike the login reply below, where data
        // is a plain JSON object.
        String data = new JSONObject(reply.body).getString("data");

        JSONObject open = new JSONObject(Util.getDecryptData(DATA_KEY, data));
        assertEquals(host.server.data().get("game_id").getAsString(), open.getString("gameID"));
        // On failure, whether from empty or non-base64 input, the result is the literal text "[]",
        // not an exception.
        assertEquals("[]", Util.getDecryptData(DATA_KEY, ""));
        assertEquals("[]", Util.getDecryptData(DATA_KEY, "{not base64}"));
    }

    @Test
    public void loginReplyIsSavedAndGivenBackAsTheLoginResult() throws Exception {
        // Registering the account lets the login succeed, and its email is what getEmail must
        // later return.
        host.server.addAccount("player1", "secret1", "p1@example.com");
        NetworkOperatorTest.Reply reply = NetworkOperatorTest.send(host, new NetworkOperatorTest.Sender() {
            public void send(CancelableCallback<ResponseBody> callback) {
                NetworkOperator.getInstance().login("player1", "secret1", callback);
            }
        });
        JSONObject data = new JSONObject(reply.body).getJSONObject("data");
        // Both Util calls take an activity, so a Robolectric activity is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EncryptedPreferences prefs = prefs();

        // The login type passed here is stored and comes back unchanged from getLoginType.
        Util.saveUserInfoLoginSuccess(prefs, "login_normal", data, activity);
        // The result is rebuilt only from what was saved into prefs, so every assert below checks
        // a save and load round trip.
        GMOUserLoginResult result = Util.createLoginResult(activity, prefs);

        assertEquals("player1", result.getUserName());
        assertEquals(data.getString("user_id"), result.getUserId());
        assertEquals("p1@example.com", result.getEmail());
        assertEquals("login_normal", result.getLoginType());
        assertEquals(data.getJSONObject("token").getString("access_token"), result.getAccessToken());
        assertEquals(data.getJSONObject("token").getString("verify_token"), result.getVerifyToken());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), result.getPackageName());
        assertTrue(prefs.getBoolean("isLogin", false));
    }

    @Test
    public void eachPopupTapCountsForItsOwnPopup() {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Two taps on a1 and one on a2 give counts of 2 and 1. a3 was never tapped and reads 0, so
        // each id counts on its own, starting from zero.
        Util.setupClickLimit(helper, "a1");
        Util.setupClickLimit(helper, "a1");
        Util.setupClickLimit(helper, "a2");

        assertEquals(2, helper.getClickPopupLimit("a1"));
        assertEquals(1, helper.getClickPopupLimit("a2"));
        assertEquals(0, helper.getClickPopupLimit("a3"));
    }
}
