/*
 * Serializes an ad setup as one JSON object with optional "vmap", "breaks" and "vastLoopUrl" keys,
 * handing each break to AdvertisementBreak.writeJson.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

public class Advertisement {

    public String vmap;

    public AdvertisementBreak[] breaks;

    public String vastLoopUrl;


    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.vmap != null) {

            writer.name("vmap").value(this.vmap);

        }

        // A null array omits the key, while an empty one is still written as "breaks": []. Every
        // element must be non-null.
        if (this.breaks != null) {

            writer.name("breaks").beginArray();

            for (AdvertisementBreak _break : this.breaks) {

                _break.writeJson(writer);

            }

            writer.endArray();

        }

        if (this.vastLoopUrl != null) {

            writer.name("vastLoopUrl").value(this.vastLoopUrl);

        }

        writer.endObject();

    }
}
