/*
 * Hosts a JavaScript video player inside a WebView. load() opens either a bundled loader page or a
 * remote embed page, then sends the PlayerConfig, serialized to JSON, and later commands as
 * JavaScript. safeEvalJs queues every script issued before the page finishes in
 * jsScriptsOnPlayerPageLoad, and onPageFinished replays that queue in call order. Page scripts
 * call back through two Java interfaces: the listener manager for player events and this view for
 * browser links and fullscreen. Fullscreen moves the view into a fullscreen Dialog and later
 * restores it to its old parent, index and layout params.
 */
package alvivex.com.bradmaxsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.JsonWriter;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import alvivex.com.bradmaxsdk.model.Media;
import alvivex.com.bradmaxsdk.model.PlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
public class AlvivexPlayer extends WebView {
    private static final String LOG_TAG = "ALVIVEX_PLAYER";
    private static final String DEFAULT_PLAYER_ASSET_PATH = "alvivex_default_player.js";
    /**
     * shouldInterceptRequest answers only this exact URL from app assets, so the page can
     * reference a fixed address while the script ships in the APK.
     */
    private static final String PLAYER_FOR_INTERCEPT_URL = "https://intercept-request.video-vendor.example/player.js";
    private static final String PLAYER_LOADER_LOCAL_PATH = "file:///android_asset/alvivex_player_loader.html?postMessage=1";
    /**
     * load() replaces the bracketed token with remoteAlvivexPlayerEmbedId to build the remote page
     * address.
     */
    private static final String PLAYER_EMBED_PAGE_URL_PATTERN = "https://video-vendor.example/client/embed-player/[PLAYER_BUILD_ID]?postMessage=1";
    private static final String JS_INTERFACE_NAME_IN_WEBVIEW = "AlvivexPlayerJavaApi";
    /**
     * Page-side object that prefixes every command script, e.g. play() becomes
     * "bradmaxplayer.modules.JavascriptApi.play()".
     */
    protected static final String PLAYER_JSAPI = "bradmaxplayer.modules.JavascriptApi";
    /**
     * ViewGroup.addView treats -1 as "append after the last child".
     */
    private static final int VIEW_GROUP_LAST_POS = -1;


    private String remoteAlvivexPlayerEmbedId;
    private String localAlvivexPlayerAssetPath;
    private String alvivexPlayerVersion;
    private PlayerConfig playerConfig;
    private List<JavaScriptDelayedCall> jsScriptsOnPlayerPageLoad;
    private JavaScriptListenersManager listenersManager;
    /**
     * Set true by onPageFinished. After that, safeEvalJs evaluates scripts at once instead of
     * queuing them, and load() returns early.
     */
    private Boolean hasPlayerLoaded;
    /**
     * A non-null value is what isInFullscreen tests. Together with the next three fields it
     * records where the view sat before fullscreen, so fullscreenExit can put it back.
     */
    private ViewManager beforeFullscreenParent;
    private ViewGroup.LayoutParams beforeFullscreenLayoutParams;
    private Dialog fullscreenDialog;
    private int beforeFullscreenChildPos;

    public AlvivexPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public AlvivexPlayer(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    public AlvivexPlayer(Context context){
        super(context);
        init();
    }

    private String urlEncodeStr(String string){
        String result = "";
        try {
            result = URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Exception catch during escaping string for URL", e);
        }
        return result;
    }

    /**
     * Replaces the whole playlist with one item and calls load(). The new playlist reaches the
     * page only if the page has not loaded yet, because load() is skipped once hasPlayerLoaded is
     * true.
     */
    public void loadVideoByUrl(String mediaSourceUrl, String posterUrl) {
        Log.d(LOG_TAG, "loadVideoByUrl() mediaSourceUrl:"+mediaSourceUrl+" posterUrl:"+posterUrl);
        clearPlaybackList();
        addMediaToPlayback(new Media(mediaSourceUrl, posterUrl));
        load();
    }

    public void loadVideoByUrl(String mediaSourceUrl) {
        loadVideoByUrl(mediaSourceUrl, null);
    }

    public void setRemoteAlvivexPlayerEmbedId(String playerBuildId) {
        remoteAlvivexPlayerEmbedId = playerBuildId;
    }

    public String getRemoteAlvivexPlayerEmbedId(){
        return remoteAlvivexPlayerEmbedId;
    }

    public void setLocalAlvivexPlayerAssetPath(String alvivexJsAssetPath) {
        localAlvivexPlayerAssetPath = alvivexJsAssetPath;
    }

    public String getLocalAlvivexPlayerAssetPath(){
        return localAlvivexPlayerAssetPath;
    }

    /**
     * PlayerConfig writes itself through a JsonWriter into an in-memory UTF-8 buffer. On any error
     * this returns "", and load() then sends "createPlayer();" with no argument.
     */
    private String getPlayerConfigAsJson() {

        String result = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(baos, "UTF-8"));
            playerConfig.writeJson(writer);
            // JsonWriter and OutputStreamWriter buffer their output, so without this flush the
            // byte buffer could hold truncated JSON.
            writer.flush();
            result = baos.toString("UTF-8");
        } catch (IOError e) {
            Log.e(LOG_TAG, "Error occured durring getPlayerConfigAsJson (IOError).", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Error occured durring getPlayerConfigAsJson (UnsupportedEncodingException).", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error occured durring getPlayerConfigAsJson (IOException).", e);
        }

        return result;
    }

    /**
     * Resets all state before registering the interfaces and clients, so callbacks never see null
     * collections.
     */
    private void init(){
        playerConfig = new PlayerConfig();
        jsScriptsOnPlayerPageLoad = new ArrayList<>();
        listenersManager = new JavaScriptListenersManager();
        hasPlayerLoaded = false;
        beforeFullscreenParent = null;
        beforeFullscreenLayoutParams = null;
        fullscreenDialog = null;
        beforeFullscreenChildPos = VIEW_GROUP_LAST_POS;

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);


        // The page reaches playback events through the manager's own name, and window.open and
        // fullscreen through AlvivexPlayerJavaApi.
        addJavascriptInterface(listenersManager, JavaScriptListenersManager.JS_INTERFACE_NAME_IN_WEBVIEW);
        addJavascriptInterface(this, JS_INTERFACE_NAME_IN_WEBVIEW);

        getSettings().setAllowFileAccess(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);
        // Lets the player start playback without a user tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        setWebViewClient(new android.webkit.WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(LOG_TAG, "Player page load has finished. Starting player initialization.");
                // This is set before the queue is drained. Scripts requested later, such as the
                // listener attachment in the getVersion callback, are then evaluated directly.
                hasPlayerLoaded = true;

                //Invoke all scripts which have been called before player was ready
                if(jsScriptsOnPlayerPageLoad != null) {
                    // Replays in the order safeEvalJs was called: createPlayer, then the
                    // window.open override, the fullscreen API and the version query.
                    for(JavaScriptDelayedCall rec : jsScriptsOnPlayerPageLoad) {
                        evaluateJavascript(rec.script, rec.resultCallback);
                    }
                }

            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                //The player script request is answered from the app assets.
                if (url.equals(PLAYER_FOR_INTERCEPT_URL)) {
                    return getPlayerAsWebResource();
                }
                return null;
            }
        });

        // For a new-window request, takes the link under the last touch from the hit test and
        // opens it in the system browser. Returning false creates no WebView window.
        this.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onCreateWindow(WebView view, boolean dialog,
                                              boolean userGesture, Message resultMsg) {
                    WebView.HitTestResult result = view.getHitTestResult();
                    String data = result.getExtra();
                    if(data != null) {
                        startBrowserActivity(view.getContext(), data);
                    }
                    return false;
                }

                @Override
                public Bitmap getDefaultVideoPoster()
                {
                    // Replaces the poster WebView draws for a video element before playback with a
                    // blank 10x10 bitmap.
                    return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                }
        });

    }

    /**
     * Reached from the page's overridden window.open, which load() installs.
     */
    @JavascriptInterface
    public void openPageInBrowser(String pageUrl) {
        Log.d(LOG_TAG, "Request from WebView for opening page in browser. Url:"+pageUrl);
        startBrowserActivity(getContext(), pageUrl);
    }

    /**
     * Only http and https URLs are handed to the system. A null URL or any other scheme is
     * dropped, with a log entry for the latter.
     */
    private void startBrowserActivity(Context context, String pageUrl) {
        if(pageUrl == null) {
            return;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Log.w(LOG_TAG, "Not opening page with unsupported scheme. Url:"+pageUrl);
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The BROWSABLE category limits the match to activities that accept links opened from a
        // browser.
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(browserIntent);
    }

    /**
     * Called from page JavaScript, not on the UI thread, so view changes are posted to it. A
     * request that matches the current state is ignored, here and again on the UI thread, where
     * an earlier posted request may have changed it. The view's context must be an Activity.
     */
    @JavascriptInterface
    public void onFullscreenCall(boolean val) {
        if(isInFullscreen() && val || !isInFullscreen() && !val) {
            return;
        }

        Activity activity = (Activity) getContext();
        if(!isInFullscreen()) {
             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     if(!isInFullscreen()) {
                         fullscreenEnter();
                     }
                 }
             });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isInFullscreen()) {
                        fullscreenExit();
                    }
                }
            });
        }
    }

    /**
     * Order matters: the view must be removed from its parent before it is added to the dialog,
     * because a view can have only one parent. The index is recorded only when the parent is a
     * ViewGroup; otherwise it keeps its last value.
     */
    private void fullscreenEnter() {
        beforeFullscreenParent = (ViewManager) getParent();
        beforeFullscreenLayoutParams = getLayoutParams();
        if(beforeFullscreenParent instanceof ViewGroup) {
            beforeFullscreenChildPos = ((ViewGroup)beforeFullscreenParent).indexOfChild(this);
        }
        beforeFullscreenParent.removeView(this);
        RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullscreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        fullscreenDialog.addContentView(this, paramsWebView);
        // Cancelling the dialog, e.g. with Back, leaves fullscreen through the same restore path
        // used by the page's request.
        fullscreenDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fullscreenExit();
            }
        });
        fullscreenDialog.show();
    }

    /**
     * Detaches the view from the dialog's content before dismissing it, then re-adds it to the
     * recorded parent.
     */
    private void fullscreenExit() {
        ((ViewManager)getParent()).removeView(this);
        fullscreenDialog.dismiss();

        if(beforeFullscreenParent instanceof ViewGroup) {
            int childrenNum = ((ViewGroup)beforeFullscreenParent).getChildCount();
            // An index beyond the parent's current children falls back to appending. For example,
            // a recorded index of 3 with only 2 children left gives -1, so the view goes last.
            if(childrenNum == 0 || beforeFullscreenChildPos > childrenNum-1) {
                beforeFullscreenChildPos = VIEW_GROUP_LAST_POS;
            }
            ((ViewGroup)beforeFullscreenParent).addView(this, beforeFullscreenChildPos, beforeFullscreenLayoutParams);
        } else {
            beforeFullscreenParent.addView(this, beforeFullscreenLayoutParams);
        }

        // Exit may come from a dialog cancel rather than alvivexSetFullscreen(false), so the
        // page's flag is reset here to keep both sides in step.
        safeEvalJs("window.__alvivexIsFullscreenEnabled = false;", null);
        // Asks the player to redraw for the restored size. Clearing beforeFullscreenParent
        // afterwards makes isInFullscreen false again.
        repaint();
        beforeFullscreenParent = null;
        beforeFullscreenLayoutParams = null;
        fullscreenDialog = null;
    }
    private boolean isInFullscreen() {
        return beforeFullscreenParent != null;
    }
    /**
     * Tries the custom asset path first and falls back to the bundled default script. If both fail
     * it returns null, and WebView then requests the URL over the network.
     */
    private WebResourceResponse getPlayerAsWebResource(){
        WebResourceResponse result = null;

        if(localAlvivexPlayerAssetPath != null) {
            try {
                // The asset stream is passed to WebView, which reads the response body from it.
                result = new WebResourceResponse("application/js", "UTF-8", getContext().getAssets().open(localAlvivexPlayerAssetPath));
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot load custom alvivex player by asset path.", e);
                result = null;
            }
        }

        if(result == null){
            try {
                result = new WebResourceResponse("text/javascript", "UTF-8", getContext().getAssets().open(DEFAULT_PLAYER_ASSET_PATH));
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot load default player from library assets.", e);
                result = null;
            }
        }

        return result;
    }

    /**
     * Before the page has finished loading, the script and its callback are queued for
     * onPageFinished. After that they go straight to evaluateJavascript.
     */
    private void safeEvalJs(String script, final ValueCallback<String> resultCallback){
        if(hasPlayerLoaded) {
            evaluateJavascript(script, resultCallback);
        } else {
            jsScriptsOnPlayerPageLoad.add(
                    new JavaScriptDelayedCall(
                        script,
                        resultCallback
                    )
            );
        }
    }

    public PlayerConfig getPlayerConfig(){
        return playerConfig;
    }

    /**
     * Grows the array by exactly one per call and copies the old items. For example, 2 items
     * become a new array of length 3 with the media at index 2.
     */
    public void addMediaToPlayback(Media media) {
        if(playerConfig.dataProvider == null) {
            playerConfig.dataProvider = new Media[1];
        } else {
            Media[] newList = new Media[playerConfig.dataProvider.length+1];
            for(int i=0; i<playerConfig.dataProvider.length; i++) {
                newList[i] = playerConfig.dataProvider[i];
            }
            playerConfig.dataProvider = newList;
        }
        playerConfig.dataProvider[playerConfig.dataProvider.length-1] = media;
    }

    public void clearPlaybackList() {
        playerConfig.dataSource = null;
        playerConfig.dataProvider = null;
    }

    /**
     * Returns the config's own array, so changes to its elements change what load() serializes.
     */
    public Media[] getPlaybackList() {
        return playerConfig.dataProvider;
    }

    /**
     * Must follow all playlist and config changes, because the config is serialized once here.
     */
    public void load(){
        Log.d(LOG_TAG, "load() call on player.");

        if(hasPlayerLoaded){
            return;
        }
        // A fresh queue discards any commands queued before load(), e.g. a play() call made
        // earlier.
        jsScriptsOnPlayerPageLoad = new ArrayList<>();

        String jsConfig = getPlayerConfigAsJson();

        // A local asset path takes precedence over a remote embed id. The remote page is used only
        // when an id is set and no local path is set.
        if(remoteAlvivexPlayerEmbedId == null || localAlvivexPlayerAssetPath != null) {
            Log.d(LOG_TAG, "load() call on player (player: default, config:"+jsConfig+" )");

            loadUrl(PLAYER_LOADER_LOCAL_PATH);
            safeEvalJs("createPlayer(" + jsConfig + ");", null);

        } else {
            Log.d(LOG_TAG, "load() call on player (player: remote, player_build_id: "+remoteAlvivexPlayerEmbedId+" config:"+jsConfig+" )");

            loadUrl(PLAYER_EMBED_PAGE_URL_PATTERN.replace("[PLAYER_BUILD_ID]", remoteAlvivexPlayerEmbedId));
            safeEvalJs("createPlayer(" + jsConfig + ");", null);
        }

        //Route window.open calls to the system browser
        safeEvalJs("window.open = function(url, windowName, windowFeatures) { " + JS_INTERFACE_NAME_IN_WEBVIEW + ".openPageInBrowser(url); };", null);

        //FULLSCREEN API
        StringBuffer fullscreenJavaApi = new StringBuffer();
        // The JS flag mirrors the requested state. alvivexSetFullscreen coerces its argument to a
        // boolean, updates the flag, then notifies onFullscreenCall.
        fullscreenJavaApi.append("window.__alvivexIsFullscreenEnabled = false;\n");
        fullscreenJavaApi.append("window.alvivexIsFullscreenEnabled = function() {\n");
        fullscreenJavaApi.append("  return window.__alvivexIsFullscreenEnabled;\n");
        fullscreenJavaApi.append("};\n");
        fullscreenJavaApi.append("window.alvivexSetFullscreen = function(val) {\n");
        fullscreenJavaApi.append("  window.__alvivexIsFullscreenEnabled = !!val;\n");
        fullscreenJavaApi.append("  " + JS_INTERFACE_NAME_IN_WEBVIEW + ".onFullscreenCall(!!val);\n");
        fullscreenJavaApi.append("};\n");
        safeEvalJs(fullscreenJavaApi.toString(), null);

        //Query the player version; its result callback attaches the listeners
        safeEvalJs(PLAYER_JSAPI+".getVersion()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                alvivexPlayerVersion = value;

                //trying to attach listeners
                safeEvalJs(listenersManager.getScriptForPlayerAttachment(), null);

                listenersManager.onPlayerLoad();

            }
        });
    }

    /**
     * Returns null until the getVersion callback in load() has run.
     */
    public String getVersion(){
        return alvivexPlayerVersion;
    }


    public void play(){
        safeEvalJs(PLAYER_JSAPI+".play()", null);
    }

    public void pause() {
        safeEvalJs(PLAYER_JSAPI+".pause()", null);
    }

    public void playPause() {
        safeEvalJs(PLAYER_JSAPI+".playPause()", null);
    }

    public void repaint() {
        safeEvalJs(PLAYER_JSAPI+".repaint()", null);
    }

    /**
     * The value is concatenated into the script, so seek(null) sends "seek(null)" to the page.
     */
    public void seek(final Double position){
        safeEvalJs(PLAYER_JSAPI+".seek("+position+")", null);
    }

    public void setVolume(final Double volume){
        safeEvalJs(PLAYER_JSAPI+".setVolume("+volume+")", null);
    }

    public void toggleFullscreen() {
        safeEvalJs(PLAYER_JSAPI+".toggleFullscreen()", null);
    }


    public void addAlvivexPlayerListener(AlvivexPlayerListener alvivexPlayerListener){
        alvivexPlayerListener.alvivexPlayerInstance = this;
        listenersManager.addListener(alvivexPlayerListener);
    }

    public void removeAlvivexPlayerListener(AlvivexPlayerListener alvivexPlayerListener){
        listenersManager.removeListener(alvivexPlayerListener);
    }

}
