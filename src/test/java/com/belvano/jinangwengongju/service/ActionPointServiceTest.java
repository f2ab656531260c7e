/*
 * Robolectric tests of the floating view that ActionPointService shows. They check that the view
 * is added once at the position saved under pos_x and pos_y. They check that a tap swaps its two
 * state images, then adds a result window that is removed after CustormToastUtils.TOAST_SHORT, and
 * that the reported drop equals the MB freed. They also check that a drag follows the finger,
 * snaps to the nearer edge on release and is saved for the next start. The helpers start the
 * service and idle the looper, list the windows the shadow WindowManager holds, read the view's
 * layout params and send touch events straight into the view.
 */
package com.belvano.jinangwengongju.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvano.jinangwengongjuthree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActionPointServiceTest
{
    private SharedPreferences sp;

    @Before
    public void setUp()
    {
        // Reset because the field is static and could otherwise carry a view over from another
        // test.
        ActionPointService.actionPointView = null;
        // This is the same preferences file that holds the switch flag and the saved position.
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);
    }

    private static ServiceController<ActionPointService> start()
    {
        ServiceController<ActionPointService> controller = Robolectric
                .buildService(ActionPointService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static List<View> windows()
    {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static WindowManager.LayoutParams position()
    {
        return (WindowManager.LayoutParams) ActionPointService.actionPointView.getLayoutParams();
    }

    private static void touch(int action, long eventTime, float x, float y)
    {
        // The event has downTime 0 and metaState 0. Dispatching it on the view runs its touch
        // handling as a real touch would.
        ActionPointService.actionPointView.dispatchTouchEvent(
                MotionEvent.obtain(0, eventTime, action, x, y, 0));
    }

    @Test
    public void floatingViewIsAddedOnceAtSavedPosition()
    {
        sp.edit().putInt("pos_x", 30).putInt("pos_y", 40).commit();
        // A second onStartCommand on the same service must not add the view again, and the count
        // below expects exactly one.
        start().startCommand(0, 2);
        View view = ActionPointService.actionPointView;
        assertEquals(1, windows().stream().filter(v -> v == view).count());
        assertEquals(30, position().x);
        assertEquals(40, position().y);
    }

    @Test
    public void tapShowsFanThenResultOverlayThenRemovesIt() throws Exception
    {
        start();
        View view = ActionPointService.actionPointView;
        touch(MotionEvent.ACTION_DOWN, 0, 50, 50);
        // A down followed 100 ms later by an up 5 px away on each axis is expected to count as a
        // tap, not a drag.
        touch(MotionEvent.ACTION_UP, 100, 55, 55);
        assertEquals(View.VISIBLE, view.findViewById(R.id.fenshang_ling_id).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.xuehua_id).getVisibility());

        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        // The result is a second window added beside the floating view.
        assertEquals(2, windows().size());
        TextView toast = (TextView) windows().get(1).findViewById(R.id.custorm_toast_textview);
        // startsWith leaves the rest of the message unchecked.
        assertTrue(toast.getText().toString().startsWith("温度下降：2℃"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.xuehua_id).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fenshang_ling_id).getVisibility());

        // Past the delay in real time, nothing off the main thread has removed the overlay.
        Thread.sleep(2500);
        assertEquals(2, windows().size());
        // Moves the looper clock forward by exactly TOAST_SHORT so the delayed removal runs.
        ShadowLooper.idleMainLooper(CustormToastUtils.TOAST_SHORT, TimeUnit.MILLISECONDS);
        assertEquals(1, windows().size());
        assertEquals(view, windows().get(0));
    }

    /** As on a phone, killing another app's background process makes 300 MB more available. */
    @Implements(ActivityManager.class)
    public static class ShadowFreeingActivityManager extends ShadowActivityManager
    {
        /**
         * The test hands this object to setMemoryInfo, so raising availMem here raises what the
         * service reads next.
         */
        static final ActivityManager.MemoryInfo MEMORY = new ActivityManager.MemoryInfo();

        @Implementation
        protected void killBackgroundProcesses(String packageName)
        {
            super.killBackgroundProcesses(packageName);
            // Adds 300 MB in bytes for each kill. With one other process, the available memory
            // goes from 500 to 800 MB.
            MEMORY.availMem += 300L * 1024 * 1024;
        }
    }

    @Test
    @Config(shadows = ShadowFreeingActivityManager.class)
    public void tapReportsTheMemoryThatWasFreed() throws Exception
    {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pkgList = new String[] {"com.other.app"};
        ShadowFreeingActivityManager shadow = Shadow.extract(am);
        shadow.setProcesses(Collections.singletonList(other));
        ShadowFreeingActivityManager.MEMORY.availMem = 500L * 1024 * 1024;
        shadow.setMemoryInfo(ShadowFreeingActivityManager.MEMORY);
        start();
        touch(MotionEvent.ACTION_DOWN, 0, 50, 50);
        touch(MotionEvent.ACTION_UP, 100, 55, 55);
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        TextView toast = (TextView) windows().get(1).findViewById(R.id.custorm_toast_textview);
        // 800 − 500 = 300 MB freed, which is shown as a 300℃ drop.
        assertTrue(toast.getText().toString().startsWith("温度下降：300℃"));
    }

    @Test
    public void dragSnapsToNearerEdgeAndNextStartUsesIt()
    {
        ServiceController<ActionPointService> controller = start();
        View view = ActionPointService.actionPointView;
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 100, 60, 200);
        // While moving, the view's centre follows the finger: x is the finger x minus half the
        // width, and y is the finger y minus half the height.
        int y = 200 - view.getHeight() / 2;
        assertEquals(60 - view.getWidth() / 2, position().x);
        assertEquals(y, position().y);
        // A release at x 60 is nearer the left edge, so x snaps to 0 and y is kept.
        touch(MotionEvent.ACTION_UP, 150, 60, 200);
        assertEquals(0, position().x);
        assertEquals(y, position().y);
        // The default of -1 proves that the values were actually written.
        assertEquals(0, sp.getInt("pos_x", -1));
        assertEquals(y, sp.getInt("pos_y", -1));

        controller.destroy();
        assertFalse(windows().contains(view));
        // Zeroes y on the current params so the next start can only restore y by reading it from
        // preferences.
        position().y = 0;
        start();
        assertEquals(y, position().y);
    }
}
