/*
 * Checks the plug-in only through the DualSimExtension calls the dialer makes, after setting the
 * static PhoneModeManager.CARDS slots. These tests pin down the expected mappings: operator
 * numerics to names, card state to readiness, each drawable type and slot to a resource, call-log
 * module types to slots, and a slot to a netmode extra. The call-log test registers the in-memory
 * provider and grants or denies READ_CALL_LOG. The call and settings tests read started intents
 * from the dialer's shadow.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.yulong.android.internal.telephony.PhoneModeManager;
import com.yulong.android.internal.telephony.PhoneModeManager.CardInfo;
import com.yulong.android.provider.CallLogProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/** The plug-in as the dialer uses it: created, handed the dialer's Activity, then called. */
@RunWith(RobolectricTestRunner.class)
public class DualSimCoolPadPluginTest {

    private Activity mDialer;

    private DualSimExtension mPlugin;

    /**
     * CARDS is static and some tests overwrite or null its slots, so both slots are set again
     * before every test.
     */
    @Before
    public void setUp() {
        // Slot 0 holds an active card with numeric 46000 and slot 1 an inactive card with numeric
        // 46001; setUpGivesCompatibleDualMode and namesEachSlotByItsOperator read these values.
        PhoneModeManager.CARDS[0] = new CardInfo(1, "46000", true);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46001", false);
        mDialer = Robolectric.setupActivity(Activity.class);
        mPlugin = new DualSimCoolPadPlugin();
        mPlugin.setContext(mDialer);
    }

    @Test
    public void setUpGivesCompatibleDualMode() {
        assertTrue(mPlugin.isCompatible());
        assertTrue(mPlugin.isDualMode());
    }

    @Test
    public void namesEachSlotByItsOperator() {
        assertEquals("China Mobile", mPlugin.getName(true));
        assertEquals("China Unicom", mPlugin.getName(false));
    }

    @Test
    public void namesFallBackToNoCardOrSlotLabel() {
        // A card type of 0 is expected to read "No card". An active card whose numeric is not one
        // of the named operators here, 46020, is expected to fall back to the slot label.
        PhoneModeManager.CARDS[0] = new CardInfo(0, "46000", false);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46020", true);
        assertEquals("No card", mPlugin.getName(true));
        assertEquals("SIM 2", mPlugin.getName(false));
        // An empty slot also falls back to the slot label instead of failing.
        PhoneModeManager.CARDS[0] = null;
        assertEquals("SIM 1", mPlugin.getName(true));
    }

    @Test
    public void simReadyFollowsActivePhone() {
        assertTrue(mPlugin.isSimReady(true));
        assertFalse(mPlugin.isSimReady(false));
        // The stub's active-phone look-up fails on an empty slot; the plug-in is expected to
        // answer false rather than throw.
        PhoneModeManager.CARDS[0] = null;
        assertFalse(mPlugin.isSimReady(true));
    }

    @Test
    public void drawablesDifferByTypeAndSlotButSharedDisabled() {
        Set<String> names = new HashSet<>();
        for (DrawableType type : DrawableType.values()) {
            names.add(drawableName(type, true));
            names.add(drawableName(type, false));
        }
        // 7 types times 2 slots make 14 look-ups, so 13 distinct names means exactly one pair
        // shares a drawable: the disabled call-button background, checked below.
        assertEquals(13, names.size());
        assertEquals("dual_sim_primary", drawableName(DrawableType.SIM, true));
        assertEquals("dual_sim_call_button_secondary", drawableName(DrawableType.CALL_BUTTON, false));
        assertEquals("dual_sim_call_button_bg_disabled", drawableName(DrawableType.CALL_BUTTON_BG_DISABLED, false));
    }

    private String drawableName(DrawableType type, boolean primary) {
        int id = shadowOf(mPlugin.getDrawable(type, primary)).getCreatedFromResId();
        return mDialer.getResources().getResourceEntryName(id);
    }

    /**
     * Returns the row id parsed from the uri that insert gives back.
     */
    private long addCall(int moduleType) {
        ContentValues values = new ContentValues();
        values.put("moduletype", moduleType);
        return ContentUris.parseId(mDialer.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    @Test
    public void callLogRowsTaggedByModuleType() {
        // Only this test registers the provider, since only the call log reads through it.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ShadowApplication dialerApp = shadowOf(mDialer.getApplication());
        dialerApp.grantPermissions(Manifest.permission.READ_CALL_LOG);
        long primary = addCall(1);
        long secondary = addCall(2);
        // Module type 3 is neither slot, and id 99 was never inserted; both are expected to give
        // UNSPECIFIED.
        long other = addCall(3);
        mPlugin.loadCallLog();
        assertEquals(Sim.PRIMARY, mPlugin.getSimForCallLog(primary));
        assertEquals(Sim.SECONDARY, mPlugin.getSimForCallLog(secondary));
        assertEquals(Sim.UNSPECIFIED, mPlugin.getSimForCallLog(other));
        assertEquals(Sim.UNSPECIFIED, mPlugin.getSimForCallLog(99));

        // With the permission denied, the reload's query throws SecurityException inside the
        // provider. loadCallLog is expected not to throw and to keep the answers from the earlier
        // load.
        dialerApp.denyPermissions(Manifest.permission.READ_CALL_LOG);
        mPlugin.loadCallLog();
        assertEquals(Sim.PRIMARY, mPlugin.getSimForCallLog(primary));
    }

    @Test
    public void callsPlainOrThroughSlot() {
        // A plain call is expected as ACTION_CALL on a tel: uri with no netmode extra.
        mPlugin.call("10086");
        Intent plain = shadowOf(mDialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, plain.getAction());
        assertEquals("tel:10086", plain.getDataString());
        assertFalse(plain.hasExtra("netmode"));

        mPlugin.call("10086", true);
        // The primary slot maps to nettype2 and the secondary to nettype1.
        assertEquals("nettype2", shadowOf(mDialer).getNextStartedActivity().getStringExtra("netmode"));
        mPlugin.call("10086", false);
        Intent secondary = shadowOf(mDialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, secondary.getAction());
        assertEquals("tel:10086", secondary.getDataString());
        assertEquals("nettype1", secondary.getStringExtra("netmode"));
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, secondary.getFlags());

        // An Application context can't start activities the way an Activity does, yet the call
        // must still go out with the same tel: data.
        mPlugin.setContext(mDialer.getApplication());
        mPlugin.call("10086");
        assertEquals("tel:10086", shadowOf(mDialer).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsStartOnlyWhereTheyResolve() {
        // No activity resolves for the settings component yet, so nothing may be started.
        mPlugin.launchSettings();
        assertNull(shadowOf(mDialer).getNextStartedActivity());

        ComponentName settings = new ComponentName("com.yulong.android.dev.gcoption",
                "com.yulong.android.dev.gcoption.InitNetActivity");
        shadowOf(mDialer.getPackageManager()).addActivityIfNotPresent(settings);
        mPlugin.launchSettings();
        assertEquals(settings, shadowOf(mDialer).getNextStartedActivity().getComponent());

        // The settings screen must still start when the plug-in holds only the Application
        // context.
        mPlugin.setContext(mDialer.getApplication());
        mPlugin.launchSettings();
        assertEquals(settings, shadowOf(mDialer).getNextStartedActivity().getComponent());
    }
}
