/*
 * Checks, under Robolectric with the shadow that records every evaluated script, that starting the
 * full-screen activity points the player at the local loader page. After the page load is finished
 * through the player's own client, the activity should have handed the page a createPlayer config
 * with a two-item playlist. The config is parsed back out of the first recorded script to check
 * the subtitle language, each item's stream URL, the first item's duration and the second item's
 * subtitle set.
 */
package alvivex.com.bradmaxsdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class AlvivexPlayerFullScreenTest {

    @Test
    public void startLoadsTheTwoItemPlaylistIntoTheLocalLoaderPage() throws Exception {
        // setup() drives the activity through create, start and resume, so the player inside has
        // already been asked to load when the view is looked up.
        AlvivexPlayerFullScreen activity = Robolectric.buildActivity(AlvivexPlayerFullScreen.class).setup().get();
        AlvivexPlayer player = (AlvivexPlayer) activity.findViewById(R.id.alvivex_player_full_screen_webview);

        // No script runs until onPageFinished fires; finishPageLoad calls it with the last loaded
        // URL, which releases the queued createPlayer call.
        ScriptRecordingWebView page = ScriptRecordingWebView.finishPageLoad(player);
        assertEquals("file:///android_asset/alvivex_player_loader.html?postMessage=1", page.getLastLoadedUrl());

        JSONObject config = page.createPlayerConfig();
        assertEquals("cz", config.getString("subtitles"));
        JSONArray playlist = config.getJSONArray("dataProvider");
        assertEquals(2, playlist.length());
        assertEquals("https://video-vendor.example/static/video/tos/big_buck_bunny.m3u8",
                playlist.getJSONObject(0).getJSONArray("source").getJSONObject(0).getString("url"));
        // A delta of 0 demands an exact match with 596 seconds.
        assertEquals(596d, playlist.getJSONObject(0).getDouble("duration"), 0);
        JSONObject second = playlist.getJSONObject(1);
        assertEquals("https://video-vendor.example/static/video/tos/tesla/tesla.m3u8",
                second.getJSONArray("source").getJSONObject(0).getString("url"));
        JSONObject subtitles = second.getJSONArray("subtitlesSets").getJSONObject(0);
        assertEquals("cz", subtitles.getString("languageCode"));
        assertEquals("https://video-vendor.example/static/video/tos/tesla/tesla_cz.srt", subtitles.getString("url"));
    }
}
