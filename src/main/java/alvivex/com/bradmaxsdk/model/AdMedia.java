/*
 * Builds an ad-media record from a parsed JSON object. It copies each known key into a nullable
 * field and builds a nested Media from the "media" key. The class only reads JSON; it has no
 * writer.
 */
package alvivex.com.bradmaxsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMedia {


    public Media media;
    public String adId;
    public String mediaClickTargetUrl;
    public Integer currentOrderNumber;
    public Integer totalNumber;
    public Double durationPlayed;
    public Double durationTotal;


    /**
     * Returns null for a null argument; otherwise each absent or JSON-null key leaves its field
     * null, so callers must null-check every field. A "media" value that is not an object, or
     * counts that are not numeric, throw JSONException. A count of 3.9 becomes 3 through getInt.
     */
    public static AdMedia parseWithJSONObject(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {

            return null;

        }

        AdMedia adMedia = new AdMedia();

        if (jsonObject.has("media") && !jsonObject.isNull("media")) {

            adMedia.media = Media.parseWithJSONObject(jsonObject.getJSONObject("media"));

        }

        if (jsonObject.has("mediaClickTargetUrl") && !jsonObject.isNull("mediaClickTargetUrl")) {

            adMedia.mediaClickTargetUrl = jsonObject.getString("mediaClickTargetUrl");

        }

        if (jsonObject.has("currentOrderNumber") && !jsonObject.isNull("currentOrderNumber")) {

            adMedia.currentOrderNumber = jsonObject.getInt("currentOrderNumber");

        }

        if (jsonObject.has("totalNumber") && !jsonObject.isNull("totalNumber")) {

            adMedia.totalNumber = jsonObject.getInt("totalNumber");

        }

        if (jsonObject.has("durationPlayed") && !jsonObject.isNull("durationPlayed")) {

            adMedia.durationPlayed = jsonObject.getDouble("durationPlayed");

        }

        if (jsonObject.has("durationTotal") && !jsonObject.isNull("durationTotal")) {

            adMedia.durationTotal = jsonObject.getDouble("durationTotal");

        }

        if (jsonObject.has("adId") && !jsonObject.isNull("adId")) {

            adMedia.adId = jsonObject.getString("adId");

        }

        return adMedia;

    }
}
