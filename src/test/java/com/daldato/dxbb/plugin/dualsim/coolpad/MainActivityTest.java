/*
 * Checks the launcher activity's two outcomes. When the package manager knows the dialer's
 * DXbbActivity, it starts that activity, puts this plug-in's package in enable_plugin and finishes
 * without a dialog. Otherwise it shows a dialog whose OK button opens the download URL, then
 * finishes.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs through resume, so the hand-off or the dialog has already happened when this
     * returns.
     */
    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void handsOffToInstalledDialer() {
        ComponentName dialer = new ComponentName("com.daldato.dxbb", "com.daldato.dxbb.DXbbActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(dialer);
        MainActivity activity = launch();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(dialer, started.getComponent());
        assertEquals("com.daldato.dxbb.plugin.dualsim.coolpad", started.getStringExtra("enable_plugin"));
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offersDownloadWithoutDialer() {
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow returns CharSequences, so they are turned into Strings before comparing with
        // the resource text.
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.download_main_app), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers the button click through a message on the main looper, so the
        // looper must idle before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.download_url), view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
