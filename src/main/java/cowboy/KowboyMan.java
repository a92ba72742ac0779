/*
 * Starts the application and switches the Display between the cutscene GameScreen, the GameCanvas
 * stage, the menu screens and the high score screens. The constructor builds all of them plus the
 * repaint thread. restart swaps in a fresh stage and clears the cutscene screen, so a later
 * startApp does nothing. gameCompleted goes the other way: it drops the stage and opens a new
 * GameScreen on its duel. Score and lives pass across through static fields.
 */
package cowboy;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import miderex.HighScoreScreen;
import miderex.MessageForm;
import miderex.ScoreNavigator;

/**
 * MIDlet that owns the Display and moves between the game canvas, the menu screens and the
 * high score screen; screen changes come back here through ScoreNavigator.
 */
public class KowboyMan extends MIDlet implements ScoreNavigator {

    MenuScreens menuScreens;
    HighScoreScreen highScoreScreen;
    public GameRepaintThread repaintThread;
    private GameScreen gameScreen;
    GameCanvas stage;
    Display display;
    /**
     * GameScreen sets this when its end screens are left, so the next restart starts the repaint
     * thread again.
     */
    public boolean forceStart = false;
    /**
     * Static, so only the first restart in the process starts the thread on its own.
     */
    private static boolean firstRun = true;

    public KowboyMan() {
        display = Display.getDisplay(this);
        stage = new GameCanvas(this);
        menuScreens = new MenuScreens(this);
        repaintThread = new GameRepaintThread(stage);
        gameScreen = new GameScreen(this);
    }

    protected void startApp() {
        // restart() drops the intro's screen; a resume after it keeps the screen that is shown.
        if (gameScreen == null) {
            return;
        }
        GameScreen.resetGame();
        gameScreen.startLoop();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The existing repaint thread is pointed at the new canvas instead of a new thread being made.
     */
    public void restart() {
        gameScreen = null;
        System.gc();
        stage = null;
        System.gc();
        stage = new GameCanvas(this);
        repaintThread.canvas = stage;
	System.gc();
	repaintThread.paused = false;
        if (firstRun || forceStart) {
            System.out.println("Girdi");
            repaintThread.startThread();
            firstRun = false;
            forceStart = false;
        }

	// Both settings are parsed with parseInt, so a stored value that isn't a number throws
	// NumberFormatException.
	GameCanvas.musicChoice = Integer.parseInt(menuScreens.loadSetting(1));
	GameCanvas.vibrateOn = Integer.parseInt(menuScreens.loadSetting(2));
        stage.newGame();
        stage.resetGame();
    }

    public void resumeGame() {
        GameCanvas.musicChoice = Integer.parseInt(menuScreens.loadSetting(1));
	GameCanvas.vibrateOn = Integer.parseInt(menuScreens.loadSetting(2));
        stage.resumeGame();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void endGame() {
        stage.showGameOver();
    }

    public void goBack() {
        // Drops the high score screen so showHighScores builds a new one next time.
        highScoreScreen = null;
        System.gc();
        if (menuScreens == null) {
            menuScreens = new MenuScreens(this);
        }
        menuScreens.showScreen(Display.getDisplay(this), 0);
    }

    public void showMessage(String text) {
        MessageForm messageForm = new MessageForm(text, this);
        Display.getDisplay(this).setCurrent(messageForm.form);
    }

    public void showHighScores() {
        if (highScoreScreen == null) {
            highScoreScreen = new HighScoreScreen(Display.getDisplay(this), this);
        }
        highScoreScreen.show();
    }

    public void refreshDone() {
        highScoreScreen = new HighScoreScreen(Display.getDisplay(this), this);
        highScoreScreen.show();
    }

    /**
     * Unlike refreshDone, this calls refresh() on the new screen before showing it.
     */
    public void refreshHighScores(){
        highScoreScreen = new HighScoreScreen(Display.getDisplay(this), this);
        highScoreScreen.refresh();
        highScoreScreen.show();
    }

    /**
     * lastScore and lastLives must be read before stage is cleared. The new screen skips splash and
     * intro and opens straight on the aiming round.
     */
    public void gameCompleted() {
	int lastScore = GameCanvas.money;
	int lastLives = stage.lives;
	stage = null;
	gameScreen = null;
	System.gc();
	gameScreen = new GameScreen(this);
	GameScreen.resetGame();
	// resetGame() restores neither score nor lives.
	GameScreen.score = lastScore;
	GameScreen.lives = lastLives;
	GameScreen.gamePhase = 1;
	gameScreen.screenState = 3;
	gameScreen.startLoop();
	Display.getDisplay(this).setCurrent(gameScreen);
    }
}
