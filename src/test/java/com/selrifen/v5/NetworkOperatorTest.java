/*
 * Checks what NetworkOperator puts on the wire, as seen both from the OkHttp request and from the
 * stub platform server. The first test logs in, sets a role and fires logCCU. It then
 * base64-decodes the form field named token, takes out its sign and recomputes that sign with
 * Util.createSignSortAZ over the fields that remain. Those same fields must equal the parameters
 * the server recorded for sdk/ccu. The second test checks that a game login puts api_key and lang
 * in the query string and the credentials and device fields in the form body. Both tests go
 * through the static send helper, which settles the host until the callback has filled a Reply.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.selrifen.example.Host;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/** What NetworkOperator sends for a call, as the platform server reads it back. */
public class NetworkOperatorTest extends SdkTestBase {

    /** The server's key for a request's sign. */
    private static final String SIGN_KEY = "N2A8CCalUEVhHWF9XxZnAVX9BHh=";

    /**
     * The signed-token call: after the sign is taken out, the token's fields must reproduce that
     * sign and must also be exactly what the server read.
     */
    @Test
    public void tokenCarriesCallAndCommonFieldsSignedAZ() throws Exception {
        login("player1", "secret1");
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r42", "Server A", "s7");
        // Settling lets the login and role requests finish first. The count taken next is then a
        // baseline, so the check below looks for exactly one new sdk/ccu request whatever was sent
        // earlier.
        host.settle(1500);
        int before = host.server.requests("sdk/ccu").size();

        Reply reply = send(new Sender() {
            public void send(CancelableCallback<ResponseBody> callback) {
                NetworkOperator.getInstance().logCCU(90, callback);
            }
        });

        // Removing sign leaves exactly the fields the sign was computed over, so recomputing with
        // the same key must give the same string.
        JSONObject token = new JSONObject(new String(Base64.decode(formField(reply.request, "token"), Base64.DEFAULT)));
        String sign = (String) token.remove("sign");
        assertEquals(Util.createSignSortAZ(token, SIGN_KEY), sign);
        assertEquals(0, new JSONObject(reply.body).getInt("errorCode"));

        List<PlatformServer.Request> ccu = host.server.requests("sdk/ccu");
        assertEquals(before + 1, ccu.size());
        Map<String, String> read = ccu.get(ccu.size() - 1).params;
        // strings turns every token value into text, such as the number 90 into "90", so the map
        // can equal the server's string parameters. Because sign was removed first, this also
        // shows the server's recorded parameters hold no sign key.
        assertEquals(strings(token), read);
        assertEquals("90", read.get("online_time"));
        assertEquals("example-api-key", read.get("api_key"));
        assertEquals(GamotaPreferencesHelper.getInstance().getGmoDeviceId(), read.get("device_id"));
        assertFalse(read.get("device_id").isEmpty());
        assertEquals(NetworkOperator.SDK_VERSION, read.get("sdk_version"));
        assertEquals("android", read.get("platform"));
        assertEquals(GamotaPreferencesHelper.getInstance().getLang(), read.get("lang"));
        // The "?" default makes the check fail if no access token was stored at login.
        assertEquals(prefs().getString("accessToken", "?"), read.get("access_token"));
        assertEquals("r42", read.get("role_id"));
        assertEquals("Hero", read.get("role_name"));
        assertEquals("s7", read.get("server_id"));
        assertEquals("Server A", read.get("server_name"));
        // time is in whole seconds since the epoch, so the current milliseconds are divided by
        // 1000 and a 60 second gap is allowed.
        assertTrue(Math.abs(Long.parseLong(read.get("time")) - System.currentTimeMillis() / 1000L) < 60);
    }

    /**
     * A game call made through a directly initialised NetworkOperator, with no SDK login before
     * it.
     */
    @Test
    public void gameCallSendsKeyAndLangInQueryAndTheRestInForm() throws Exception {
        host.server.addAccount("player1", "secret1", "p1@example.com");
        NetworkOperator.getInstance().init(RuntimeEnvironment.getApplication());

        Reply reply = send(new Sender() {
            public void send(CancelableCallback<ResponseBody> callback) {
                NetworkOperator.getInstance().login("player1", "secret1", callback);
            }
        });

        assertEquals("example-api-key", reply.request.url().queryParameter("api_key"));
        assertEquals(GamotaPreferencesHelper.getInstance().getLang(), reply.request.url().queryParameter("lang"));
        assertEquals("player1", formField(reply.request, "username"));
        assertEquals("secret1", formField(reply.request, "password"));
        assertEquals(GamotaPreferencesHelper.getInstance().getGmoDeviceId(), formField(reply.request, "device_id"));
        assertEquals("android", formField(reply.request, "device_os"));
        // formField returns null when the form has no field of that name, so this proves api_key
        // travels only in the query string.
        assertEquals(null, formField(reply.request, "api_key"));
        // The server read the password exactly as it was sent in the form.
        assertEquals("secret1", host.server.requests("game/login").get(0).params.get("password"));
        assertTrue(new JSONObject(reply.body).getBoolean("status"));
    }

    /**
     * Lets each test name the call to make; send hands it the recording callback.
     */
    interface Sender {
        void send(CancelableCallback<ResponseBody> callback);
    }

    /**
     * What the callback captured: the request as it went out and the response body as text. A body
     * still null means no reply has arrived yet.
     */
    static final class Reply {
        Request request;
        String body;
    }

    /** Makes the call and lets the main looper run until its reply arrives. */
    private Reply send(Sender sender) throws Exception {
        return send(host, sender);
    }

    /**
     * Static so other tests can drive a call against their own host. It polls up to 40 rounds of
     * 100 ms of settled time, about 4 seconds, and then asserts that a body arrived.
     */
    static Reply send(Host host, Sender sender) throws Exception {
        final Reply reply = new Reply();
        sender.send(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                reply.request = call.request();
                try {
                    // The body is read into a String once, since an OkHttp ResponseBody can be
                    // consumed only a single time.
                    reply.body = response.body().string();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed call throws here, so it is not treated as a missing reply.
                throw new IllegalStateException(t);
            }
        });
        for (int i = 0; i < 40 && reply.body == null; i++) {
            host.settle(100);
        }
        assertNotNull("no reply", reply.body);
        return reply;
    }

    /**
     * Casts the body to FormBody, so it only works for form-encoded requests. It returns the value
     * of the first field with that name, or null when there is none.
     */
    private static String formField(Request request, String name) {
        FormBody form = (FormBody) request.body();
        for (int i = 0; i < form.size(); i++) {
            if (form.name(i).equals(name)) {
                return form.value(i);
            }
        }
        return null;
    }

    /**
     * Each value goes through String.valueOf(json.opt(key)), so numbers and booleans come out in
     * the same text form the server records.
     */
    private static Map<String, String> strings(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }
}
