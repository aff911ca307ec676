/*
 * Drives the WebView-based player under Robolectric with the script-recording shadow, finishing
 * page loads by hand through finishPageLoad. The tests cover which page load() picks and the order
 * in which queued scripts run once the page is ready. They also cover the playlist held in the
 * config and the getVersion round trip that attaches listeners. Further cases check the gate that
 * sends only http and https links to a browser, moving the view into a fullscreen dialog and back,
 * the blank video poster and the one-shot sample timer. setUp gives every test a fresh plain
 * activity, player and shadow.
 */
package alvivex.com.bradmaxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import alvivex.com.bradmaxsdk.model.Media;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecordingWebView.class)
public class AlvivexPlayerTest {

    /**
     * Expected whenever the local loader is chosen, which is every case except an embed id with no
     * asset path.
     */
    private static final String LOADER_PAGE = "file:///android_asset/alvivex_player_loader.html?postMessage=1";
    /**
     * Every control call is evaluated as this object path plus ".method(args)", so expectations
     * are built by concatenation.
     */
    private static final String API = "bradmaxplayer.modules.JavascriptApi";

    private Activity activity;
    private AlvivexPlayer player;
    /**
     * Shadow of the player itself; its scripts list grows with each evaluateJavascript call and is
     * never reset by the player.
     */
    private ScriptRecordingWebView page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new AlvivexPlayer(activity);
        page = ScriptRecordingWebView.of(player);
    }

    /** The page's calls to the player's own JavaScript interface, "AlvivexPlayerJavaApi". */
    private AlvivexPlayer javaApi() {
        // The cast shows the player registers itself as the bridge, so tests call its bridge
        // methods directly, as the page would.
        return (AlvivexPlayer) page.getJavascriptInterface("AlvivexPlayerJavaApi");
    }

    @Test
    public void loadPicksTheLoaderPageUnlessOnlyAnEmbedIdIsSet() {
        // With neither an embed id nor an asset path set, load() goes to the local loader page.
        player.load();
        assertEquals(LOADER_PAGE, page.getLastLoadedUrl());

        AlvivexPlayer embedded = new AlvivexPlayer(activity);
        // An embed id alone switches to the remote embed page, with the id as the last path
        // segment and the same postMessage=1 query.
        embedded.setRemoteAlvivexPlayerEmbedId("EMBED");
        embedded.load();
        assertEquals("https://video-vendor.example/client/embed-player/EMBED?postMessage=1",
                ScriptRecordingWebView.of(embedded).getLastLoadedUrl());

        AlvivexPlayer local = new AlvivexPlayer(activity);
        local.setRemoteAlvivexPlayerEmbedId("EMBED");
        // A local asset path wins over the embed id, so the loader page is used again.
        local.setLocalAlvivexPlayerAssetPath("my_player.js");
        local.load();
        assertEquals(LOADER_PAGE, ScriptRecordingWebView.of(local).getLastLoadedUrl());
    }

    @Test
    public void scriptsWaitForThePageInOrderThenRunAtOnceAndLoadActsOnce() {
        // All three calls happen before the page has finished, so nothing may be evaluated yet.
        player.play();
        player.load();
        player.pause();
        assertTrue(page.scripts.isEmpty());

        // Finishing the load yields five scripts in order: createPlayer with an empty config, the
        // window.open override that routes to openPageInBrowser, the fullscreen hook, the
        // getVersion query, and then the pause queued after load(); the play() made before load()
        // is not among them.
        ScriptRecordingWebView.finishPageLoad(player);
        List<String> scripts = page.scripts;
        assertEquals(5, scripts.size());
        assertEquals("createPlayer({});", scripts.get(0));
        assertTrue(scripts.get(1).startsWith("window.open = function(url, windowName, windowFeatures) { AlvivexPlayerJavaApi.openPageInBrowser(url);"));
        assertTrue(scripts.get(2).contains("window.alvivexSetFullscreen = function(val) {"));
        assertEquals(API + ".getVersion()", scripts.get(3));
        assertEquals(API + ".pause()", scripts.get(4));

        // Once loaded, loadVideoByUrl neither adds a script nor loads another URL, so load happens
        // only once.
        player.loadVideoByUrl("https://media.example/other.m3u8");
        assertEquals(5, scripts.size());
        assertEquals(LOADER_PAGE, page.getLastLoadedUrl());
        // With the page ready, a call is evaluated immediately, and the double is printed in
        // Java's default form, 3.0.
        player.seek(3.0);
        assertEquals(API + ".seek(3.0)", page.getLastEvaluatedJavascript());
    }

    @Test
    public void playbackControlsCallThePlayerApi() {
        player.load();
        ScriptRecordingWebView.finishPageLoad(player);
        // Drops the five setup scripts so the list holds only the control calls below.
        page.scripts.clear();

        player.play();
        player.pause();
        player.playPause();
        player.repaint();
        player.seek(12.5);
        player.setVolume(0.5);
        player.toggleFullscreen();

        // Each control maps to exactly one API call, in call order, with numeric arguments in
        // Java's double format.
        assertEquals(Arrays.asList(API + ".play()", API + ".pause()", API + ".playPause()", API + ".repaint()",
                API + ".seek(12.5)", API + ".setVolume(0.5)", API + ".toggleFullscreen()"), page.scripts);
    }

    @Test
    public void playlistGrowsInOrderClearsAndIsReplacedByLoadVideoByUrl() throws Exception {
        Media first = new Media("https://media.example/1.m3u8");
        Media second = new Media("https://media.example/2.m3u8");
        player.addMediaToPlayback(first);
        player.addMediaToPlayback(second);
        assertEquals(Arrays.asList(first, second), Arrays.asList(player.getPlaybackList()));

        // dataSource is set directly on the config so the test can see clearPlaybackList reset it
        // too.
        player.getPlayerConfig().dataSource = "https://media.example/feed.json";
        player.clearPlaybackList();
        // A cleared playlist is null rather than an empty array.
        assertNull(player.getPlaybackList());
        assertNull(player.getPlayerConfig().dataSource);

        player.addMediaToPlayback(first);
        // loadVideoByUrl replaces the whole list with one Media holding only the URL, with no
        // splash image, and loads the loader page because the player had not been loaded yet.
        player.loadVideoByUrl("https://media.example/3.m3u8");
        Media[] list = player.getPlaybackList();
        assertEquals(1, list.length);
        assertEquals("https://media.example/3.m3u8", list[0].source[0].url);
        assertNull(list[0].splashImages);
        assertEquals(LOADER_PAGE, page.getLastLoadedUrl());
        // The single item then arrives in createPlayer's dataProvider once the page finishes.
        assertEquals("https://media.example/3.m3u8", ScriptRecordingWebView.finishPageLoad(player)
                .createPlayerConfig().getJSONArray("dataProvider").getJSONObject(0)
                .getJSONArray("source").getJSONObject(0).getString("url"));
    }

    @Test
    public void versionAnswerIsKeptAndAttachesTheListeners() {
        // One counter per listener, slot 0 for the first and slot 1 for the second.
        final int[] loads = new int[2];
        player.addAlvivexPlayerListener(new AlvivexPlayerListener() {
            @Override
            public void onPlayerLoad() {
                loads[0]++;
            }
        });
        AlvivexPlayerListener second = new AlvivexPlayerListener() {
            @Override
            public void onPlayerLoad() {
                loads[1]++;
            }
        };
        player.addAlvivexPlayerListener(second);
        // Adding a listener gives it a reference back to the player.
        assertSame(player, second.alvivexPlayerInstance);
        player.load();
        ScriptRecordingWebView.finishPageLoad(player);

        // Plays the page's answer to the getVersion script by feeding its callback a JSON-encoded
        // string.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"alvivex-stand-in-1.0\"");

        // The answer is stored exactly as received, quotes included.
        assertEquals("\"alvivex-stand-in-1.0\"", player.getVersion());
        // The answer causes the listener attachment script to be evaluated, and every registered
        // listener gets onPlayerLoad exactly once.
        assertEquals(new JavaScriptListenersManager().getScriptForPlayerAttachment(), page.getLastEvaluatedJavascript());
        assertEquals(1, loads[0]);
        assertEquals(1, loads[1]);
    }

    @Test
    public void httpAndHttpsLinksOpenInTheBrowser() {
        // Expects a browsable ACTION_VIEW intent whose data is the given URL.
        javaApi().openPageInBrowser("https://example.com/page");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.com/page", opened.getDataString());

        WebChromeClient chrome = page.getWebChromeClient();
        // onCreateWindow reads the hit-test result of the tapped anchor, opens its URL in the
        // browser and returns false, so the WebView creates no window.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/tapped"));
        assertFalse(chrome.onCreateWindow(player, false, true, null));
        assertEquals("http://example.com/tapped", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherSchemesAndNullOpenNothing() {
        // null, javascript: and intent: URLs must not start any activity.
        javaApi().openPageInBrowser(null);
        javaApi().openPageInBrowser("javascript:alert(1)");
        javaApi().openPageInBrowser("intent://scan/#Intent;scheme=zxing;end");
        // An ftp anchor and an unknown hit type with no URL likewise open nothing.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "ftp://example.com/file"));
        page.getWebChromeClient().onCreateWindow(player, false, true, null);
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        page.getWebChromeClient().onCreateWindow(player, false, true, null);

        // No intent was queued by any of the five attempts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullscreenMovesThePlayerIntoADialogAndBackToItsPlace() throws Exception {
        // The player is the middle of three children and has its own params, so the test can check
        // that it returns to index 1 with the same params object.
        FrameLayout parent = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(320, 180);
        parent.addView(new View(activity));
        parent.addView(player, params);
        parent.addView(new View(activity));
        activity.setContentView(parent);

        // Entering fullscreen detaches the player from the parent into a shown dialog, leaving two
        // children behind.
        javaApi().onFullscreenCall(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(parent == player.getParent());
        assertEquals(2, parent.getChildCount());
        // A second request while already fullscreen must not show another dialog.
        javaApi().onFullscreenCall(true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Leaving fullscreen dismisses the dialog and reinserts the player at its old index with
        // the identical LayoutParams instance.
        javaApi().onFullscreenCall(false);
        assertFalse(dialog.isShowing());
        assertEquals(1, parent.indexOfChild(player));
        assertSame(params, player.getLayoutParams());

        javaApi().onFullscreenCall(true);
        Dialog second = ShadowDialog.getLatestDialog();
        // Cancelling the dialog also restores the player; idling the main looper lets the posted
        // cancel handling run before the checks.
        second.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(1, parent.indexOfChild(player));
        assertSame(params, player.getLayoutParams());

        // The page's own thread asks twice before the UI thread has run the first request.
        Thread bridge = new Thread(() -> {
            // Both requests come from a non-UI thread, as bridge calls do, so the player has to
            // hand them to the main looper.
            javaApi().onFullscreenCall(true);
            javaApi().onFullscreenCall(true);
        });
        bridge.start();
        bridge.join();
        // Runs the posted requests; the later exit must still put the player back at index 1,
        // showing that the duplicate request did not strand it.
        shadowOf(Looper.getMainLooper()).idle();
        javaApi().onFullscreenCall(false);
        assertEquals(1, parent.indexOfChild(player));
    }

    @Test
    public void defaultVideoPosterIsABlankTenByTenBitmap() {
        // The poster must be 10 by 10 with fully transparent corners, pixel value 0.
        Bitmap poster = page.getWebChromeClient().getDefaultVideoPoster();
        assertEquals(10, poster.getWidth());
        assertEquals(10, poster.getHeight());
        assertEquals(0, poster.getPixel(0, 0));
        assertEquals(0, poster.getPixel(9, 9));
    }

    @Test
    public void sampleTimerFiresOnceAfterItsDelayWithItsPlayer() {
        final int[] finishes = {0};
        final AlvivexPlayer[] heldPlayer = {null};
        // onFinish reads the timer's player field, which must be the player passed to the
        // constructor.
        new AlvivexPlayerSampleTimer(player, 1000) {
            @Override
            public void onFinish() {
                finishes[0]++;
                heldPlayer[0] = this.player;
            }
        }.start();

        // At 999 ms of a 1000 ms delay nothing has fired; after ten more seconds it has fired
        // exactly once, with no repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, finishes[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, finishes[0]);
        assertSame(player, heldPlayer[0]);
    }
}
