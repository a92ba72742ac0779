package cowboy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import miderex.HighScoreScreen;
import miderex.MessageForm;
import miderex.ScoreNavigator;

/**
 * MIDlet that owns the Display and moves between the game canvas, the settings screens and the
 * high score screen; screen changes come back here through ScoreNavigator.
 */
public class KowboyMan extends MIDlet implements ScoreNavigator {

    MenuScreens settings;
    HighScoreScreen menu;
    public GameRepaintThread player;
    private GameScreen gameScreen;
    GameCanvas stage;
    Display display;
    public boolean forceStart = false;
    /**
     * Static, so it keeps its value across restart() calls. The repaint thread is started on the
     * first restart and again only when forceStart has been set.
     */
    private static boolean firstRun = true;

    public KowboyMan() {
        display = Display.getDisplay(this);
        stage = new GameCanvas(this);
        settings = new MenuScreens(this);
        player = new GameRepaintThread(stage);
        gameScreen = new GameScreen(this);
    }

    protected void startApp() {
        // restart() drops the intro's screen; a resume after it keeps the screen that is shown.
        if (gameScreen == null) {
            return;
        }
        gameScreen.resetGame();
        gameScreen.startLoop();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Builds a fresh GameCanvas and repoints the existing repaint thread at it before any thread
     * start, so the thread never draws the dropped canvas.
     */
    public void restart() {
        gameScreen = null;
        System.gc();
        stage = null;
        System.gc();
        stage = new GameCanvas(this);
        player.canvas = stage;
	System.gc();
	player.paused = false;
        // GameScreen sets forceStart when a game-over or happy-end screen is dismissed.
        if (firstRun || forceStart) {
            System.out.println("Girdi");
            player.startThread();
            firstRun = false;
            forceStart = false;
        }

	// Settings 1 and 2 must hold decimal integers; any other text throws NumberFormatException
	// here.
	GameCanvas.musicChoice = Integer.parseInt(settings.loadSetting(1));
	GameCanvas.vibrateOn = Integer.parseInt(settings.loadSetting(2));
        stage.newGame();
        stage.resetGame();
    }

    public void resumeGame() {
        GameCanvas.musicChoice = Integer.parseInt(settings.loadSetting(1));
	GameCanvas.vibrateOn = Integer.parseInt(settings.loadSetting(2));
        stage.resumeGame();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void pauseGame() {
        stage.showGameOver();
    }

    public void goBack() {
        menu = null;
        System.gc();
        if (settings == null) {
            settings = new MenuScreens(this);
        }
        settings.showScreen(Display.getDisplay(this), 0);
    }

    public void showMessage(String text) {
        MessageForm messageForm = new MessageForm(text, this);
        Display.getDisplay(this).setCurrent(messageForm.form);
    }

    public void showMenu() {
        if (menu == null) {
            menu = new HighScoreScreen(Display.getDisplay(this), this);
        }
        menu.show();
    }

    public void refreshDone() {
        menu = new HighScoreScreen(Display.getDisplay(this), this);
        menu.show();
    }

    public void resetMenu(){
        menu = new HighScoreScreen(Display.getDisplay(this), this);
        menu.refresh();
        menu.show();
    }

    /**
     * lastScore and lastlife must be read before stage is cleared. The new screen skips splash and
     * intro and opens straight on the aiming round.
     */
    public void gameCompleted() {
	int lastScore = GameCanvas.money;
	int lastlife = stage.lives;
	stage = null;
	gameScreen = null;
	System.gc();
	gameScreen = new GameScreen(this);
	gameScreen.resetGame();
	// score, lives and gamePhase are static in GameScreen, so these set values shared by every
	// instance; resetGame() restores neither score nor lives.
	gameScreen.score = lastScore;
	gameScreen.lives = lastlife;
	gameScreen.gamePhase = 1;
	gameScreen.screenState = 3;
	gameScreen.startLoop();
	Display.getDisplay(this).setCurrent(gameScreen);
    }
}
