package com.valrovan.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.photo.PhotoManager;

/**
 * Opened by CommonActivity.TakePhoto: type "takePhoto" takes a picture with the camera, any other
 * type picks one from the gallery. The saved file's path goes to the game's MainScritp object
 * (an empty path when there is none), then the screen closes.
 */
public class PhotoTools extends Activity {
    private PhotoManager mPhotoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoManager = new PhotoManager(this);
        PhotoManager.PhotoCallback callback = new PhotoManager.PhotoCallback() {
            @Override
            public void result(String localPath, String imageName) {
                UnityPlayer.UnitySendMessage("MainScritp", "OnTakePhoto", localPath == null ? "" : localPath);
                finish();
            }
        };
        if ("takePhoto".equals(getIntent().getStringExtra("type"))) {
            mPhotoManager.takePhoto(callback);
        } else {
            mPhotoManager.getPhotoUris(callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPhotoManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        mPhotoManager.onDestroy();
        super.onDestroy();
    }
}
