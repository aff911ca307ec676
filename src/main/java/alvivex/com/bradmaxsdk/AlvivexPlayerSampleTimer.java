/*
 * CountDownTimer base that keeps a player reference for subclasses, which supply onFinish to act
 * after the delay.
 */
package alvivex.com.bradmaxsdk;

import android.os.CountDownTimer;

public abstract class AlvivexPlayerSampleTimer extends CountDownTimer{

    protected AlvivexPlayer player;

    public AlvivexPlayerSampleTimer(AlvivexPlayer player, long delayInMillis) {
        // Ticks do nothing, because onTick is empty.
        super(delayInMillis, delayInMillis); //stopwatch limit is set to delayInMillis
        this.player = player;
    }

    @Override
    public void onTick(long millisUntilFinished){
    }

}
