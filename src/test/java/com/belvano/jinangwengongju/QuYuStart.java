/*
 * Drives the app like a launch from the home screen and prints the main screen. The battery
 * temperature comes from the temperature system property, which is 365 if unset. The service the
 * activity asked for is then started by hand, and the output shows the four main-screen texts and
 * whether the floating view is on screen.
 */
package com.belvano.jinangwengongju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongjuthree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, which plays the phone, and prints the main screen. Not
 * part of the test run: mvn -q test -Dtest=QuYuStart -Dtemperature=365 (tenths of a degree).
 */
@RunWith(RobolectricTestRunner.class)
public class QuYuStart
{
    @Test
    public void start()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        QuYuMainActivity activity = Robolectric.buildActivity(QuYuMainActivity.class, launch)
                .setup().get();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", Integer.getInteger("temperature", 365)));
        // Robolectric records startService without running the service. So the service is built
        // from the recorded intent and taken through onCreate and onStartCommand here.
        Robolectric.buildService(ActionPointService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        // Idles once after both the broadcast and the service start, so their queued work is done
        // before anything is printed.
        ShadowLooper.idleMainLooper();
        int[] ids = {R.id.quyuMain_shezhi_textv_id, R.id.quyuMain_danqian_went_textv_id,
                R.id.quyuMain_xianJian_wenDu_id, R.id.quyuMan_kaiShi_jianWen_id};
        for (int id : ids)
        {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        // isShown is true only if the view is attached to a window and visible all the way up.
        System.out.println("浮窗在屏幕上：" + ActionPointService.actionPointView.isShown());
    }
}
