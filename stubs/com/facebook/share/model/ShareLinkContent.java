// Stands in for the Facebook SDK's ShareLinkContent: the link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private Uri mUrl;

    public static final class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri url) {
            mContent.mUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return mContent;
        }
    }

    public Uri getContentUrl() {
        return mUrl;
    }
}
