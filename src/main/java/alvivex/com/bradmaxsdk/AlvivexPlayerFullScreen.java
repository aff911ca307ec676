/*
 * Activity that enables remote WebView debugging only when the app's debuggable flag is set. It
 * then fills the layout's player with two Media items, the second carrying one subtitles file. The
 * "cz" subtitles choice and the playlist are written into the config before load(), because load()
 * serializes the config once.
 */
package alvivex.com.bradmaxsdk;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import alvivex.com.bradmaxsdk.model.Media;
import alvivex.com.bradmaxsdk.model.SubtitlesFile;

/**
 * Activity that loads a two-item playlist, with Czech subtitles on the second item, into the
 * layout's AlvivexPlayer.
 */
public class AlvivexPlayerFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alvivex_player_full_screen);

        //WebContentsDebuggingEnabled in order to be able to attach debugger
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_DEBUGGABLE is set in debug builds, so release builds never expose the WebView
            // to the debugger.
            if(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }


        AlvivexPlayer bp = (AlvivexPlayer) findViewById(R.id.alvivex_player_full_screen_webview);

        Media m1 = new Media(
                "https://video-vendor.example/static/video/tos/big_buck_bunny.m3u8",
                "https://video-vendor.example/static/images/startsplash.jpg"
        );
        m1.duration = 596d;
        bp.addMediaToPlayback(m1);

        Media m2 = new Media(
                "https://video-vendor.example/static/video/tos/tesla/tesla.m3u8"
        );
        m2.duration = 266d;

        m2.subtitlesSets = new SubtitlesFile[1];
        m2.subtitlesSets[0] = new SubtitlesFile("cz", "https://video-vendor.example/static/video/tos/tesla/tesla_cz.srt");

        bp.addMediaToPlayback(m2);

        // Chooses which subtitles are active by the same "cz" key used for the subtitles file on
        // the second item.
        bp.getPlayerConfig().subtitles = "cz";

        bp.load();

    }

}
