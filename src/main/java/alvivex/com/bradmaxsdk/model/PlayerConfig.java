/*
 * Collects player settings and serializes them as one JSON object: the playlist of Media, the
 * advertising setup, playback flags, start and DVR window times, and several text options. Only
 * writing is supported. Nested Media and Advertisement objects write themselves into the same
 * JsonWriter, and every null field is left out, so only what the caller set appears.
 */
package alvivex.com.bradmaxsdk.model;

import android.util.JsonWriter;

import java.io.IOException;

public class PlayerConfig {


    public String dataSource;

    public Media[] dataProvider;

    public Advertisement advertisement;

    /**
     * The flags are Boolean objects rather than primitives, so null can mean "not set" and be
     * omitted while false is written explicitly.
     */
    public Boolean autoplay;

    public Boolean mute;

    public Double startTime;


    public Boolean qualitySelectionEnabled;


    public String qualityLabelType;


    public Boolean showSkinOnInit;


    public String shareButtons;

    public String hideUIElements;

    public String endSplash;


    public String subtitles;

    public Double dvrWindowStartTime;

    public Double dvrWindowEndTime;


    public void writeJson(JsonWriter writer) throws IOException {

        writer.beginObject();

        if (this.dataSource != null) {

            writer.name("dataSource").value(this.dataSource);

        }

        // Each Media in dataProvider must be non-null; an empty array is written as
        // "dataProvider": [].
        if (this.dataProvider != null) {

            writer.name("dataProvider").beginArray();

            for (Media media : this.dataProvider) {

                media.writeJson(writer);

            }

            writer.endArray();

        }

        if (this.advertisement != null) {

            // The nested advertisement object becomes the value for this name.
            writer.name("advertisement");
            this.advertisement.writeJson(writer);

        }

        if (this.autoplay != null) {

            writer.name("autoplay").value(this.autoplay);

        }
        if (this.mute != null) {

            writer.name("mute").value(this.mute);

        }

        // startTime and the DVR window times are written as JSON numbers; a NaN or infinite value
        // makes JsonWriter throw unless it is lenient.
        if (this.startTime != null) {

            writer.name("startTime").value(this.startTime);

        }

        if (this.qualitySelectionEnabled != null) {

            writer.name("qualitySelectionEnabled").value(this.qualitySelectionEnabled);

        }
        if (this.qualityLabelType != null) {

            writer.name("qualityLabelType").value(this.qualityLabelType);

        }
        if (this.showSkinOnInit != null) {

            writer.name("showSkinOnInit").value(this.showSkinOnInit);

        }
        if (this.shareButtons != null) {

            writer.name("shareButtons").value(this.shareButtons);

        }
        if (this.hideUIElements != null) {

            writer.name("hideUIElements").value(this.hideUIElements);

        }
        if (this.endSplash != null) {

            writer.name("endSplash").value(this.endSplash);

        }
        if (this.subtitles != null) {

            writer.name("subtitles").value(this.subtitles);

        }

        if (this.dvrWindowStartTime != null) {

            writer.name("dvrWindowStartTime").value(this.dvrWindowStartTime);

        }
        if (this.dvrWindowEndTime != null) {

            writer.name("dvrWindowEndTime").value(this.dvrWindowEndTime);

        }

        writer.endObject();
    }
}
