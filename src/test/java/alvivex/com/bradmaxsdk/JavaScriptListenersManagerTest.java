/*
 * Feeds the bridge object registered under "JavaScriptListenersManager" the same JSON strings the
 * page sends, and checks what player listeners receive. A Recorder listener logs each event's name
 * and argument in parallel lists, so tests compare name sequences and inspect the parsed
 * MediaPlaybackState, Media and AdMedia values. The tests cover fan-out to every listener, which
 * fields a playback state requires, logging instead of throwing on bad JSON, field mapping
 * including number truncation and JSON null, and removing listeners, including removal during
 * dispatch.
 */
package alvivex.com.bradmaxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import alvivex.com.bradmaxsdk.model.AdMedia;
import alvivex.com.bradmaxsdk.model.Media;
import alvivex.com.bradmaxsdk.model.MediaPlaybackState;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptListenersManagerTest {

    /**
     * Contains all three parts; duration is the integer 10 in JSON but must be read as the double
     * 10.0.
     */
    private static final String STATE = "{\"currentTime\":1.5,\"duration\":10,\"media\":{\"id\":\"m1\"}}";

    /** Keeps each event's name and what it was handed, in order. */
    private static class Recorder extends AlvivexPlayerListener {
        /**
         * names and values stay in step, so index i of both lists describes the same event.
         */
        final List<String> names = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        private void heard(String name, Object value) {
            names.add(name);
            values.add(value);
        }

        @Override public void onVideoPlaying(MediaPlaybackState s) { heard("playing", s); }
        @Override public void onVideoPaused(MediaPlaybackState s) { heard("paused", s); }
        @Override public void onVideoStopped(MediaPlaybackState s) { heard("stopped", s); }
        @Override public void onVideoDurationChange(MediaPlaybackState s) { heard("durationChange", s); }
        @Override public void onVideoCurrentTimeChange(MediaPlaybackState s) { heard("currentTimeChange", s); }
        @Override public void onVideoComplete(MediaPlaybackState s) { heard("complete", s); }
        @Override public void onVideoBufferingStart(MediaPlaybackState s) { heard("bufferingStart", s); }
        @Override public void onVideoBufferingEnd(MediaPlaybackState s) { heard("bufferingEnd", s); }
        @Override public void onVideoSeekingStart(MediaPlaybackState s) { heard("seekingStart", s); }
        @Override public void onVideoSeekingEnd(MediaPlaybackState s) { heard("seekingEnd", s); }
        /**
         * Events without a payload record null so the two lists stay aligned.
         */
        @Override public void onVideoMediaError() { heard("mediaError", null); }
        @Override public void onVideoDrmAuthenticationComplete() { heard("drmComplete", null); }
        @Override public void onVideoDrmAuthenticationError() { heard("drmError", null); }
        @Override public void onVideoDrmAuthenticationNeeded() { heard("drmNeeded", null); }
        @Override public void onDataProviderMediaMetadataData(Media m) { heard("mediaMetadata", m); }
        @Override public void onDataProviderAdMetadataData(AdMedia a) { heard("adMetadata", a); }
        @Override public void onControlVolumeChange(float v) { heard("volume", v); }
    }

    private AlvivexPlayer player;
    private JavaScriptListenersManager page;
    private Recorder recorder;

    @Before
    public void setUp() {
        // The player is a WebView, so its shadow exposes every object it registered with
        // addJavascriptInterface.
        player = new AlvivexPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        // The page calls the object registered under this name.
        page = (JavaScriptListenersManager) shadowOf(player).getJavascriptInterface("JavaScriptListenersManager");
        // Registered in setUp, so each test starts with this one listener.
        recorder = new Recorder();
        player.addAlvivexPlayerListener(recorder);
    }

    /**
     * Clears only values, sends one playing event and returns what the recorder got, which is null
     * when no state could be built; names keeps growing across calls.
     */
    private MediaPlaybackState playingState(String json) {
        recorder.values.clear();
        page.onVideoPlaying(json);
        return (MediaPlaybackState) recorder.values.get(0);
    }

    @Test
    public void everyPageEventReachesEveryListener() {
        // A second recorder shows that each event reaches every listener, in the same order.
        Recorder other = new Recorder();
        player.addAlvivexPlayerListener(other);

        page.onVideoPlaying(STATE);
        page.onVideoPaused(STATE);
        page.onVideoStopped(STATE);
        page.onVideoDurationChange(STATE);
        page.onVideoCurrentTimeChange(STATE);
        page.onVideoComplete(STATE);
        page.onVideoBufferingStart(STATE);
        page.onVideoBufferingEnd(STATE);
        page.onVideoSeekingStart(STATE);
        page.onVideoSeekingEnd(STATE);
        page.onVideoMediaError();
        page.onVideoDrmAuthenticationComplete();
        page.onVideoDrmAuthenticationError();
        page.onVideoDrmAuthenticationNeeded();
        page.onDataProviderMediaMetadataData("{\"id\":\"m2\"}");
        page.onDataProviderAdMetadataData("{\"adId\":\"ad1\"}");
        page.onControlVolumeChange(0.25f);

        List<String> expected = Arrays.asList("playing", "paused", "stopped", "durationChange", "currentTimeChange",
                "complete", "bufferingStart", "bufferingEnd", "seekingStart", "seekingEnd", "mediaError",
                "drmComplete", "drmError", "drmNeeded", "mediaMetadata", "adMetadata", "volume");
        assertEquals(expected, recorder.names);
        assertEquals(expected, other.names);
        // The first ten events carry playback state, and each parses STATE to 1.5, 10.0 and media
        // id m1.
        for (int i = 0; i < 10; i++) {
            MediaPlaybackState state = (MediaPlaybackState) recorder.values.get(i);
            assertEquals(1.5, state.currentTime, 0);
            assertEquals(10.0, state.duration, 0);
            assertEquals("m1", state.media.id);
        }
        assertEquals("m2", ((Media) recorder.values.get(14)).id);
        assertEquals("ad1", ((AdMedia) recorder.values.get(15)).adId);
        // The volume arrives boxed as a Float equal to 0.25f.
        assertEquals(0.25f, recorder.values.get(16));
    }

    @Test
    public void playbackStateNeedsMediaButNotTimes() {
        // A JSON-null currentTime and a missing duration both stay null, and an empty media object
        // still yields a Media with a null id.
        MediaPlaybackState noTimes = playingState("{\"currentTime\":null,\"media\":{}}");
        assertNull(noTimes.currentTime);
        assertNull(noTimes.duration);
        assertNull(noTimes.media.id);

        // A missing media key, media given as a string, and null input each yield no state, yet
        // the listener is still called with null, which is what the helper reads.
        assertNull(playingState("{\"currentTime\":1,\"duration\":2}"));
        assertNull(playingState("{\"media\":\"m1\"}"));
        assertNull(playingState(null));
    }

    @Test
    public void badJsonIsLoggedAndThrowsNothing() {
        // Clears earlier log entries so only errors from this test are counted.
        ShadowLog.clear();

        // Malformed JSON still produces a playing event, carrying null.
        assertNull(playingState("{not json"));
        // Metadata that is an array rather than an object, and ad metadata whose source item is
        // not an object, reach no listener at all, so names holds only "playing".
        page.onDataProviderMediaMetadataData("[1]");
        page.onDataProviderAdMetadataData("{\"media\":{\"source\":[1]}}");

        assertEquals(Arrays.asList("playing"), recorder.names);
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALVIVEX_PLAYER")) {
            if (item.type == Log.ERROR) {
                errors++;
            }
        }
        // Each of the three bad inputs logs one error under the tag ALVIVEX_PLAYER.
        assertEquals(3, errors);
    }

    @Test
    public void metadataIsReadIntoMediaAndAdMedia() {
        String media = "{\"id\":\"m1\",\"title\":\"Bunny\",\"duration\":596.5,\"mediaLandingPage\":\"https://media.example/\","
                + "\"source\":[{\"contentType\":\"application/x-mpegURL\",\"url\":\"https://media.example/b.m3u8\",\"bitrate\":1500.9,\"width\":1280,\"height\":720}],"
                + "\"splashImages\":[{\"url\":\"https://media.example/b.jpg\",\"width\":640,\"height\":360}],"
                + "\"subtitlesSets\":[],"
                + "\"liveStream\":{\"endDate\":\"2026-12-31\",\"thankYouImageUrl\":\"https://media.example/t.jpg\"}}";
        page.onDataProviderMediaMetadataData(media);
        // currentOrderNumber 2.9 is read as Integer 2, so fractions are truncated rather than
        // rounded.
        page.onDataProviderAdMetadataData("{\"media\":" + media + ",\"mediaClickTargetUrl\":\"https://ads.example/\","
                + "\"currentOrderNumber\":2.9,\"totalNumber\":3,\"durationPlayed\":4.5,\"durationTotal\":15,\"adId\":null}");

        Media read = (Media) recorder.values.get(0);
        assertEquals("Bunny", read.title);
        assertEquals(596.5, read.duration, 0);
        assertEquals("https://media.example/", read.mediaLandingPage);
        assertEquals("application/x-mpegURL", read.source[0].contentType);
        assertEquals("https://media.example/b.m3u8", read.source[0].url);
        // 1500.9 becomes 1500 by truncation.
        assertEquals(Integer.valueOf(1500), read.source[0].bitrate);
        assertEquals(Integer.valueOf(720), read.source[0].height);
        assertEquals("https://media.example/b.jpg", read.splashImages[0].url);
        assertEquals(Integer.valueOf(640), read.splashImages[0].width);
        // An empty subtitlesSets array becomes null, not a zero-length array.
        assertNull(read.subtitlesSets);
        assertEquals("2026-12-31", read.liveStream.endDate);
        assertEquals("https://media.example/t.jpg", read.liveStream.thankYouImageUrl);

        AdMedia ad = (AdMedia) recorder.values.get(1);
        assertEquals("m1", ad.media.id);
        assertEquals("https://ads.example/", ad.mediaClickTargetUrl);
        assertEquals(Integer.valueOf(2), ad.currentOrderNumber);
        assertEquals(Integer.valueOf(3), ad.totalNumber);
        assertEquals(4.5, ad.durationPlayed, 0);
        assertEquals(15.0, ad.durationTotal, 0);
        // A JSON-null adId stays null.
        assertNull(ad.adId);

        // Keys present with JSON null stay null rather than becoming the text "null".
        page.onDataProviderMediaMetadataData("{\"mediaLandingPage\":null,\"splashImages\":[{\"url\":null,\"width\":null}],"
                + "\"subtitlesSets\":[{\"url\":null,\"languageCode\":null}]}");
        // Each array item is still created, with its null fields left null.
        read = (Media) recorder.values.get(2);
        assertNull(read.mediaLandingPage);
        assertNull(read.splashImages[0].url);
        assertNull(read.splashImages[0].width);
        assertNull(read.subtitlesSets[0].url);
        assertNull(read.subtitlesSets[0].languageCode);
    }

    @Test
    public void aListenerThatLeavesDuringAnEventLeavesTheOthersHearingIt() {
        // Removing and re-adding the recorder places it after the self-removing listener in
        // dispatch order.
        player.removeAlvivexPlayerListener(recorder);
        player.addAlvivexPlayerListener(new AlvivexPlayerListener() {
            @Override
            public void onVideoMediaError() {
                player.removeAlvivexPlayerListener(this);
            }
        });
        player.addAlvivexPlayerListener(recorder);

        // On the first event the other listener removes itself mid-dispatch and the recorder is
        // still reached; the second event goes to the recorder alone, so it hears both.
        page.onVideoMediaError();
        page.onVideoMediaError();

        assertEquals(Arrays.asList("mediaError", "mediaError"), recorder.names);
    }

    @Test
    public void removedListenerHearsNothing() {
        // After removal, state, volume and error events all skip the recorder.
        player.removeAlvivexPlayerListener(recorder);

        page.onVideoPlaying(STATE);
        page.onControlVolumeChange(1f);
        page.onVideoMediaError();

        assertTrue(recorder.names.isEmpty());
    }
}
