/*
 * Robolectric tests of QuYuMainActivity. setUp builds the activity, sends a sticky battery
 * broadcast and idles the main looper so the screen shows the reading. One test checks the
 * temperature text, the ActionPointService start request and the options menu. The other test
 * fakes a top task and three processes, taps the cool button, waits out the cooling and checks
 * that only the other app was killed and that the reading dropped by two degrees.
 */
package com.belvano.jinangwengongju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongjuthree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuYuMainActivityTest
{
    private QuYuMainActivity activity;

    @Before
    public void setUp()
    {
        // actionPointView is static, so it is reset here to stop a view from another test carrying
        // over.
        ActionPointService.actionPointView = null;
        activity = Robolectric.buildActivity(QuYuMainActivity.class).setup().get();
        // 365 tenths is 36.5 degrees. The screen is expected to show 36, so the value is cut down,
        // not rounded.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 365));
        // Delivers the queued broadcast so the assertions see the updated text.
        ShadowLooper.idleMainLooper();
    }

    private TextView text(int id)
    {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void mainScreenShowsTemperatureStartsFloatingButtonAndHasMenu()
    {
        assertEquals("当前温度：36℃", text(R.id.quyuMain_danqian_went_textv_id).getText().toString());
        assertEquals(ActionPointService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        PopupMenu popup = new PopupMenu(activity, text(R.id.quyuMain_shezhi_textv_id));
        activity.onCreateOptionsMenu(popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void coolingKillsOtherAppsOnlyAndReportsTwoDegreesLower() throws Exception
    {
        ShadowActivityManager am = shadowOf(activity.getSystemService(ActivityManager.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.top", "com.top.Main");
        am.setTasks(Arrays.asList(task));
        // The processes are the other app, the top-task app and this app, in that order. Only the
        // first should be killed.
        am.setProcesses(Arrays.asList(process("com.other"), process("com.top"), process(activity.getPackageName())));

        TextView kaiShi = text(R.id.quyuMan_kaiShi_jianWen_id);
        kaiShi.performClick();
        assertEquals("玩命降温中...", kaiShi.getText().toString());
        // Sleeps 5.5 s of real time so the cooling work can finish, then runs whatever it queued
        // on the main looper.
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();

        // This is the last package passed to killBackgroundProcesses. com.top and this app come
        // later in the list, so com.other being last shows both were skipped.
        assertEquals("com.other", am.getBackgroundPackage());
        assertEquals("降温完成", kaiShi.getText().toString());
        // The reading goes from 36℃ before to 34℃ after, which is two degrees lower.
        assertEquals("当前温度：34℃", text(R.id.quyuMain_danqian_went_textv_id).getText().toString());
        assertFalse(kaiShi.isClickable());
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg)
    {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = pkg;
        info.pkgList = new String[] {pkg};
        return info;
    }
}
