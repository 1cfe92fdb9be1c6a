/*
 * Plays two looping sounds together: a MediaPlayer track looked up by name among the raw resources
 * and a SoundPool stream of the fire sample. One button or the Play and Stop actions of a
 * notification switch them on and off. The button calls stopandgo, while the notification actions
 * arrive as broadcasts handled by the receiver registered in onCreate; both paths share the
 * isplaying flag, the SoundPool stream id and the notification builder. The receiver only touches
 * mybuilder after playLooopMusic has created it, and finish and onDestroy each cancel the
 * notification and unregister the receiver at most once by nulling the field.
 */
package com.zendadex.rain.fire;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;

public class MainActivity extends AppCompatActivity {
    private BroadcastReceiver receiver;
    Button bt_player;
    Notification notification;
    NotificationManager manager;
    Notification.Builder mybuilder;
    /**
     * These two action strings are what the notification's pending intents send and what the
     * intent filter in onCreate matches.
     */
    public static final String KEY_STOP  = "com.zendadex.rain.fire.MainActivity"+".stop";
    public static final String KEY_NEXT_A  = "com.zendadex.rain.fire.MainActivity"+".play";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        bt_player = (Button) findViewById(R.id.button_play);
        bt_player.setOnClickListener(mPlayStopListener);

        Log.i("trae","ESTOY ACA");


        myaudioAttributesBuilder = new AudioAttributes.Builder();
        myaudioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
        myaudioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        myaudioAttributes = myaudioAttributesBuilder.build();
        mysoundpoolBuilder = new SoundPool.Builder();
        mysoundpoolBuilder.setAudioAttributes(myaudioAttributes);
        mysoundpool = mysoundpoolBuilder.build();
        // load returns a sample id that play uses later; the sample itself loads in the
        // background.
        myFireLoop = mysoundpool.load(this, R.raw.fire,1);


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getExtras();

                // Play only acts while nothing is playing, so a repeated Play tap never starts a
                // second MediaPlayer or SoundPool stream.
                if (intent.getAction().equals(KEY_NEXT_A)){
                    if(!isplaying){
                        playLooopMusic();
                        // A loop count of -1 repeats the sample until stopped, and the returned
                        // stream id is kept because stop needs it rather than the sample id.
                        theStreamFireLoop = mysoundpool.play(myFireLoop,1,1,0,-1,0);
                        bt_player.setBackgroundResource(R.drawable.bt_pause);
                        // Rebuilds from the builder made in playLooopMusic and posts under id 0,
                        // which replaces the notification already shown.
                        mybuilder.setContentText("Playing");
                        notification = mybuilder.build();
                        manager.notify(0,notification);
                    }
                }else if (intent.getAction().equals(KEY_STOP)){
                    // Stop only acts while playing, which also means theStreamFireLoop holds a
                    // stream started earlier.
                    if(isplaying){
                        mysoundpool.stop(theStreamFireLoop);
                        finish_loop();
                        bt_player.setBackgroundResource(R.drawable.bt_play);
                        mybuilder.setContentText("Stopped");
                        notification = mybuilder.build();
                        manager.notify(0,notification);
                    }
                } else {
                    Log.i("trae","nada");
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KEY_STOP);
        intentFilter.addAction(KEY_NEXT_A);
        registerReceiver(receiver, intentFilter);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Starts as an empty player so that the first release in playLooopMusic has an object to
     * release.
     */
    MediaPlayer mp = new MediaPlayer();
    Timer mitimer;
    AudioAttributes myaudioAttributes;
    AudioAttributes.Builder myaudioAttributesBuilder;
    SoundPool mysoundpool;
    SoundPool.Builder mysoundpoolBuilder;
    int myFireLoop;
    int theStreamFireLoop;

    private View.OnClickListener mPlayStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                stopandgo();
        }
    };

    /**
     * Set true only in playLooopMusic and false only in finish_loop, so it tracks the MediaPlayer
     * state for both the button and the receiver.
     */
    boolean isplaying = false;
    boolean isplaying2 = false;

    /**
     * Same toggle as the receiver's two branches, but it leaves the notification text as it was.
     */
    public void stopandgo(){
        if(!isplaying){
            playLooopMusic();
            theStreamFireLoop = mysoundpool.play(myFireLoop,1,1,0,-1,0);
            bt_player.setBackgroundResource(R.drawable.bt_pause);
        } else {
            mysoundpool.stop(theStreamFireLoop);
            finish_loop();
            bt_player.setBackgroundResource(R.drawable.bt_play);
        }
    }

    public void playLooopMusic(){
        String eltexto = "grillos";
        Context context = getApplicationContext();
        Resources res = context.getResources();
        // Resolves the raw resource by name at runtime; getIdentifier returns 0 when no such
        // resource exists.
        int soundId = res.getIdentifier(eltexto, "raw", context.getPackageName());
        // The old player is released before it is replaced, so each start builds a fresh player
        // instead of restarting the stopped one.
        mp.release();
        mp = MediaPlayer.create(this, soundId);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.d("getDuration()", mp.getDuration() + " ");
        Log.d("getCurrentPosition", mp.getCurrentPosition() + " ");
        mp.setLooping(true);
        mp.start();
        isplaying = true;

        // A new builder is made on every start, so the Play and Stop actions are added once per
        // notification and not piled up.
        mybuilder = new Notification.Builder(this);
        mybuilder.setSmallIcon(R.drawable.abc_btn_radio_to_on_mtrl_015);
        mybuilder.setTicker("ASMR Fire");
        mybuilder.setContentTitle("ASMR Fire");
        mybuilder.setContentText("Playing");
        Intent playIntent = new Intent();
        playIntent.setAction(KEY_NEXT_A);
        playIntent.putExtra("accion", "play_music");
        // Both pending intents use request code 0, yet stay distinct because their actions differ.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, playIntent, 0);
        mybuilder.addAction(R.drawable.play_bt, "Play", playPendingIntent);
        Intent pauseintent = new Intent();
        pauseintent.setAction(KEY_STOP);
        pauseintent.putExtra("accion", "pause_music");
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, pauseintent, 0);
        mybuilder.addAction(R.drawable.abc_btn_check_material, "Stop", pausePendingIntent);
        notification = mybuilder.build();
        // manager is only assigned here, which is why finish and onDestroy check it for null.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, notification);

    }

    public void finish_loop(){
        // Only stops the player; it is released at the next start or in onDestroy.
        mp.stop();
        isplaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mp.release();
        mysoundpool.release();
        // manager is only set once playback has started
        if (manager != null) {
            manager.cancel(0);
        }
        // finish() may already have unregistered the receiver
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void finish() {
        // Cancelling here removes the notification whose buttons would otherwise target the
        // receiver unregistered just below.
        super.finish();
        if (manager != null) {
            manager.cancel(0);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
