/*
 * Describes one playable item (id, title, duration, sources, splash images, landing page,
 * subtitles and live-stream data) and converts it to and from JSON. writeJson and
 * parseWithJSONObject walk the same keys and hand each nested array element or object to its own
 * class's writer or parser. The convenience constructors build a one-element source array, and
 * optionally a one-element splash image array, from bare URLs. Round trips are not exact for empty
 * arrays: an empty array is written as [] but parsed back to a null field.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media {

    public String id;
    public String title;
    public Double duration;
    public SplashImage[] splashImages;
    public MediaSource[] source;
    public String mediaLandingPage;
    public SubtitlesFile[] subtitlesSets;
    public LiveStream liveStream;


    public Media() {

    }

    /**
     * Same as new Media(url, null): one source and no splash images.
     */
    public Media(String mediaSourceUrl) {

        this.initWithMedia(mediaSourceUrl, null);

    }

    public Media(String mediaSourceUrl, String splashImageUrl) {

        this.initWithMedia(mediaSourceUrl, splashImageUrl);

    }

    /**
     * A null URL leaves the matching array null rather than holding an entry without a URL. So new
     * Media(null, "x.jpg") has no source and one splash image.
     */
    private void initWithMedia(String mediaSourceUrl, String splashImageUrl) {

        if (mediaSourceUrl != null) {

            this.source = new MediaSource[1];

            this.source[0] = new MediaSource();

            this.source[0].url = mediaSourceUrl;

        }
        if (splashImageUrl != null) {

            this.splashImages = new SplashImage[1];

            this.splashImages[0] = new SplashImage();

            this.splashImages[0].url = splashImageUrl;

        }
    }


    /**
     * Keys are written in a fixed order and only for non-null fields. Each array element must be
     * non-null because its writeJson is called directly.
     */
    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.id != null) {

            writer.name("id").value(this.id);

        }
        if (this.title != null) {

            writer.name("title").value(this.title);

        }
        // duration goes out as a JSON number; JsonWriter throws for NaN or infinity unless it is
        // lenient.
        if (duration != null) {

            writer.name("duration").value(this.duration);

        }

        if (this.source != null) {

            writer.name("source").beginArray();

            for (MediaSource src : this.source) {

                src.writeJson(writer);

            }

            writer.endArray();

        }

        if (this.splashImages != null) {

            writer.name("splashImages").beginArray();

            for (SplashImage image : this.splashImages) {

                image.writeJson(writer);

            }

            writer.endArray();

        }

        if (this.mediaLandingPage != null) {

            writer.name("mediaLandingPage").value(this.mediaLandingPage);

        }
        if (this.subtitlesSets != null) {

            writer.name("subtitlesSets").beginArray();

            for (SubtitlesFile subFile : this.subtitlesSets) {

                subFile.writeJson(writer);

            }

            writer.endArray();

        }

        // name() must be followed by exactly one value, which the nested writeJson supplies by
        // opening its own object.
        if (this.liveStream != null) {

            writer.name("liveStream");
            this.liveStream.writeJson(writer);

        }


        writer.endObject();

    }

    /**
     * Returns null only for a null argument; each absent or JSON-null key leaves its field null.
     */
    public static Media parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        Media media = new Media();

        if (jsonObject.has("id") && !jsonObject.isNull("id")) {

            media.id = jsonObject.getString("id");

        }

        if (jsonObject.has("title") && !jsonObject.isNull("title")) {

            media.title = jsonObject.getString("title");

        }

        if (jsonObject.has("duration") && !jsonObject.isNull("duration")) {

            media.duration = jsonObject.getDouble("duration");

        }

        if (jsonObject.has("mediaLandingPage") && !jsonObject.isNull("mediaLandingPage")) {

            media.mediaLandingPage = jsonObject.getString("mediaLandingPage");

        }

        // Each array element must be a JSON object or getJSONObject throws, so the list never
        // holds nulls. An empty array leaves media.source null rather than making a zero-length
        // array.
        if (jsonObject.has("source") && !jsonObject.isNull("source")) {

            JSONArray sourceArr = jsonObject.getJSONArray("source");
            List<MediaSource> sourcesList = new ArrayList<>();

            for (int i = 0; i < sourceArr.length(); i++) {

                sourcesList.add(MediaSource.parseWithJSONObject(sourceArr.getJSONObject(i)));
            }

            if (sourcesList.size() > 0) {

                media.source = new MediaSource[sourcesList.size()];
                // toArray fills the exactly sized array and returns it, so the assignment keeps
                // that same array.
                media.source = sourcesList.toArray(media.source);
            }

        }

        // Same rule as for sources: an empty splashImages array leaves the field null.
        if (jsonObject.has("splashImages") && !jsonObject.isNull("splashImages")) {

            JSONArray splashImgArr = jsonObject.getJSONArray("splashImages");
            List<SplashImage> splashImages = new ArrayList<>();

            for (int i = 0; i < splashImgArr.length(); i++) {

                splashImages.add(SplashImage.parseWithJSONObject(splashImgArr.getJSONObject(i)));

            }

            if (splashImages.size() > 0) {

                media.splashImages = new SplashImage[splashImages.size()];
                media.splashImages = splashImages.toArray(media.splashImages);


            }

        }

        if (jsonObject.has("subtitlesSets") && !jsonObject.isNull("subtitlesSets")) {

            JSONArray subsArr = jsonObject.getJSONArray("subtitlesSets");
            List<SubtitlesFile> subtitlesFiles = new ArrayList<>();

            for (int i = 0; i < subsArr.length(); i++) {

                subtitlesFiles.add(SubtitlesFile.parseWithJSONObject(subsArr.getJSONObject(i)));
            }

            if (subtitlesFiles.size() > 0) {

                media.subtitlesSets = new SubtitlesFile[subtitlesFiles.size()];
                media.subtitlesSets = subtitlesFiles.toArray(media.subtitlesSets);

            }

        }

        // A "liveStream" value that is not an object throws JSONException.
        if (jsonObject.has("liveStream") && !jsonObject.isNull("liveStream")) {

            media.liveStream = LiveStream.parseWithJSONObject(jsonObject.getJSONObject("liveStream"));

        }


        return media;

    }
}
