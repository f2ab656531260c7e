/*
 * Keeps a draggable floating button on screen as an overlay window and frees memory when the
 * button is tapped. onCreate builds the window parameters from the saved pos_x/pos_y.
 * onStartCommand binds or reuses the static view, attaches the touch handler and adds the view if
 * it is not already shown; onDestroy removes it. A short tap swaps the snowflake for the spinning
 * fan and runs clean_myself; the main-thread handler then shows the result through
 * CustormToastUtils and swaps the images back. A drag moves the window, snaps it to an edge on
 * release and saves the position.
 */
package com.belvano.jinangwengongju.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvano.jinangwengongju.util.ActionPointUtils;
import com.belvano.jinangwengongjuthree.R;

public class ActionPointService extends Service implements View.OnClickListener,
        View.OnLongClickListener
{
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Static so it outlives one service instance within the process; the main activity reads it to
     * decide whether to start the service, and onStartCommand reuses it instead of inflating a new
     * one.
     */
    public static View actionPointView;
    private LinearLayout linfeng;
    private ImageView xuehua;
    Context mContext;
    /**
     * 自定义的toast，展示清理结果
     */
    private CustormToastUtils mCustormToastUtils;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    final int CLEANTASK = 1;// 杀死进程
    final int CLEANMEMORY = 2;// 释放内存

    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    /**
     * 提升service优先级
     */
    private void gainPriority()
    {
        Notification notification = new Notification();
        // Foreground with notification id 64.
        startForeground(64, notification);
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * 展示自定义Toast
     */
    private void showToast(Integer resId, String string, long duration)
    {
        mCustormToastUtils.show(resId, string, duration);
    }

    /**
     * 清理内存，主要调用第三方工具类
     */
    public void clean_myself()
    {
        // previousAvailMemory holds available memory before freeing, and currentAvailMemory holds
        // it after; each tap's thread keeps its own. A gain below 4 is reported as "2". For
        // example, 500 before and 520 after is shown as 20. If anything throws, no message is sent
        // and the view stays in the fan state.
        new Thread()
        {
            public void run()
            {
                try
                {
                    /**
                     * 清理前的可用内存
                     */
                    long previousAvailMemory = ActionPointUtils
                            .getAvailMemory(ActionPointService.this);
                    String packageName = ActionPointUtils
                            .getTopActivityPackageName(ActionPointService.this);
                    ActionPointUtils.freeMemory(ActionPointService.this,
                            packageName);
                    long currentAvailMemory = ActionPointUtils
                            .getAvailMemory(ActionPointService.this);
                    long freedMemory = currentAvailMemory - previousAvailMemory;
                    String result;
                    if (freedMemory < 4)
                    {
                        result = "2";
                    }
                    else
                    {
                        result = String.valueOf(freedMemory);
                    }
                    Message m = new Message();
                    m.what = CLEANMEMORY;
                    m.obj = result;
                    Thread.sleep(3000);
                    handler_showText.sendMessage(m);
                }
                catch (Exception e)
                {
                }
            }
        }.start();

    }

    /**
     * 处理清理之后的页面显示问题以及向用户展示Toast
     */
    @SuppressLint("HandlerLeak")
    Handler handler_showText = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Created as a field initializer while the service is built on the main thread, so
            // this runs there and may change the overlay views; only CLEANMEMORY messages are
            // acted on.
            if (msg.what == CLEANMEMORY)
            {
                String result = (String) msg.obj;
                // The result is the freed-memory figure from clean_myself, which the toast layout
                // prints as the temperature drop; TOAST_SHORT removes the overlay after 2000 ms.
                showToast(R.drawable.action_point_normal_c, result, CustormToastUtils.TOAST_SHORT);
                cleanedMemery();
            }
        }
    };

    /**
     * 快速点击用到的动画效果
     */
    public void getOnTouchView()
    {
        // Tap state, with the snowflake hidden and the fan container shown; cleanedMemery restores
        // the opposite state once the result arrives.
        xuehua.setVisibility(View.GONE);
        linfeng.setVisibility(View.VISIBLE);
    }

    public void cleanedMemery()
    {
        xuehua.setVisibility(View.VISIBLE);
        linfeng.setVisibility(View.GONE);
    }

    public void initPointView()
    {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Inflated without a parent; the window manager becomes its parent when
        // showActionPointView adds it.
        actionPointView = View.inflate(this,
                R.layout.service_fengshan_imager_layout, null);
        linfeng = (LinearLayout) actionPointView
                .findViewById(R.id.fenshang_ling_id);
        xuehua = (ImageView) actionPointView.findViewById(R.id.xuehua_id);
        ImageView infoOperating = (ImageView) actionPointView.findViewById(R.id.infoOperating);
        infoOperating.startAnimation(operatingAnim);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        gainPriority();// 设置相对较高优先级
        // 显示Tip
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mCustormToastUtils = new CustormToastUtils(ActionPointService.this, mWindowManager);
        SharedPreferences sp = getSharedPreferences("shifou_piaofu", Context.MODE_PRIVATE);
        mLayoutParams = new WindowManager.LayoutParams();
        // Starts at the position saved by the last drag, or the top-left corner (0,0) on first
        // run; with TOP|LEFT gravity, x and y are offsets from that corner.
        mLayoutParams.x = sp.getInt("pos_x", 0);
        mLayoutParams.y = sp.getInt("pos_y", 0);
        // Raw pixels, so the button's physical size varies with display density.
        mLayoutParams.width = 80;
        mLayoutParams.height = 80;
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // TYPE_PHONE places the window above other apps; FLAG_NOT_FOCUSABLE leaves key input to
        // the window beneath while touches on the button still arrive.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every start command rebinds the view and attaches a fresh touch listener, but the view
        // is added only when not already shown, so repeated starts do not stack copies.
        initActionPointView();
        showActionPointView();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initActionPointView()
    {
        // A view left by an earlier service instance is reused: its children are looked up again
        // for this instance's fields and the spinning animation is restarted.
        if (actionPointView == null)
        {
            initPointView();
        }
        else
        {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            linfeng = (LinearLayout) actionPointView.findViewById(R.id.fenshang_ling_id);
            xuehua = (ImageView) actionPointView.findViewById(R.id.xuehua_id);
            ImageView infoOperating = (ImageView) actionPointView.findViewById(R.id.infoOperating);
            infoOperating.startAnimation(operatingAnim);
        }
        actionPointView.setOnTouchListener(new View.OnTouchListener()
        {
            // This state belongs to the listener, so each start command begins with isDraging
            // false.
            private float originalX;
            private float originalY;
            private boolean isDraging = false;
            private int statusBarHeight;

            private void chackDrag(int orgiX, int orgiY, int newX, int newY)
            {
                // A move of more than 20 pixels on either axis from the down point counts as a
                // drag. Example: down at (100,100) and a move to (115,125) gives a y distance of
                // 25, so dragging starts; a move to (110,110) does not.
                if (Math.abs(orgiX - newX) > 20 || Math.abs(orgiY - newY) > 20)
                {
                    isDraging = true;
                }
                else
                {
                    isDraging = false;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Events are handled only while dragging or within 1000 ms of the press. A press
                // held longer without becoming a drag ignores its later events, so its release
                // neither cleans nor saves. True is returned in every case, so the view consumes
                // all touches.
                if (isDraging || event.getEventTime() - event.getDownTime() <= 1000)
                {
                    int action = event.getAction();
                    float x = event.getRawX();
                    float y = event.getRawY();
                    switch (action)
                    {
                        // 左上角为原点，x,y为坐标
                        case MotionEvent.ACTION_DOWN:
                            originalX = x;
                            originalY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.e("jkdjfkfj", "move_move_move");
                            if (isDraging)
                            {
                                // Centers the button under the finger: a raw x of 300 with an
                                // 80-pixel-wide view gives x = 260.
                                mLayoutParams.x = (int) x
                                        - actionPointView.getWidth() / 2;
                                mLayoutParams.y = (int) y
                                        - actionPointView.getHeight() / 2
                                        - statusBarHeight;
                                mWindowManager.updateViewLayout(actionPointView,
                                        mLayoutParams);
                            }
                            else
                            {
                                chackDrag((int) originalX, (int) originalY,
                                        (int) x, (int) y);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.e("jkdjfkfj", "action");
                            if (isDraging)
                            { // 判断如果是拖动
                                Display display = mWindowManager
                                        .getDefaultDisplay();
                                int screenWidth = display.getWidth();
                                int screenHeight = display.getHeight();
                                // The side is chosen by comparing the window's top-left offset
                                // with half the screen, and disX and disY are that offset's
                                // distance to the nearer vertical and horizontal edge.
                                boolean isInRight = mLayoutParams.x * 2 > screenWidth;// 是在右边
                                boolean isInBottom = mLayoutParams.y * 2 > screenHeight;// 是在下边
                                int disX = isInRight ? screenWidth
                                        - mLayoutParams.x : mLayoutParams.x;
                                int disY = isInBottom ? screenHeight
                                        - mLayoutParams.y : mLayoutParams.y;
                                // 贴边时使用屏幕较长的一边
                                if (screenWidth <= screenHeight)
                                {
                                    screenWidth = screenHeight;
                                }
                                // Only the nearer axis is snapped. Example on a 720x1280 screen
                                // with x=600, y=300: isInRight is true and isInBottom false, disX
                                // is 120 and disY 300, and screenWidth has become 1280, so x is
                                // set to 1280 and y stays 300.
                                if (disX < disY)
                                {
                                    mLayoutParams.x = isInRight ? screenWidth
                                            : 0;
                                }
                                else
                                {
                                    mLayoutParams.y = isInBottom ? screenWidth
                                            : 0;
                                }
                                mWindowManager.updateViewLayout(actionPointView,
                                        mLayoutParams);// 重新定位
                                // 保存浮窗的xy坐标
                                SharedPreferences sp = getSharedPreferences("shifou_piaofu",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putInt("pos_x", mLayoutParams.x);
                                edit.putInt("pos_y", mLayoutParams.y);
                                edit.commit();
                                // Cleared so the next press starts out as a possible tap.
                                isDraging = false;
                            }
                            else
                            {
                                // 来显示最终浮窗的效果
                                getOnTouchView();
                                // 清理内存并展示结果
                                clean_myself();
                            }
                            break;
                    }
                }

                return true;
            }

        });
    }

    private void showActionPointView()
    {
        // The isShown check keeps the same view from being added twice, which the window manager
        // would refuse.
        if (actionPointView != null && !actionPointView.isShown())
        {
            mWindowManager.addView(actionPointView, mLayoutParams);// 添加浮窗到屏幕
        }
    }

    @Override
    public void onDestroy()
    {
        closeActionPointView();
        super.onDestroy();
    }

    private void closeActionPointView()
    {
        // Only the window is removed; the static reference stays, so a later start re-adds the
        // same view.
        if (actionPointView != null && actionPointView.isShown())
        {
            mWindowManager.removeView(actionPointView);
        }
    }
}
