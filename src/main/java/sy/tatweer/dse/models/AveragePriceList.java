/*
 * Holds a list of AveragePrice entries; the getter returns the same ArrayList, so changes made
 * through it show here.
 */
package sy.tatweer.dse.models;

import java.util.ArrayList;

public class AveragePriceList {
    private ArrayList<AveragePrice> avg;

    public AveragePriceList(ArrayList<AveragePrice> avg) {
        this.avg = avg;
    }

    public ArrayList<AveragePrice> getAvg() {
        return avg;
    }
}
