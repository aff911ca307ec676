/*
 * Pairs a language code with a subtitle file URL and converts the pair to and from a JSON object
 * with keys "languageCode" and "url".
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitlesFile {


    public String languageCode;
    public String url;


    public SubtitlesFile() {

    }

    /**
     * Either argument may be null; writeJson then leaves that key out.
     */
    public SubtitlesFile(String languageCode, String url) {

        this.languageCode = languageCode;
        this.url = url;

    }

    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.languageCode != null) {

            writer.name("languageCode").value(this.languageCode);

        }

        if (this.url != null) {

            writer.name("url").value(this.url);

        }

        writer.endObject();

    }

    /**
     * Returns null only for a null argument. Key order in the input does not matter, and absent or
     * JSON-null keys leave the field null.
     */
    public static SubtitlesFile parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        SubtitlesFile subtitlesFile = new SubtitlesFile();

        if (jsonObject.has("url") && !jsonObject.isNull("url")) {

            subtitlesFile.url = jsonObject.getString("url");

        }

        if (jsonObject.has("languageCode") && !jsonObject.isNull("languageCode")) {

            subtitlesFile.languageCode = jsonObject.getString("languageCode");

        }

        return subtitlesFile;

    }
}
