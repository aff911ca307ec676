/*
 * Describes a splash image by URL and optional integer width and height, writing it to JSON and
 * reading it back under the same three keys. Media uses it for its splashImages array in both
 * directions.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashImage {

    public String url;
    public Integer width;
    public Integer height;


    /**
     * Unset fields are omitted rather than written as null, so the output holds only keys that
     * were set, for example {"url": "a.jpg"} when width and height are null.
     */
    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.url != null) {

            writer.name("url").value(this.url);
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
     * Returns null only for a null argument. Any present, non-null key is read. getInt truncates,
     * so 720.5 becomes 720, and non-numeric text throws JSONException.
     */
    public static SplashImage parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        SplashImage splashImage = new SplashImage();

        if (jsonObject.has("url") && !jsonObject.isNull("url")) {

            splashImage.url = jsonObject.getString("url");

        }
        if (jsonObject.has("width") && !jsonObject.isNull("width")) {

            splashImage.width = jsonObject.getInt("width");

        }
        if (jsonObject.has("height") && !jsonObject.isNull("height")) {

            splashImage.height = jsonObject.getInt("height");

        }

        return splashImage;

    }
}
