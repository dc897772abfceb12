// Stands in for AIHelp's UserConfig.
package net.aihelp.config;

public final class UserConfig {
    private String mName;
    private String mTags;

    public static final class Builder {
        private final UserConfig mConfig = new UserConfig();

        public Builder setUserName(String name) {
            mConfig.mName = name;
            return this;
        }

        public Builder setUserTags(String tags) {
            mConfig.mTags = tags;
            return this;
        }

        public UserConfig build() {
            return mConfig;
        }
    }

    @Override
    public String toString() {
        return "name=" + mName + ", tags=" + mTags;
    }
}
