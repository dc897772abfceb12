/*
 * Connects WebView file-input requests to the system album, camera and document picker, then
 * returns the chosen Uri to the page. A request comes in through openFileChooserCallBack
 * (single-Uri callback) or openFileChooserCallBackAndroid5 (Uri-array callback). The callback is
 * stored in mUploadMsg or mUploadMsgForAndroid5, and then a picture/camera dialog or the file
 * picker is opened. If a permission is missing, the system prompt is shown first, and
 * onRequestPermissionsResult reruns the same step afterwards. The host Activity must forward both
 * onActivityResult and onRequestPermissionsResult here. Success paths answer the stored callback
 * with the Uri and null it; cancel and failure branches call restoreUploadMsg, which answers null.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class ChooseFileManager implements ReWebChromeClient.WebChromeClientCallBack {

    private static final String TAG = "ImageUtil";

    /**
     * Host activity that shows the dialog and toasts, runs the permission checks and launches
     * pickers. Its result callbacks must be routed back into this object.
     */
    private Activity mActivity;

    /**
     * Permission request codes are 257, 258 and 259 for album, camera and file.
     * onRequestPermissionsResult uses them to pick the step to rerun. The activity-result codes 1
     * to 3 below are the ones passed to startActivityForResult.
     */
    private static final int REQUEST_PERMISSIONS_ALBUM = 257;
    private static final int REQUEST_PERMISSIONS_CAMERA = REQUEST_PERMISSIONS_ALBUM + 1;
    private static final int REQUEST_PERMISSIONS_FILE = REQUEST_PERMISSIONS_CAMERA + 1;

    // 相册选择请求码
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    // 拍照选择请求码
    private static final int REQUEST_CODE_TAKE_PHOTO = REQUEST_CODE_PICK_IMAGE + 1;
    // 文件选择请求码
    private static final int REQUEST_CODE_PICK_FILE = REQUEST_CODE_TAKE_PHOTO + 1;

    // 网页调用file选择回调
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Result handlers check mUploadMsgForAndroid5 first and then mUploadMsg, so each result
     * answers only one of them.
     */
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;

    private Uri imageUri;
    // 保存拍照图片Uri
    private Uri captureImageUri;
    // 保存打开相册Intent
    private Intent pickImageIntent;
    private Intent mSourceIntent;

    public ChooseFileManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Handles results for the three launch codes. Any resultCode other than RESULT_OK, such as a
     * back press in the picker, answers the pending callback with null. Exceptions are printed
     * instead of being thrown into the host activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode != Activity.RESULT_OK) {
                restoreUploadMsg();
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE: {
                    // ImageUtil gets both the returned Intent and the Intent that opened the
                    // album, which is why showOptions keeps pickImageIntent. A null Uri is treated
                    // as failure and answered with null after a toast.
                    Uri result = ImageUtil.getPickImageUri(data, pickImageIntent);
                    if (null != result) {
                        // 5.0之后使用Uri[]限制
                        if (null != mUploadMsgForAndroid5) {
                            Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{result});
                            // The callback is cleared after its one answer so that a later result
                            // or cancel cannot answer it again.
                            mUploadMsgForAndroid5 = null;
                        } else if (null != mUploadMsg) {
                            Log.i(TAG, "mUploadMsg.onReceiveValue");
                            mUploadMsg.onReceiveValue(result);
                            mUploadMsg = null;
                        }
                    } else {
                        Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }

                    break;
                }
                case REQUEST_CODE_TAKE_PHOTO: {
                    // 相机拍照选择
                    if (null != mUploadMsgForAndroid5) {
                        // 5.0之后使用Uri[]
                        Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                        // The Uri-array path returns the Uri prepared before the camera was
                        // launched and does not look at data.
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{captureImageUri});
                        mUploadMsgForAndroid5 = null;
                    } else if (null != mUploadMsg) { // 5.0之前使用Uri
                        Log.i(TAG, "mUploadMsg.onReceiveValue");
                        // The single-Uri path uses data.getData() when an Intent comes back, and
                        // captureImageUri otherwise. An Intent that comes back without a Uri
                        // therefore passes null.
                        Uri result = null == data ? captureImageUri : data.getData();
                        mUploadMsg.onReceiveValue(result);
                        mUploadMsg = null;
                    }
                    break;
                }
                // 【5.0以上】打开系统文件选择器返回
                case REQUEST_CODE_PICK_FILE:
                    // A missing Intent and an Intent without a Uri are both treated as a cancel.
                    if (null != data) {
                        Uri uri = data.getData();
                        if (null != uri) {
                            Log.i(TAG, "Uri path: " + uri.getPath());
                            if (null != mUploadMsgForAndroid5) {
                                // 5.0之后使用Uri[]
                                Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                                mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                                mUploadMsgForAndroid5 = null;
                            } else if (null != mUploadMsg) {
                                Log.i(TAG, "mUploadMsg.onReceiveValue");
                                mUploadMsg.onReceiveValue(uri);
                                mUploadMsg = null;
                            }
                        } else {
                            restoreUploadMsg();
                        }
                    } else {
                        restoreUploadMsg();
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy entry point: it stores the single-Uri callback and shows the picture/camera dialog.
     * acceptType is not read, so every request gets the same two choices.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        try {
            showOptions();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Android 5+ entry point. MODE_OPEN shows the picture/camera dialog. MODE_OPEN_MULTIPLE skips
     * the dialog and opens ACTION_GET_CONTENT with code 3, first asking for READ_EXTERNAL_STORAGE
     * under code 259 if it is not granted. Returning true tells WebView that this object will
     * answer filePathCallback.
     */
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.i(TAG, "openFileChooserCallBackAndroid5");
        mUploadMsgForAndroid5 = filePathCallback;
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {
            showOptions();
        } else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    mActivity.startActivityForResult(i, REQUEST_CODE_PICK_FILE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the launch throws, for example because no app handles the intent, the
                    // callback is answered with null.
                    restoreUploadMsg();
                }
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return true;
    }

    /**
     * Alerts forwarded by ReWebChromeClient arrive here after their JsResult has already been
     * cancelled, so they have no visible effect.
     */
    @Override
    public void onJsAlert(String message) {
    }

    /**
     * 打开系统相册和相机
     */
    public void showOptions() {
        // Item 0 opens the album and item 1 the camera. A back press or a touch outside cancels
        // the dialog, and DialogOnCancelListener answers null. Choosing an item closes the dialog
        // without a cancel, so the callback stays pending for the launched activity or permission
        // prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("please choose");
        final CharSequence[] items = {"picture", "camera"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Android 13 (TIRAMISU) and later read images through READ_MEDIA_IMAGES, while
                    // older versions need READ_EXTERNAL_STORAGE. Both branches ask under code 257,
                    // so the album launch resumes in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                            try {
                                // 1、相册选择图片
                                pickImageIntent = ImageUtil.choosePicture();
                                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                                restoreUploadMsg();
                            }
                        } else {
                            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_MEDIA_IMAGES);
                        }
                    } else {
                        if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            try {
                                // 1、相册选择图片
                                pickImageIntent = ImageUtil.choosePicture();
                                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                                restoreUploadMsg();
                            }
                        } else {
                            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }

                } else {
                    // The camera path needs both WRITE_EXTERNAL_STORAGE and CAMERA. If either is
                    // missing, requestPermissions asks only for the missing ones under code 258.
                    if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                        try {
                            // 2、 相机拍照
                            String imageCachePath = FileUtil.getImageCachePath(mActivity);
                            File dir = new File(imageCachePath);
                            // If the cache directory neither exists nor can be created, the photo
                            // has nowhere to be stored, so the request is cancelled.
                            if (!dir.exists()) {
                                if (!dir.mkdirs()) {
                                    restoreUploadMsg();
                                    return;
                                }
                            }
                            // The file is named after the current time in milliseconds, as in
                            // <millis>.jpg, so photos taken at different moments get different
                            // files.
                            File captureImageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                            Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                            // 7.0及以上通过FileProvider获取Uri
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                            } else {
                                captureImageUri = Uri.fromFile(captureImageFile);
                            }
                            // captureImageUri has to be set before this launch, because
                            // onActivityResult reads it for code 2.
                            ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                            restoreUploadMsg();
                        }
                    } else {
                        PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                }
            }
        }).show();
    }

    /**
     * 弹窗消失监听
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // A dialog closed without a choice answers the page with null and clears the stored
            // callback.
            restoreUploadMsg();
        }
    }

    /**
     * 权限请求结果回调
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case reruns the step that requested the permission, as long as a page callback is
        // still pending. When none is pending, it only logs.
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            switch (requestCode) {
                case REQUEST_PERMISSIONS_ALBUM: {
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                    if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {
                        // 选择相册
                        try {
                            // This is the same album launch as in showOptions, reached through
                            // code 257. On failure the error message is also shown as a toast.
                            pickImageIntent = ImageUtil.choosePicture();
                            mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                            Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                        }
                    } else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;
                }
                case REQUEST_PERMISSIONS_CAMERA: {
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                    if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {
                        try {
                            // 相机拍照
                            String imageCachePath = FileUtil.getImageCachePath(mActivity);
                            // Mirrors the camera branch of showOptions: ensure the cache directory
                            // exists, name the file by time, choose a FileProvider or file Uri by
                            // version, then launch with code 2.
                            File dir = new File(imageCachePath);
                            if (!dir.exists()) {
                                if (!dir.mkdirs()) {
                                    restoreUploadMsg();
                                    return;
                                }
                            }
                            File captureImageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                            Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                            // 7.0及以上通过FileProvider获取Uri
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                            } else {
                                captureImageUri = Uri.fromFile(captureImageFile);
                            }
                            ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                            restoreUploadMsg();
                        }
                    } else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;
                }
                case REQUEST_PERMISSIONS_FILE: {
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                    if (null != mUploadMsgForAndroid5 || null != mUploadMsg) {
                        // 文件选择
                        try {
                            // Same generic picker launch as the MODE_OPEN_MULTIPLE branch of
                            // openFileChooserCallBackAndroid5, with code 3.
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.setType("*/*");
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            mActivity.startActivityForResult(i, REQUEST_CODE_PICK_FILE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            restoreUploadMsg();
                        }
                    } else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 以null回调并清空待处理的选择回调
     */
    private void restoreUploadMsg() {
        // Each callback is checked on its own, so this works when neither or only one is set.
        // Because each is nulled after use, a second call does nothing.
        if (null != mUploadMsg) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
        if (null != mUploadMsgForAndroid5) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }
}
