/*
 * Checks three helpers on their own: a click throttle timed by Robolectric's shadow clock, a
 * mapping from short menu codes to tab positions that depends on two stored switches, and a parser
 * that picks purchase packages out of a JSON config. Each test builds its input in place, and only
 * the menu test needs the preferences helper from the test application.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrifen.v5.commons.DefineUtil;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.model.PackagesModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** SpamClick's window, DefineUtil's menu-type mapping and JsonUtil's package picking. */
public class CommonsTest extends SdkTestBase {

    @Test
    public void secondCallWithinTheSecondIsSpamAndOneAfterItIsNot() {
        SpamClick spamClick = new SpamClick();
        assertFalse(spamClick.isSpam());
        // 999 ms after the first accepted call is still inside the window, so the second call is
        // spam.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertTrue(spamClick.isSpam());
        // One more millisecond makes 1000 ms since the first call, so the third call is accepted.
        // The fourth call comes at the same instant and is spam, which shows the accepted call
        // restarts the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(spamClick.isSpam());
        assertTrue(spamClick.isSpam());
    }

    @Test
    public void menuTypeGivesAccountTabAndInformationPageNewsAndEventsOnlyWhenSwitchedOn() {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // With both switches off, "ne" and "ev" fall to the same 4 that an unknown code such as
        // "xx" gets.
        helper.setFloatButtonNewsStatus(false);
        helper.setFloatButtonEventStatus(false);
        assertEquals(0, DefineUtil.positionModule("ui", helper));
        assertEquals(1, DefineUtil.positionModule("ib", helper));
        assertEquals(4, DefineUtil.positionModule("ne", helper));
        assertEquals(4, DefineUtil.positionModule("ev", helper));
        assertEquals(3, DefineUtil.positionModule("ic", helper));
        assertEquals(4, DefineUtil.positionModule("sp", helper));
        assertEquals(4, DefineUtil.positionModule("xx", helper));

        // Each switch moves only its own code to 2, so "ev" stays at 4 until its switch is turned
        // on.
        helper.setFloatButtonNewsStatus(true);
        assertEquals(2, DefineUtil.positionModule("ne", helper));
        assertEquals(4, DefineUtil.positionModule("ev", helper));
        helper.setFloatButtonEventStatus(true);
        assertEquals(2, DefineUtil.positionModule("ev", helper));
        // positionTabInfomation takes no helper, so these positions do not depend on the switches.
        assertEquals(0, DefineUtil.positionTabInfomation("ne"));
        assertEquals(1, DefineUtil.positionTabInfomation("ev"));
    }

    @Test
    public void packagesByUnknownIdAreNoneAndABrokenEntryKeepsThoseBefore() throws Exception {
        // p2 has no currency, amount or unit, so it is the broken entry between two complete ones.
        JSONObject config = new JSONObject("{\"packages\":["
                + "{\"packageId\":\"p1\",\"value\":\"100 gems\",\"currency\":\"VND\",\"amount\":\"22000\",\"unit\":\"gems\"},"
                + "{\"packageId\":\"p2\",\"value\":\"550 gems\"},"
                + "{\"packageId\":\"p3\",\"value\":\"1200 gems\",\"currency\":\"VND\",\"amount\":\"219000\",\"unit\":\"gems\",\"image\":\"i3\"}]}");

        assertTrue(JsonUtil.parsePackages(config, "nope").isEmpty());
        // A null id asks for every package, yet only p1 comes back: p3, after the broken p2, is
        // dropped. A missing image gives an empty icon, not null.
        List<PackagesModel> all = JsonUtil.parsePackages(config, null);
        assertEquals(1, all.size());
        assertEquals("p1", all.get(0).getPackageId());
        assertEquals("", all.get(0).getIcon());
        // Asked for by id, p3 is still found even with p2 before it, and its amount stays the
        // string "219000".
        List<PackagesModel> third = JsonUtil.parsePackages(config, "p3");
        assertEquals(1, third.size());
        assertEquals("i3", third.get(0).getIcon());
        assertEquals("219000", third.get(0).getAmount());
    }
}
