/*
 * Checks MainActivity under Robolectric by tapping its play button and firing its notification
 * actions, then inspecting the MediaPlayer, the SoundPool playbacks of the fire sound, the button
 * background, the notification text and the receivers registered for the activity's action
 * strings. setUp rebuilds the activity and its fields before every test, so no state carries
 * between tests. After each notification action, the helpers idle the main looper so the broadcast
 * reaches the activity before anything is asserted.
 */
package com.zendadex.rain.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/** Starts MainActivity as the host does and drives it through its button and its notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    Button button;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer plays only media it has been told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // setup() drives the activity through create, start and resume, so the layout, the action
        // bar and the receivers already exist when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        button = (Button) activity.findViewById(R.id.button_play);
        // The shadow shows the notifications the activity posts; every test reads the one with id
        // 0.
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void startShowsLayoutAndRegistersReceiver() {
        assertNotNull(button);
        assertNotNull(activity.findViewById(R.id.adView));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(registered(MainActivity.KEY_STOP));
        assertTrue(registered(MainActivity.KEY_NEXT_A));
    }

    @Test
    public void tapPlaysBothLoopsAndPostsNotification() {
        button.performClick();
        assertPlaying();
        // In SoundPool a loop count of -1 repeats forever; index 0 is the first playback started
        // by the tap.
        assertEquals(-1, shadowOf(activity.mysoundpool).getResourcePlaybacks(R.raw.fire).get(0).loop);
        Notification notification = notifications.getNotification(0);
        assertEquals("ASMR Fire", notification.extras.getString(Notification.EXTRA_TITLE));
        // Index 0 is Play and index 1 is Stop, which are the indexes that send() takes.
        assertEquals("Play", notification.actions[0].title);
        assertEquals("Stop", notification.actions[1].title);
    }

    @Test
    public void secondTapStops() {
        button.performClick();
        button.performClick();
        assertStopped();
    }

    @Test
    public void notificationStopThenPlay() throws Exception {
        button.performClick();
        // The Play action is expected to build a fresh MediaPlayer and release this one, which the
        // END state check below confirms.
        MediaPlayer first = activity.mp;
        send(1);
        assertStopped();
        assertEquals("Stopped", text());
        send(0);
        assertPlaying();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("Playing", text());
        // Two playbacks, one for the tap and one for the notification's Play.
        assertEquals(2, shadowOf(activity.mysoundpool).getResourcePlaybacks(R.raw.fire).size());
    }

    @Test
    public void finishCancelsNotificationAndUnregistersOnce() {
        button.performClick();
        // finish() alone must cancel the notification and unregister; destroy() follows, so
        // teardown must not unregister a second time.
        activity.finish();
        assertNull(notifications.getNotification(0));
        assertFalse(registered(MainActivity.KEY_STOP));
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).getState());
    }

    @Test
    public void actionsOnlyActInTheOtherState() throws Exception {
        button.performClick();
        Object player = activity.mp;
        // Play while already playing must keep the same player and start no second fire playback.
        send(0);
        assertSame(player, activity.mp);
        assertEquals(1, shadowOf(activity.mysoundpool).getResourcePlaybacks(R.raw.fire).size());
        button.performClick();
        // The tap stopped playback, so Stop does nothing and the notification text is expected to
        // still read Playing.
        send(1);
        assertEquals("Playing", text());
    }

    @Test
    public void closeBeforeAnyPlayback() {
        // With no tap, teardown must still end with the receivers unregistered and nothing
        // failing.
        activity.finish();
        controller.destroy();
        assertFalse(registered(MainActivity.KEY_STOP));
    }

    private void send(int action) throws Exception {
        notifications.getNotification(0).actions[action].actionIntent.send();
        // The broadcast reaches the activity only when the main looper runs, so idling is needed
        // before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean registered(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
    }

    private String text() {
        return notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT);
    }

    private void assertPlaying() {
        assertTrue(activity.mp.isPlaying());
        assertTrue(activity.mp.isLooping());
        // getCreatedFromResId gives the drawable resource used for the background, which tells the
        // pause icon apart from the play icon.
        assertEquals(R.drawable.bt_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals("Playing", text());
    }

    private void assertStopped() {
        // The stopped check omits looping and the notification text, since those can keep their
        // last values.
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.drawable.bt_play, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
