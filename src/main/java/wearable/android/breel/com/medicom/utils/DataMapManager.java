package wearable.android.breel.com.medicom.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends settings from the phone to the watch face as messages on the config path.
 */
public class DataMapManager {

    /** Path of the config messages and of the config data item that the watch face stores. */
    public static final String PATH_WITH_FEATURE = "/watch_face_config/breel";

    private GoogleApiClient mGoogleApiClient;
    private String mPeerId;

    public DataMapManager(GoogleApiClient googleApiClient, String peerId) {
        mGoogleApiClient = googleApiClient;
        mPeerId = peerId;
    }

    public void sendMessage(String key, String value) {
        DataMap config = new DataMap();
        config.putString(key, value);
        Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, config.toByteArray());
    }
}
