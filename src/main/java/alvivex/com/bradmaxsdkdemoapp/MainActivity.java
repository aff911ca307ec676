/*
 * Sets up a full-screen player activity: it inflates the layout, gets the player view, sets its
 * embed id and an advertisement config with one VAST break at time zero, then loads a stream URL
 * together with an image URL.
 */
package alvivex.com.bradmaxsdkdemoapp;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import alvivex.com.bradmaxsdk.AlvivexPlayer;
import alvivex.com.bradmaxsdk.model.Advertisement;
import alvivex.com.bradmaxsdk.model.AdvertisementBreak;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alvivex_player_full_screen);

        // Allow inspecting the player's WebView only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Needs the layout set above; the cast throws if this view is not a AlvivexPlayer.
        AlvivexPlayer bp = (AlvivexPlayer) findViewById(R.id.alvivex_player_full_screen_webview);
        bp.setRemoteAlvivexPlayerEmbedId("YOUR_EMBED_ID");

        // Time offset 00:00:00 places this break at the start of playback; its ad source is the
        // VAST URL set on the next line.
        AdvertisementBreak prerollAdBreak = new AdvertisementBreak("00:00:00");
        prerollAdBreak.vast = "https://gpl.adocean.pl/ad.xml?id=YOUR_AD_ID";
        // Replaces any advertisement object already in the player config, so the breaks array
        // below holds only this one break.
        bp.getPlayerConfig().advertisement = new Advertisement();
        bp.getPlayerConfig().advertisement.breaks = new AdvertisementBreak[]{prerollAdBreak};

        // Called last, after the embed id and ad breaks are already on the player config.
        bp.loadVideoByUrl("https://media.example/static/video/tos/big_buck_bunny.m3u8", "https://media.example/static/images/startsplash.jpg");
    }
}
