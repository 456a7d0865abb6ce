/*
 * Plays a bundled beep sound while vibrating the device for the given time. The completion
 * callback replays the sound a number of times derived from that time.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlBeeper;

public class BeeperPara extends AidlBeeper.Stub {

    private Context mContext;
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrater;

    private int count = 0;
    private String TAG = "BeeperPara";

    public BeeperPara(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void beep(int time, int frequency, int volume) {
        // Three plays per whole second, with integer division dropping any remainder. For example,
        // time 2000 gives count 6, so the sound plays six times in all. Time 500 gives 0, and the
        // sound still plays once before the callback releases the player.
        count = (time / 1000) * 3;

        mVibrater = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);

        mVibrater.vibrate(time); // 震动
        mediaPlayer.start();

        // replay the beep until the counter runs out
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                count -= 1;

                if (count < 1) {
                    mp.release();
                } else {
                    mp.start();
                }
            }
        });
    }

}
