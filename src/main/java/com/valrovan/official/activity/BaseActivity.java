/*
 * Base of the account screens. Each screen joins ActivitysHelper on create and leaves it on
 * destroy, so checkCert can close all open account screens at once. The class also holds the
 * shared helpers for drawable ids, error toasts, the password eye and saving a view to the
 * gallery. checkCert and loginDone are static, so presenters' screens and subclasses end a login
 * the same way without an instance.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ActivitysHelper;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the account screens. Every login ends in checkCert: the open account screens close, the
 * real-name check runs when init asks for it and the user has not passed it here yet, then the
 * game is told of the login.
 */
public class BaseActivity extends com.valrovan.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets ActivitysHelper.close in checkCert reach this screen.
        ActivitysHelper.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivitysHelper.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected int drawable(String str) {
        return ResourcesUtil.get().getDrawable(str);
    }

    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the password field and its eye: visible is the state before the tap.
     */
    protected void pswCanSeeOrNo(EditText editText, ImageView eye, boolean visible) {
        // visible true means the text is shown now: it becomes masked and the eye turns to the
        // no-see drawable; false does the reverse.
        editText.setTransformationMethod(visible ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        eye.setImageResource(drawable(visible ? "ln_ovs_psw_no_see" : "ln_ovs_psw_can_see"));
        // Puts the cursor back after the last character once the transformation has changed.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Saves a picture of the view in the gallery under the given name.
     */
    protected void addPictureToAlbum(Context context, String name, View root) {
        boolean saved = false;
        // A view that is not yet laid out has zero size, and Bitmap.createBitmap would throw; such
        // a view skips straight to the failure toast.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // insert can return null; out is then null, try-with-resources does not close a null
            // resource, and saved stays false.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = uri == null ? null : context.getContentResolver().openOutputStream(uri)) {
                // saved is true only when the stream opened and compress reported success.
                saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A toast shows for every outcome, with the done string or the fail string.
        Toast.makeText(context, string(saved ? "ln_ovs_bind_notice_screen_done" : "ln_ovs_bind_notice_screen_fail"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The login finishes at once, with no real-name dialog, if any of these holds: there is no
     * current host activity, init has not succeeded, anti-addiction is off in the init reply, or a
     * flag for this union uid is saved in the auth preferences. Otherwise a dialog that cannot be
     * cancelled asks for a name and an id card number.
     */
    public static void checkCert(final UserBean user) {
        // Runs before the check, so every login path ends with the account screens closed.
        ActivitysHelper.getInstance().close();
        final Activity host = ApiAgent.curActivity;
        if (host == null || !ValroVanContext.isInitSucc() || !ValroVanContext.initResultBean.isAntiAddiction
                || new PreferencesHelper(host, Constant.Persistence.DATA_PREFERENCE_AUTH).getBoolean(user.getUnion_uid(), false)) {
            loginDone(user);
            return;
        }
        ResourcesUtil res = ResourcesUtil.get();
        final View form = LayoutInflater.from(host).inflate(res.getLayout("ln_ovs_cert"), null);
        // The positive button gets a null listener here and its real one after show, because a
        // builder listener dismisses the dialog on every tap, even when certification fails.
        // Cancel closes the dialog and reports login failure -102; loginDone is not called.
        final AlertDialog dialog = new AlertDialog.Builder(host)
                .setTitle(res.getString("ln_ovs_cert_title"))
                .setView(form)
                .setCancelable(false)
                .setPositiveButton(res.getString("ln_ovs_cert_submit"), null)
                .setNegativeButton(res.getString("ln_ovs_cert_cancel"), (d, which) ->
                        CallbackHelper.onLoginFailure(-102, host.getString(res.getString("ln_ovs_cert_fail"))))
                .show();
        // getButton returns the button only after show, so this must follow the builder's show
        // call.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = ((EditText) form.findViewById(res.getId("ln_ovs_cert_name_edt"))).getText().toString();
            String idCard = ((EditText) form.findViewById(res.getId("ln_ovs_cert_idcard_edt"))).getText().toString();
            // The fields are sent as typed, with no checks here.
            UserManager.getInstance(host).doCertification(host, user, name, idCard, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(BaseResponse response) {
                    // The flag is kept per union uid, so this user skips the dialog on later
                    // logins on this device.
                    new PreferencesHelper(host, Constant.Persistence.DATA_PREFERENCE_AUTH).setBoolean(user.getUnion_uid(), true);
                    dialog.dismiss();
                    loginDone(user);
                }

                @Override
                public void onError(ValroVanException e) {
                    // On error the dialog stays open, so the user can correct the fields and
                    // submit again.
                    Toast.makeText(host, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * isLogin is set before the game callback, so code run by the callback already sees the user
     * as logged in.
     */
    private static void loginDone(UserBean user) {
        ValroVanContext.isLogin = true;
        CallbackHelper.onLoginSuccess(user.getAccount(), user.getUnion_uid(), user.getLogin_token());
    }
}
