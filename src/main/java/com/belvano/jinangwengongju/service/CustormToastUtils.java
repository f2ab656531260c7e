/*
 * Shows a full-screen overlay with a temperature-drop message and removes it after a delay. One
 * view is inflated in the constructor and reused. show either adds that view or updates its
 * layout, and a main-looper handler runs stopToast when the time is up.
 */
package com.belvano.jinangwengongju.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvano.jinangwengongjuthree.R;

public class CustormToastUtils
{
    private WindowManager mWindowManager;
    private View view;
    /**
     * Durations in milliseconds, passed straight to postDelayed.
     */
    public static final long TOAST_SHORT = 2000;
    public static final long TOAST_LONG = 2500;
    public static final Integer TOAST_PROCESS_BAR = -1;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStopToast = new Runnable()
    {
        @Override
        public void run()
        {
            stopToast();
        }
    };

    public CustormToastUtils(Context mCotext, WindowManager wm)
    {
        this.mWindowManager = wm;
        view = View.inflate(mCotext, R.layout.xianshi_wendu_jiang_layout, null);
    }

    public void show(Integer resouceId, String text, long time)
    {
        WindowManager.LayoutParams mLayoutParams= new WindowManager.LayoutParams();
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        // FILL_PARENT in both dimensions makes the overlay cover the whole screen.
        mLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        mLayoutParams.gravity = Gravity.CENTER|Gravity.CENTER_HORIZONTAL;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // The text is set before the view is attached or updated, so it appears with the new
        // message at once.
        setText(text);
        if(view.isShown())
        {
            mWindowManager.updateViewLayout(view, mLayoutParams);
        } else
        {
            mWindowManager.addView(view, mLayoutParams);
        }
        // A time of zero or less leaves the overlay up until stopToast is called. A new show
        // cancels an earlier one's removal; stopToast runs on the main thread.
        mHandler.removeCallbacks(mStopToast);
        if(time > 0)
        {
            mHandler.postDelayed(mStopToast, time);
        }
    }
    public void stopToast()
    {
        // The isShown check stops removeView from being called on a view that is not attached,
        // such as on a second stop.
        if(view != null && view.isShown())
        {
            mWindowManager.removeView(view);
        }
    }
    private void setText(String msg)
    {
        TextView tv = (TextView) view.findViewById(R.id.custorm_toast_textview);
        // The given text is inserted as the number of degrees; for example "20" yields a message
        // saying the temperature dropped by 20℃.
        tv.setText("温度下降：" + msg + "℃\n大幅度的降温还需要耐心等待");
    }
}
