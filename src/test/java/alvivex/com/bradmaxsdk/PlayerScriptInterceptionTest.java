/*
 * Checks that the WebViewClient the player installs answers one exact player-script URL from app
 * assets and returns null for every other URL, so those go to the network. With no custom path the
 * default asset is served as text/javascript. A readable custom asset path is served instead as
 * application/js, and a path that cannot be opened falls back to the default asset.
 */
package alvivex.com.bradmaxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScriptInterceptionTest {

    /**
     * Only this exact string is matched; adding a query makes it a different URL.
     */
    private static final String INTERCEPT_URL = "https://intercept-request.video-vendor.example/player.js";

    private AlvivexPlayer player;
    private WebViewClient client;

    @Before
    public void setUp() {
        player = new AlvivexPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        // Takes the client the player registered, so the tests call the same String overload of
        // shouldInterceptRequest that the player's client answers.
        client = shadowOf(player).getWebViewClient();
    }

    private static String read(InputStream in) throws IOException {
        // Reads the whole response stream and decodes it as UTF-8.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void playerScriptIsAnsweredFromTheDefaultAsset() throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(player, INTERCEPT_URL);

        assertEquals("text/javascript", response.getMimeType());
        assertTrue(read(response.getData()).contains("modules: {JavascriptApi: api}"));
    }

    @Test
    public void readableCustomAssetWinsAndAMissingOneFallsBackToTheDefault() throws Exception {
        // Any asset can be named; the loader page is used because it exists, and its content comes
        // back verbatim.
        player.setLocalAlvivexPlayerAssetPath("alvivex_player_loader.html");
        WebResourceResponse custom = client.shouldInterceptRequest(player, INTERCEPT_URL);
        assertEquals("application/js", custom.getMimeType());
        assertTrue(read(custom.getData()).contains("function createPlayer(config)"));

        player.setLocalAlvivexPlayerAssetPath("missing_player.js");
        // A path that cannot be opened falls back to the default asset with its text/javascript
        // type.
        WebResourceResponse fallback = client.shouldInterceptRequest(player, INTERCEPT_URL);
        assertEquals("text/javascript", fallback.getMimeType());
    }

    @Test
    public void everyOtherUrlGoesToTheNetwork() {
        // A null response leaves the WebView to fetch the URL itself.
        assertNull(client.shouldInterceptRequest(player, INTERCEPT_URL + "?v=2"));
        assertNull(client.shouldInterceptRequest(player, "https://media.example/video.m3u8"));
    }
}
