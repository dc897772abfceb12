package com.valrovan.sdk.oknet;

import okhttp3.Call;

public class OkHttpDownloader {

    /**
     * A download in progress; pause() cancels its call.
     */
    public static class ProgressDownloader {
        private volatile Call mCall;

        public void pause() {
            if (mCall != null) {
                mCall.cancel();
            }
        }
    }
}
