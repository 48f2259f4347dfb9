/*
 * Application subclass that holds the screen width, screen height and navigation bar height as
 * plain int fields that other code writes and reads through setters and getters. Each value stays
 * 0 until its setter is called.
 */
package com.Ixmetia.i7_MVSHD.app;

import android.app.Application;

public class CustomApplication extends Application {

    private int mScreenWidth;
    private int mScreenHeight;
    private int mNavigationBarHeight; //设置底部虚拟按键区域的高度

    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        mNavigationBarHeight = navigationBarHeight;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }
}
