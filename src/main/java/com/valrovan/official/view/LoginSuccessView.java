/*
 * Displays the account of a user who has just logged in, with a switch button, and asks the
 * listener to close the view once a wait time passes without a click. Construction stores the
 * arguments, prepares a TimerTask, inflates the ln_ovs_login_success_dialog layout and runs
 * initView, which binds the account text and button and starts the Timer. The Listener declared
 * here is also used by LoginSuccessNewView: btnClickListener on a click and closeListener on
 * timeout.
 */
package com.valrovan.official.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 游客登录成功界面
 *
 */
public class LoginSuccessView extends BaseLoginSuccessView {
    private Context mContext;
    private WindowManager wm;
    private WindowManager.LayoutParams mWmParams;
    /**
     * 等待时间
     */
    private long mWaitTime;
    private Timer timer;
    private UserBean mUserBean;
    private Listener mListener;
    private TimerTask mTimeTask;
    /**
     * 是否点击按钮
     */
    private boolean mIsClickBtn;

    public LoginSuccessView(final Activity context, UserBean userBean,
                            boolean isBindingPhone, long mWaitTime, WindowManager.LayoutParams mWmParams, final Listener listener) {
        super(context);
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.mWmParams = mWmParams;
        this.mContext = context;
        this.mWaitTime = mWaitTime;
        this.mListener = listener;
        this.mUserBean = userBean;
        // The flag is checked on the UI thread, where the click handler also runs, so a click
        // before the delay suppresses the close.
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsClickBtn) {
                            mListener.closeListener();
                        }
                    }
                });
            }
        };
        inflate(context, ResourcesUtil.get().getLayout("ln_ovs_login_success_dialog"), this);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        Button btn_login_switch = findViewById(ResourcesUtil.get().getId("ln_ovs_btn_login_success_switch"));
        TextView tv_account = findViewById(ResourcesUtil.get().getId("ln_ovs_tv_login_success_account"));
        // The account is set as it is, without the trailing comma the new layout adds.
        tv_account.setText(mUserBean.getAccount());
        btn_login_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this flag does not cancel the timer; it only makes the later close task
                // do nothing.
                mIsClickBtn = true;
                mListener.btnClickListener();
            }
        });
        timer = new Timer();
        timer.schedule(mTimeTask, mWaitTime);
    }

    /**
     * 视图下移
     */
    private void dropDown() {
        // Moves the window down by screen height / 200 pixels, which is 12 px for a 2400 px
        // screen; backUp puts y back to 0.
        mWmParams.y = AndroidUtil.getScreenPixHeight(mContext) / 200;
        wm.updateViewLayout(this, mWmParams);
    }

    /**
     * 视图还原
     */
    private void backUp() {
        mWmParams.y = 0;
        wm.updateViewLayout(this, mWmParams);
    }

    /**
     * 手动销毁计时任务
     */
    @Override
    public void destroyTask() {
        // This cancels the pending task, which prevents the auto-close, and also cancels the
        // Timer object itself so its thread ends.
        if (mTimeTask != null) {
            mTimeTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface Listener {
        public void btnClickListener();

        public void closeListener();
    }
}
