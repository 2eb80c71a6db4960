/*
 * Runs the plug-in's scenes in one Robolectric test and in a fixed order. First comes the launcher
 * with no dialer, then the launcher once the dialer's activity is registered. Then a plain
 * Activity plays the dialer, hands itself to a DualSimCoolPadPlugin and asks for names, readiness,
 * drawables, call-log slots, calls and settings. The package manager entries, the static
 * PhoneModeManager.CARDS slots and the registered call-log provider all persist from step to step,
 * so moving a step changes what later steps print. Nothing is asserted; each result is only
 * printed.
 */
package com.daldato.dxbb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.plugin.dualsim.coolpad.DualSimCoolPadPlugin;
import com.daldato.dxbb.plugin.dualsim.coolpad.MainActivity;
import com.yulong.android.internal.telephony.PhoneModeManager;
import com.yulong.android.internal.telephony.PhoneModeManager.CardInfo;
import com.yulong.android.provider.CallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays the phone's launcher and the dialer app under Robolectric and prints what the
 * plug-in shows and does. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerExample {

    @Test
    public void run() {
        System.out.println("== Launcher, dialer not installed");
        launch();
        // With no activity registered for the dialer component, MainActivity shows this dialog
        // instead of handing off, as MainActivityTest also checks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog title:   " + shadowOf(dialog).getTitle());
        System.out.println("dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("dialog button:  " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        System.out.println("== Launcher, dialer installed");
        // Registering the dialer's component before the second launch is what switches
        // MainActivity from the dialog to the hand-off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.daldato.dxbb", "com.daldato.dxbb.DXbbActivity"));
        MainActivity activity = launch();
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once.
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + handOff.getComponent().flattenToShortString()
                + " enable_plugin=" + handOff.getStringExtra("enable_plugin")
                + "; launcher finished: " + activity.isFinishing());

        System.out.println("== Dialer loads the plug-in");
        // Slot 0 holds an active card and slot 1 an inactive one, so isSimReady is expected to
        // print true, then false; the plug-in's names and readiness follow these slots.
        PhoneModeManager.CARDS[0] = new CardInfo(1, "46002", true);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46001", false);
        Activity dialer = Robolectric.setupActivity(Activity.class);
        DualSimExtension plugin = new DualSimCoolPadPlugin();
        // The dialer hands over its Activity before asking anything else, the same order the tests
        // use.
        plugin.setContext(dialer);
        System.out.println("compatible: " + plugin.isCompatible() + ", dual mode: " + plugin.isDualMode());
        for (boolean primary : new boolean[] {true, false}) {
            System.out.println((primary ? "primary" : "secondary") + ": " + plugin.getName(primary)
                    + ", ready: " + plugin.isSimReady(primary));
        }
        for (DrawableType type : DrawableType.values()) {
            System.out.println(type + ": " + drawableName(dialer, plugin, type, true)
                    + " / " + drawableName(dialer, plugin, type, false));
        }

        System.out.println("== Call log");
        // Inserts to CallLog.Calls.CONTENT_URI reach the in-memory provider only once it is
        // registered under this authority.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // Without this grant the provider's query throws SecurityException.
        shadowOf(dialer.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The in-memory provider numbers rows 1, 2, 3 in insert order. Going by the tests, module
        // types 1 and 2 tag the primary and secondary slot, and 7, like any other value, gives
        // UNSPECIFIED.
        for (int moduleType : new int[] {1, 2, 7}) {
            ContentValues values = new ContentValues();
            values.put("moduletype", moduleType);
            System.out.println("added " + dialer.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values)
                    + " with moduletype " + moduleType);
        }
        // Runs after all three inserts, so the load sees every row.
        plugin.loadCallLog();
        // Id 4 was never inserted, so it is expected to print UNSPECIFIED.
        for (long id = 1; id <= 4; id++) {
            System.out.println("call-log id " + id + (id == 4 ? " (never added)" : "") + ": "
                    + plugin.getSimForCallLog(id));
        }

        System.out.println("== Calls");
        // Per the tests, the call without a slot carries no netmode extra, the primary call
        // carries nettype2 and the secondary call carries nettype1.
        plugin.call("10086");
        printStarted(dialer, "call(10086)");
        plugin.call("10086", true);
        printStarted(dialer, "call(10086, true)");
        plugin.call("10086", false);
        printStarted(dialer, "call(10086, false)");

        System.out.println("== Dual-SIM settings");
        // Nothing resolves for the settings component yet, so this first attempt is expected to
        // print "nothing".
        plugin.launchSettings();
        printStarted(dialer, "without the settings screen");
        shadowOf(dialer.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.yulong.android.dev.gcoption", "com.yulong.android.dev.gcoption.InitNetActivity"));
        plugin.launchSettings();
        printStarted(dialer, "with the settings screen");
    }

    /**
     * Pops the next started intent from the dialer's shadow, or prints "nothing" when none was
     * started since the last read.
     */
    private static void printStarted(Activity dialer, String what) {
        Intent intent = shadowOf(dialer).getNextStartedActivity();
        // Flags print in hex; for example, FLAG_ACTIVITY_NEW_TASK alone shows as 0x10000000.
        System.out.println(what + " started: " + (intent == null ? "nothing" : intent.getAction()
                + " " + intent.getData() + " " + intent.getComponent() + " netmode="
                + intent.getStringExtra("netmode") + " flags=0x" + Integer.toHexString(intent.getFlags())));
    }

    private static String drawableName(Activity dialer, DualSimExtension plugin, DrawableType type,
            boolean primary) {
        // Robolectric records the resource id a drawable was loaded from. Mapping that id back to
        // its entry name gives names such as dual_sim_primary for SIM and the primary slot.
        int id = shadowOf(plugin.getDrawable(type, primary)).getCreatedFromResId();
        return dialer.getResources().getResourceEntryName(id);
    }

    /**
     * setup() takes the activity through create, start and resume, so MainActivity makes its
     * choice within this call.
     */
    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
