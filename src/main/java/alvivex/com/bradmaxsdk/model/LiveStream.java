/*
 * Holds two optional text values for a live stream and converts them to and from JSON under the
 * same key names. Output from writeJson therefore reads back through parseWithJSONObject into
 * equal fields.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStream {


    public String endDate;
    public String thankYouImageUrl;


    public LiveStream() {

    }

    /**
     * Either argument may be null; writeJson then simply omits that key.
     */
    public LiveStream(String endDate, String thankYouImageUrl) {

        this.endDate = endDate;
        this.thankYouImageUrl = thankYouImageUrl;

    }


    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.endDate != null) {

            writer.name("endDate").value(this.endDate);

        }

        if (this.thankYouImageUrl != null) {

            writer.name("thankYouImageUrl").value(this.thankYouImageUrl);

        }


        writer.endObject();

    }

    /**
     * Returns null only for a null argument; absent or JSON-null keys leave the fields null.
     */
    public static LiveStream parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        LiveStream liveStream = new LiveStream();

        if (jsonObject.has("endDate") && !jsonObject.isNull("endDate")) {

            liveStream.endDate = jsonObject.getString("endDate");

        }

        if (jsonObject.has("thankYouImageUrl") && !jsonObject.isNull("thankYouImageUrl")) {

            liveStream.thankYouImageUrl = jsonObject.getString("thankYouImageUrl");

        }

        return liveStream;

    }
}
