/*
 * Drives GameCanvas directly after each test has reached it through the main menu and "Yeni Oyun".
 * Private fields are read and set by reflection through Phone, and key and paint calls are made on
 * the canvas itself. Static state such as GameCanvas.money and EntityTable stays between tests, so
 * each test sets what it depends on. The last two tests also drive GameScreen, the duel that
 * follows level nine.
 */
package cowboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import miderex.HighScoreStore;

/**
 * The game as KowboyMan joins it, started from "Yeni Oyun". The repaint thread is paused, so the
 * test paints each frame itself.
 */
public class GameTest {

    private KowboyMan midlet;
    private GameCanvas stage;
    private Graphics g;

    @Before
    public void yeniOyun() throws Exception {
        // mainMenu starts KowboyMan and presses through the splash and intro until the menu list
        // is current.
        midlet = MenuTest.mainMenu();
        Phone.choose("Yeni Oyun");
        stage = (GameCanvas) Phone.await(GameCanvas.class, null);
        midlet.repaintThread.paused = true;
        // Gives the repaint thread a moment to see the pause before resetGame, so it is not
        // painting while the test sets the game up.
        Thread.sleep(50);
        stage.resetGame();
        // Uses the same 128 by 128 size that Phone gives the emulated device.
        g = Image.createImage(128, 128).getGraphics();
    }

    private int get(String name) throws Exception {
        Object v = Phone.field(stage, name);
        // Turns a boolean into 1 or 0 so that every field can be compared as an int. A field of
        // any other type fails the Integer cast.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Integer) v;
    }

    private void set(String name, Object value) throws Exception {
        // Field.set unboxes the value, so an Integer must go to an int field and a Boolean to a
        // boolean field. Any other pairing throws IllegalArgumentException.
        Phone.setField(stage, name, value);
    }

    /** Paints until the screen state is reached; returns the frames it took. */
    private int paintUntil(int screenState) throws Exception {
        // Paints at most 999 frames. The count includes the frame that reached the state, so a
        // result of 9 means nine paints.
        for (int n = 1; n < 1000; n++) {
            stage.paint(g);
            if (get("screenState") == screenState) {
                return n;
            }
        }
        // The message gives the state the game stayed in, which helps find where it stalled.
        throw new AssertionError("screen state " + get("screenState"));
    }

    private void put(int type, int row, int frame, int lane) {
        // Zeroing count empties the table. The writes to index 0 rely on spawn placing the one new
        // entry there, and they fix its row, frame and lane so that it stands at a known place.
        EntityTable.count = 0;
        EntityTable.spawn(type);
        EntityTable.rows[0] = row;
        EntityTable.frames[0] = frame;
        EntityTable.lanes[0] = lane;
    }

    private void key(int keyCode) {
        // Press and release come with no paint between them. Actions taken on the press happen,
        // but movement applied while a key is held during a paint does not.
        stage.keyPressed(keyCode);
        stage.keyReleased(keyCode);
    }

    @Test
    public void loadingLeadsToLevelOneWhereTheRiderAnswersTheKeys() throws Exception {
        // 13 is the loading state that follows resetGame.
        assertEquals(13, get("screenState"));
        assertEquals(9, paintUntil(1));
        assertEquals(1, stage.level);
        int x = get("cowboyX");
        // Holding '6' for one paint moves the rider 5. At speed 12 the next paint moves him 3
        // more, which gives x + 8.
        stage.keyPressed('6');
        stage.paint(g);
        assertEquals(x + 5, get("cowboyX"));
        int speed = stage.speed;
        stage.speed = 12;
        stage.paint(g);
        assertEquals("a step of 3 between speeds 11 and 14", x + 8, get("cowboyX"));
        stage.speed = speed;
        set("cowboyX", x + 5);
        // The first left press has no paint and does not move the rider. The second is held across
        // a paint, which takes him back by 5 from x + 5 to x.
        key(-3);
        stage.keyPressed(-3);
        stage.paint(g);
        stage.keyReleased(-3);
        assertEquals(x, get("cowboyX"));
        // '8' brings the speed to 6. '2' and then the key -1 bring it to 4.
        key('8');
        assertEquals(6, stage.speed);
        key('2');
        key(-1);
        assertEquals(4, stage.speed);

        // The first '5' starts aiming. '1' held over one paint sets aimOffset to -3 and pose 3.
        // The second '5' fires one round, leaving 9 of the 10 that a full reload gives.
        key('5');
        assertEquals(1, get("aiming"));
        stage.keyPressed('1');
        stage.paint(g);
        stage.keyReleased('1');
        assertEquals(-3, get("aimOffset"));
        assertEquals(3, get("poseIndex"));
        key('5');
        assertEquals(9, get("magazine"));

        // '7' starts the jump pose 5. Painting for up to 30 frames lets the jump finish.
        key('7');
        assertEquals(5, get("poseIndex"));
        for (int i = 0; i < 30 && get("poseIndex") == 5; i++) {
            stage.paint(g);
        }
        assertEquals("landing returns to aiming", 1, get("poseIndex"));

        set("magazine", 1);
        // Firing the last round starts a reload. While it lasts, '5' gives no shot and the
        // magazine stays at 0. '9' finishes the reload: magazine 10, reserve 69, reloading
        // cleared.
        key('5');
        assertEquals(1, get("reloading"));
        key('5');
        assertEquals("no round while reloading", 0, get("magazine"));
        key('9');
        assertEquals(10, get("magazine"));
        assertEquals(69, get("reserveAmmo"));
        assertEquals(0, get("reloading"));
    }

    @Test
    public void entriesSpawnAndAShotGunmanPaysUntilTheLastLifeEndsTheGame() throws Exception {
        paintUntil(1);
        set("fireTimer", 40);
        // A fireTimer of 40 makes the next paint spawn one entry, which is fresh at frame 3.
        stage.paint(g);
        assertEquals(1, EntityTable.count);
        // The type is turned into a string and looked up among the digits of the level 1 kinds.
        assertTrue("a level 1 kind", "2367".indexOf("" + EntityTable.types[0]) >= 0);
        assertEquals(3, EntityTable.frames[0]);

        put(2, 4, 1, 1);
        // drawEntities works out posX and posY. The aim is then put at the entry's x and at its
        // top, which is posY less the height of type 2's frame 1, so the shot hits.
        stage.drawEntities(g);
        set("aimX", EntityTable.posX[0]);
        set("aimY", EntityTable.posY[0] - EntityTable.frameHeights[2][1]);
        GameCanvas.money = 0;
        stage.fire();
        assertEquals(0, EntityTable.count);
        // A kill with no rifle pays 2, so money goes from 0 to 2 and kills to 1.
        assertEquals(2, GameCanvas.money);
        assertEquals(1, get("kills"));
        put(2, 4, 1, 1);
        stage.drawEntities(g);
        set("aimX", EntityTable.posX[0] + 40);
        stage.fire();
        assertEquals("a miss", 1, EntityTable.count);
        set("aimX", EntityTable.posX[0]);
        set("rifleBought", true);
        // The target of the miss is still there. With the rifle the kill pays 12, so money goes
        // from 2 to 14.
        stage.fire();
        assertEquals("the rifle pays 10 more", 2 + 12, GameCanvas.money);
        GameCanvas.money = 2;

        put(7, 6, 0, 1);
        // Drawing a type 7 entry at row 6 collects it: it pays 5, from 2 to 7, and leaves the
        // table.
        stage.drawEntities(g);
        assertEquals("the money bag", 7, GameCanvas.money);
        assertEquals(0, EntityTable.count);
        put(6, 6, 0, 1);
        set("poseIndex", 5);
        // In pose 5 the rider jumps the type 6 rock and it stays. In pose 0 it hits: one of five
        // lives is lost and state 2 runs until painting returns to state 1.
        stage.drawEntities(g);
        assertEquals("jumped over the rock", 1, EntityTable.count);
        set("poseIndex", 0);
        stage.drawEntities(g);
        assertEquals(4, stage.lives);
        assertEquals(2, get("screenState"));
        paintUntil(1);

        set("health", 0);
        // With no health and one life left, a lane 0 gunman whose fire counter is set to -1 is
        // drawn for up to 200 frames. The game must end with 0 lives in state 9.
        stage.lives = 1;
        put(2, 4, 1, 0);
        EntityTable.fireCounters[0] = -1;
        for (int i = 0; i < 200 && get("screenState") == 1; i++) {
            stage.drawEntities(g);
        }
        assertEquals(0, stage.lives);
        assertEquals(9, get("screenState"));
    }

    @Test
    public void aRoundWithKillsLeadsToTheTownTheCardGameTheShopAndTheNextLevel() throws Exception {
        paintUntil(1);
        set("roundGunmen", 23);
        set("fireTimer", 40);
        // 23 roundGunmen and a fireTimer of 40 end the round on this paint. With 0 kills that
        // means game over in state 9. One kill instead leads to state 3 and then to the town,
        // state 4.
        stage.paint(g);
        assertEquals("a round without kills is game over", 9, get("screenState"));
        set("screenState", 1);
        set("kills", 1);
        set("fireTimer", 40);
        stage.paint(g);
        assertEquals(3, get("screenState"));
        paintUntil(4);

        GameCanvas.money = 10;
        // From the town, '3' opens the card game, state 5. After one paint, the next '3' draws the
        // player's card, from 1 to 12.
        key('3');
        assertEquals(5, get("screenState"));
        stage.paint(g);
        key('3');
        int card = get("playerCard");
        assertTrue(card >= 1 && card <= 12);
        // The right key raises the bet to 2, and -1 chooses low, clearing playerHigher.
        key(-4);
        assertEquals(2, get("betAmount"));
        key(-1);
        assertEquals(0, get("playerHigher"));
        key('5');
        assertEquals(1, get("cardRevealed"));
        int dealer = get("dealerCard");
        // Starting from 10, with a bet of 2 on low: equal cards keep 10, a player card above the
        // dealer's wins, giving 12, and a lower one loses, giving 8.
        assertEquals("the bet of 2 on low", card == dealer ? 10 : card > dealer ? 12 : 8, GameCanvas.money);
        // Painting 45 frames runs out the result message, so that '8' then leads back to the town.
        for (int i = 0; i < 45; i++) {
            stage.paint(g);
        }
        key('8');
        assertEquals(4, get("screenState"));

        // '1' opens the shop, state 6, and '8' returns to the town. '8' in the town starts the
        // loading for level 2.
        key('1');
        assertEquals(6, get("screenState"));
        key('8');
        assertEquals(4, get("screenState"));
        key('8');
        paintUntil(13);
        assertEquals(2, stage.level);
        paintUntil(1);
    }

    @Test
    public void theShopSellsTheHighlightedItemWhenMoneyExceedsItsPrice() throws Exception {
        set("screenState", 4);
        // The shop comes up on its first item. The paint sets shopCost for the highlighted item,
        // here 100.
        key('3');
        key('8');
        key('1');
        stage.paint(g);
        assertEquals(100, GameCanvas.shopCost);
        GameCanvas.money = 100;
        // The purchase needs money above the price. At 100 the shop stays open; at 101 the rifle
        // is bought, leaving 1, and the town returns.
        key('5');
        assertEquals("exactly the price is not enough", 6, get("screenState"));
        GameCanvas.money = 101;
        key('5');
        assertEquals(1, get("rifleBought"));
        assertEquals(1, GameCanvas.money);
        assertEquals(4, get("screenState"));

        key('1');
        // The down key highlights the item costing 150. With 200 it buys a life, taking lives from
        // 5 to 6.
        key(-2);
        stage.paint(g);
        assertEquals(150, GameCanvas.shopCost);
        GameCanvas.money = 200;
        key('5');
        assertEquals(6, stage.lives);

        key('1');
        // The up key then highlights the item costing 50. With 51 it lowers reloadTime to 4 and
        // leaves 1.
        key(-1);
        stage.paint(g);
        assertEquals(50, GameCanvas.shopCost);
        GameCanvas.money = 51;
        key('5');
        assertEquals(4, GameCanvas.reloadTime);
        assertEquals(1, GameCanvas.money);
    }

    private String cardResult(int playerCard, int dealerCard, boolean playerHigher) throws Exception {
        final StringBuilder texts = new StringBuilder();
        // Records each drawString text followed by a space. The other drawing methods do nothing,
        // so a paint needs no real surface and the result is the drawn text in order.
        Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                texts.append(text).append(' ');
            }

            public void setColor(int rgb) {
            }

            public void setClip(int x, int y, int width, int height) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            }

            public void drawLine(int x1, int y1, int x2, int y2) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }

            public void setFont(javax.microedition.lcdui.Font font) {
            }

            public int getColor() {
                return 0;
            }
        };
        set("screenState", 5);
        // Sets up state 5 with the card drawn and revealed and 40 message ticks left. The next
        // paint draws the result message for the two cards and the choice.
        GameCanvas.money = 10;
        set("cardDrawn", true);
        set("cardRevealed", true);
        set("messageTicks", 40);
        set("playerCard", playerCard);
        set("dealerCard", dealerCard);
        set("playerHigher", playerHigher);
        stage.paint(recorder);
        return texts.toString();
    }

    @Test
    public void theCardResultFollowsTheCodesRule() throws Exception {
        // Equal cards give "Berabere!". The winning text comes with the choice set when the
        // dealer's card is higher, and with it clear when the player's card is higher, matching
        // the money in the card-game test.
        assertTrue(cardResult(5, 5, true).startsWith("Berabere!"));
        assertTrue(cardResult(3, 9, true).startsWith("$1kazandin"));
        assertTrue(cardResult(3, 9, false).startsWith("Ben kazandim"));
        assertTrue(cardResult(9, 3, false).startsWith("$1kazandin"));
        assertTrue(cardResult(9, 3, true).startsWith("Ben kazandim"));
    }

    private void cheat(String code) throws Exception {
        // The right soft key -7 opens the in-game menu. The code is typed into the CHEAT form's
        // field and confirmed with TAMAM.
        stage.keyPressed(-7);
        Phone.choose("Cheat");
        Form form = (Form) Phone.await(Form.class, "CHEAT");
        ((TextField) form.get(0)).setString(code);
        Phone.press("TAMAM");
        Phone.await(GameCanvas.class, null);
        // The pause is set again once the canvas is current, as the setup does after a new game.
        midlet.repaintThread.paused = true;
    }

    @Test
    public void twoKeysAtOnceOnOyunBittiLeadToTheMenuAndKeysStillWork() throws Exception {
        GameCanvas.money = 0;
        stage.showGameOver();
        // Both presses go through the display. The second arrives while the game-over screen is
        // handing over to the menu.
        Phone.key('5');
        Phone.key('5');
        List menu = (List) Phone.await(List.class, "Yeni Oyun");
        // The down key must move the selection to the second entry, which shows the menu still
        // takes keys after the double press.
        Phone.key(-2);
        Phone.until("the menu answers", () -> menu.getSelectedIndex() == 1);
    }

    @Test
    public void theRightSoftKeyOpensTheInGameMenu() throws Exception {
        paintUntil(1);
        GameCanvas.money = 5;
        // Each code is checked by its effect. "BolPara" adds 1000, taking 5 to 1005. "olmuyorum"
        // sets invincible. "pegasus" sets reloadTime and speed to 3. An unknown code changes
        // nothing.
        cheat("BolPara");
        assertEquals(1005, GameCanvas.money);
        cheat("olmuyorum");
        assertTrue(stage.invincible);
        cheat("pegasus");
        assertEquals(3, GameCanvas.reloadTime);
        assertEquals(3, stage.speed);
        cheat("nothing");
        assertEquals(1005, GameCanvas.money);

        stage.keyPressed(-7);
        // The settings list opened from the game returns to the in-game menu on Geri. "Oyunu
        // Bitir" then brings back the canvas in the game-over state 9.
        Phone.choose("Ayarlar");
        Phone.await(List.class, "Ses Ayarlari");
        Phone.press("Geri");
        Phone.choose("Oyunu Bitir");
        Phone.await(GameCanvas.class, null);
        assertEquals(9, get("screenState"));
        set("screenState", 1);
        // The state is set back to playing so that "Kapat" is tried from a running game. It must
        // end at the launcher.
        stage.keyPressed(-7);
        Phone.choose("Kapat");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void afterLevelNineTheDuelDecidesTheEndAndYeniOyunStartsAfresh() throws Exception {
        paintUntil(1);
        stage.paint(g);
        stage.level = 9;
        stage.lives = 3;
        GameCanvas.money = 20000;
        set("screenState", 3);
        // Level nine won with money 20000 and 3 lives leads on from state 3. Painting goes on
        // until the MIDlet drops its stage and the duel screen takes over.
        for (int i = 0; i < 1000 && midlet.stage != null; i++) {
            stage.paint(g);
        }
        GameScreen duel = (GameScreen) Phone.await(GameScreen.class, null);
        // The duel carries the money on as its score, and the lives as well.
        assertEquals(20000, GameScreen.score);
        assertEquals(3, GameScreen.lives);
        long start = System.currentTimeMillis();
        while (duel.screenState == 3 && System.currentTimeMillis() - start < 120000) {
            // Fires only in phase 1, once canFire is set and posY is below 14. This runs for at
            // most two minutes while the duel is in state 3.
            if (GameScreen.gamePhase == 1 && (Boolean) Phone.field(GameScreen.class, "canFire")
                    && (Integer) Phone.field(GameScreen.class, "posY") < 14) {
                Phone.key('5');
            }
            Thread.sleep(5);
        }
        assertTrue(duel.screenState == 4 || duel.screenState == 5);
        // State 4 is a loss and can only leave 1 life. State 5 is a win, which keeps between 1 and
        // all 3 lives.
        assertTrue(GameScreen.lives >= 1 && GameScreen.lives <= (duel.screenState == 4 ? 1 : 3));
        Phone.key('5');
        Phone.await(Form.class, "TEBRiKLER!");
        Phone.press("MENU");
        Phone.choose("Yeni Oyun");
        stage = (GameCanvas) Phone.await(GameCanvas.class, null);
        // "Yeni Oyun" after the end must start afresh: money 0, level 1 and 5 lives.
        assertEquals(0, GameCanvas.money);
        assertEquals(1, stage.level);
        assertEquals(5, stage.lives);
        midlet.repaintThread.paused = true;
    }

    @Test
    public void theDuelAimsAgainAfterALossWithLivesLeftAndEndsOnTheLastLossOrAWin() throws Exception {
        // Runs the duel without the menu and starts it with 2 lives.
        GameScreen duel = new GameScreen(midlet);
        GameScreen.resetGame();
        duel.screenState = 3;
        GameScreen.lives = 2;
        int[] outcome = new int[3];
        for (int round = 0; round < 3; round++) {
            duel.screenState = 3;
            GameScreen.gamePhase = 1;
            duel.paint(g);
            GameScreen.gamePhase = 2;
            duel.paint(g);
            GameScreen.gamePhase = 3;
            // Each round steps phases 1 and 2 with one paint each, then sets phase 3 with shotType
            // 1 for the first two rounds and 2 for the third. Painting goes on until phase 3 ends.
            Phone.setField(GameScreen.class, "shotType", round < 2 ? 1 : 2);
            Phone.setField(GameScreen.class, "frameCounter", 0);
            for (int i = 0; i < 50 && GameScreen.gamePhase == 3; i++) {
                duel.paint(g);
            }
            // State times 10 plus lives, so 31 means state 3 with 1 life.
            outcome[round] = duel.screenState * 10 + GameScreen.lives;
        }
        // The first loss takes lives from 2 to 1 and aims again in state 3. The second gives state
        // 4 and keeps 1 life. A win gives state 5 and ends in phase 4.
        assertEquals("a loss with a life to spare aims again", 31, outcome[0]);
        assertEquals("the last loss is game over", 41, outcome[1]);
        assertEquals("a win is the happy end", 51, outcome[2]);
        assertEquals(4, GameScreen.gamePhase);
    }
}
