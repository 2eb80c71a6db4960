package com.daldato.dxbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.plugin.dualsim.coolpad.DualSimCoolPadPlugin;
import com.daldato.dxbb.plugin.dualsim.coolpad.MainActivity;
import com.yulong.android.internal.telephony.PhoneModeManager;
import com.yulong.android.internal.telephony.PhoneModeManager.CardInfo;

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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog title:   " + shadowOf(dialog).getTitle());
        System.out.println("dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("dialog button:  " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        System.out.println("== Launcher, dialer installed");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.daldato.dxbb", "com.daldato.dxbb.DXbbActivity"));
        MainActivity activity = launch();
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + handOff.getComponent().flattenToShortString()
                + " enable_plugin=" + handOff.getStringExtra("enable_plugin")
                + "; launcher finished: " + activity.isFinishing());

        System.out.println("== Dialer loads the plug-in");
        PhoneModeManager.CARDS[0] = new CardInfo(1, "46002", true);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46001", false);
        Activity dialer = Robolectric.setupActivity(Activity.class);
        DualSimExtension plugin = new DualSimCoolPadPlugin();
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
    }

    private static String drawableName(Activity dialer, DualSimExtension plugin, DrawableType type,
            boolean primary) {
        int id = shadowOf(plugin.getDrawable(type, primary)).getCreatedFromResId();
        return dialer.getResources().getResourceEntryName(id);
    }

    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
