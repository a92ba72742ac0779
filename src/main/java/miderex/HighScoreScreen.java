/*
 * Shows the ten stored high scores as an implicit list and can replace them with the server's
 * list. show loads names and scores from HighScoreStore when the first slot is empty; the update
 * command runs refresh on a new thread, which fetches through ScoreFetcher, saves a real reply to
 * the store, then calls the navigator's refreshDone. Saving nulls both arrays, so the next show
 * reloads from the store.
 */
package miderex;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class provides a list of high scores.
 */
public class HighScoreScreen
    extends List
    implements CommandListener {
    Display display;

    Command backCommand;
    Command updateCommand;
    ScoreNavigator listener;
    ScoreFetcher fetcher;
    private String[] names;
    private String[] scores;

    public HighScoreScreen(Display d, ScoreNavigator n) {
        super("Kowboyman", List.IMPLICIT);
        display = d;
        listener = n;

        names = new String[10];
        scores = new String[10];
        backCommand = new Command("Geri", Command.BACK, 1);
        updateCommand = new Command("Guncelle", Command.OK, 1);

        addCommand(backCommand);
        addCommand(updateCommand);
        setCommandListener(this);

    }

    public void show() {

        if (names[0] == null)
            loadFromStore();
        if (this.names.length == 0 || this.scores.length == 0) {
            append("Skorlara ulasilamiyor", null);
        } else {
            for (int i = 0; i < 10; i++) {

                // Each row reads like "1.OYUNCU-10".
                append(Integer.toString(i + 1) + "." + names[i] +
                    "-" + scores[i], null);
            }
        }
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            listener.goBack();
        }
        if (c == updateCommand) {
            // The fetch blocks, so it runs off the event thread.
            new Thread() {
                public void run() {
                    refresh();
                }
            }.start();
        }
    }

    private void loadFromStore() {
        for (int i = 0; i < 10; i++) {
            names[i] = HighScoreStore.getName(i);
            scores[i] = Integer.toString(HighScoreStore.getScore(i));
        }
    }

    /**
     * Each non-null pair goes to the store slot of the same index, then all ten entries are nulled
     * so show reloads from the store next time; a score is parsed as an int here.
     */
    private void saveToStore() {
        for (int i = 0; i < 10; i++) {
            if (names[i] != null && scores[i] != null) {
                HighScoreStore.saveScore(i, Integer.parseInt(scores[i]),
                    names[i]);
            }
            scores[i] = null;
            names[i] = null;
        }
    }

    /**
     * Synchronized so two update presses cannot interleave their writes to the arrays. Rows are
     * copied in the order the fetcher returns them, up to its row count, and getTopScores returns
     * ten rows in both of its outcomes.
     */
    public synchronized void refresh() {
        fetcher = new ScoreFetcher(listener);
        int strLen = 0;
        try {
            String topScores[][] = fetcher.getTopScores();
            strLen = topScores.length;
            System.out.println("StrLen " + strLen);
            for (int i = 0; i < strLen; i++) {

                names[i] = topScores[i][0];
                scores[i] = topScores[i][1];
            }

        } catch (IOException ioe) {
        }
        // The placeholder list of a failed fetch is not saved over the stored scores.
        if (strLen != 0 && fetcher.fetched) {
            saveToStore();
        }
        fetcher = null;

        listener.refreshDone();
    }
}
