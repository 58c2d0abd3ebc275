/*
 * Starts GameMidlet in MicroEmulator with a recording device, then reaches MusicPlayer's public
 * static methods and fields by reflection through the class the running MIDlet loaded. Every test
 * works on that one shared static state, left behind by the test before it, so the name order
 * fixed by the annotation decides what each test begins with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts GameMidlet in MicroEmulator, as the phone does, and drives the MusicPlayer it runs with.
 * Named job1 to job6 after ../shared/PROJECT.md; job1 checks the start, so it runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicPlayerTest {

    /** A device that records the vibration asked of it. */
    public static class RecordingDevice extends J2SEDevice {
        /**
         * Minus one stands for no vibration recorded, and job6 writes it back between its two
         * checks.
         */
        static int vibrated = -1;

        /**
         * The emulator calls this for the MIDlet's vibration request; it keeps the duration and
         * reports success without vibrating.
         */
        public boolean vibrate(int duration) {
            RecordingDevice.vibrated = duration;
            return true;
        }
    }

    private static Class music;

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--device", RecordingDevice.class.getName(), "GameMidlet"});
        // Loading through the MIDlet's own class loader gives the MusicPlayer class whose statics
        // GameMidlet set, not a second copy from the test classpath.
        music = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("MusicPlayer");
    }

    /**
     * Takes the first public method with a matching name, so overloads are not told apart; the
     * null receiver works only for static methods, and reflection unboxes the Integer and Boolean
     * arguments.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method method : music.getMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object get(String field) throws Exception {
        return music.getField(field).get(null);
    }

    /**
     * Requires the STARTED state, then polls up to 100 times 50 ms, about five seconds, for the
     * media time to change.
     */
    private static Player playing() throws Exception {
        Player player = (Player) get("currentPlayer");
        assertEquals(Player.STARTED, player.getState());
        long time = player.getMediaTime();
        for (int i = 0; i < 100 && player.getMediaTime() == time; i++) {
            Thread.sleep(50);
        }
        assertTrue("media time moves", player.getMediaTime() != time);
        return player;
    }

    /**
     * If the media time stays the same for 300 ms, the player counts as halted.
     */
    private static void assertStill(Player player) throws Exception {
        long time = player.getMediaTime();
        Thread.sleep(300);
        assertEquals(time, player.getMediaTime());
    }

    private static void assertReleased(Player player) throws Exception {
        assertEquals(Player.CLOSED, player.getState());
        assertNull(get("currentPlayer"));
        assertEquals(-1, get("currentTrack"));
    }

    @Test
    public void job1StartPlaysTitleTrackWithReplay() throws Exception {
        Thread.sleep(1500); // past the end of the one-second track's first play
        // The media time still moves after the track's end has passed, so the track loops.
        playing();
        assertEquals(1, get("currentTrack"));
    }

    @Test
    public void job2PlayTrackClosesThePreviousAndPlaysEverySetSlot() throws Exception {
        String[] paths = (String[]) get("trackPaths");
        for (int num = 0; num < paths.length; num++) {
            // Track 2 is played first so that each slot has a previous player to close.
            call("playTrack", 2, true);
            Player previous = playing();
            call("playTrack", num, true);
            assertEquals(Player.CLOSED, previous.getState());
            // An empty slot closes the old player and starts nothing.
            if (paths[num] == null) {
                assertReleased(previous);
            } else {
                playing();
                assertEquals(num, get("currentTrack"));
            }
        }
    }

    @Test
    public void job3MusicOffReleasesAndOnRestartsNothing() throws Exception {
        call("playTrack", 3, true);
        Player player = playing();
        call("setMusicEnabled", false);
        assertReleased(player);
        // While music is off, playTrack is ignored, and turning music on again starts nothing.
        call("playTrack", 3, true);
        assertNull(get("currentPlayer"));
        call("setMusicEnabled", true);
        assertNull(get("currentPlayer"));
    }

    @Test
    public void job4PauseKeepsThePositionAndResumeGoesOn() throws Exception {
        call("playTrack", 1, true);
        Player player = playing();
        call("pauseMusic");
        assertStill(player);
        assertEquals(Boolean.TRUE, call("resumeMusic"));
        playing();
        // Pausing and starting through the emulator goes through GameMidlet; assertSame shows that
        // startApp resumed the same Player instead of playing the title track anew.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertStill(player);
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(player, playing());
    }

    @Test
    public void job5StopReleasesAndLeavesNothingToResume() throws Exception {
        call("playTrack", 1, true);
        Player player = playing();
        call("stopMusic");
        assertReleased(player);
        // False here means GameMidlet's startApp would play the title track.
        assertEquals(Boolean.FALSE, call("resumeMusic"));
    }

    @Test
    public void job6VibrateOnlyWhenSwitchedOn() throws Exception {
        call("setVibrationEnabled", true);
        call("vibrate");
        assertEquals(500, RecordingDevice.vibrated);
        RecordingDevice.vibrated = -1;
        call("setVibrationEnabled", false);
        call("vibrate");
        assertEquals(-1, RecordingDevice.vibrated);
    }
}
