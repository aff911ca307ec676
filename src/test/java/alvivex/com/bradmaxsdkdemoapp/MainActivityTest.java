/*
 * Builds MainActivity under Robolectric with ScriptRecordingWebView as a shadow, finishes the
 * player's page load, then checks the embed URL it loaded and the config from createPlayerConfig:
 * exactly one media entry with its stream and splash URLs, and an ad break at offset zero.
 */
package alvivex.com.bradmaxsdkdemoapp;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import alvivex.com.bradmaxsdk.AlvivexPlayer;
import alvivex.com.bradmaxsdk.ScriptRecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheRemoteEmbedPageAndQueuesTheConfig() throws Exception {
        // setup() drives the activity through create, start and resume, so the layout is inflated
        // before findViewById runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlvivexPlayer player = (AlvivexPlayer) activity.findViewById(R.id.alvivex_player_full_screen_webview);

        // Later checks read from the page object this call returns, not from the player view.
        ScriptRecordingWebView page = ScriptRecordingWebView.finishPageLoad(player);
        assertEquals("https://video-vendor.example/client/embed-player/YOUR_EMBED_ID?postMessage=1",
                page.getLastLoadedUrl());

        JSONObject config = page.createPlayerConfig();
        JSONObject media = config.getJSONArray("dataProvider").getJSONObject(0);
        // The length check confirms that the entry read at index 0 is the only data provider.
        assertEquals(1, config.getJSONArray("dataProvider").length());
        assertEquals("https://media.example/static/video/tos/big_buck_bunny.m3u8",
                media.getJSONArray("source").getJSONObject(0).getString("url"));
        assertEquals("https://media.example/static/images/startsplash.jpg",
                media.getJSONArray("splashImages").getJSONObject(0).getString("url"));
        JSONObject adBreak = config.getJSONObject("advertisement").getJSONArray("breaks").getJSONObject(0);
        // An offset of 00:00:00 puts the break at the very start of playback.
        assertEquals("00:00:00", adBreak.getString("timeOffset"));
        assertEquals("https://gpl.adocean.pl/ad.xml?id=YOUR_AD_ID", adBreak.getString("vast"));
    }
}
