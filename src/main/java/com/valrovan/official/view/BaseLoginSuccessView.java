/*
 * Abstract LinearLayout base for the login success views; each subclass must implement destroyTask
 * to stop its pending timer.
 */
package com.valrovan.official.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 游客登录成功界面
 *
 */
public abstract class BaseLoginSuccessView extends LinearLayout {

    public BaseLoginSuccessView(Context context) {
        super(context, null);
    }

    /**
     * 销毁计时器
     */
    public abstract void destroyTask();

}
