/*
 * Settings screen with a back button and a switch for the floating cooling button. The switch
 * state is kept in the SharedPreferences file shifou_piaofu under the key shiFou_piaoFu, and it is
 * true when nothing is stored. Each tap reads that state, stops or starts ActionPointService to
 * reach the opposite state, writes the flipped value and redraws the switch icon from it.
 */
package com.belvano.jinangwengongju.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongjuthree.R;

/**
 * 设置界面：返回，以及开关清理浮窗
 */
public class SheZhiActivity extends Activity
{
    private TextView fanHui_textVie;
    private TextView shiFou_piaoFu_textVie;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_she_zhi);
        // QuYuMainActivity saves shiFou_piaoFu in the same file when it turns the floating button on
        sp = getSharedPreferences("shifou_piaofu", MODE_PRIVATE);
        // initView needs sp already set, because showPiaoFu reads from it.
        initView();
    }

    private void initView()
    {
        fanHui_textVie = (TextView) findViewById(R.id.sheZhi_fanHui_textv_id);
        fanHui_textVie.setOnClickListener(new MyOnLinstener());
        shiFou_piaoFu_textVie = (TextView) findViewById(R.id.sheZhi_shiFou_piaoFu_textVie_id);
        shiFou_piaoFu_textVie.setOnClickListener(new MyOnLinstener());
        showPiaoFu();
    }

    /**
     * 按保存的状态显示开关图片，浮窗默认开启
     */
    private void showPiaoFu()
    {
        int resId = sp.getBoolean("shiFou_piaoFu", true) ? R.drawable.setting_notice_switch_on
                : R.drawable.setting_notice_switch_off;
        // The switch image goes in the right-hand slot, and the 0 arguments leave the other three
        // slots empty.
        shiFou_piaoFu_textVie.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * One listener class serves both text views and branches on the clicked view's id. A separate
     * instance is created for each view.
     */
    public class MyOnLinstener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.sheZhi_fanHui_textv_id:
                    finish();
                    break;
                case R.id.sheZhi_shiFou_piaoFu_textVie_id:
                    // Uses the same default of true as showPiaoFu, so a preference that was never
                    // written counts as on, and the first tap stops the service.
                    boolean shiFou = sp.getBoolean("shiFou_piaoFu", true);
                    Intent intent = new Intent(SheZhiActivity.this, ActionPointService.class);
                    if (shiFou)
                    {
                        // 服务的onDestroy会移除浮窗
                        stopService(intent);
                    }
                    else
                    {
                        startService(intent);
                    }
                    // Saved after the service call. showPiaoFu then redraws from the stored value,
                    // so a change from true to false shows switch_off.
                    sp.edit().putBoolean("shiFou_piaoFu", !shiFou).commit();
                    showPiaoFu();
                    break;
            }
        }
    }
}
