/*
 * Keeps the Application instance reachable statically and caches two lookup lists, stocks and
 * factors, that other code sets and then queries by id. sInstance is assigned in onCreate, so
 * getInstance and getAppContext return usable values only after the platform has created the
 * application. Both lookups scan their list and return the content of the first entry whose id
 * matches.
 */
package sy.tatweer.dse;

import android.app.Application;
import android.content.Context;

import java.util.List;

import sy.tatweer.dse.models.Factor;
import sy.tatweer.dse.models.Stock;

public class MyApplication extends Application {
    /**
     * Stays null until onCreate runs, so getAppContext throws if called earlier.
     */
    private static MyApplication sInstance;
    private List<Stock> mStocks;
    private List<Factor> mFactors;
    public static final boolean DEBUG_MODE = false;

    public static synchronized MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public void setMStocks(List<Stock> mStocks) {
        this.mStocks = mStocks;
    }

    public List<Stock> getMStocks() {
        return mStocks;
    }

    public List<Factor> getMFactors() {
        return mFactors;
    }

    public void setMFactors(List<Factor> mFactors) {
        this.mFactors = mFactors;
    }

    /**
     * Linear scan that returns the first match's content. It returns "" both when the list was
     * never set and when no id matches, so callers cannot tell the two cases apart.
     */
    public String getStockCode(String id) {
        if (mStocks != null) {
            for (int i = 0; i < mStocks.size(); i++) {
                Stock stock = mStocks.get(i);
                if (stock.getId().equals(id)) {
                    return stock.getContent(); // Found!
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getStockCode, over the factor list, with the same "" fallback.
     */
    public String getFactor(String id) {
        if (mFactors != null) {
            for (int i = 0; i < mFactors.size(); i++) {
                Factor factor = mFactors.get(i);
                if (factor.getId().equals(id)) {
                    return factor.getContent(); // Found!
                }
            }
        }
        return "";
    }
}
