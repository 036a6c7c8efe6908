/*
 * Calls the two native resize functions with fixed sizes and checks the returned width and height
 * to within 0.01.
 */
package com.dalsarix.videowatermark.main;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geometry natives, through the real native-lib. */
@RunWith(RobolectricTestRunner.class)
public class JniUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The first case matches a fit-inside rule: scale = min(720/1920, 1280/1080) = 0.375, giving
     * 1920x1080 → 720x405. In the second case, min(400/100, 400/200) = 2 turns 100x200 into
     * 200x400.
     */
    @Test
    public void resizeDimensFitsSourceIntoBoxDownAndUp() {
        // a landscape 1920x1080 source into a portrait 720x1280 box: width-bound
        assertArrayEquals(new float[]{720f, 405f}, JniUtils.getResizeDimensJni(context, 1920, 1080, 720, 1280), 0.01f);
        // a small 100x200 source into a 400x400 box is scaled up until its height fits
        assertArrayEquals(new float[]{200f, 400f}, JniUtils.getResizeDimensJni(context, 100, 200, 400, 400), 0.01f);
    }

    /**
     * The results match a cover rule using the larger ratio. max(300/1920, 300/1080) = 0.2778
     * gives 533.33x300. For the 500x500 reference and a 400x100 box, max(0.8, 0.2) = 0.8 gives
     * 400x400.
     */
    @Test
    public void resizeDimensReverseCoversBoxWithReferenceAspect() {
        // a 16:9 reference around a 300x300 box: the height sets the size
        assertArrayEquals(new float[]{533.33f, 300f}, JniUtils.getResizeDimensReverseJni(context, 1920, 1080, 300, 300), 0.01f);
        // a wide 400x100 box in a 1:1 reference: a 400x400 square covers it
        assertArrayEquals(new float[]{400f, 400f}, JniUtils.getResizeDimensReverseJni(context, 500, 500, 400, 100), 0.01f);
    }
}
