/*
 * Writes the description of one ad media file as a JSON object whose keys appear only when set.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * Every attribute, including bitrate, width and height, is a String, so each is emitted as a JSON
 * string, for example "width": "640" rather than 640.
 */
public class AdvertisementAdMedia {

    public String url;
    public String apiFramework;
    public String delivery;
    public String bitrate;
    public String width;
    public String height;
    public String type;


    /**
     * Only url is set here; the other fields stay null and are left out of the JSON until
     * assigned.
     */
    public AdvertisementAdMedia(String url) {

        this.url = url;

    }

    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.url != null) {

            writer.name("url").value(this.url);

        }
        if (this.apiFramework != null) {

            writer.name("apiFramework").value(this.apiFramework);

        }
        if (this.delivery != null) {

            writer.name("delivery").value(this.delivery);

        }
        if (this.bitrate != null) {

            writer.name("bitrate").value(this.bitrate);

        }
        if (this.width != null) {

            writer.name("width").value(this.width);

        }
        if (this.height != null) {

            writer.name("height").value(this.height);

        }
        if (this.type != null) {

            writer.name("type").value(this.type);

        }
        writer.endObject();
    }
}
