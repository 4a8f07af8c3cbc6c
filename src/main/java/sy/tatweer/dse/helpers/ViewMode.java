/*
 * Integer codes naming view states: progress, data, error, guest and chart change.
 */
package sy.tatweer.dse.helpers;

public class ViewMode {
    public static final int PROGRESS = 0;
    public static final int DATA = 1;
    public static final int ERROR = 2;
    public static final int GUEST = 3;
    public static final int CHART_CHANGE = 3;

}
