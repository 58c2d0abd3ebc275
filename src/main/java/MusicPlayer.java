/*
 * Plays the game's music tracks and triggers vibration through static state shared by every
 * method, with no instance ever created. initTrackPaths must run before playTrack, which indexes
 * trackPaths directly. playTrack releases any current player, builds a new one from a classpath
 * resource, then starts it and records its index. pauseMusic and resumeMusic reuse that same
 * player, while stopMusic closes it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Various functionality for music handling
 */

public final class MusicPlayer {

    /**
     * Default false, so music stays silent until setMusicEnabled(true) is called.
     */
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static Player currentPlayer = null;
    /**
     * Index into trackPaths of the playing track, or -1 when no player is held.
     */
    public static int    currentTrack = -1;

    // Array of all music track paths, indexed by track number
    public static String[] trackPaths;

    /**
     * Slots 0, 5, 17 and 19 stay null, so playing them yields no player.
     */
    public static void initTrackPaths() {
    	final int NUM_MUSIC_TRACKS = 20;
    	trackPaths = new String[NUM_MUSIC_TRACKS];
    	trackPaths[1] = "/m_title.mid";
    	trackPaths[2] = "/m_map.mid";
        trackPaths[3] = "/m_daily_news.mid";
        trackPaths[4] = "/sfx_girlspeaking.mid";
    	trackPaths[6] = "/m_levelclear02.mid";
        trackPaths[7] = "/m_levelclear03.mid";
    	trackPaths[8]   = "/m_levelfail.mid";
        trackPaths[9] = "/m_normal.mid";
        trackPaths[10]   = "/m_crazymode.mid";
        trackPaths[11] = "/m_relapser.mid";
        trackPaths[12] = "/m_puzzle.mid";
        trackPaths[13] = "/m_scroller.mid";
        trackPaths[14] = "/m_strategy.mid";
        trackPaths[15] = "/m_slider.mid";
        trackPaths[16] = "/m_countdown.mid";
    	trackPaths[18] = "/m_boss.mid";
    }

    public static boolean isMusicEnabled() {
        return MusicPlayer.musicEnabled;
    }

    /**
     * Disabling releases the current player at once, so a running track does not keep sounding
     * after the flag is cleared.
     */
    public static void setMusicEnabled(boolean musicEnabled) {
        if (!musicEnabled) {
            MusicPlayer.stopMusic();
        }
        MusicPlayer.musicEnabled = musicEnabled;
    }

    /**
     * An empty slot or a missing resource leaves no player and currentTrack at -1, because
     * releaseCurrent has already run.
     */
    public static void playTrack(int num, boolean replay) {
        if (!MusicPlayer.isMusicEnabled()) {
            return;
        }
        MusicPlayer.releaseCurrent();
        MusicPlayer.currentPlayer = MusicPlayer.createPlayer(MusicPlayer.trackPaths[num]);
        if (MusicPlayer.currentPlayer == null) {
            return;
        }
        // The loop count must be set before start; 30 plays the track 30 times in a row.
        if (replay) {
            MusicPlayer.currentPlayer.setLoopCount(30);
        }
        MusicPlayer.startPlayer(MusicPlayer.currentPlayer);
        MusicPlayer.currentTrack = num;
    }
    
    /**
     * Closing frees the device audio resources; clearing both fields keeps them consistent for
     * resumeMusic and pauseMusic.
     */
    private static void releaseCurrent() {
        if (MusicPlayer.currentPlayer != null) {
            MusicPlayer.stopPlayer(MusicPlayer.currentPlayer);
            MusicPlayer.currentPlayer.close();
            MusicPlayer.currentPlayer = null;
            MusicPlayer.currentTrack = -1;
        }
    }
    
    /**
     * Returns true only if an existing player restarted. It resumes from where pauseMusic stopped,
     * since stop keeps the media position.
     */
    public static boolean resumeMusic() {
        if ((MusicPlayer.currentPlayer == null)
            || (MusicPlayer.currentTrack == 0)) {
            return false;
        }
        try {
            MusicPlayer.currentPlayer.start();
            return true;
        }
        catch (Exception ex) {
            GameMidlet.logError(ex);
            return false;
        }
    }

    /**
     * Keeps the player and currentTrack so resumeMusic can continue the same track.
     */
    public static void pauseMusic() {
        if (MusicPlayer.currentPlayer == null) {
            return;
        }
        try {
            MusicPlayer.currentPlayer.stop();
        }
        catch (Exception ex) {
            GameMidlet.logError(ex);
        }
    }

    public static void stopMusic() {
        MusicPlayer.releaseCurrent();
    }
    
    public static boolean isVibrationEnabled() {
        return MusicPlayer.vibrationEnabled;
    }

    public static void setVibrationEnabled(boolean vibrationEnabled) {
        MusicPlayer.vibrationEnabled = vibrationEnabled;
    }

    public static void vibrate() {
        if (!MusicPlayer.isVibrationEnabled()) {
            return;
        }
        // Vibrates for 500 milliseconds on the display of the running midlet.
        Display.getDisplay(GameMidlet.instance).vibrate(500);
    }

    /**
     * Returns null for a null path, a missing resource or a creation failure, and callers check
     * for that.
     */
    private static Player createPlayer(String file) {
        if (file == null) {
            return null;
        }
        Player player = null;
        InputStream in = null;
        try {
            in = "".getClass().getResourceAsStream(file);
            if (in == null) {
                return null;
            }
            // Picks the content type from the file suffix: "/m_title.mid" matches neither "wav"
            // nor "amr", so it is opened as audio/midi.
            String format = (file.endsWith("wav")) ? "audio/x-wav" :
            				 (file.endsWith("amr") ? "audio/amr" : 
            				 "audio/midi");
            player = Manager.createPlayer(in, format);
            // A realize or prefetch failure is only logged; the player is still returned, and
            // start() will attempt those steps again, reading the stream, which is left open.
            try {
                player.realize();
                player.prefetch();
            } 
            catch (Exception ex) {
                GameMidlet.logError(ex);
                in = null;
            }
        } catch (Exception ex) {
            GameMidlet.logError(ex);
        } finally {
            // After a successful prefetch the data has been read, so the stream is closed here; it
            // is also closed when creation failed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    GameMidlet.logError(ex);
                }
            }
        }
        return player;
    }

    private static void startPlayer(Player player) {
        if (player == null) {
            return;
        }
        try {
            player.start();
        }
        catch (Exception ex) {
            GameMidlet.logError(ex);
        }
    }
    
    private static void stopPlayer(Player player) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        }
        catch (Exception ex) {
            GameMidlet.logError(ex);
        }
    }
}
