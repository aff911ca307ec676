/*
 * Holds a playback position and duration alongside the Media being played.
 */
package alvivex.com.bradmaxsdk.model;

public class MediaPlaybackState {

    public Double currentTime;
    public Double duration;
    public Media media;
}
