/*
 * Binds the watch face settings screen to the activity's views and sends setting changes to a
 * peer. The constructor calls createUI, which sets a font on four labels, builds a DataMapManager
 * from the given client and peer id, and wires two toggle buttons. Each click sends the button's
 * key with "true" or "false" through sendMessage. setDefaults later applies a received config
 * DataMap to the same buttons, so it needs createUI to have run first.
 */
package wearable.android.breel.com.medicom.viewers;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

import wearable.android.breel.com.medicom.R;
import wearable.android.breel.com.medicom.utils.DataMapManager;

public class WatchFaceSettingsViewer {

    private Activity context;
    private GoogleApiClient mGoogleApiClient;
    private String mPeerId;
    public DataMapManager dataMapManager;

    Typeface tf;
    TextView timetextA, timetextB, shaketextA, shaketextB;


    private static final String PATH_WITH_FEATURE = "/watch_face_config/breel";
    /**
     * These keys are used both when sending clicks and when reading config in setDefaults, so the
     * two sides stay matched.
     */
    public static final String KEY_HOUR_FORMAT_TYPE = "HOUR_FORMAT_TYPE"; // AM PM or 24
    public static final String KEY_BEAR_SWITCH = "BEAR_SWITCH";
    public ArrayList<String> array = new ArrayList<>();
    private ToggleButton twentyFourClockBtn, shakeBtn;

    public WatchFaceSettingsViewer(Activity context,  GoogleApiClient mGoogleApiClient, String mPeerId) {
        this.context = context;
        this.mGoogleApiClient = mGoogleApiClient;
        this.mPeerId = mPeerId;
        // createUI looks views up by id, so the activity's layout must already be set before this
        // constructor runs.
        createUI();
    }

    private void createUI() {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Brandon_med.otf");
        timetextA = context.findViewById(R.id.timetextA);
        timetextB = context.findViewById(R.id.timetextB);
        shaketextA = context.findViewById(R.id.shaketextA);
        shaketextB = context.findViewById(R.id.shaketextB);

        timetextA.setTypeface(tf);
        timetextB.setTypeface(tf);
        shaketextA.setTypeface(tf);
        shaketextB.setTypeface(tf);

        dataMapManager = new DataMapManager(mGoogleApiClient, mPeerId);



        twentyFourClockBtn = context.findViewById(R.id.twentyFourClockBtn);
        twentyFourClockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggle made by this click, so the new state is
                // sent as "true" or "false".
                dataMapManager.sendMessage(KEY_HOUR_FORMAT_TYPE, String.valueOf(twentyFourClockBtn.isChecked()));
            }
        });

        shakeBtn = context.findViewById(R.id.shakeBtn);
        shakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataMapManager.sendMessage(KEY_BEAR_SWITCH, String.valueOf(shakeBtn.isChecked()));
            }
        });

    }

    /**
     * setChecked does not trigger the click listeners, so applying a config sends nothing back to
     * the peer.
     */
    public void setDefaults(DataMap config){
        String twentyFourClockString = config.getString(KEY_HOUR_FORMAT_TYPE);
        String shakeBtnString = config.getString(KEY_BEAR_SWITCH);
        // A missing 24-hour key leaves the button off, while a missing shake key turns it on.
        // Boolean.valueOf treats any text other than "true", ignoring case, as false.
        twentyFourClockBtn.setChecked(Boolean.valueOf(twentyFourClockString == null ? "false" : twentyFourClockString));
        shakeBtn.setChecked(Boolean.valueOf(shakeBtnString == null ? "true" : shakeBtnString));
    }

}
