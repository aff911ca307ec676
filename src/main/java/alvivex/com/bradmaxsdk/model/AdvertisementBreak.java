/*
 * Writes one ad break as a JSON object holding its time offset, an optional VAST value and an
 * optional array of ad media, each written by AdvertisementAdMedia.writeJson.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

public class AdvertisementBreak {

    public String timeOffset;
    public String vast;
    public AdvertisementAdMedia[] ad;


    public AdvertisementBreak(String timeOffset) {

        this.timeOffset = timeOffset;

    }

    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.timeOffset != null) {

            writer.name("timeOffset").value(this.timeOffset);

        }
        if (this.vast != null) {

            writer.name("vast").value(this.vast);

        }
        // An empty ad array is written as "ad": [], while a null one omits the key.
        if (this.ad != null) {

            writer.name("ad").beginArray();

            for (AdvertisementAdMedia admedia : this.ad) {

                admedia.writeJson(writer);

            }

            writer.endArray();

        }

        writer.endObject();
    }
}
