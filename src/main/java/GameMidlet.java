import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet, started by the phone; it sets MusicPlayer going.
 */

public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    public GameMidlet() {
        GameMidlet.instance = this;
        // Track paths are set in the constructor, so they are ready before startApp can ask for a
        // track.
        MusicPlayer.initTrackPaths();
        MusicPlayer.setMusicEnabled(true);
    }

    /**
     * Resumes after a pause; at the first start nothing resumes, so the title track plays.
     */
    protected void startApp() {
        if (!MusicPlayer.resumeMusic()) {
            MusicPlayer.playTrack(1, true);
        }
    }

    protected void pauseApp() {
        MusicPlayer.pauseMusic();
    }

    protected void destroyApp(boolean unconditional) {
        // Music stops whether or not the destruction is unconditional.
        MusicPlayer.stopMusic();
    }

    public static void logError(Exception ex) {
        ex.printStackTrace();
    }
}
