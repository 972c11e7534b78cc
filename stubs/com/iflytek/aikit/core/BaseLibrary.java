/*
 * Stands in for the set-up of a vendor on-device speech SDK (not served by any registry): the
 * credentials and working directory it starts with.
 */
package com.iflytek.aikit.core;

public class BaseLibrary {

    private BaseLibrary() {
    }

    public static class Params {

        final String mAppId;
        final String mApiKey;
        final String mApiSecret;
        final String mWorkDir;
        final int mLogMaxCount;
        final int mAuthIntervalMillis;
        final String mAbility;

        private Params(Builder builder) {
            mAppId = builder.mAppId;
            mApiKey = builder.mApiKey;
            mApiSecret = builder.mApiSecret;
            mWorkDir = builder.mWorkDir;
            mLogMaxCount = builder.mLogMaxCount;
            mAuthIntervalMillis = builder.mAuthIntervalMillis;
            mAbility = builder.mAbility;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {

            private String mAppId;
            private String mApiKey;
            private String mApiSecret;
            private String mWorkDir;
            private int mLogMaxCount;
            private int mAuthIntervalMillis;
            private String mAbility;

            Builder() {
            }

            public Builder appId(String appId) {
                mAppId = appId;
                return this;
            }

            public Builder apiKey(String apiKey) {
                mApiKey = apiKey;
                return this;
            }

            public Builder apiSecret(String apiSecret) {
                mApiSecret = apiSecret;
                return this;
            }

            /** The directory the SDK keeps its files in. */
            public Builder workDir(String workDir) {
                mWorkDir = workDir;
                return this;
            }

            /** How many log files to keep. */
            public Builder iLogMaxCount(int count) {
                mLogMaxCount = count;
                return this;
            }

            /** How often to renew the licence, in milliseconds. */
            public Builder authInterval(int millis) {
                mAuthIntervalMillis = millis;
                return this;
            }

            /** The ability (engine) id to set up. */
            public Builder ability(String ability) {
                mAbility = ability;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }
}
