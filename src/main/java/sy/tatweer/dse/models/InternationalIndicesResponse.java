/*
 * Keeps three lists of InternationalIndex, one per region. Each starts as an empty ArrayList, so a
 * getter returns non-null unless a setter was given null.
 */
package sy.tatweer.dse.models;

import java.util.ArrayList;

public class InternationalIndicesResponse {

    private ArrayList<InternationalIndex> mArabIndices = new ArrayList<InternationalIndex>();
    private ArrayList<InternationalIndex> mEuropeIndices = new ArrayList<InternationalIndex>();
    private ArrayList<InternationalIndex> mAmericaIndices = new ArrayList<InternationalIndex>();



    public ArrayList<InternationalIndex> getmEuropeIndices() {
        return mEuropeIndices;
    }

    /**
     * Setters replace the list reference rather than copying it, and getters return the live list,
     * so a caller's edits change this object.
     */
    public void setmEuropeIndices(ArrayList<InternationalIndex> mEuropeIndices) {
        this.mEuropeIndices = mEuropeIndices;
    }

    public ArrayList<InternationalIndex> getmAmericaIndices() {
        return mAmericaIndices;
    }

    public void setmAmericaIndices(ArrayList<InternationalIndex> mAmericaIndices) {
        this.mAmericaIndices = mAmericaIndices;
    }

    public ArrayList<InternationalIndex> getmArabIndices() {
        return mArabIndices;
    }

    public void setmArabIndices(ArrayList<InternationalIndex> mArabIndices) {
        this.mArabIndices = mArabIndices;
    }


}
