/*
 * Stand-in for Google Play services' GoogleApiClient. The real client links phone and watch through
 * the Play services app, which no machine here has; this one only names the device whose in-process
 * data layer (Wearable's MessageApi and DataApi stand-ins) its calls reach: the application it was
 * built in.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context mContext;

    private GoogleApiClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /** The in-process data layer needs no connection. */
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext);
        }
    }
}
