// Stands in for AIHelp's LoginConfig.
package net.aihelp.config;

public final class LoginConfig {
    private String mUserId;
    private UserConfig mUser;

    public static final class Builder {
        private final LoginConfig mConfig = new LoginConfig();

        public Builder setUserId(String id) {
            mConfig.mUserId = id;
            return this;
        }

        public Builder setUserConfig(UserConfig user) {
            mConfig.mUser = user;
            return this;
        }

        public LoginConfig build() {
            return mConfig;
        }
    }

    @Override
    public String toString() {
        return "userId=" + mUserId + ", " + mUser;
    }
}
