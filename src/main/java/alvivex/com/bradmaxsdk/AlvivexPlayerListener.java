/*
 * Defines the hooks for player events. Playback-state events receive a MediaPlaybackState,
 * metadata events receive a Media or AdMedia, and the volume event receives a float. Instances are
 * passed to the player's JavaScriptListenersManager through addAlvivexPlayerListener and removed
 * with removeAlvivexPlayerListener.
 */
package alvivex.com.bradmaxsdk;

import alvivex.com.bradmaxsdk.model.AdMedia;
import alvivex.com.bradmaxsdk.model.Media;
import alvivex.com.bradmaxsdk.model.MediaPlaybackState;

/**
 * Base class with no-op callbacks; subclasses override only the events they need.
 * addAlvivexPlayerListener sets alvivexPlayerInstance, replacing whatever the constructor
 * received.
 */
public class AlvivexPlayerListener {

    public AlvivexPlayerListener(){

    }

    public AlvivexPlayerListener(AlvivexPlayer alvivexPlayerInstance){
        this.alvivexPlayerInstance = alvivexPlayerInstance;
    }

    /**
     * Stays null when the no-argument constructor is used and the listener is never registered.
     */
    public AlvivexPlayer alvivexPlayerInstance;

    public void onPlayerLoad(){}

    public void onVideoPlaying(MediaPlaybackState mediaPlaybackState){}

    public void onVideoPaused(MediaPlaybackState mediaPlaybackState){}

    public void onVideoStopped(MediaPlaybackState mediaPlaybackState){}

    public void onVideoDurationChange(MediaPlaybackState mediaPlaybackState){}

    public void onVideoCurrentTimeChange(MediaPlaybackState mediaPlaybackState){}

    public void onVideoComplete(MediaPlaybackState mediaPlaybackState){}

    public void onVideoBufferingStart(MediaPlaybackState mediaPlaybackState){}

    public void onVideoBufferingEnd(MediaPlaybackState mediaPlaybackState){}

    public void onVideoSeekingStart(MediaPlaybackState mediaPlaybackState){}

    public void onVideoSeekingEnd(MediaPlaybackState mediaPlaybackState){}

    public void onVideoMediaError(){}

    public void onVideoDrmAuthenticationComplete(){}

    public void onVideoDrmAuthenticationError(){}

    public void onVideoDrmAuthenticationNeeded(){}

    public void onDataProviderMediaMetadataData(Media media){}

    public void onDataProviderAdMetadataData(AdMedia adMedia){}

    public void onControlVolumeChange(float volume){}

}
