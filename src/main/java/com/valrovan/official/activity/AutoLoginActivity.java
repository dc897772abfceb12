/*
 * Shows the remembered user and counts down login_sec seconds before logging in as that user
 * through the presenter. The presenter answers tryGetAutoLoginUser with onGetAutoLoginUser, which
 * starts the timer, and answers doAutoLogin with onLoginSuccess or showError. Success runs
 * checkCert and closes; an error toasts and opens the main login; switch or Back cancels the timer
 * and opens the main login. mTimer is set to null whenever the timer stops, so a later cancel is
 * skipped.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.contract.impl.AutoLoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * Shows the last user and logs in as that user when login_sec seconds have passed; "switch" (or
 * Back) opens the main login screen instead.
 */
public class AutoLoginActivity extends BaseActivity implements AutoLoginContract.View {
    private AutoLoginContract.Presenter mPresenter;
    private CountDownTimer mTimer;
    private TextView mTimerTxt;

    public static void startAutoLogin(Activity activity) {
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_auto_login"));
        mTimerTxt = findViewById(id("ln_ovs_auto_login_timer_txt"));
        findViewById(id("ln_ovs_auto_login_switch_btn")).setOnClickListener(v -> switchAccount());
        mPresenter = new AutoLoginPresenter(this, this);
        mPresenter.tryGetAutoLoginUser();
    }

    @Override
    public void onGetAutoLoginUser(UserBean userBean) {
        ((TextView) findViewById(id("ln_ovs_auto_login_account_txt"))).setText(
                string("ln_ovs_auto_login_account") + " " + userBean.getAccount());
        // login_sec comes from the init reply, so init must have succeeded; login_sec 3 gives a
        // 3000 ms timer that ticks every second.
        mTimer = new CountDownTimer(ValroVanContext.initResultBean.login_sec * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2400 ms left shows 3, and 1 ms left shows 1.
                mTimerTxt.setText(string("ln_ovs_auto_login_left_bracket") + (millisUntilFinished + 999) / 1000
                        + string("ln_ovs_auto_login_timer") + string("ln_ovs_auto_login_right_bracket"));
            }

            @Override
            public void onFinish() {
                // Cleared first, so onDestroy and switchAccount do not cancel a timer that has
                // already finished.
                mTimer = null;
                mTimerTxt.setText(string("ln_ovs_auto_login_logining"));
                mPresenter.doAutoLogin();
            }
        }.start();
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        // An auto-login error falls back to the main login with false, where a switch chosen by
        // the user passes true.
        OverSeaLoginMainActivity.startMainLogin(this, false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the game from here; it acts exactly like the switch button.
        switchAccount();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void switchAccount() {
        // Cancelling first keeps onFinish from starting a login after the user chose to switch.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        OverSeaLoginMainActivity.startMainLogin(this, true);
        finish();
    }
}
