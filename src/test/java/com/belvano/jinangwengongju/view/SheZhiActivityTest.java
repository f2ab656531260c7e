/*
 * Runs the settings flow end to end. It builds the main activity, starts the service that activity
 * asked for, opens SheZhiActivity through the settings button, then taps the switch twice and then
 * the back button. After each step it checks the service request Robolectric recorded, the stored
 * shiFou_piaoFu flag, the switch icon and whether the floating view is shown.
 */
package com.belvano.jinangwengongju.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.belvano.jinangwengongju.QuYuMainActivity;
import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongjuthree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SheZhiActivityTest
{
    @Test
    public void switchStopsAndStartsFloatingButtonAndBackFinishes()
    {
        ActionPointService.actionPointView = null;
        QuYuMainActivity main = Robolectric.buildActivity(QuYuMainActivity.class).setup().get();
        ServiceController<ActionPointService> service = Robolectric.buildService(
                ActionPointService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(ActionPointService.actionPointView.isShown());

        main.findViewById(R.id.quyuMain_shezhi_textv_id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SheZhiActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the settings activity, so it is built from the recorded
        // intent.
        SheZhiActivity sheZhi = Robolectric.buildActivity(SheZhiActivity.class, intent).setup().get();
        SharedPreferences sp = sheZhi.getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);
        TextView piaoFu = (TextView) sheZhi.findViewById(R.id.sheZhi_shiFou_piaoFu_textVie_id);
        // Index 2 is the right-hand drawable. Nothing is stored yet, so the default on image is
        // expected.
        assertEquals(R.drawable.setting_notice_switch_on,
                shadowOf(piaoFu.getCompoundDrawables()[2]).getCreatedFromResId());

        piaoFu.performClick();
        assertEquals(ActionPointService.class.getName(),
                shadowOf(sheZhi).getNextStoppedService().getComponent().getClassName());
        // stopService is only recorded too, so the service is destroyed here to run its onDestroy.
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(ActionPointService.actionPointView.isShown());
        // The read uses a default of true, so false here shows the tap wrote the value.
        assertFalse(sp.getBoolean("shiFou_piaoFu", true));
        assertEquals(R.drawable.setting_notice_switch_off,
                shadowOf(piaoFu.getCompoundDrawables()[2]).getCreatedFromResId());

        piaoFu.performClick();
        assertEquals(ActionPointService.class.getName(),
                shadowOf(sheZhi).getNextStartedService().getComponent().getClassName());
        // The read uses a default of false, so true here shows the second tap wrote the value.
        assertTrue(sp.getBoolean("shiFou_piaoFu", false));

        sheZhi.findViewById(R.id.sheZhi_fanHui_textv_id).performClick();
        assertTrue(sheZhi.isFinishing());
    }
}
