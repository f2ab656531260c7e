/*
 * Stand-in for Umeng's update SDK: no registry serves it and its update server can't be had
 * here. It finds no newer version and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
    /**
     * This empty body does nothing, whereas Umeng's real agent checks its server for a newer
     * version.
     */
    public static void update(Context context)
    {
    }
}
