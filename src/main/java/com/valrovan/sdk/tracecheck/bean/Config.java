/*
 * Holds the trace check's settings: the app context, whether the build is overseas, whether
 * collection is on and whether debug logging is on. Builder gathers them through chained setters,
 * and build copies them into final fields, so a Config cannot change once made. A setter left
 * uncalled keeps false, and a context left unset stays null.
 */
package com.valrovan.sdk.tracecheck.bean;

import android.content.Context;

public class Config {

    public final Context context;
    public final boolean oversea;
    public final boolean collectionEnabled;
    public final boolean logDebug;

    private Config(Builder builder) {
        context = builder.context;
        oversea = builder.oversea;
        collectionEnabled = builder.collectionEnabled;
        logDebug = builder.logDebug;
    }

    public static class Builder {
        private Context context;
        private boolean oversea;
        private boolean collectionEnabled;
        private boolean logDebug;

        /**
         * The context must not be null, since getApplicationContext is called on it before
         * anything is stored.
         */
        public Builder with(Context context) {
            // Before an Application is attached its base context has no application context yet.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public Builder isOversea(boolean oversea) {
            this.oversea = oversea;
            return this;
        }

        public Builder isCollectionEnabled(boolean enabled) {
            this.collectionEnabled = enabled;
            return this;
        }

        public Builder logDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
