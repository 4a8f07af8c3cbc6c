/*
 * Android input filter that accepts an edit only when the resulting text parses as a float within
 * [min, max]; the bounds may be given in either order.
 */
package sy.tatweer.dse.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private Float min, max;

    public InputFilterMinMax(Float min, Float max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Float.parseFloat(min);
        this.max = Float.parseFloat(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


        try {
            // Appends the new input to the end of the existing text, whatever dstart is. With min
            // 0 and max 100, typing "5" after "9" gives 95 and is kept; typing "0" after "95"
            // gives 950 and is dropped. Returning null keeps the input; returning "" drops it.
            Float value = Float.parseFloat(dest.toString() + source.toString());
            if (isInRange(min, max, value))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    /**
     * Swaps the comparison when max < min, so (100, 0) behaves like (0, 100).
     */
    private boolean isInRange(float min, float max, float value) {
        return max > min ? value >= min && value <= max : value >= max && value <= min;
    }
}
