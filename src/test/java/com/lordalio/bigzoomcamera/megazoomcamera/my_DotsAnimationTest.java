/*
 * Tests my_DotsAnimation, a row of dots in which one is drawn white and the rest grey, with the
 * white dot moving one step every 300 ms and bouncing between the ends. highlighted lays the view
 * out 300 pixels wide, draws it to a bitmap and reads the centre pixel of each dot. tick advances
 * the main looper's clock by one step.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class my_DotsAnimationTest {

    /** Which dot is drawn white; the others must be grey. */
    private static int highlighted(my_DotsAnimation dots, int count) {
        // A height spec of 0 is UNSPECIFIED with size 0, so the view chooses its own height.
        dots.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        dots.layout(0, 0, 300, dots.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        int white = -1;
        // Centre of the first dot for 20-pixel dots 4 pixels apart, centred in the 300-pixel
        // width. For 5 dots the row is 5*20+4*4 = 116 wide, so it starts at 92, the first centre
        // is at 102 and the next at 126.
        float first = (300 - count * 20 - (count - 1) * 4) / 2f + 10;
        for (int i = 0; i < count; i++) {
            int color = bitmap.getPixel((int) (first + i * 24), 10);
            if (color == Color.WHITE)
                white = i;
            else
                assertEquals(Color.parseColor("#787777"), color);
        }
        return white;
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void highlightBouncesEveryThreeHundredMilliseconds() {
        my_DotsAnimation dots = new my_DotsAnimation(RuntimeEnvironment.getApplication());
        // Runs what the constructor posted, so the animation has started before the first read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder walk = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            walk.append(highlighted(dots, 5));
            tick();
        }
        // With 5 dots the white dot walks 0 to 4 and back again, without lingering at either end.
        assertEquals("0123432101", walk.toString());

        // After setDotsCount, restartAnimation starts the walk again from dot 0, now bouncing over
        // 3 dots.
        dots.setDotsCount(3);
        dots.restartAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        walk.setLength(0);
        for (int i = 0; i < 5; i++) {
            walk.append(highlighted(dots, 3));
            tick();
        }
        assertEquals("01210", walk.toString());
    }

    @Test
    public void detachedViewStopsTickingUntilAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        my_DotsAnimation dots = new my_DotsAnimation(activity);
        activity.setContentView(dots);
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        ((ViewGroup) dots.getParent()).removeView(dots);
        tick();
        assertEquals(1, highlighted(dots, 5));

        // Reattaching starts the ticks again; one tick later the highlight reads 1.
        activity.setContentView(dots);
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        assertEquals(1, highlighted(dots, 5));
    }
}
