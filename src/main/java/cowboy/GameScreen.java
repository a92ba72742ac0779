/*
 * Runs a small full-screen game on a 128x128 area: a splash with music, an intro cutscene, a duel
 * with an aiming round, and game-over or happy-end screens. A thread started by startLoop calls
 * repaint about every 50 ms, and paint both draws and moves the animation on. It picks its branch
 * from screenState (1 splash, 2 intro, 3 duel, 4 game over, 5 happy end) and, inside the duel,
 * from gamePhase. keyPressed reads and changes the same fields, so drawing and input share static
 * counters such as frameCounter, posX and posY. Images load on first draw and are nulled when a
 * screen is left, so every branch must load what it draws.
 */
package cowboy;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import miderex.HighScoreStore;

public class GameScreen extends FullCanvas implements Runnable{



    /**
     * Loaded on the first splash paint and dropped by the first key press.
     */
    public Image splashImage = null;
    private KowboyMan midlet;
    /**
     * Null if decodeSound fails, which is why paint checks it before use.
     */
    private Sound music;
    /**
     * One x position shared by every scrolling text this instance draws; it is never reset, so a
     * new text starts wherever the previous one stopped.
     */
    private int scrollX = 0;
    private final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * The duel state is static, so it carries over to the next GameScreen built by gameCompleted;
     * resetGame() puts it back to its starting values.
     */
    static int gamePhase = 1;
    private static Image happyEndImage, gameOverImage, spiritImage, houseImage, kizImage, tektabancaImage, atImage, cloudImage, delibaltaImage;
    private static DirectGraphics directGraphics;
    /**
     * kizX is the x of the intro's moving group and starts at the right edge (128). fadeColor is
     * the ARGB of the fade overlay. frameCounter counts frames within the current phase, and tick
     * counts aiming frames so the markers move on even ticks only.
     */
    private static int kizX = 128, fadeColor = 0x0, frameCounter = 0, tick = 0;
    /**
     * Rounds left, including the current one; losing a round while this is 1 ends the game.
     */
    public static int lives = 2;
    /**
     * aimingVertical stays true until the first fire key, and canFire until the second; both walk
     * flags clear when that figure reaches its stop point.
     */
    private static boolean canFire = true, aimingVertical = true,
            playerWalking = true, enemyWalking = true;
    /**
     * posY and posX bounce between 1 and 13 while aiming. They start at 20, out of range, so the
     * first aiming frame clamps each to 13 and turns it downward. enemyX is the horizontal marker
     * offset while aiming and the left figure's x while walking.
     */
    private static int posY = 20, posX = 20, shotType = 0, playerX = 0, markerY = 0, moveDirY = 0,
            enemyX = 0, spare = 0, moveDirX = 0, playerFrame = 4, enemyFrame = 6;
    public static int score;

    /**
     * Selects the paint and keyPressed branch: 1 splash, 2 intro, 3 duel, 4 game over, 5 happy
     * end.
     */
    int screenState;

    public GameScreen(KowboyMan midlet) {
        this.midlet = midlet;
        // Plays on the splash only; if the string cannot be parsed, music stays null and the
        // splash is silent.
        music = decodeSound("024A3A4D89A5BC04006314658668A24825049C61AA19A1AA17A19612A12419619A2892094127186A86686A85E8658A294288499619A28AB0A5092127186685E85586585E85585E05605E050000");
        screenState = 1;
    }

    /**
     * Returns null after printing the exception when the resource can't be read or decoded.
     */
    public Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return image;
    }

    /**
     * Turns each pair of hex digits into one byte. For example "4A" gives 74, and "A5" gives 165,
     * which wraps to -91 in the byte cast. An odd final digit is dropped by the integer division,
     * and any parse or Sound error makes the method return null.
     */
    private Sound decodeSound(String hexEncodedTone) {
        Sound sound = null;
        byte[] toneData = null;
        try {
            toneData = new byte[hexEncodedTone.length() / 2];
            for (int i = 0; i < toneData.length; i++) {
                toneData[i] = (byte) Integer.parseInt(hexEncodedTone.substring(i * 2, i * 2 + 2), 16);
            }
            sound = new Sound(toneData, Sound.FORMAT_TONE);
            toneData = null;
        } catch (Exception e) {
        }

        return sound;
    }

    /**
     * Each call starts another thread running run(); the reference is not kept, so the thread
     * cannot be stopped from here.
     */
    public void startLoop() {
        Thread t = new Thread(this);
        t.start();
        t = null;
    }

    protected void paint(Graphics g) {
        switch (screenState) {
            case 1:
                if (splashImage == null) {
                    splashImage = loadImage("/images/splash128x128.png");
                }
                // Replaying whenever the tone is stopped makes it repeat for as long as the splash
                // is shown.
                if (music != null) {
                    if (music.getState() == Sound.SOUND_STOPPED) {
                        music.play(1);
                    }
                }
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                DirectGraphics direct = DirectUtils.getDirectGraphics(g);
                if (kizImage == null) {
                    kizImage = loadImage("/images/kiz.png");
                }
                if (tektabancaImage == null) {
                    tektabancaImage = loadImage("/images/delibalta_tektabanca.png");
                }
                if (atImage == null) {
                    atImage = loadImage("/images/at.png");
                }
                if (houseImage == null) {
                    houseImage = loadImage("/images/house.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/images/bulut.png");
                }
                drawBackground(g, true);
                // Drawn every frame, so the text moves 15 px per frame across the strip drawn by
                // drawBackground.
                drawScrollingText(g, "Vahsi batinin en trajik askinda Atessarisi Mary ve Tektabanca Joe mutlu mesut yasamaktadir. Taa ki Delibalta Joe bu mutlulugu bozana kadar...", 0, 114, 0x00FFFFFF);
                // The 30x48 clip at kizX lets only one cell of the mirrored strip show. The horse
                // is drawn 15 px left of it, so both move together as kizX falls.
                g.setClip(kizX, 30, 30, 48);
                direct = DirectUtils.getDirectGraphics(g);
                direct.drawImage(tektabancaImage, kizX - 150, 30, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                g.setClip(0, 0, 128, 128);
                g.drawImage(atImage, kizX - 15, 49, Graphics.TOP | Graphics.LEFT);
                // Second figure, fixed at x 91, also shown through a 30x48 clip.
                g.setClip(91, 53, 30, 48);
                direct.drawImage(tektabancaImage, 1, 53, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

                g.setClip(0, 0, 128, 128);
                // kizX drops from 128 to 40 at 4 per frame, which takes 22 frames. The group then
                // waits while frameCounter goes 0..30 (31 frames), then runs left at 6 per frame,
                // drawn 13 px higher.
                if (kizX > 40) {
                    kizX -= 4;
                    g.drawImage(kizImage, 40, 48, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (frameCounter > 30) {
                        kizX -= 6; // kos
                        g.drawImage(kizImage, kizX + 10, 35, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(kizImage, 40, 48, Graphics.TOP | Graphics.LEFT);
                    }
                    frameCounter++;
                }
                // Once the running figure is past -50 the fade begins.
                if (kizX < -50) {
                    direct.setARGBColor(fadeColor);
                    g.fillRect(0, 0, 128, 128);
                    // Alpha rises by 0x11 per frame, so it reaches 0xFF after 15 frames (15 x 0x11
                    // = 0xFF). 0xFF000000 does not fit in a positive int, but the sum wraps to the
                    // same bits, so the equality test still ends the fade.
                    if (fadeColor != 0xFF000000) {
                        fadeColor += 0x11000000;
                    } else {
                        // The intro images are released before the main menu is shown; the
                        // next screen that needs them reloads them.
                        houseImage = null;
                        kizImage = null;
                        tektabancaImage = null;
                        atImage = null;
                        cloudImage = null;
                        delibaltaImage = null;
                        direct = null;
                        System.gc();
                        midlet.menuScreens.showScreen(Display.getDisplay(midlet), 0);
                    }
                }
                direct = null;
                break;
            case 3:
                drawPhase(g);
                break;
            case 4: // GAME OVER
                g.setColor(0x00000000);
                g.fillRect(0, 0, 128, 128);
                g.setColor(0x00FFFFFF);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                // Drawn at full alpha on black; the next key press leaves through keyPressed case
                // 4.
                g.drawString("OYUN BiTTi!", 64, 5, Graphics.HCENTER | Graphics.TOP);
		g.setFont(smallFont);
		g.drawString("Bir tusa basiniz!", 64, 114, Graphics.HCENTER | Graphics.TOP);
		if(gameOverImage == null){
		    gameOverImage = loadImage("/images/oyunbitti.png");
		}
		g.drawImage(gameOverImage, 0, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                if (houseImage == null) {
                    houseImage = loadImage("/images/house.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/images/bulut.png");
                }
                // Same scene as the duel but without the text strip; the black bands above 35 and
                // below 85 frame the picture.
                drawBackground(g, false);
                g.setColor(0x00000000);
                g.fillRect(0,0,128, 35);
		g.fillRect(0,85,128, 128);
                g.setColor(0x00FFFFFF);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.drawString("MUTLU SON!", 64, 5, Graphics.HCENTER | Graphics.TOP);
		if(happyEndImage == null){
		    happyEndImage = loadImage("/images/happyend.png");
		}
		// Limits the happy-end image to a 90x79 window.
		g.setClip(10,50,90,79);
		g.drawImage(happyEndImage, 10, 50, Graphics.TOP | Graphics.LEFT);
		g.setClip(0,0,128,128);
                g.setFont(smallFont);
		g.drawString("Bir tusa basiniz!", 64, 110, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    public void run() {
        do {
            try {
                // repaint only queues a paint, so drawing happens on the display thread between
                // these sleeps.
                repaint();
                // About 20 frames a second. Every frameCounter, tick and scroll step counts
                // frames, not time.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } while (true);
    }

    protected void keyPressed(int keyCode) {
        switch (screenState) {
            case 1:
                // Any key on the splash stops and drops the music. This instance never returns to
                // state 1, so music is not used again.
                splashImage = null;
                music.stop();
                music = null;
                System.gc();
                screenState = 2;
                break;
            case 2:
                // A key during the intro skips it with the same release and menu switch as the end
                // of the fade.
                houseImage = null;
                kizImage = null;
                tektabancaImage = null;
                atImage = null;
                cloudImage = null;
                delibaltaImage = null;
                directGraphics = null;
                System.gc();
                midlet.menuScreens.showScreen(Display.getDisplay(midlet), 0);
                break;
            case 3:
                switch (gamePhase) {
                    case 0:
                        // Phase 0 waits for a key, then moves on to the intro text of phase 1.
                        frameCounter = 0;
                        gamePhase++;
                        break;
                    case 1:
                        // During the 100-frame intro text, the first key jumps frameCounter to
                        // 100, which switches drawPhase to aiming; that press does not aim.
                        if (frameCounter < 100) {
                            frameCounter = 100;
                            break;
                        }
                        // Only these four key codes act while aiming; all others are ignored.
                        if (keyCode == KEY_NUM5 || keyCode == -6 || keyCode == -7 || keyCode == -5) {
                            // The first press freezes the vertical marker and the second fires.
                            // Later presses do nothing until canFire is set again when the round
                            // is reset.
                            if (aimingVertical) {
                                aimingVertical = false;
                            } else if (canFire) {
                                canFire = false;
                                System.out.println("POSX=" + posX + "POSY=" + posY);
                                // Weights 1..7..1 over indices 1..13, with 0 at indices 0 and 14,
                                // so aiming near the centre of both bars scores highest. For
                                // positions 1..13 the sum runs from 2 to 14.
                                int sums[] = new int[15];
                                sums[1] = 1;
                                sums[2] = 2;
                                sums[3] = 3;
                                sums[4] = 4;
                                sums[5] = 5;
                                sums[6] = 6;
                                sums[7] = 7;
                                sums[8] = 6;
                                sums[9] = 5;
                                sums[10] = 4;
                                sums[11] = 3;
                                sums[12] = 2;
                                sums[13] = 1;
                                int sum = sums[posY] + sums[posX];
                                // The chance of shotType 2 falls with the sum: 18 of 20 above 11,
                                // 12 of 20 above 7, 7 of 20 above 3, else 2 of 20. For example,
                                // posX 7 and posY 6 give 7 + 6 = 13, a 90% chance. nextInt() % 20
                                // lies in -19..19, so abs gives an index from 0 to 19.
                                if (sum > 11) {
                                    shotType = (new int[]{1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2})[Math.abs(new Random().nextInt() % 20)];
                                } else if (sum > 7) {
                                    shotType = (new int[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2})[Math.abs(new Random().nextInt() % 20)];
                                } else if (sum > 3) {
                                    shotType = (new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2})[Math.abs(new Random().nextInt() % 20)];
                                } else {
                                    shotType = (new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2})[Math.abs(new Random().nextInt() % 20)];
                                }
                                System.out.println(shotType + "");
                                // Sets up the walk of phase 2: frameCounter restarts the
                                // countdown, and the two figures start at x 56 and 42.
                                frameCounter = 0;
                                playerX = 56;
                                enemyX = 42;
                                gamePhase++;
                            }
                        }
                        break;
                }
                break;
            case 4:
                // Game over and happy end share this path. A score above the one stored at index 9
                // (and above zero) opens menu screen 8; otherwise screen 0. forceStart makes
                // the next restart start the repaint thread again.
                case 5:
                    // The same release and menu switch serve both the game-over and happy-end
                    // screens.
                    gameOverImage = null;
                    houseImage = null;
                    cloudImage = null;
                    happyEndImage = null;
                    System.gc();
                    System.gc();
                    midlet.forceStart = true;

                    if(score > HighScoreStore.getScore(9) && score > 0){
                        midlet.menuScreens.showScreen(Display.getDisplay(midlet), 8);
                    }
                    else{
                        midlet.menuScreens.showScreen(Display.getDisplay(midlet), 0);
                    }

                    break;
        }
    }

    /**
     * Fills from top to bottom, with each later fill painting over part of the one before. This
     * gives sky bands down to 25, white to 77, then ground with a black horizon at 77. It also
     * sets the shared directGraphics, which drawPhase case 3 uses for its rotated draws without
     * fetching it again.
     */
    private final void drawBackground(Graphics g, boolean withTextStrip) {
        directGraphics = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, 128, 128);
        g.setColor(0x002989CC);
        g.fillRect(0, 0, 128, 5);
        g.setColor(0x0053A0D6);
        g.fillRect(0, 5, 128, 10);
        g.setColor(0x0090C2E5);
        g.fillRect(0, 10, 128, 15);
        g.setColor(0x00C0DCF0);
        g.fillRect(0, 15, 128, 20);
        g.setColor(0x00E9F2F9);
        g.fillRect(0, 20, 128, 25);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 25, 128, 128);
        g.setColor(0x00EFCD8C);
        g.fillRect(0, 77, 128, 128);
        g.setColor(0x00CAAD76);
        g.fillRect(0, 77, 128, 87);
        g.setColor(0x00E5C587);
        g.fillRect(0, 87, 128, 90);
        g.setColor(0x00000000);
        g.drawLine(0, 77, 128, 77);

        g.drawImage(houseImage, 0, 17, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
        // The same house image is drawn plain at x 0 and mirrored at x 74.
        directGraphics.drawImage(houseImage, 74, 17, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        g.setFont(smallFont);
        g.setColor(0x00993300);
        g.fillRect(0, 15, 30, 18);
        g.setColor(0x00000000);
        g.drawRect(0, 15, 30, 18);
        g.setColor(0x00FFFFFF);
        g.drawString("BAR", 5, 20, Graphics.LEFT | Graphics.TOP);
        g.setColor(0x00993300);
        g.fillRect(80, 14, 52, 18);
        g.setColor(0x00000000);
        g.drawRect(80, 14, 52, 18);
        g.setColor(0x00FFFFFF);
        g.drawString("DUKKAN", 84, 19, Graphics.LEFT | Graphics.TOP);
        g.drawImage(cloudImage, 50, 3, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, 5, 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, 90, 4, Graphics.TOP | Graphics.LEFT);
        // Dark strip behind the scrolling text, which is drawn at y 115.
        if (withTextStrip) {
            g.setColor(0x005F440D);
            g.fillRect(0, 112, 128, 28);
            g.setColor(0x00000000);
            g.drawLine(0, 112, 128, 112);
        }
    }

    /**
     * Moves the text 15 px left on each call, and once it is past -(width + 15) puts it back at
     * the right edge. For a 600 px text, scrollX reaches -622 after 50 calls, and the next call
     * sets it to 128.
     */
    private final void drawScrollingText(Graphics g, String text, int distance, int y, int color) {
        g.setFont(smallFont);
        
        if (scrollX > -1 * (smallFont.stringWidth(text) + 15)) {
            scrollX -= 15; // hiz
        } else {
            scrollX = 128;
        }
        drawShadowText(g, text, color, scrollX, y + 1, Graphics.TOP | Graphics.LEFT);
	text = null;
    }

    /**
     * The black copy 1 px right and down acts as a drop shadow under the coloured text.
     */
    private final void drawShadowText(Graphics g, String text, int color, int x, int y, int pos) {
        g.setColor(0x00000000);
        g.drawString(text, x + 1, y + 1, pos);
        g.setColor(color);
        g.drawString(text, x, y, pos);
	text = null;
    }

    private void drawPhase(Graphics g) {
        switch (gamePhase) {
            case 1:
                if (houseImage == null) {
                    houseImage = loadImage("/images/house.png");
                }
                if (cloudImage == null) {
                    cloudImage = loadImage("/images/bulut.png");
                }
                if (delibaltaImage == null) {
                    delibaltaImage = loadImage("/images/delibalta.png");
                }
                // The first 100 frames (about 5 s) show the intro text; after that the same phase
                // draws the aiming screen. frameCounter keeps counting there, but only the test
                // against 100 reads it.
                if (frameCounter < 100) {
                    drawBackground(g, true);
                    directGraphics = DirectUtils.getDirectGraphics(g);
                    // Alpha 0x66 darkens the scene behind the text and the crosshair.
                    directGraphics.setARGBColor(0x66000000);
                    g.fillRect(0, 0, 128, 128);
                    g.drawImage(delibaltaImage, 40, 50, Graphics.TOP | Graphics.LEFT);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.setColor(0x00000000);
                    g.drawString("DELiBALTA'YI", 63, 6, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("BULDUN!", 63, 26, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x00FFFFFF);
                    g.drawString("DELiBALTA'YI", 64, 5, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("BULDUN!", 64, 25, Graphics.HCENTER | Graphics.TOP);
                    drawScrollingText(g, "Demek en sonunda beni buldun! Bakalim vahsi batinin en hizli silah ceken kowboyunu yenebilecek misin ! Yani beni, Delibalta'yi!", 128, 114, 0x00FFFFFF);
                } else {
                    drawBackground(g, false);
                    directGraphics = DirectUtils.getDirectGraphics(g);
                    directGraphics.setARGBColor(0x66000000);
                    g.fillRect(0, 0, 128, 128);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.setColor(0x00000000);
                    g.drawString("HEDEF SEC!", 63, 6, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x00FFFFFF);
                    g.drawString("HEDEF SEC!", 64, 5, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xDD00FF00);
                    g.setFont(smallFont);
                    drawShadowText(g, "KALAN HAK:"+lives, 0x0011EEFF, 64, 30, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x0000FF00);
                    // Vertical bar covers x 63..66, y 51..106; horizontal bar covers x 37..92, y
                    // 76..79; the polygon outlines both in black.
                    int transformY = 4;
                    g.fillRect(63, 47 + transformY, 4, 56);
                    g.fillRect(37, 72 + transformY, 56, 4);
                    int polyx[] = {62, 67, 67, 93, 93, 67, 67, 62, 62, 36, 36, 62};
                    int polyy[] = {46 + transformY, 46 + transformY, 71 + transformY, 71 + transformY, 76 + transformY, 76 + transformY, 103 + transformY, 103 + transformY, 76 + transformY, 76 + transformY, 71 + transformY, 71 + transformY};
                    directGraphics = DirectUtils.getDirectGraphics(g);
                    directGraphics.drawPolygon(polyx, 0, polyy, 0, 12, 0xFF000000);
                    // The marker steps once every other frame. Reaching 14 clamps it to 13 and
                    // turns it downward; reaching 0 clamps it to 1 and turns it upward. markerY =
                    // posY * 4 + 2 runs 6..54, so the marker's y of 47 + markerY stays between 53
                    // and 101, inside the vertical bar.
                    if (aimingVertical) {
                        if (posY < 14 && posY > 0) {
                            if (moveDirY == 0) {
                                if (tick % 2 == 0) {
                                    posY++;
                                }
                            } else {
                                if (tick % 2 == 0) {
                                    posY--;
                                }
                            }
                        } else {
                            if (posY >= 14) {
                                moveDirY = 1;
                                posY = 13;
                            } else if (posY <= 0) {
                                posY = 1;
                                moveDirY = 0;
                            }
                        }
                        markerY = posY * 4 + 2;
                    }
                    // The horizontal marker moves while the vertical one does, and stops only at
                    // the shot. enemyX = posX * 4 runs 4..52, placing the marker at x 39..87.
                    if (canFire) {
                        if (posX < 14 && posX > 0) {
                            if (moveDirX == 0) {
                                if (tick % 2 == 0) {
                                    posX++;
                                }
                            } else {
                                if (tick % 2 == 0) {
                                    posX--;
                                }
                            }
                        } else {
                            if (posX >= 14) {
                                moveDirX = 1;
                                posX = 13;
                            } else if (posX <= 0) {
                                posX = 1;
                                moveDirX = 0;
                            }
                        }
                        enemyX = posX * 4;
                    }
                    g.setColor(0x00000000);
                    g.fillRect(63, 43 + transformY + markerY, 3, 3);
                    g.fillRect(37 + enemyX - 2, 72 + transformY, 3, 3);
                    g.setColor(0x0000BB00);
                    g.drawRect(63, 43 + transformY + markerY, 3, 3);
                    g.drawRect(37 + enemyX - 2, 72 + transformY, 3, 3);
                    tick++;
                }
                frameCounter++;
                break;
            case 2:
                if (tektabancaImage == null) {
                    tektabancaImage = loadImage("/images/delibalta_tektabanca.png");
                }
                drawBackground(g, false);
                g.setColor(0x0);
                // Countdown of 3, 2 and 1, each shown for 30 frames (about 1.5 s).
                if (frameCounter < 30) {
                    g.drawString("3", 64, 40, Graphics.HCENTER | Graphics.TOP);
                } else if (frameCounter < 60) {
                    g.drawString("2", 64, 40, Graphics.HCENTER | Graphics.TOP);
                } else if (frameCounter < 90) {
                    g.drawString("1", 64, 40, Graphics.HCENTER | Graphics.TOP);
                } else if (frameCounter < 500) {
                    // The right figure cycles walk cells 4, 5, 6 and stops in cell 7.
                    if (playerWalking) {
                        if (playerFrame < 6) {
                            playerFrame++;
                        } else {
                            playerFrame = 4;
                        }
                        // The right-facing figure walks from 56 until playerX + 40 reaches 128, i.e.
                        // to 88. The other walks from 42 down to 5. Each cycles its walk cells and
                        // then takes a fixed pose cell when it stops.
                        if (playerX + 40 < 128) {
                            playerX++; // hiz
                        } else {
                            playerWalking = false;
                            playerFrame = 7;
                        }
                    }
                    if (enemyWalking) {
                        // The left figure cycles cells 7, 6, 5 and stops in cell 4 once enemyX
                        // reaches 5.
                        if (enemyFrame > 5) {
                            enemyFrame--;
                        } else {
                            enemyFrame = 7;
                        }
                        if (enemyX - 5 > 0) {
                            enemyX--; // hiz
                        } else {
                            enemyWalking = false;
                            enemyFrame = 4;
                        }
                    }
                    // When both figures have stopped, phase 3 starts with frameCounter back at 0.
                    if (!playerWalking && !enemyWalking) {
                        if (shotType == 2) {
                            if (frameCounter < 10) {
                                playerX += 2; // hiz
                            }
                        } else if (shotType == 1) {
                            if (frameCounter < 10) {
                                enemyX -= 2; // hiz
                            }
                        }
                        frameCounter = 0;
                        gamePhase++;
                    }
                }
                directGraphics = DirectUtils.getDirectGraphics(g);
                g.setClip(playerX, 74, 30, 53);
                // The clip at playerX shows exactly cell playerFrame, because the strip is shifted left
                // by 30 px per cell.
                g.drawImage(tektabancaImage, playerX - 30 * playerFrame, 74, Graphics.TOP | Graphics.LEFT);
                g.setClip(enemyX, 74, 30, 53);
                // Drawn mirrored, with the same 30 px cell step as the right figure.
                directGraphics.drawImage(tektabancaImage, enemyX - 30 * enemyFrame, 75, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                frameCounter++;
                break;
            case 3: // Vuruldu
                if (spiritImage == null) {
                    spiritImage = loadImage("/images/ruh.png");
                }
                drawBackground(g, false);
                // shotType 2 leaves the left figure lying rotated with its spirit rising;
                // otherwise the right figure falls, and that round costs a life.
                if (shotType == 2) {
                    g.setClip(88, 74, 30, 53);
                    g.drawImage(tektabancaImage, 88 - 30 * playerFrame, 74, Graphics.TOP | Graphics.LEFT);
                    g.setClip(3, 103, 53, 30);
                    directGraphics.drawImage(tektabancaImage, 3, -77, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
                    // The 25x28 clip rises 3 px per frame, and the x offset swaps between two
                    // spirit cells as frameCounter % 10 crosses 5.
                    g.setClip(3, 103 - frameCounter, 25, 28);
                    g.drawImage(spiritImage, frameCounter % 10 > 5 ? 3 : -22, 103 - frameCounter, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(5, 74, 30, 53);
                    directGraphics.drawImage(tektabancaImage, 5 - 30 * enemyFrame, 75, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    g.setClip(88, 103, 53, 30);
                    directGraphics.drawImage(tektabancaImage, 88, 13, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
                    g.setClip(88, 103 - frameCounter, 25, 28);
                    g.drawImage(spiritImage, frameCounter % 10 > 5 ? 88 : 63, 103 - frameCounter, Graphics.TOP | Graphics.LEFT);
                }
                // frameCounter goes 0, 3, 6 ... and passes 130 at 132, after 44 frames (about 2.2
                // s).
                if (frameCounter > 130) {
                    if (shotType == 1) {
                        canFire = true;
                        aimingVertical = true;
                        playerWalking = true;
                        enemyWalking = true;
                        posY = 20;
                        posX = 20;
                        shotType = 0;
                        playerX = 0;
                        markerY = 0;
                        moveDirY = 0;
                        enemyX = 0;
                        spare = 0;
                        moveDirX = 0;
                        playerFrame = 4;
                        enemyFrame = 6;
                        frameCounter = 100;
			// With rounds left, the player loses one and goes back to phase 1 with frameCounter at
			// 100, which skips the intro text and goes straight to aiming. tick is not reset.
			if(lives > 1){
			    lives--;
			    gamePhase = 1;
			} else{
                            spiritImage = null;
                            houseImage = null;
                            kizImage = null;
                            tektabancaImage = null;
                            atImage = null;
                            cloudImage = null;
                            delibaltaImage = null;
                            canFire = true;
                            aimingVertical = true;
                            playerWalking = true;
                            enemyWalking = true;
                            posY = 20;
                            posX = 20;
                            shotType = 0;
                            playerX = 0;
                            markerY = 0;
                            moveDirY = 0;
                            enemyX = 0;
                            spare = 0;
                            moveDirX = 0;
                            playerFrame = 4;
                            enemyFrame = 6;
                            frameCounter = 0;
                            // Last round lost: the game-over screen is shown.
                            screenState = 4;
                        }
                    } else {
                        spiritImage = null;
                        houseImage = null;
                        kizImage = null;
                        tektabancaImage = null;
                        atImage = null;
                        cloudImage = null;
                        delibaltaImage = null;
                        canFire = true;
                        aimingVertical = true;
                        playerWalking = true;
                        enemyWalking = true;
                        posY = 20;
                        posX = 20;
                        shotType = 0;
                        playerX = 0;
                        markerY = 0;
                        moveDirY = 0;
                        enemyX = 0;
                        spare = 0;
                        moveDirX = 0;
                        playerFrame = 4;
                        enemyFrame = 6;
                        frameCounter = 0;
                        // gamePhase 4 matches no drawPhase case, so the duel stops drawing while
                        // screenState 5 shows the happy end.
                        gamePhase = 4;
                        screenState = 5;
                    }
                }
                frameCounter += 3; // hiz
                break;
        }
    }

    /**
     * Restores intro and duel counters, but not lives, score, scrollX or any image.
     */
    public static void resetGame(){
	gamePhase = 1;
	kizX = 128;
	fadeColor = 0x0;
	frameCounter = 0;
	tick = 0;
        canFire = true;
        aimingVertical = true;
        playerWalking = true;
        enemyWalking = true;
        posY = 20;
        posX = 20;
        shotType = 0;
        playerX = 0;
        markerY = 0;
        moveDirY = 0;
        enemyX = 0;
        spare = 0;
        moveDirX = 0;
        playerFrame = 4;
        enemyFrame = 6;
    }

}
