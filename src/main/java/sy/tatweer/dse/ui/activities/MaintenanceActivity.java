/*
 * Shows a static maintenance layout with no logic; it extends AppCompatActivity directly, so the
 * stored language from ParentActivity is not applied.
 */
package sy.tatweer.dse.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sy.tatweer.dse.R;

public class MaintenanceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
