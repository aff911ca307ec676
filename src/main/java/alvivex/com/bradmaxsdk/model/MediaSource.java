/*
 * Describes one stream variant (content type, URL, and integer bitrate and dimensions) and maps it
 * to and from a flat JSON object with the same key names. Keys are written only for non-null
 * fields and read only when present and not JSON null.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaSource {

    public String contentType;
    public String url;
    public Integer bitrate;
    public Integer width;
    public Integer height;


    /**
     * Integer fields are written as JSON numbers, so a source written here parses back to the same
     * values.
     */
    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.contentType != null) {

            writer.name("contentType").value(this.contentType);

        }

        if (this.url != null) {

            writer.name("url").value(this.url);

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

        writer.endObject();

    }

    /**
     * Returns null only for a null argument. getInt truncates fractional numbers, so a bitrate of
     * 1500.7 becomes 1500, and non-numeric text throws JSONException.
     */
    public static MediaSource parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        MediaSource mediaSource = new MediaSource();

        if (jsonObject.has("contentType") && !jsonObject.isNull("contentType")) {

            mediaSource.contentType = jsonObject.getString("contentType");

        }

        if (jsonObject.has("url") && !jsonObject.isNull("url")) {

            mediaSource.url = jsonObject.getString("url");

        }

        if (jsonObject.has("bitrate") && !jsonObject.isNull("bitrate")) {

            mediaSource.bitrate = jsonObject.getInt("bitrate");

        }

        if (jsonObject.has("width") && !jsonObject.isNull("width")) {

            mediaSource.width = jsonObject.getInt("width");

        }
        if (jsonObject.has("height") && !jsonObject.isNull("height")) {

            mediaSource.height = jsonObject.getInt("height");

        }

        return mediaSource;

    }
}
