/*
 * Builds the about-application screen: it sets the layout and the toolbar title, then fills the
 * version line from the package manager's versionName. The back arrow is set up in onPostCreate,
 * and the home item closes the screen.
 */
package sy.tatweer.dse.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import sy.tatweer.dse.R;

/**
 * Shows the application's name, from the layout, and its version name, from the package.
 */
public class AboutApplicationActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_application);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.drawer_item_about_app));

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // version text stays as the layout left it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.version_format, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the action bar set there already exists; the backward arrow
        // replaces the default up indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finish returns to the screen that
        // started this one, and true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
