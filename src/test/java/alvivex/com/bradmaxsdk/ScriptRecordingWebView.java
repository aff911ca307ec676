package alvivex.com.bradmaxsdk;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric's WebView keeps only the last script it evaluated; this one keeps them all, in order.
 */
@Implements(WebView.class)
public class ScriptRecordingWebView extends ShadowWebView {

    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The config that the first script, createPlayer(config);, hands to the page. */
    public JSONObject createPlayerConfig() throws JSONException {
        String script = scripts.get(0);
        if (!script.startsWith("createPlayer(") || !script.endsWith(");")) {
            throw new AssertionError("Not a createPlayer call: " + script);
        }
        return new JSONObject(script.substring("createPlayer(".length(), script.length() - 2));
    }

    public static ScriptRecordingWebView of(WebView view) {
        return Shadow.extract(view);
    }

    /** Finishes the page load as the WebView would, through the client the player registered. */
    public static ScriptRecordingWebView finishPageLoad(WebView view) {
        ScriptRecordingWebView shadow = of(view);
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        return shadow;
    }
}
