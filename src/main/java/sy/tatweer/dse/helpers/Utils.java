package sy.tatweer.dse.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import sy.tatweer.dse.R;

public class Utils {

    /**
     * The dialog is shown only when it is not already showing, so nested requests share one dialog.
     */
    public static void showProgress(ProgressDialog progress) {
        if (!progress.isShowing())
            progress.show();
    }

    public static void dismissProgress(ProgressDialog progress) {
        if (progress.isShowing())
            progress.dismiss();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog that only tells; nothing is shown for an activity that is already finishing.
     */
    public static void showDialog(Activity activity, int messageResId) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(messageResId))
                .setPositiveButton(activity.getString(R.string.dialog_error_ok), null)
                .show();
    }
}
