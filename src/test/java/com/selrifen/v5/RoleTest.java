/*
 * Tests setRoleWithRoleName for a logged-in player and for one not yet logged in. After login the
 * started intents are drained, so only the screens opened by the role call remain to be searched.
 * The test then checks the server's set-role and CCU requests, the encrypted preferences the SDK
 * writes, and the popup intent. Before login the same call must leave the server and the
 * preferences untouched.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.stubs.server.PlatformServer;

import org.junit.Test;

import java.util.List;

/** J15: setRoleWithRoleName stores the role, sends it by sdk/set-role, pings CCU and shows the set_role popup. */
public class RoleTest extends SdkTestBase {

    @Test
    public void roleIsStoredSentAndPopupShown() throws Exception {
        login("player1", "secret1");
        // Drains the intents started during login, so the popup search below sees only what the
        // role call opened.
        startedIntents();
        // CCU pings may already have been sent during login, so the count is taken here and the
        // test expects exactly one more.
        int ccuBefore = host.server.requests("sdk/ccu").size();

        // The arguments are role name, role id, server name, server id, as the parameter checks
        // below confirm.
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r42", "Server A", "s7");
        host.settle(2000);

        List<PlatformServer.Request> setRole = host.server.requests("sdk/set-role");
        assertEquals(1, setRole.size());
        assertEquals("r42", setRole.get(0).params.get("role_id"));
        assertEquals("Hero", setRole.get(0).params.get("role_name"));
        assertEquals("s7", setRole.get(0).params.get("server_id"));
        assertEquals("Server A", setRole.get(0).params.get("server_name"));
        List<PlatformServer.Request> ccu = host.server.requests("sdk/ccu");
        assertEquals(ccuBefore + 1, ccu.size());
        // Each ping reports 60 times its own position in the sequence; with three pings so far,
        // the last one carries "180".
        assertEquals(String.valueOf(60 * ccu.size()), ccu.get(ccu.size() - 1).params.get("online_time"));

        EncryptedPreferences prefs = prefs();
        assertEquals("r42", prefs.getString("roleId", ""));
        assertEquals("s7", prefs.getString("serverId", ""));
        // The payment code ends with the server id and role id joined by dashes, after "1001".
        assertEquals("1001-s7-r42", prefs.getString("paymentCode", ""));

        Intent popup = null;
        // The loop keeps the last intent whose "fragment" extra is AlertImage, whatever else was
        // started.
        for (Intent intent : startedIntents()) {
            if ("AlertImage".equals(intent.getStringExtra("fragment"))) {
                popup = intent;
            }
        }
        assertNotNull("the set_role popup was not shown", popup);
    }

    @Test
    public void roleBeforeLoginDoesNothing() throws Exception {
        // The game is started without logging in.
        startGame();
        SelriFen.getInstance().setRoleWithRoleName("Hero", "r42", "Server A", "s7");
        host.settle(1500);

        assertTrue(host.server.requests("sdk/set-role").isEmpty());
        assertTrue(host.server.requests("sdk/ccu").isEmpty());
        // Nothing was stored, which shows the call returns before any preference is written.
        assertFalse(prefs().contains("roleId"));
    }
}
