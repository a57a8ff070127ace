/*
 * Scales dp by density, adding 0.5 before truncating: 7 dp at density 1.5 is 10.5, giving 11 px.
 */
package lantevex.com.szhomeautomation.util;

import android.content.Context;

public class Pixel {

    /** Converts density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
