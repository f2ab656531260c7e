/*
 * Main screen of the cooling tool: it shows the battery temperature from battery broadcasts,
 * starts the floating overlay service on launch, and on a tap runs a memory-freeing worker thread.
 * That thread reports back through a main-thread handler. The receiver is registered in onCreate
 * and unregistered in onDestroy, and it keeps the latest raw reading in BatteryT. The handler
 * later reuses that reading to show a value two degrees lower. A second tap target opens the
 * settings screen.
 */
package com.belvano.jinangwengongju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvano.jinangwengongju.service.ActionPointService;
import com.belvano.jinangwengongju.util.ActionPointUtils;
import com.belvano.jinangwengongju.view.SheZhiActivity;
import com.belvano.jinangwengongjuthree.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class QuYuMainActivity extends Activity
{
    /**
     * Message code the worker thread sends after its five-second wait; MyHandler acts only on this
     * value.
     */
    private static final int JIANGWEN_WANCHENG_STATUS = 1;
    private TextView kaiShi_jianWen_textVie;
    private TextView xianJian_wenDu_textVie;
    private TextView dangQina_wenDu_textVie;
    private TextView sheZhi_textVie;
    private ImageView fengshan;
    private MyHandler myHandler;
    private Animation operatingAnim;
    private SharedPreferences sp;
    /**
     * Last raw battery temperature in tenths of a degree, kept so the completion handler can
     * redraw a lowered reading without a new broadcast; it stays 0 until the receiver first runs.
     */
    private double BatteryT;
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                // A missing extra yields 0. Example: an extra of 365 scales to 36.5 and the cast
                // truncates it to 36.
                BatteryT = intent.getIntExtra("temperature", 0);
                // 电池温度的单位是0.1℃
                dangQina_wenDu_textVie.setText("当前温度：" + (int) (BatteryT * 0.1) + "℃");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qu_yu_main);
        // The overlay service reads its saved pos_x/pos_y from this same preferences file, so the
        // flag written below lives beside them.
        sp = getSharedPreferences("shifou_piaofu", MODE_PRIVATE);
        // Registered before initView even though the receiver writes to dangQina_wenDu_textVie;
        // this works because delivery happens on the main thread after onCreate returns, when the
        // field is already set.
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        initView();
        // 默认开启清理浮窗
        intiPiaoFu();
        MobclickAgent.openActivityDurationTrack(false);
        UmengUpdateAgent.update(this);
    }

    private void intiPiaoFu()
    {
        // The overlay view is a static field on the service, so this checks whether an earlier
        // start in this process already put it on screen; only when it is missing or hidden is the
        // service started and the flag set to true.
        if (ActionPointService.actionPointView == null
                || !ActionPointService.actionPointView.isShown())
        {
            startPoint();
            sp.edit().putBoolean("shiFou_piaoFu", true).commit();
        }
    }

    private void startPoint()
    {
        startService(new Intent(this, ActionPointService.class));
    }

    private void initView()
    {
        // Must run before the click listeners exist, because a tap on the start button uses both
        // the animation and the handler.
        getAnimAndHandler();
        sheZhi_textVie = (TextView) findViewById(R.id.quyuMain_shezhi_textv_id);
        sheZhi_textVie.setOnClickListener(new MyOnLinstener());
        fengshan = (ImageView) findViewById(R.id.quyuMain_fengshan_imageve_id);
        dangQina_wenDu_textVie = (TextView) findViewById(R.id.quyuMain_danqian_went_textv_id);
        xianJian_wenDu_textVie = (TextView) findViewById(R.id.quyuMain_xianJian_wenDu_id);
        kaiShi_jianWen_textVie = (TextView) findViewById(R.id.quyuMan_kaiShi_jianWen_id);
        kaiShi_jianWen_textVie.setOnClickListener(new MyOnLinstener());
    }

    private void getAnimAndHandler()
    {
        // Created on the main thread here, so messages sent from the worker thread are handled on
        // the main thread, where the views may be changed.
        myHandler = new MyHandler();
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qu_yu_main, menu);
        return true;
    }

    public class MyOnLinstener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // One listener class serves both tap targets and tells them apart by view id; any
            // other id does nothing.
            switch (view.getId())
            {
                case R.id.quyuMain_shezhi_textv_id:
                    Intent intent = new Intent(QuYuMainActivity.this,
                            SheZhiActivity.class);
                    startActivity(intent);
                    break;
                case R.id.quyuMan_kaiShi_jianWen_id:
                    // The fan spins and the label turns red while the worker runs; MyHandler
                    // reverses these once the worker reports back.
                    fengshan.startAnimation(operatingAnim);
                    kaiShi_jianWen_textVie.setText("玩命降温中...");
                    kaiShi_jianWen_textVie.setTextColor(0xffcc0033);
                    clianMemory();
                    break;
            }
        }
    }

    public void clianMemory()
    {
        // Runs off the main thread so the memory call and the five-second sleep do not freeze the
        // screen; on any exception the message is never sent, so the fan keeps spinning and the
        // label keeps the working text.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The current foreground package is passed on to the freeing call.
                    String packageName = ActionPointUtils
                            .getTopActivityPackageName(QuYuMainActivity.this);
                    ActionPointUtils.freeMemory(QuYuMainActivity.this, packageName);
                    // 等待五秒后通知界面清理完成
                    Thread.sleep(5000);
                    myHandler.sendEmptyMessage(JIANGWEN_WANCHENG_STATUS);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case JIANGWEN_WANCHENG_STATUS:
                    // 当清理完成关闭动画,进行相应的ui变化【包括动画控件以及步骤变化】
                    fengshan.clearAnimation();
                    xianJian_wenDu_textVie.setText("大幅降温用时较长请耐心等待");
                    // Shows the stored reading minus two rather than a new measurement: a raw 365
                    // gives 36 and then 34. The next battery broadcast overwrites this text with
                    // the real value.
                    dangQina_wenDu_textVie.setText("当前温度："
                            + ((int) (BatteryT * 0.1) - 2) + "℃");
                    kaiShi_jianWen_textVie.setText("降温完成");
                    kaiShi_jianWen_textVie.setClickable(false);
                    // 当清理完成之后不能进行点击操作
                    kaiShi_jianWen_textVie.setTextColor(0xff999999);
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the overlay service is not stopped here, so the
        // floating view stays up after this screen closes.
        unregisterReceiver(mBatInfoReceiver);
    }
}
