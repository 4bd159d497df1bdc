/*
 * Fetches a JSON feed on a background thread from the first URL passed to execute, and reports
 * each image URL found in it to an InstagramAuthenticationListener. Each response line is parsed
 * as a JSON object. For every entry in its "data" array, images.low_resolution.url is read,
 * stripped of backslashes and passed to onComplete. The listener's onStart runs when background
 * work begins, and onSuccess runs afterwards in onPostExecute.
 */
package wearable.android.breel.com.medicom.utils;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wearable.android.breel.com.medicom.listeners.InstagramAuthenticationListener;

public class InstagramFeedApiTask extends AsyncTask<String, Void, String> {
    InstagramAuthenticationListener mListener;
    ImageView bmImage;
    private static final String TAG = "InstagramFeedApiTask";

    public InstagramFeedApiTask(final InstagramAuthenticationListener listener ) {
        mListener = listener;
    }


    /**
     * Returns "true" once at least one image URL has been delivered, otherwise "false". An I/O or
     * JSON error ends the loop but keeps any URLs already passed to the listener.
     */
    protected String doInBackground(String... urls) {
        mListener.onStart();
        String foundJsonObject = "false";

        String urldisplay = urls[0];
        String jsonFormattedString = null;

        BufferedReader in = null;
        try {

            URL feedUrl = new URL(urldisplay);
            URLConnection connection = feedUrl.openConnection();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            String line;
            while ((line = in.readLine()) != null) {
                // Each line must hold a complete JSON object, so a response spread over several
                // lines throws JSONException here.
                JSONObject feed = new JSONObject(line); //Turn the string to a json object

                JSONArray data = feed.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = (JSONObject) data.get(i);
                    JSONObject images = entry.getJSONObject("images");
                    Log.i(TAG, "images: " + images);
                    JSONObject lowResolution = images.getJSONObject("low_resolution");
                    String imageUrl = lowResolution.getString("url");
                    jsonFormattedString = imageUrl.replaceAll("\\\\", "");

                    // Called once per entry, so a data array of three entries gives three calls
                    // before doInBackground returns.
                    mListener.onComplete(jsonFormattedString);
                    foundJsonObject = "true";

                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader closes the connection's stream, also after an error.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return foundJsonObject;
    }

    /**
     * onSuccess is called whatever the result holds, including "false" after an error.
     */
    protected void onPostExecute(String result) {
        mListener.onSuccess();

    }

}
