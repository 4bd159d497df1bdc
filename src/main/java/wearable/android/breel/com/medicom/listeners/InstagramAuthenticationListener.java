package wearable.android.breel.com.medicom.listeners;

/**
 * Told by InstagramFeedApiTask when a fetch starts, of each entry's image URL, and when it is done.
 */
public interface InstagramAuthenticationListener {
    void onStart();

    void onComplete(String url);

    void onSuccess();
}
