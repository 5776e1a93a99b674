/*
 * Stand-in for EasyPermissions' AppSettingsDialog: an AlertDialog whose positive button opens
 * this app's page in the system settings.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final AlertDialog.Builder builder;

    private AppSettingsDialog(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // Shows the AlertDialog directly over the activity, whereas the library starts its own
        // holder activity, which shows the dialog and opens settings for a result.
        builder.show();
    }

    public static class Builder {
        private final Activity activity;
        private final AlertDialog.Builder builder;

        public Builder(Activity activity) {
            this.activity = activity;
            this.builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setRationale(String rationale) {
            builder.setMessage(rationale);
            return this;
        }

        public Builder setPositiveButton(String text) {
            builder.setPositiveButton(text, (dialog, which) -> activity.startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null))));
            return this;
        }

        public Builder setNegativeButton(String text) {
            builder.setNegativeButton(text, null);
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(builder);
        }
    }
}
