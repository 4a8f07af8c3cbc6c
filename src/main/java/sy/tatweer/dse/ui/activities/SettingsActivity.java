/*
 * Shows the settings screen: the toolbar with its title, the settings fragment in its container,
 * and an up arrow that closes the screen.
 */
package sy.tatweer.dse.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import sy.tatweer.dse.R;
import sy.tatweer.dse.ui.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment under the toolbar. The fragment is added only on a fresh start; after
 * recreation the fragment manager restores it.
 */
public class SettingsActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.drawer_item_settings));

        // Without this check, a recreated screen would replace its restored fragment with a fresh
        // one and lose that fragment's state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after onCreate, once the action bar set there exists; the backward arrow replaces
        // the default up indicator.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; finish closes this screen, and true stops
        // further handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
