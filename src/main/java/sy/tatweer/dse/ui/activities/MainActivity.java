/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose items either swap a
 * fragment into one container or start a separate activity, plus a scrolling ticker line filled
 * from a server summary request. The static viewIsAtHome flag is kept in step with the fragment
 * being shown, so Back first returns to the market summary and only then leaves. Network requests
 * carry TAG so onDestroy can cancel them. The activity also acts as the add-trade sheet's callback
 * and forwards those calls to the portfolio fragment in the container.
 */
package sy.tatweer.dse.ui.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.ExtrasConstants;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.fragments.AddTradeBottomSheetDialogFragment;
import sy.tatweer.dse.ui.fragments.DisclosuresFragment;
import sy.tatweer.dse.ui.fragments.InternationalIndicesFragment;
import sy.tatweer.dse.ui.fragments.MarketPerformanceFragment;
import sy.tatweer.dse.ui.fragments.MarketSummaryFragment;
import sy.tatweer.dse.ui.fragments.MyNotificationFragment;
import sy.tatweer.dse.ui.fragments.NewsFragment;
import sy.tatweer.dse.ui.fragments.PortfolioFragment;
import sy.tatweer.dse.ui.fragments.WatchlistFragment;

public class MainActivity extends ParentActivity
        implements NavigationView.OnNavigationItemSelectedListener, AddTradeBottomSheetDialogFragment.callback {
    /**
     * Request tag shared by loadTicker (through onCreate) and onDestroy; both must use the same
     * value for the cancellation to reach the ticker request.
     */
    private final String TAG = "MainActivity_TAG";
    private TextView mTvTicker;
    /**
     * Static, so it is shared by every instance and keeps its value across activity recreation;
     * onCreate, onBackPressed and the drawer handler set it to true only when the market summary
     * is placed in the container.
     */
    public static boolean viewIsAtHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTvTicker = (TextView) findViewById(R.id.text_ticker);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the drawer icon with the drawer's current open or closed state after the toggle
        // is attached.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start: after recreation the FragmentManager restores the previous
        // fragment itself, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // when the activity was opened from a notification, set the notifications title
            // and show @MyNotificationFragment
            if (getIntent().hasExtra(ExtrasConstants.OPEN_NOTIFICATION)) {
                getSupportActionBar().setTitle(getString(R.string.drawer_item_notifications));
                ft.replace(R.id.fragment_container, MyNotificationFragment.newInstance());
                ft.commit();
                viewIsAtHome = false;
            }

            // if not just do the normal thing
            else {
                getSupportActionBar().setTitle(getString(R.string.drawer_item_market_summary));
                ft.replace(R.id.fragment_container, MarketSummaryFragment.newInstance());
                ft.commit();
                viewIsAtHome = true;
            }
        }

        // Runs on every creation, recreations included, so the ticker is fetched again each time.
        loadTicker(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending request tagged with TAG, so a late ticker response is not delivered
        // to a destroyed activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Three levels: an open drawer is closed first; otherwise a screen other than the summary
        // is replaced by the summary; only on the summary does Back fall through to the default
        // handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!viewIsAtHome) {
            getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_market_summary));
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, MarketSummaryFragment.newInstance());
            ft.commit();
            viewIsAtHome = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Fragment items leave this non-null and set viewIsAtHome; activity items only start an
        // intent, so this stays null and the current fragment and the flag stay as they are.
        Fragment fragment = null;

        if (id == R.id.nav_summary) { // Market Summary
            fragment = MarketSummaryFragment.newInstance();
            viewIsAtHome = true;

        } else if (id == R.id.nav_performance) { // Market Performance
            fragment = MarketPerformanceFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_watchlist) { // Watchlist
            fragment = WatchlistFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_portfolio) { // My Portfolio
            fragment = PortfolioFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_notification) { // My Notifications
            fragment = MyNotificationFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_disclosure) { // Disclosures
            fragment = DisclosuresFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_news) { // News
            fragment = new NewsFragment();
            viewIsAtHome = false;

        } else if (id == R.id.nav_indices) { // International Indices
            fragment = InternationalIndicesFragment.newInstance();
            viewIsAtHome = false;

        } else if (id == R.id.nav_setting) { // Settings
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_contact_us) { // Contact Us
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (id == R.id.nav_about) { // About Us
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.nav_about_app) { // About App
            startActivity(new Intent(this, AboutApplicationActivity.class));
        }

        // Replaces without adding to the back stack, which is why onBackPressed handles the return
        // to the summary itself.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer, even for items that only
        // start another activity.
        return true;
    }

    /**
     * Posts an empty parameter map to the summary endpoint; the tag argument decides which
     * cancellable group the request joins, and onCreate passes the field TAG so onDestroy can
     * cancel it.
     */
    public void loadTicker(String TAG) {
        String url = WebConfiguration.getServer() + WebServiceParams.SUMMARY;

        Map<String, String> params = new HashMap<>();

        DataLoader.loadJsonDataPostWithProgress(
                this, url, new TickerHandler(), null, params, 1, TAG);

    }

    public void setMTvTicker(String ticker_text) {
        // The ticker text is rendered as HTML markup, not shown as plain text.
        mTvTicker.setText(Html.fromHtml(ticker_text));
        // Selection is what lets a TextView with marquee ellipsizing start scrolling.
        mTvTicker.setSelected(true);
    }

    private class TickerHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Expects the response data to contain a ticker_string member; the error callbacks
            // below leave the ticker text unchanged.
            setMTvTicker(serverResponse.getData().get("ticker_string").getAsString());
        }

        @Override
        public void onJsonDataLoadedWithError(int code, String message) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {

        }
    }

    /**
     * Opens the Facebook page in the Facebook app when it is enabled, otherwise in the browser
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        // Starts with a plain browser intent for url; it is replaced only when the app package is
        // installed and enabled, and put back when nothing resolves the app's page URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://page/000000000000000");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(pm) == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing package raises NameNotFoundException, which is caught and ignored, so the
        // browser intent is returned.
        return intent;
    }

    public void openFacebook(View view) {
        // Passes the web address; newFacebookIntent decides whether the app or a browser opens it.
        startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/" + "exchangepage"));
    }

    /**
     * Each of these handlers opens a fixed address with ACTION_VIEW and lets the system choose the
     * app; startActivity throws ActivityNotFoundException if no app can handle it.
     */
    public void openWebsite(View view) {
        Uri uri = Uri.parse("http://exchange.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void openInvestors(View view) {
        Uri uri = Uri.parse("https://eservice.example/Sign/Sign_in");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void openIssueCompany(View view) {
        Uri uri = Uri.parse("http://exchange.example/index/under_construction/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void refreshSymbolList() {
        // Requires the container to hold a PortfolioFragment when the add-trade sheet calls back;
        // any other fragment makes the cast throw.
        PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        portfolioFragment.refreshData();
    }

    @Override
    public boolean validateAddRequest(String symbol, int tradeId) {
        // Leaves the validation of symbol and tradeId to the portfolio fragment, with the same
        // precondition on the container's fragment as refreshSymbolList.
        PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return portfolioFragment.validateAddSymbol(symbol, tradeId);
    }
}
