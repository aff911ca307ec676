/*
 * Connects a JavaScript video player running in a WebView to native listeners.
 * getScriptForPlayerAttachment builds a script that registers a handler for each player event.
 * Each handler turns the event into a JSON string or a number, or sends nothing, and calls this
 * object by the name in JS_INTERFACE_NAME_IN_WEBVIEW. The @JavascriptInterface methods parse that
 * input into model objects and pass the result to every registered listener in registration order.
 * The listener list is the only state, and this object must be exposed under that name before the
 * script's handlers fire.
 */
package alvivex.com.bradmaxsdk;

import android.util.Log;
import android.webkit.JavascriptInterface;

import alvivex.com.bradmaxsdk.model.AdMedia;
import alvivex.com.bradmaxsdk.model.Media;
import alvivex.com.bradmaxsdk.model.MediaPlaybackState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptListenersManager {
	/**
	 * The generated script calls the bridge by this name, so the WebView must expose this object
	 * under exactly the same string.
	 */
	public static final String JS_INTERFACE_NAME_IN_WEBVIEW = "JavaScriptListenersManager";
	private static final String LOG_TAG = "ALVIVEX_PLAYER";

	public JavaScriptListenersManager() {
		// Copy-on-write: the bridge thread walks the list while the UI thread, or a listener
		// itself, adds or removes one.
		listeners = new CopyOnWriteArrayList<>();
	}

	/**
	 * Listeners are notified in the order they were added, and duplicates are kept, so a listener
	 * added twice is called twice per event.
	 */
	private List<AlvivexPlayerListener> listeners;

	public void addListener(AlvivexPlayerListener alvivexPlayerListener) {
		listeners.add(alvivexPlayerListener);
	}

	public void removeListener(AlvivexPlayerListener alvivexPlayerListener) {
		// Only the first matching entry is removed, so a listener added twice stays registered
		// once after one call.
		listeners.remove(alvivexPlayerListener);
	}

	/**
	 * Builds the script as plain text with the #PLAYER# and #LISTENERS_MANAGER# placeholders, then
	 * substitutes both at the end. The page must run the script once to install its handlers, and
	 * running it again would register every handler a second time.
	 */
	public String getScriptForPlayerAttachment() {
		StringBuffer buff = new StringBuffer();

		//Helper function which prepares media object before serialisation
		buff.append("function alvivexPrepareMediaObjectForJsonSerialization(media) {\n");
		buff.append("  var result = {};\n");
		// A one-entry cache on window keyed by object identity, so repeated events carrying the
		// same media object reuse one copy instead of rebuilding it.
		buff.append("  if(!window._alvivexPrepareMediaObjectForJsonSerialization_cache) {\n");
		buff.append("    window._alvivexPrepareMediaObjectForJsonSerialization_cache = { reference: null, copyCache: null};\n");
		buff.append("  }\n");
		// A missing media yields an empty object, so the JSON holds "media":{} rather than null,
		// and getJSONObject("media") on the Java side still succeeds.
		buff.append("  if(media) {\n");
		buff.append("    if(media !== window._alvivexPrepareMediaObjectForJsonSerialization_cache.reference) {\n");
		buff.append("      result.id = media.id;\n");
		buff.append("      result.title = media.title;\n");
		buff.append("      result.duration = media.duration;\n");
		buff.append("      result.source = media.source;\n");
		buff.append("      result.splashImages = media.splashImages;\n");
		// Subtitle sets are cut down to url and languageCode only, and every other field of each
		// entry is dropped before serialisation.
		buff.append("      if(media.subtitlesSets) {\n");
		buff.append("        var files = [];\n");
		buff.append("        var filesSets = media.subtitlesSets;\n");
		buff.append("        for(var i=0; i < filesSets.length; i++) {\n");
		buff.append("          files.push({url: filesSets[i].url, languageCode: filesSets[i].languageCode});\n");
		buff.append("        }\n");
		buff.append("        result.subtitlesSets = files;\n");
		buff.append("      }\n");
		buff.append("      window._alvivexPrepareMediaObjectForJsonSerialization_cache.reference = media;\n");
		buff.append("      window._alvivexPrepareMediaObjectForJsonSerialization_cache.copyCache = result;\n");
		buff.append("    } else {\n");
		buff.append("      result = window._alvivexPrepareMediaObjectForJsonSerialization_cache.copyCache;\n");
		buff.append("    }\n");
		buff.append("  }\n");
		buff.append("  return result;");
		buff.append("}\n");

		//Helper function to generate json compatible object
		buff.append("function alvivexMediaPlaybackStateToJson(e) {\n");
		// With no event or no data the helper returns null, so the Java handler receives null and
		// parseMediaPlaybackState turns that into a null state.
		buff.append("  if(!e || !(e.data)) {\n");
		buff.append("    return null;\n");
		buff.append("  }\n");
		buff.append("  var data = {\n");
		buff.append("    currentTime: e.data.currentTime,\n");
		buff.append("    duration: e.data.duration,\n");
		buff.append("    media: alvivexPrepareMediaObjectForJsonSerialization(e.data.media)\n");
		buff.append("  };\n");
		buff.append("  return JSON.stringify(data);\n");
		buff.append("}\n");

		//Video Events
		buff.append("#PLAYER#.add('VideoEvent.playing', function(e) {#LISTENERS_MANAGER#.onVideoPlaying(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.paused', function(e) {#LISTENERS_MANAGER#.onVideoPaused(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.stopped', function(e) {#LISTENERS_MANAGER#.onVideoStopped(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.durationChange', function(e) {#LISTENERS_MANAGER#.onVideoDurationChange(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.currentTimeChange', function(e) {#LISTENERS_MANAGER#.onVideoCurrentTimeChange(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.complete', function(e) {#LISTENERS_MANAGER#.onVideoComplete(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.bufferingStart', function(e) {#LISTENERS_MANAGER#.onVideoBufferingStart(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.bufferingEnd', function(e) {#LISTENERS_MANAGER#.onVideoBufferingEnd(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.seekingStart', function(e) {#LISTENERS_MANAGER#.onVideoSeekingStart(alvivexMediaPlaybackStateToJson(e))});\n");
		buff.append("#PLAYER#.add('VideoEvent.seekingEnd', function(e) {#LISTENERS_MANAGER#.onVideoSeekingEnd(alvivexMediaPlaybackStateToJson(e))});\n");
		// Error and DRM events drop the event payload entirely, which matches the no-argument Java
		// methods.
		buff.append("#PLAYER#.add('VideoEvent.mediaError', function(e) {#LISTENERS_MANAGER#.onVideoMediaError()});\n");

		//Video Event - DRM Handling
		buff.append("#PLAYER#.add('VideoEvent.drmAuthenticationComplete', function(e) {#LISTENERS_MANAGER#.onVideoDrmAuthenticationComplete()});\n");
		buff.append("#PLAYER#.add('VideoEvent.drmAuthenticationError', function(e) {#LISTENERS_MANAGER#.onVideoDrmAuthenticationError()});\n");
		buff.append("#PLAYER#.add('VideoEvent.drmAuthenticationNeeded', function(e) {#LISTENERS_MANAGER#.onVideoDrmAuthenticationNeeded()});\n");

		//Data Provider
		//DataProviderEvent.MEDIA_METADATA_DATA
		buff.append("#PLAYER#.add('DataProviderEvent.mediaMetadataData', function(e) {\n");
		// Metadata events without data never reach Java, so listeners are not called for them.
		buff.append("  if(e && e.data) {\n");
		buff.append("    var media = alvivexPrepareMediaObjectForJsonSerialization(e.data);\n");
		buff.append("    #LISTENERS_MANAGER#.onDataProviderMediaMetadataData(JSON.stringify(media));\n");
		buff.append("  }\n");
		buff.append("});\n");

		//DataProviderEvent.AD_METADATA_DATA
		buff.append("#PLAYER#.add('DataProviderEvent.adMetadataData', function(e) {\n");
		// Returning early here skips the bridge call, so an ad event without data never reaches
		// onDataProviderAdMetadataData.
		buff.append("  if(!e || !(e.data)) {\n");
		buff.append("    return null;\n");
		buff.append("  }\n");
		buff.append("  var data = {\n");
		buff.append("    media: alvivexPrepareMediaObjectForJsonSerialization(e.data.media),\n");
		buff.append("    mediaClickTargetUrl: e.data.mediaClickTargetUrl,\n");
		buff.append("    currentOrderNumber: e.data.currentOrderNumber,\n");
		buff.append("    totalNumber: e.data.totalNumber,\n");
		buff.append("    durationPlayed: e.data.durationPlayed,\n");
		buff.append("    durationTotal: e.data.durationTotal,\n");
		buff.append("    adId: e.data.adId\n");
		buff.append("  };\n");
		buff.append("  #LISTENERS_MANAGER#.onDataProviderAdMetadataData(JSON.stringify(data))\n");
		buff.append("});\n");

		//Control handling
		//ControlEvent.SKIN_VOLUME
		buff.append("#PLAYER#.add('ControlEvent.skinVolume', function(e) { if(e) { #LISTENERS_MANAGER#.onControlVolumeChange(e.data); } });\n");

		// Substitution runs on the finished script, so every placeholder is replaced, including
		// those inside the handler bodies.
		return buff.toString()
				.replaceAll("#PLAYER#", AlvivexPlayer.PLAYER_JSAPI)
				.replaceAll("#LISTENERS_MANAGER#", JS_INTERFACE_NAME_IN_WEBVIEW);
	}

	/**
	 * Converts the JSON sent by alvivexMediaPlaybackStateToJson into a MediaPlaybackState,
	 * returning null for null input or malformed JSON. For example,
	 * {"currentTime":12.5,"duration":null,"media":{}} gives currentTime 12.5, a null duration, and
	 * media parsed from an empty object.
	 */
	private MediaPlaybackState parseMediaPlaybackState(String mediaPlaybackStateJson) {
		MediaPlaybackState result = null;

		//Check args
		if(mediaPlaybackStateJson == null) {
			return result;
		}

		//Parse JSON string - no more checks (required in required status)
		try{
			// The result is created before parsing so the catch block can reset a partly filled
			// object to null.
			result = new MediaPlaybackState();
			JSONObject reader = new JSONObject(mediaPlaybackStateJson);

			// Checking both has and isNull lets an absent field or a JSON null become a Java null
			// instead of throwing on getDouble.
			result.currentTime = (reader.has("currentTime") && !reader.isNull("currentTime")) ? Double.valueOf(reader.getDouble("currentTime")) : null;
			result.duration = (reader.has("duration") && !reader.isNull("duration")) ? Double.valueOf(reader.getDouble("duration")) : null;
			// Unlike the two times, media is required: a missing or non-object media throws
			// JSONException, and the whole state becomes null.
			result.media = Media.parseWithJSONObject(reader.getJSONObject("media"));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error occurred during media object JSON parse. ", e);
			result = null;
		}
		return result;
	}

	public void onPlayerLoad() {
		for (AlvivexPlayerListener l : listeners) {
			l.onPlayerLoad();
		}
	}

	//Public API (js)

	//Video Events
	@JavascriptInterface
	public void onVideoPlaying(String mediaPlaybackStateJson) {
		// Listeners are called even when parsing fails, in which case they receive null.
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoPlaying(mps);
		}
	}

	@JavascriptInterface
	public void onVideoPaused(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoPaused(mps);
		}
	}

	@JavascriptInterface
	public void onVideoStopped(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoStopped(mps);
		}
	}

	@JavascriptInterface
	public void onVideoDurationChange(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoDurationChange(mps);
		}
	}

	@JavascriptInterface
	public void onVideoCurrentTimeChange(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoCurrentTimeChange(mps);
		}
	}

	@JavascriptInterface
	public void onVideoComplete(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoComplete(mps);
		}
	}

	@JavascriptInterface
	public void onVideoBufferingStart(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoBufferingStart(mps);
		}
	}

	@JavascriptInterface
	public void onVideoBufferingEnd(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoBufferingEnd(mps);
		}
	}

	@JavascriptInterface
	public void onVideoSeekingStart(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoSeekingStart(mps);
		}
	}

	@JavascriptInterface
	public void onVideoSeekingEnd(String mediaPlaybackStateJson) {
		MediaPlaybackState mps = parseMediaPlaybackState(mediaPlaybackStateJson);
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoSeekingEnd(mps);
		}
	}

	@JavascriptInterface
	public void onVideoMediaError() {
		// No state is parsed for errors, and each listener gets only the notification.
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoMediaError();
		}
	}

	//VideoEvent - DRM Handling
	@JavascriptInterface
	public void onVideoDrmAuthenticationComplete() {
		// Every DRM callback carries no payload, because the script discards the event object
		// before calling in.
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoDrmAuthenticationComplete();
		}
	}

	@JavascriptInterface
	public void onVideoDrmAuthenticationError() {
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoDrmAuthenticationError();
		}
	}

	@JavascriptInterface
	public void onVideoDrmAuthenticationNeeded() {
		for (AlvivexPlayerListener l : listeners) {
			l.onVideoDrmAuthenticationNeeded();
		}
	}

	//DataProviderEvent.MEDIA_METADATA_DATA
	@JavascriptInterface
	public void onDataProviderMediaMetadataData(String mediaMetadataJsonStr) {
		//Check args
		if(mediaMetadataJsonStr == null) {
			// Unlike the video events, a null argument here notifies no listener.
			return;
		}

		//Parse JSON string - no more checks (required in required status)
		try{
			// A JSONException stops the method before any listener is called, and the error is
			// only logged.
			JSONObject reader = new JSONObject(mediaMetadataJsonStr);

			Media media = Media.parseWithJSONObject(reader);
			for (AlvivexPlayerListener l : listeners) {
				l.onDataProviderMediaMetadataData(media);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error occurred during media object JSON parse. ", e);
		}
	}

	//DataProviderEvent.AD_METADATA_DATA
	@JavascriptInterface
	public void onDataProviderAdMetadataData(String adMetadataJsonStr) {
		// There is no null check here, because the script's adMetadataData handler already returns
		// before calling in when the event has no data.
		try{
			JSONObject reader = new JSONObject(adMetadataJsonStr);

			// The JSON carries media, mediaClickTargetUrl, currentOrderNumber, totalNumber,
			// durationPlayed, durationTotal and adId, as built by the script.
			AdMedia adMedia = AdMedia.parseWithJSONObject(reader);
			for (AlvivexPlayerListener l : listeners) {
				l.onDataProviderAdMetadataData(adMedia);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error occurred during AdMedia object JSON parse. ", e);
		}
	}

	//ControlEvent.SKIN_VOLUME
	@JavascriptInterface
	public void onControlVolumeChange(float volume) {
		// The volume is the raw e.data of the skinVolume event, passed through without any range
		// check before it reaches the listeners.
		for (AlvivexPlayerListener l : listeners) {
			l.onControlVolumeChange(volume);
		}
	}
}
