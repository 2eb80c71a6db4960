/*
 * Acts as the plugin's launcher entry: if the main dialer app's activity resolves, it starts that
 * activity with this package's name in an extra and finishes, otherwise it shows a dialog offering
 * a download page. The activity shows no content of its own and finishes in both paths, right
 * after forwarding or once the dialog is dismissed.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.daldato.dxbb.dialog.DialerAlertDialog;

public class MainActivity extends Activity {
    private static final String MAIN_PACKAGE = "com.daldato.dxbb";

    private static final String MAIN_ACTIVITY = "com.daldato.dxbb.DXbbActivity";

    private static final String EXTRA_ENABLE_PLUGIN = "enable_plugin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = new Intent();
        intent.setClassName(MAIN_PACKAGE, MAIN_ACTIVITY);
        // A null result means no installed activity matches the main app's component, so it cannot
        // be started.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            showDownloadDialog();
        } else {
            intent.putExtra(EXTRA_ENABLE_PLUGIN, getPackageName());
            startActivity(intent);
            // Finishing here keeps this contentless activity off the back stack behind the main
            // app.
            finish();
        }
    }

    private void showDownloadDialog() {
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.download_main_app);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the download URL string resource with whatever app handles ACTION_VIEW for
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.download_url)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        // Whenever the dialog is dismissed, the activity finishes, leaving no blank window behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
