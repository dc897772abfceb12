// Stands in for AIHelp's ApiConfig.
package net.aihelp.config;

public final class ApiConfig {
    private String mEntranceId;
    private String mWelcome;

    public static final class Builder {
        private final ApiConfig mConfig = new ApiConfig();

        public Builder setEntranceId(String id) {
            mConfig.mEntranceId = id;
            return this;
        }

        public Builder setWelcomeMessage(String message) {
            mConfig.mWelcome = message;
            return this;
        }

        public ApiConfig build() {
            return mConfig;
        }
    }

    @Override
    public String toString() {
        return "entrance=" + mEntranceId + ", welcome=" + mWelcome;
    }
}
