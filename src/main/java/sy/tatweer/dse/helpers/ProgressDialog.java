/*
 * Dialog that shows the progress_dialog layout without a title bar. setCancelable(false) stops the
 * back key and outside taps from dismissing it, so the code that shows it must also dismiss it.
 */
package sy.tatweer.dse.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;

import sy.tatweer.dse.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView; the platform rejects a feature request once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        setCancelable(false);
    }
}
