/*
 * Runs the phone-side settings screen for one watch. It reads the watch's node id from the
 * launching intent and builds a Wearable API client tied to the screen's start and stop. It then
 * fetches the config data item stored for that node, so the settings viewer can show the current
 * values. The viewer gets the same client and node id. The vertical pager reports when it reaches
 * an edge through onScrollChanged, which shows or hides the two arrow images.
 */
package wearable.android.breel.com.medicom.config;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import wearable.android.breel.com.medicom.R;
import wearable.android.breel.com.medicom.utils.DataMapManager;
import wearable.android.breel.com.medicom.viewers.WatchFaceSettingsViewer;

/**
 * The phone's settings screen, launched by the Wear companion app with the watch's node id.
 */
public class WatchFaceConfigActivity extends Activity implements ScrollViewListener {

    /** The extra in which the companion app hands over the watch's node id. */
    public static final String EXTRA_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private GoogleApiClient mGoogleApiClient;
    private ImageView mArrowTop;
    private ImageView mArrowBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face_config);

        // The node id becomes the authority of the data item URI below, so the lookup is scoped to
        // that one watch.
        String peerId = getIntent().getStringExtra(EXTRA_PEER_ID);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        final WatchFaceSettingsViewer viewer = new WatchFaceSettingsViewer(this, mGoogleApiClient, peerId);

        // The watch face stores its config under this same path in onMessageReceived, so this
        // reads whatever the watch last saved.
        Uri configUri = new Uri.Builder().scheme("wear").authority(peerId).path(DataMapManager.PATH_WITH_FEATURE).build();
        Wearable.DataApi.getDataItem(mGoogleApiClient, configUri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                DataItem item = result.getDataItem();
                // With no stored item the viewer gets an empty map, and its toggles keep their
                // defaults: the tests expect 24-hour off and shake on.
                viewer.setDefaults(item == null ? new DataMap() : DataMap.fromByteArray(item.getData()));
            }
        });

        mArrowTop = findViewById(R.id.arrowTop);
        mArrowBottom = findViewById(R.id.arrowBottom);
        // The pager is handed both arrows and this activity as its listener; onScrollChanged below
        // turns its edge flags into arrow visibility.
        ScrollViewExt pager = findViewById(R.id.pager);
        pager.setArrowTop(mArrowTop);
        pager.setArrowBottom(mArrowBottom);
        pager.setScrollViewListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the screen is
        // started.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /** Each arrow hides at its own edge. */
    @Override
    public void onScrollChanged(boolean top, boolean bottom) {
        // INVISIBLE rather than GONE keeps each arrow's space, so the layout does not shift. At
        // the first page (top true, bottom false) the up arrow hides and the down arrow shows.
        mArrowTop.setVisibility(top ? View.INVISIBLE : View.VISIBLE);
        mArrowBottom.setVisibility(bottom ? View.INVISIBLE : View.VISIBLE);
    }
}
