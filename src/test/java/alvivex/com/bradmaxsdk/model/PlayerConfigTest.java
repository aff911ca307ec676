/*
 * Serializes PlayerConfig through Android's JsonWriter and compares exact strings, so these
 * expectations fix key order and number formatting. The first test sets every field, including a
 * media item with source, splash image, subtitles and live stream, and an advertisement with one
 * break and one ad, and expects each of them written in a fixed order. The second test shows that
 * null fields are left out entirely, objects with nothing set are written as {}, and empty arrays
 * are kept as [].
 */
package alvivex.com.bradmaxsdk.model;

import static org.junit.Assert.assertEquals;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerConfigTest {

    private static String json(PlayerConfig config) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        config.writeJson(writer);
        // Flushing pushes everything the writer holds into the StringWriter before it is read.
        writer.flush();
        return out.toString();
    }

    @Test
    public void everySetFieldIsWrittenAndNestedObjectsToo() throws Exception {
        // This constructor creates one source with the stream URL and one splash image with the
        // image URL, which the test then fills in at index 0.
        Media media = new Media("https://media.example/b.m3u8", "https://media.example/b.jpg");
        media.id = "m1";
        media.title = "Bunny";
        // Doubles keep a decimal point in the output, so 596d appears as 596.0, while integers
        // such as bitrate 1500 do not.
        media.duration = 596d;
        media.source[0].contentType = "application/x-mpegURL";
        media.source[0].bitrate = 1500;
        media.source[0].width = 1280;
        media.source[0].height = 720;
        media.splashImages[0].width = 640;
        media.splashImages[0].height = 360;
        media.mediaLandingPage = "https://media.example/";
        media.subtitlesSets = new SubtitlesFile[]{new SubtitlesFile("cz", "https://media.example/cz.srt")};
        media.liveStream = new LiveStream("2026-12-31", "https://media.example/t.jpg");

        AdvertisementAdMedia adMedia = new AdvertisementAdMedia("https://ads.example/ad.mp4");
        adMedia.apiFramework = "VPAID";
        adMedia.delivery = "progressive";
        // The ad's bitrate and dimensions are strings, so they are written quoted, unlike the
        // source's numeric fields.
        adMedia.bitrate = "500";
        adMedia.width = "640";
        adMedia.height = "360";
        adMedia.type = "video/mp4";
        // The constructor argument becomes timeOffset, the first key of the break.
        AdvertisementBreak adBreak = new AdvertisementBreak("00:00:10");
        adBreak.vast = "https://ads.example/vast.xml";
        adBreak.ad = new AdvertisementAdMedia[]{adMedia};

        PlayerConfig config = new PlayerConfig();
        config.dataSource = "https://media.example/feed.json";
        config.dataProvider = new Media[]{media};
        config.advertisement = new Advertisement();
        config.advertisement.vmap = "https://ads.example/vmap.xml";
        config.advertisement.breaks = new AdvertisementBreak[]{adBreak};
        config.advertisement.vastLoopUrl = "https://ads.example/loop.xml";
        config.autoplay = true;
        // false is written rather than dropped; only nulls are omitted, so mute and showSkinOnInit
        // appear as false.
        config.mute = false;
        config.startTime = 5.5;
        config.qualitySelectionEnabled = true;
        config.qualityLabelType = "height";
        config.showSkinOnInit = false;
        config.shareButtons = "facebook";
        config.hideUIElements = "logo";
        config.endSplash = "https://media.example/end.jpg";
        config.subtitles = "cz";
        config.dvrWindowStartTime = 1.0;
        config.dvrWindowEndTime = 2.0;

        // Key order: top level dataSource, dataProvider, advertisement, then the flags; media id,
        // title, duration, source, splashImages, mediaLandingPage, subtitlesSets, liveStream;
        // subtitles languageCode before url.
        assertEquals("{\"dataSource\":\"https://media.example/feed.json\","
                + "\"dataProvider\":[{\"id\":\"m1\",\"title\":\"Bunny\",\"duration\":596.0,"
                + "\"source\":[{\"contentType\":\"application/x-mpegURL\",\"url\":\"https://media.example/b.m3u8\",\"bitrate\":1500,\"width\":1280,\"height\":720}],"
                + "\"splashImages\":[{\"url\":\"https://media.example/b.jpg\",\"width\":640,\"height\":360}],"
                + "\"mediaLandingPage\":\"https://media.example/\","
                + "\"subtitlesSets\":[{\"languageCode\":\"cz\",\"url\":\"https://media.example/cz.srt\"}],"
                + "\"liveStream\":{\"endDate\":\"2026-12-31\",\"thankYouImageUrl\":\"https://media.example/t.jpg\"}}],"
                + "\"advertisement\":{\"vmap\":\"https://ads.example/vmap.xml\",\"breaks\":[{\"timeOffset\":\"00:00:10\",\"vast\":\"https://ads.example/vast.xml\","
                + "\"ad\":[{\"url\":\"https://ads.example/ad.mp4\",\"apiFramework\":\"VPAID\",\"delivery\":\"progressive\",\"bitrate\":\"500\",\"width\":\"640\",\"height\":\"360\",\"type\":\"video/mp4\"}]}],\"vastLoopUrl\":\"https://ads.example/loop.xml\"},"
                + "\"autoplay\":true,\"mute\":false,\"startTime\":5.5,\"qualitySelectionEnabled\":true,\"qualityLabelType\":\"height\","
                + "\"showSkinOnInit\":false,\"shareButtons\":\"facebook\",\"hideUIElements\":\"logo\",\"endSplash\":\"https://media.example/end.jpg\","
                + "\"subtitles\":\"cz\",\"dvrWindowStartTime\":1.0,\"dvrWindowEndTime\":2.0}", json(config));
    }

    @Test
    public void unsetFieldsAreLeftOutAndEmptyArraysKept() throws Exception {
        PlayerConfig config = new PlayerConfig();
        // With nothing set the writer emits an empty object.
        assertEquals("{}", json(config));

        // A no-argument Media writes {}, and the URL-only constructor gives a source holding only
        // url and no splashImages key.
        config.dataProvider = new Media[]{new Media(), new Media("https://media.example/b.m3u8")};
        config.advertisement = new Advertisement();
        // The null timeOffset is dropped, while the zero-length ad array is still written as [].
        config.advertisement.breaks = new AdvertisementBreak[]{new AdvertisementBreak(null)};
        config.advertisement.breaks[0].ad = new AdvertisementAdMedia[0];
        // A LiveStream with no fields set is still present, as {}.
        config.dataProvider[1].liveStream = new LiveStream();
        assertEquals("{\"dataProvider\":[{},{\"source\":[{\"url\":\"https://media.example/b.m3u8\"}],\"liveStream\":{}}],"
                + "\"advertisement\":{\"breaks\":[{\"ad\":[]}]}}", json(config));

        // An empty dataProvider stays as [], while setting advertisement to null removes it from
        // the output.
        config.dataProvider = new Media[0];
        config.advertisement = null;
        assertEquals("{\"dataProvider\":[]}", json(config));
    }
}
