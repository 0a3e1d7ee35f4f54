/*
 * Reads a package name from the launching intent and shows it in a warning dialog. Confirm starts
 * the system delete action for that package and then dismisses. Cancel has no listener, so
 * SweetAlertDialog dismisses on its own. Every dismissal finishes the activity, so the activity
 * lives only as long as its dialog.
 */
package com.obnevo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obnevo.av.receivers.InstallServiceReceiver;
import com.obnevo.sweet_dialog.SweetAlertDialog;
import com.playstudioapps.mobileantivirussecurityscanner.R;

/**
 * Warns of a blacklisted package that was just installed: Uninstall opens the system's uninstall
 * screen, Ignore closes the warning.
 */
public class ThreatDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the confirm listener can capture it.
        final String packageName = getIntent().getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME);

        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.threat))
                .setContentText(packageName)
                .setConfirmText(getString(R.string.uninstall))
                .setCancelText(getString(R.string.ignore))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
                        // Dismissing here fires the dismiss listener below, which finishes the
                        // activity after the uninstall screen has been started.
                        sDialog.dismiss();
                    }
                });
        // Set on the dialog itself, so button clicks and back presses alike end the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
