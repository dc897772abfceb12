// Stands in for the TikTok Business SDK's TTContentsEvent: an event with a currency and a value.
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

public class TTContentsEvent extends TTBaseEvent {
    TTContentsEvent(String name, String properties) {
        super(name, properties);
    }

    public static final class Builder {
        private final String mName;
        private TTContentsEventConstants.Currency mCurrency;
        private double mValue;

        Builder(String name) {
            mName = name;
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) {
            mCurrency = currency;
            return this;
        }

        public Builder setValue(double value) {
            mValue = value;
            return this;
        }

        public TTContentsEvent build() {
            return new TTContentsEvent(mName, "currency=" + mCurrency + " value=" + mValue);
        }
    }
}
