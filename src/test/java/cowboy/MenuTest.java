/*
 * Tests the KowboyMan menus: the splash, settings saved to RMS, the in-game menu, the help and
 * about forms, the best-scores list and its server update, and quitting. mainMenu is shared with
 * GameTest, which starts each game from it. Screens are reached and checked through Phone, which
 * waits for the expected screen before each step. HTTP goes through LockTest.proxy, so these tests
 * share the JVM proxy setting with it.
 */
package cowboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import com.nokia.mid.sound.Sound;
import com.sun.net.httpserver.HttpServer;

import miderex.HighScoreScreen;
import standin.StandInServer;

public class MenuTest {

    static KowboyMan mainMenu() throws Exception {
        KowboyMan midlet = (KowboyMan) Phone.start("cowboy.KowboyMan");
        GameScreen splash = (GameScreen) Phone.await(GameScreen.class, null);
        // The first '5' leaves the splash for the intro, state 2. The second reaches the menu
        // list.
        Phone.key('5');
        Phone.until("the intro", () -> splash.screenState == 2);
        Phone.key('5');
        Phone.await(List.class, "Yeni Oyun");
        return midlet;
    }

    @Test
    public void splashPlaysItsTuneAndAKeyLeadsThroughTheIntroToTheMainMenu() throws Exception {
        Phone.start("cowboy.KowboyMan");
        GameScreen splash = (GameScreen) Phone.await(GameScreen.class, null);
        // The tune is checked once the splash image exists. A key must stop it and clear the
        // field.
        Phone.until("splash painted", () -> splash.splashImage != null);
        assertEquals(Sound.SOUND_PLAYING, ((Sound) Phone.field(splash, "music")).getState());
        Phone.key('5');
        Phone.until("tune stopped", () -> Phone.field(splash, "music") == null);
        List menu = (List) Phone.await(List.class, "Yeni Oyun");
        // Phone.text gives the title and then each entry, one to a line.
        assertEquals("KOWBOYMAN\nYeni Oyun\nAyarlar\nEn Iyiler\nHakkinda\nYardim\nKapat\n", Phone.text(menu));
    }

    @Test
    public void settingsAreSavedOnGeriShownWhenReopenedAndReadWhenAGameStarts() throws Exception {
        KowboyMan midlet = mainMenu();
        Phone.choose("Ayarlar");
        Phone.choose("Ses Ayarlari");
        List sound = (List) Phone.await(List.class, "Sessiz");
        assertTrue("music is the default", sound.isSelected(0));
        // Choosing the third sound entry and clearing vibration are saved on Geri. After that,
        // both loadSetting(1) and loadSetting(2) read "0".
        sound.setSelectedIndex(2, true);
        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");
        Phone.choose("Ayarlar");
        Phone.choose("Oyun Ayarlari");
        List game = (List) Phone.await(List.class, "Titresim Acik");
        assertTrue("vibration is on by default", game.isSelected(0));
        game.setSelectedIndex(0, false);
        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");
        assertEquals("0", midlet.menuScreens.loadSetting(1));
        assertEquals("0", midlet.menuScreens.loadSetting(2));

        Phone.choose("Ayarlar");
        Phone.choose("Ses Ayarlari");
        // Reopening shows the saved choices: the third sound entry is selected and vibration is
        // off. The second sound entry is then saved.
        sound = (List) Phone.await(List.class, "Sessiz");
        assertTrue(sound.isSelected(2));
        sound.setSelectedIndex(1, true);
        Phone.press("Geri");
        Phone.choose("Ayarlar");
        Phone.choose("Oyun Ayarlari");
        assertFalse(((List) Phone.await(List.class, "Titresim Acik")).isSelected(0));
        Phone.press("Geri");

        GameCanvas.musicChoice = 0; // as at launch
        Phone.choose("Yeni Oyun");
        Phone.await(GameCanvas.class, null);
        assertTrue("the game's sound is made", Phone.field(GameCanvas.class, "music") != null);
        // Starting a game reads the saved sound choice 1 into musicChoice, creates the game's
        // sound and reads vibration off as 0.
        assertEquals(1, GameCanvas.musicChoice);
        assertEquals(0, GameCanvas.vibrateOn);
    }

    @Test
    public void devamEtAfterSomeSecondsInTheInGameMenuPaintsTheGameAgain() throws Exception {
        KowboyMan midlet = mainMenu();
        Phone.setField(KowboyMan.class, "firstRun", true); // as after a launch
        Phone.choose("Yeni Oyun");
        Phone.until("level 1", () -> Phone.field(midlet.stage, "screenState").equals(1));
        // A pause and resume must keep the same canvas current.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals("a resume keeps the game", midlet.stage, Phone.current());
        Phone.key(-7);
        Phone.await(List.class, "Devam Et");
        // After two seconds in the in-game menu, "Devam Et" must start painting again.
        // frameCounter has to grow by more than 10 frames.
        Thread.sleep(2000);
        Phone.choose("Devam Et");
        int frame = (Integer) Phone.field(GameCanvas.class, "frameCounter");
        Phone.until("painted again", () -> (Integer) Phone.field(GameCanvas.class, "frameCounter") > frame + 10);
    }

    @Test
    public void helpAndAboutShowTheirFormsAndGeriReturns() throws Exception {
        mainMenu();
        Phone.choose("Yardim");
        // Each form is found by a text it shows and checked by its title. Geri returns to the
        // menu.
        assertEquals("YARDIM", Phone.await(Form.class, "Oyun Kontrolleri").getTitle());
        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");
        Phone.choose("Hakkinda");
        assertEquals("HAKKINDA", Phone.await(Form.class, "KOWBOYMAN!").getTitle());
        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");
    }

    @Test
    public void bestScoresShowTheStoreAndGuncelleFetchesTheServersTen() throws Exception {
        mainMenu();
        Phone.choose("En Iyiler");
        List scores = (List) Phone.await(HighScoreScreen.class, null);
        // Before any update the list shows the ten stored entries, from "1.OYUNCU-10" down to
        // "10.OYUNCU-1".
        assertEquals(10, scores.size());
        assertEquals("1.OYUNCU-10", scores.getString(0));
        assertEquals("10.OYUNCU-1", scores.getString(9));

        HttpServer server = StandInServer.start(0, "stubs/scores.txt");
        try {
            LockTest.proxy(server.getAddress().getPort());
            Phone.press("Guncelle");
            // Waits for the server's first entry. There must still be ten entries, so the fetched
            // ones replace the stored list rather than adding to it.
            scores = (List) Phone.await(HighScoreScreen.class, "1.MEHMET-1210");
        } finally {
            server.stop(0);
        }
        assertEquals("once", 10, scores.size());
        assertEquals("10.ZEYNEP-90", scores.getString(9));
        RecordStore rs = RecordStore.openRecordStore("HighScores", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // The first record begins with the score as a short, followed by the name as UTF.
        assertEquals(1210, record.readShort());
        assertEquals("MEHMET", record.readUTF());

        // a server that answers nothing and then drops the connection
        ServerSocket silent = new ServerSocket(0);
        // The socket takes connections but never answers, and it is closed after two seconds.
        LockTest.proxy(silent.getLocalPort());
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                silent.close();
            } catch (Exception e) {
            }
        }).start();
        long start = System.currentTimeMillis();
        Phone.press("Guncelle");
        // The press must return within a second, so the fetch cannot run on the event thread.
        assertTrue("the fetch leaves the event thread free", System.currentTimeMillis() - start < 1000);
        List before = scores;
        // Waits for the screen to change once the fetch fails, then checks that the stored list is
        // unchanged.
        Phone.until("the failed fetch ends", () -> Phone.current() != before);
        scores = (List) Phone.await(HighScoreScreen.class, null);
        assertEquals("the stored list stays", "1.MEHMET-1210", scores.getString(0));

        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");
    }

    @Test
    public void highScoreScreenSendsToMessageFormAndReturnsToTheMainMenu() throws Exception {
        KowboyMan midlet = mainMenu();
        GameCanvas.money = 777;
        // Screen 8 with money 777 shows a form with that amount. "GONDER!" leads to the
        // MessageForm, whose only command is Geri, and Geri reaches the main menu.
        midlet.menuScreens.showScreen(midlet.display, 8);
        Phone.await(Form.class, "777");
        Phone.press("GONDER!");
        Form message = (Form) Phone.await(Form.class, "Kowboyman\n777");
        assertEquals("[Geri]", Phone.commands(message).toString());
        Phone.press("Geri");
        Phone.await(List.class, "Yeni Oyun");

        // Opening screen 8 again shows the form with "Bu bir yuksek skor", whose MENU command also
        // returns to the main menu.
        midlet.menuScreens.showScreen(midlet.display, 8);
        Phone.await(Form.class, "Bu bir yuksek skor");
        Phone.press("MENU");
        Phone.await(List.class, "Yeni Oyun");
    }

    @Test
    public void kapatQuits() throws Exception {
        mainMenu();
        // "Kapat" ends the MIDlet and leaves the emulator at its launcher.
        Phone.choose("Kapat");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
