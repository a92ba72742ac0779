/*
 * Runs a cowboy riding-and-shooting game on a full canvas laid out for a 128 by 128 screen, as a
 * state machine on screenState. paint dispatches to the loading, riding, death, level-end, town,
 * card-game, shop and game-over screens, and keyPressed reads keys differently in each state. A
 * ride frame scrolls a perspective track of row lines, spawns entities through EntityTable on a
 * frame timer, and applies pickups, crashes and enemy fire while drawing them; fire() then tests
 * the crosshair against the positions that drawing stored. Images load on a screen's first draw
 * and are nulled before System.gc() calls on leaving, static fields carry all state between frames
 * and handlers, and the track arrays exist only once resetGame has run buildTrack.
 */
package cowboy;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import miderex.HighScoreStore;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost every field is static, so state outlives a single instance; resetGame is the method that
 * puts all of it back to starting values.
 */
public class GameCanvas extends FullCanvas {

    /**
     * Jump strip, loaded when pose 5 is first drawn and dropped again on landing; the standing and
     * rifle images are released for the length of the jump.
     */
    private static Image jumpImage;

    /**
     * Owning MIDlet, used for the display, the repaint thread's pause flag, the menu screens,
     * quitting and reporting a finished game.
     */
    KowboyMan midlet;

    /**
     * Taken from getWidth; drawTrack and buildTrack use it, while most other drawing assumes a 128
     * by 128 screen.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Frames per scroll cycle: scrollRows advances the rows once every speed - 1 frames, so a
     * larger value scrolls slower. It also sets the blink period and the jump length, and the keys
     * only move it within 3 to 20 - level.
     */
    int speed;

    /**
     * Position inside the current scroll cycle; between frames it stays from 0 to speed - 2, and
     * advanceRows runs on the frame that finds it at 0.
     */
    private static int phase;

    private static Image background;
    private static Image gameOverImage;
    private static Image rifleImage;
    private static Image faintImage;
    private static Image cowboyImage;
    private static Image[] enemySprites = new Image[9];
    private static Image bulletImage;
    private static Image starImage;
    private static Image spareImage;
    private static Image signBoard;
    private static Image cardImage;
    private static Image shopItemImage;
    private static Image horseshoeImage;
    private static Image ghostImage;
    private static Image iconImage;
    /**
     * Top-left of the cowboy sprite; steering limits and collisions treat the cowboy as 34 pixels
     * wide.
     */
    private static int cowboyX;
    private static int cowboyY;
    private static boolean movingRight;
    private static boolean movingLeft;
    /**
     * Current x of the track's left edge at each row, recomputed every ride frame by updateEdges
     * from rowY.
     */
    private static int[] leftEdges;
    /**
     * Current y of each row line; row 0 is the horizon and higher indices lie nearer the bottom of
     * the screen.
     */
    private static int[] rowY;
    private static int[] rightEdges;
    /**
     * Second y for each band's right corners; every assignment shown keeps it equal to rowY.
     */
    private static int[] drawY;
    /**
     * Resting edges from buildTrack; only index 0 is read after building, as the base that
     * updateEdges widens from.
     */
    private static int[] leftEnds;
    /**
     * Resting y per row; scrollRows places each moving row between two neighbouring entries of
     * this array.
     */
    private static int[] baseY;
    private static int[] rightEnds;
    private static int[] baseDrawY;
    /**
     * Depth unit from buildTrack: a row this many pixels below the horizon is exactly trackWidth
     * wider than... no wider than trackWidth minus gateWidth added to its horizon width.
     */
    private static int spacing;
    private static int horizonY;
    /**
     * With gateWidth, sets how fast the track widens: each edge moves out by (trackWidth -
     * gateWidth) / 2 for every spacing pixels below the horizon.
     */
    private static int trackWidth;
    private static int gateWidth;
    /**
     * Number of row lines; the track has segmentCount - 1 bands, and entities live on rows up to
     * segmentCount - 2.
     */
    private static int segmentCount;
    private static int alpha;
    /**
     * Moves between 1 - swayRange and swayRange - 1, reversing swayStep at either end; the speed
     * band in paintGame sets how often it moves.
     */
    private static int swayOffset;
    private static int auxCounter;
    private static int swayStep;
    private static int swayRange;
    /**
     * Frame count for the ride and level-end screens, wrapped to 0 at 32000 so the modulo tests
     * keep working.
     */
    private static int frameCounter;
    /**
     * Pixels the cowboy moves sideways per frame, set each ride frame from speed: 5 at speed 8 or
     * less, down to 1 at speed 17 to 19.
     */
    private static int steerStep;
    /**
     * Frame of the rising hit effect, counted from 0 to 40.
     */
    private static int hitFrame = 0;
    /**
     * Toggled every speed - 1 frames; it picks which half of each two-frame sprite strip the
     * cowboy is drawn from.
     */
    private static boolean blinkState;
    /**
     * Cowboy pose: 0 when not aiming, 1 to 4 aim directions chosen from aimOffset by
     * drawCrosshair, 5 jumping.
     */
    private static int poseIndex;
    /**
     * Top-left of the 8 by 8 box that fire() tests, stored each time drawCrosshair draws.
     */
    private static int aimX;
    private static int aimY;
    /**
     * Current screen: 1 ride, 2 death, 3 level end, 4 town, 5 card game, 6 shop, 7 level advance,
     * 9 game over, 13 loading; 0, set on leaving game over, has no case in paint or keyPressed.
     */
    private static int screenState = 1;
    /**
     * aiming shows the crosshair and lets the fire keys shoot; reloading blocks shots until key 9;
     * aimingLeft and aimingRight are held-key flags that slide the crosshair.
     */
    private static boolean aiming = false;
    private static boolean reloading = false;
    private static boolean aimingLeft = false;
    private static boolean aimingRight = false;

    /**
     * Rounds left in the magazine; the HUD draws one bullet image per round.
     */
    private static int magazine = 10;
    /**
     * Spare magazines: each reload spends one and refills magazine to 10.
     */
    private static int reserveAmmo = 70;
    /**
     * Crosshair shift from its centre, changed 3 pixels per frame while key 1 or 3 is held and put
     * back to 0 on reload.
     */
    private static int aimOffset = 0;
    /**
     * Star count in the HUD; it drops on crashes and when health runs out, and reaching 0 leads to
     * game over.
     */
    int lives = 5;
    /**
     * Health from 0 to 100; each enemy hit takes 10, and going below 0 costs a life and refills it
     * to 100.
     */
    private static int health = 100;
    /**
     * Gunmen shot this level; a round that ends with none goes to game over instead of the
     * level-end screen.
     */
    private static int kills = 0;

    // 4 rounds
    private static final int[] roundTargets = { 22, 23, 24, 25 };
    private static final int[] roundMultipliers = { 1, 1, 1, 1 };
    /**
     * Gunmen spawned this level, compared with roundTargets[level % 4] at each spawn tick.
     */
    int roundGunmen = 0;
    /**
     * Raised by state 7; level % 4 picks images, colours and entity types, level % 2 picks the
     * background layout, and level + 1 is the pay per kill.
     */
    int level = 1;

    // animation and card game state
    private static int sequenceStep = 0;
    /**
     * Set once the level-end sign has travelled six rows; drawWelcome then runs its exit frames.
     */
    private static boolean sequenceDone = false;
    /**
     * Card-game steps: key 3 draws the player's card and sets cardDrawn, key 5 draws and settles
     * the dealer's card and sets cardRevealed.
     */
    private static boolean cardDrawn = false;
    private static boolean cardRevealed = false;
    /**
     * Whether the rising hit sprite is drawn at hitX, hitY.
     */
    private static boolean hitEffect = false;
    /**
     * The player's high or low call, flipped together with the bar swap on up or down.
     */
    private static boolean playerHigher = true;
    /**
     * When true, enemy fire no longer lowers health, though the red flash is still drawn.
     */
    public boolean invincible = false;

    /**
     * Base colours of the track bands; drawTrack adds i * 198145 for band i, and loadLevelImages
     * switches them per level % 4.
     */
    private static int farColor = -8974080;
    private static int nearColor = -7851264;

    /**
     * Frames since the last spawn; when it equals the spawn interval, an entity is spawned or the
     * round ends, and it restarts from 0.
     */
    private static int fireTimer = 0;
    /**
     * Lowered by the third shop item while above 3.
     */
    public static int reloadTime = 5;
    private static Sound music;
    /**
     * 2 loops a tune during rides and 1 plays a tone on each shot; any other value creates no
     * sound.
     */
    public static int musicChoice;
    /**
     * Price of the selected shop item; drawShopMenu sets it again from shopItem on every frame.
     */
    public static int shopCost = 100;
    /**
     * Card-game stake, kept between 1 and money by the left and right keys.
     */
    private static int betAmount = 1;
    public static int money = 0;
    /**
     * Selected shop row from 1 to 3; in the card game it toggles between 1 and 2 along with the
     * bars.
     */
    private static int shopItem = 0;
    /**
     * Frames of the level-end exit; at 25 the sequence finishes.
     */
    private static int exitTimer = 0;
    private static Image welcomeImage;
    /**
     * Which 110-pixel frame of the welcome sign strip is shown: 1 at first, 0 from the sign's
     * second row on.
     */
    private static int slideOffset = 1;
    /**
     * Where the hit effect starts, taken from the shot entity's position; drawHitEffect then moves
     * hitY up.
     */
    private static int hitX;
    private static int hitY;
    private static int ammoCap = 10;
    private static int gateLimit = 128;
    /**
     * Positions of the high and low selection bars in the card game, swapped by the up and down
     * keys.
     */
    private static int highBarX = 40;
    private static int highBarY = 103;
    private static int lowBarY = 68;
    private static int lowBarX = 40;
    /**
     * Loading step, one per paint, from 0 to 8.
     */
    private static int loadStep = 0;
    /**
     * deathFrame runs the death animation from 0 to 20; jumpFrame counts jump frames until
     * landing.
     */
    private static int deathFrame = 0;
    private static int jumpFrame = 0;

    /**
     * Card values from 1 to 12, which are also the face indices in the card strip.
     */
    private static int playerCard;
    private static int dealerCard;
    /**
     * Frame counter shared by the card game's intro message and its reveal delay; it is reset only
     * when the card game is left.
     */
    private static int messageTicks = 0;
    private static Image houseImage;
    private static Image cloudImage;
    /**
     * Set by the first shop item; each kill then pays 10 more.
     */
    private static boolean rifleBought = false;
    /**
     * The game-over screen is drawn once; later paints return without drawing anything.
     */
    private static boolean gameOverShown = false;
    /**
     * Score read from HighScoreStore at construction; after game over, money above it and above 0
     * opens menu screen 8.
     */
    private static int winThreshold;
    /**
     * When 1, each enemy hit vibrates the device for 100 milliseconds.
     */
    public static int vibrateOn;

    /**
     * Sets starting values and the loading state but builds no track; the ride screens need
     * resetGame to have run buildTrack first.
     */
    public GameCanvas(KowboyMan midlet) {

        winThreshold = HighScoreStore.getScore(9);

        this.speed = 4;
        phase = 1;
        cowboyX = 51;
        cowboyY = 150;
        movingRight = false;
        movingLeft = false;

        horizonY = 50;
        trackWidth = 200;
        gateWidth = 32;
        segmentCount = 8;
        alpha = 128;
        swayOffset = 0;
        auxCounter = 0;
        swayStep = 1;
        swayRange = 50;
        frameCounter = 0;

        blinkState = false;

        this.midlet = midlet;

        screenWidth = getWidth();
        screenHeight = getHeight();

        this.level = 0;
        screenState = 13;
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        switch (screenState) {

        case 9:
            // Draws once, so later repaints leave the same picture until a key leaves state 9.
            if (!gameOverShown) {
                g.setColor(0x000000);
                g.fillRect(0, 0, 128, 128);
                g.setColor(0xFFFFFF);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.drawString("OYUN BiTTi!", 64, 5, Graphics.TOP | Graphics.HCENTER);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Bir tusa basiniz!", 64, 114, Graphics.TOP | Graphics.HCENTER);
                if (gameOverImage == null) {
                    gameOverImage = loadImage("/images/oyunbitti.png");
                }
                g.drawImage(gameOverImage, 0, 30, Graphics.TOP | Graphics.LEFT);
                gameOverShown = true;
            }
            return;

        case 1:
            // Running out of memory during a ride ends the application.
            try {
                paintGame(g);
            } catch (OutOfMemoryError e) {
                midlet.quit();
            }
            return;

        case 2:
            drawDeath(g);
            return;

        case 3:
            drawWelcome(g);
            return;

        case 4:
            drawTown(g);
            return;

        case 5:
            drawCardGame(g);
            return;

        case 6:
            drawShopMenu(g);
            return;

        case 13:
            drawLoading(g);
            return;

        case 7:
            // advance to the next level and reload its assets
            level++;
            EntityTable.level++;
            roundGunmen = 0;
            loadStep = 0;
            fireTimer = 0;
            // Nulling background makes loadLevelImages load the image for the new level % 4, and
            // the gc call can free the old one before that.
            background = null;
            System.gc();
            EntityTable.reset();
            kills = 0;
            // Loading runs loadLevelImages and EntityTable.reset again before play resumes.
            screenState = 13;
            return;

        default:
            return;
        }
    }

    /**
     * The standing image holds two frames side by side: blinkState picks the left one, drawn at
     * cowboyX, or the right one, shifted left by half the width under the same half-width clip.
     * The rifle strip holds 68 pixels per pose, again two 34-pixel frames, and poses 3 and 4 draw
     * it mirrored with slot 4 - poseIndex. Example: pose 2 with blinkState false shifts the strip
     * left by 2 * 68 + 4 + 34 = 174, so the 34-pixel clip starting at cowboyX - 4 shows strip
     * columns 170 to 203.
     */
    private final void drawCowboy(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // pose 5 is the jump animation
        if (poseIndex != 5) {
            // Jumps and the death screen drop the rifle image, so it is reloaded here.
            if (rifleImage == null) {
                rifleImage = loadImage("/images/cowboy-rifle.png");
            }
            if (blinkState) {
                g.setClip(cowboyX, cowboyY, cowboyImage.getWidth() / 2, cowboyImage.getHeight());
                g.drawImage(cowboyImage, cowboyX, cowboyY, Graphics.TOP | Graphics.LEFT);
                g.setClip(cowboyX - 4, cowboyY - 14, 34, rifleImage.getHeight());
                if (poseIndex <= 2) {
                    g.drawImage(rifleImage, cowboyX - poseIndex * 68 - 4, cowboyY - 14, Graphics.TOP | Graphics.LEFT);
                } else {
                    directGraphics.drawImage(rifleImage, cowboyX - (4 - poseIndex) * 68 - 4, cowboyY - 14,
                            Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            } else {
                g.setClip(cowboyX, cowboyY, cowboyImage.getWidth() / 2, cowboyImage.getHeight());
                g.drawImage(cowboyImage, cowboyX - cowboyImage.getWidth() / 2, cowboyY, Graphics.TOP | Graphics.LEFT);
                g.setClip(cowboyX - 4, cowboyY - 14, 34, rifleImage.getHeight());
                if (poseIndex <= 2) {
                    g.drawImage(rifleImage, cowboyX - poseIndex * 68 - 4 - 34, cowboyY - 14, Graphics.TOP | Graphics.LEFT);
                } else {
                    directGraphics.drawImage(rifleImage, cowboyX - (4 - poseIndex) * 68 - 4 - 34, cowboyY - 14,
                            Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
        } else {
            // Standing and rifle images are released for the jump; paintGame and the branch above
            // reload them after landing.
            cowboyImage = null;
            rifleImage = null;
            System.gc();
            if (jumpImage == null) {
                jumpImage = loadImage("/images/jump.png");
            }
            // Clearing aiming hides the crosshair during the jump.
            if (aiming) {
                aiming = false;
            }
            // The first 5 frames show the jump strip's left half 23 pixels up; later frames show
            // its right half 30 pixels up.
            if (jumpFrame < 5) {
                g.setClip(cowboyX, cowboyY - 20 - 3, jumpImage.getWidth() / 2, jumpImage.getHeight());
                g.drawImage(jumpImage, cowboyX, cowboyY - 20 - 3, Graphics.TOP | Graphics.LEFT);
            } else {
                // Landing comes at jumpFrame 11 + speed, for example frame 16 at speed 5, so
                // slower scrolling gives a longer jump; the landing frame draws no cowboy.
                if (jumpFrame >= 8 + speed + 3) {
                    // Landing returns to aiming pose 1 with aiming set.
                    poseIndex = 1;
                    jumpFrame = 0;
                    aiming = true;
                    jumpImage = null;
                    return;
                }
                g.setClip(cowboyX, cowboyY - 20 - 10, jumpImage.getWidth() / 2, jumpImage.getHeight());
                g.drawImage(jumpImage, cowboyX - jumpImage.getWidth() / 2, cowboyY - 20 - 10, Graphics.TOP | Graphics.LEFT);
            }
            jumpFrame++;
        }
        directGraphics = null;
    }

    /**
     * Draws the spare-magazine count, the reload prompt, one bullet image per round, one star per
     * life, the health bar and the money, all at fixed spots on a 128-pixel screen.
     */
    public void drawHud(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(16707328);
        g.drawString("" + reserveAmmo + "X", 22, 115, Graphics.TOP | Graphics.RIGHT);
        // reloading only starts when magazine reaches 0, so no bullet images are drawn where this
        // text sits.
        if (reloading) {
            g.drawString("RELOAD (9'A BAS)", 25, 115, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < magazine; i++) {
            g.drawImage(bulletImage, 25 + i * bulletImage.getWidth() + 1, 115, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < lives; i++) {
            g.drawImage(starImage, 35 + i * (starImage.getWidth() - 8) + 1, -2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(16054632);
        // Bar width is health * 3 / 10, so 100 fills the 30-pixel outline and 50 fills 15 pixels.
        g.fillRect(1, 2, health * 3 / 10, 8);
        g.setColor(16711680);
        g.drawRect(1, 2, 30, 8);
        g.setColor(16054632);
        g.drawString("$" + money, 127, 2, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Frees the enemy sprites and the bullet, star and hit images; drawLoading and loadLevelImages
     * bring them back, so a later ride has to pass through state 13 first.
     */
    private void releaseSprites() {
        for (int i = 0; i < enemySprites.length; i++) {
            enemySprites[i] = null;
        }
        starImage = null;
        bulletImage = null;
        ghostImage = null;
        System.gc();
    }

    /**
     * Level-end screen. While sequenceDone is false the track keeps scrolling and advanceRows
     * moves a welcome sign one row nearer per scroll, drawn at row sequenceStep; after six rows
     * the cowboy climbs one pixel per frame until exitTimer reaches 25. Then level 9 completes the
     * game and any other level opens the town, and the sequence counters are put back for the next
     * level end.
     */
    private void drawWelcome(Graphics g) {
        if (music != null) {
            music.stop();
        }
        g.setClip(0, 0, 176, 208);
        // Centres the 34-pixel cowboy on the screen.
        cowboyX = (getWidth() - 34) / 2;
        frameCounter++;
        if (frameCounter == 32000) {
            frameCounter = 0;
        }
        if (frameCounter % (speed - 1) == 0) {
            blinkState = !blinkState;
        }
        if (welcomeImage == null) {
            welcomeImage = loadImage("/images/welkam.png");
        }
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // Even levels draw a 19-pixel colour band above the background; the image covers the left
        // half and a mirrored copy fills the screen from x 64.
        if (level % 2 == 0) {
            g.setColor(11799045);
            g.fillRect(0, 0, 128, 19);
            g.drawImage(background, 0, 19, Graphics.TOP | Graphics.LEFT);
            directGraphics.drawImage(background, 64, 19, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            directGraphics.drawImage(background, 64, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
        directGraphics = null;
        if (!sequenceDone) {
            // Rows move before the edges are recomputed, so the sign and cowboy sit on this
            // frame's track.
            scrollRows();
            updateEdges();
            drawTrack(g);
            poseIndex = 0;
            drawCowboy(g);
            // Centres the 110-pixel sign over the track at its row: with edges at 20 and 100 the
            // margin is (110 - 80) / 2 = 15, so the sign clip starts at x 5.
            int margin = (110 - (rightEdges[sequenceStep] - leftEdges[sequenceStep])) / 2;
            g.setClip(leftEdges[sequenceStep] - margin, rowY[sequenceStep] - welcomeImage.getHeight(), 110,
                    welcomeImage.getHeight());
            // slideOffset selects the sign frame: at 1 the strip is shifted left by 110 pixels so
            // its second frame lies in the clip.
            g.drawImage(welcomeImage, leftEdges[sequenceStep] - margin - slideOffset * 110,
                    rowY[sequenceStep] - welcomeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            // Exit phase: the track is drawn without scrolling and the cowboy moves up one pixel
            // each frame.
            exitTimer++;
            if (exitTimer < 25) {
                drawTrack(g);
                cowboyY--;
                drawCowboy(g);
                int margin = (110 - (rightEdges[sequenceStep] - leftEdges[sequenceStep])) / 2;
                g.setClip(leftEdges[sequenceStep] - margin, rowY[sequenceStep] - welcomeImage.getHeight(), 110,
                        welcomeImage.getHeight());
                g.drawImage(welcomeImage, leftEdges[sequenceStep] - margin - slideOffset * 110,
                        rowY[sequenceStep] - welcomeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else if (exitTimer >= 20) {
                // Reached once exitTimer is 25; the sign image is dropped and the counters are
                // reset before the state changes.
                welcomeImage = null;
                if (level == 9) {
                    releaseSprites();
                    releaseAll();
                    midlet.gameCompleted();
                } else {
                    screenState = 4;
                }
                exitTimer = 0;
                slideOffset = 1;
                sequenceDone = false;
                sequenceStep = 0;
                return;
            }
        }
    }

    /**
     * Death animation: the track and entities are drawn without scrolling, the standing cowboy
     * stays, and a faint sprite rises one pixel per frame, from its left half for frames 0 to 9
     * and its right half for frames 10 to 19. At frame 20 the game ends when lives is 0, otherwise
     * the ride resumes with the pose matching aiming.
     */
    private void drawDeath(Graphics g) {
        try {
            if (cowboyImage == null) {
                cowboyImage = loadImage("/images/bosat.png");
            }
            if (faintImage == null) {
                // The rifle image is freed before the faint sprite loads; drawCowboy loads it
                // again after the ride resumes.
                rifleImage = null;
                System.gc();
                faintImage = loadImage("/images/dusus.png");
            }
            // Any running hit effect is cancelled.
            hitEffect = false;
            drawTrack(g);
            drawEntities(g);
            g.setClip(cowboyX, cowboyY, cowboyImage.getWidth() / 2, cowboyImage.getHeight());
            g.drawImage(cowboyImage, cowboyX, cowboyY, Graphics.TOP | Graphics.LEFT);
            if (deathFrame < 10) {
                g.setClip(cowboyX - 10, cowboyY - 14 - deathFrame, faintImage.getWidth() / 2, faintImage.getHeight());
                g.drawImage(faintImage, cowboyX - 10, cowboyY - 14 - deathFrame, Graphics.TOP | Graphics.LEFT);
            } else {
                if (deathFrame >= 20) {
                    deathFrame = 0;
                    if (lives == 0) {
                        releaseSprites();
                        faintImage = null;
                        lives = 0;
                        screenState = 9;
                        return;
                    }
                    faintImage = null;
                    screenState = 1;
                    if (aiming) {
                        poseIndex = 1;
                    } else {
                        poseIndex = 0;
                    }
                    return;
                }
                g.setClip(cowboyX - 10, cowboyY - 14 - deathFrame, faintImage.getWidth() / 2, faintImage.getHeight());
                g.drawImage(faintImage, cowboyX - 10 - faintImage.getWidth() / 2, cowboyY - 14 - deathFrame,
                        Graphics.TOP | Graphics.LEFT);
            }
            deathFrame++;
        } catch (NullPointerException e) {
            // A null image, for example after a failed load, is printed and the rest of the frame
            // is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Draws every entity from the highest index down and, in the same pass, stores its screen
     * position, handles pickups and crashes with the nearest ones, and rolls enemy fire. A crash
     * or a lost life switches the state and returns at once, so lower-index entities are not drawn
     * on that frame.
     */
    public void drawEntities(Graphics g) {
        for (int n = EntityTable.count - 1; n >= 0; n--) {
            EntityTable.posY[n] = rowY[EntityTable.rows[n]];
            // horizontal offset of the current frame inside the sprite strip
            int frameOffset = 0;
            // Sums the widths of the frames before the current one: frame 2 starts at
            // frameWidths[type][0] + frameWidths[type][1].
            for (int f = 0; f < EntityTable.frames[n]; f++) {
                frameOffset += EntityTable.frameWidths[EntityTable.types[n]][f];
            }
            // Entities stand on their row line: the top is the row y minus the full strip height.
            int top = EntityTable.posY[n] - enemySprites[EntityTable.types[n]].getHeight();
            int x = 0;
            int row = EntityTable.rows[n];
            // The row is capped at segmentCount - 2 so that row + 1 stays a valid index.
            if (row > segmentCount - 2) {
                row = segmentCount - 2;
            }
            // Lanes sit half the gap between this row's edge and the next row's edge inside the
            // track: with left edges 30 and 20, the left lane starts at 30 + 5 = 35; the right
            // lane ends the same way inside the right edge, and the centre lane is centred between
            // the edges.
            switch (EntityTable.lanes[n]) {
            case 0:
                x = leftEdges[row] + (leftEdges[row] - leftEdges[row + 1]) / 2;
                break;
            case 1:
                x = (leftEdges[row] + rightEdges[row]) / 2 + (leftEdges[row] - leftEdges[row + 1]) / 2
                        - EntityTable.frameWidths[EntityTable.types[n]][EntityTable.frames[n]] / 2;
                break;
            case 2:
                x = rightEdges[row] + (rightEdges[row] - rightEdges[row + 1]) / 2
                        - EntityTable.frameWidths[EntityTable.types[n]][EntityTable.frames[n]];
                break;
            default:
                break;
            }
            EntityTable.posX[n] = x;
            // The clip shows one frame of the strip, and the strip is shifted left by frameOffset
            // so that frame lands at x.
            g.setClip(x, top, EntityTable.frameWidths[EntityTable.types[n]][EntityTable.frames[n]],
                    enemySprites[EntityTable.types[n]].getHeight());
            g.drawImage(enemySprites[EntityTable.types[n]], x - frameOffset, top, Graphics.TOP | Graphics.LEFT);
            boolean canCollide = true;
            // these obstacles are cleared while jumping
            if ((EntityTable.types[n] == 4 || EntityTable.types[n] == 6 || EntityTable.types[n] == 8) && poseIndex == 5) {
                canCollide = false;
            }
            // Only frame 0, which advanceRows gives to row 6, the nearest row kept, can touch the
            // cowboy, and only when its span overlaps the cowboy's 34 pixels.
            if (canCollide && EntityTable.frames[n] == 0
                    && EntityTable.posX[n] + EntityTable.frameWidths[EntityTable.types[n]][0] > cowboyX
                    && EntityTable.posX[n] < cowboyX + 34) {
                // Type 7 is collected for 5 money; any other entity with harmful set to 1 costs a
                // life and starts the death screen.
                if (EntityTable.types[n] == 7) {
                    EntityTable.remove(n);
                    money += 5;
                } else if (EntityTable.harmful[n] == 1) {
                    EntityTable.remove(n);
                    System.out.println("Crush");
                    lives--;
                    screenState = 2;
                    return;
                }
            }
            // Gunmen, types 0 to 3, on frame 0 or 1 may shoot: while fireCounters is not 0, a roll
            // above 40 on frame 0 or above 50 on frame 1 is a hit. On frames without a hit a
            // positive counter counts down, and at 0 that gunman no longer shoots.
            if ((EntityTable.types[n] == 0 || EntityTable.types[n] == 1 || EntityTable.types[n] == 2
                    || EntityTable.types[n] == 3) && (EntityTable.frames[n] == 1 || EntityTable.frames[n] == 0)) {
                // nearby enemies may shoot the player
                if (EntityTable.random(100) > 40 + EntityTable.frames[n] * 10 && EntityTable.fireCounters[n] != 0) {
                    System.out.println("Ahhhhh");
                    try {
                        // A failing vibration call is ignored.
                        if (vibrateOn == 1) {
                            DeviceControl.startVibra(100, 100L);
                        }
                    } catch (IllegalStateException e) {
                    }
                    if (!invincible) {
                        health -= 10;
                        // Health goes 100, 90, ..., 0, -10, so the eleventh hit costs a life and
                        // puts health back to 100.
                        if (health < 0) {
                            health = 100;
                            lives--;
                            if (lives == 0) {
                                lives = 0;
                                releaseSprites();
                                screenState = 9;
                                return;
                            }
                            screenState = 2;
                            return;
                        }
                    }
                    // A full-screen red flash marks the hit, covering everything drawn so far this
                    // frame.
                    g.setColor(16711680);
                    g.setClip(0, 0, 176, 208);
                    g.fillRect(0, 0, 176, 208);
                } else if (EntityTable.fireCounters[n] > 0) {
                    EntityTable.fireCounters[n]--;
                }
            }
        }
    }

    /**
     * Restarts repainting after the pause menu and recreates the sound, which the pause key set to
     * null.
     */
    public void resumeGame() {
        midlet.repaintThread.paused = false;
        if (musicChoice == 2) {
            music = createSound("024A3A69090539293C813515313C0400891E4E0460838C493613613615613413811820E3124D86186987124D84D871871A7207186906185D861869A7206924E0460838C493613693815613413811820E3124D861A6A07124D8558A22C22D23022C49C61A61861861361C69A8180800");
        } else if (musicChoice == 1) {
            music = createSound("024A3A61D5B9D1A5D1B1959004000B12A2B049580000");
        }
        midlet.display.setCurrent(this);
    }

    /**
     * Frees the sprites and shows the game-over screen directly.
     */
    public void showGameOver() {
        releaseSprites();
        screenState = 9;
        midlet.repaintThread.paused = false;
        midlet.display.setCurrent(this);
    }

    /**
     * Turns a hex string into bytes, two digits per byte, and builds a tone-format Sound from
     * them; any exception in parsing or creation yields null. A trailing odd digit is ignored,
     * since the array holds length / 2 bytes.
     */
    private Sound createSound(String hex) {
        Sound sound = null;
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            sound = new Sound(data, Sound.FORMAT_TONE);
            data = null;
            return sound;
        } catch (Exception e) {
        }
        return sound;
    }

    /**
     * Drops every image, the sound and the enemySprites array itself; resetGame creates a new
     * array, so it has to run before loadLevelImages is used again.
     */
    public void releaseAll() {
        background = null;
        rifleImage = null;
        starImage = null;
        ghostImage = null;
        bulletImage = null;
        faintImage = null;
        music = null;
        jumpImage = null;
        cowboyImage = null;
        enemySprites = null;
        gameOverImage = null;
        spareImage = null;
        signBoard = null;
        cardImage = null;
        shopItemImage = null;
        horseshoeImage = null;
        ghostImage = null;
        iconImage = null;
        System.gc();
    }

    /**
     * Restarts from level 0 with no money, picks the sound for musicChoice and shows the loading
     * screen; lives, ammunition and the track keep their current values here.
     */
    public void newGame() {
        EntityTable.level = 0;
        money = 0;
        poseIndex = 0;
        level = 0;
        screenState = 13;
        reloadTime = 3;
        music = null;
        if (musicChoice == 2) {
            music = createSound("024A3A69090539293C813515313C0400891E4E0460838C493613613615613413811820E3124D86186987124D84D871871A7207186906185D861869A7206924E0460838C493613693815613413811820E3124D861A6A07124D8558A22C22D23022C49C61A61861861361C69A8180800");
        } else if (musicChoice == 1) {
            music = createSound("024A3A61D5B9D1A5D1B1959004000B12A2B049580000");
        }
        midlet.display.setCurrent(this);
    }

    /**
     * Shifts every row line one slot toward the viewer and reseeds row 0 from its resting values;
     * the same step moves each entity one row nearer, picks its strip frame by row, and during the
     * level-end screen walks the sign forward.
     */
    private void advanceRows() {
        for (int i = 1; i < segmentCount; i++) {
            rowY[i] = rowY[i - 1];
            drawY[i] = drawY[i - 1];
            leftEdges[i] = leftEdges[i - 1];
            rightEdges[i] = rightEdges[i - 1];
        }
        rowY[0] = baseY[0];
        drawY[0] = baseDrawY[0];
        leftEdges[0] = leftEnds[0];
        rightEdges[0] = rightEnds[0];
        if (screenState == 3) {
            // Sign row counter: slideOffset drops to 0 at step 2, and the sequence ends at step 6.
            sequenceStep++;
            if (sequenceStep % 2 == 0) {
                slideOffset--;
            }
            if (slideOffset < 0) {
                slideOffset = 0;
            }
            if (sequenceStep >= 6) {
                sequenceDone = true;
            }
        }
        // After the move, rows 1 to 3 use frame 2, rows 4 and 5 frame 1 and row 6 frame 0; an
        // entity past row segmentCount - 2, which is 6 with 8 rows, is removed.
        for (int n = 0; n < EntityTable.count; n++) {
            EntityTable.rows[n]++;
            if (EntityTable.rows[n] > segmentCount - 2) {
                EntityTable.remove(n);
                // the entry moved into slot n is advanced next
                n--;
            } else if (EntityTable.rows[n] < 1) {
                EntityTable.frames[n] = 3;
            } else if (EntityTable.rows[n] < 2) {
                EntityTable.frames[n] = 2;
            } else if (EntityTable.rows[n] < 4) {
                EntityTable.frames[n] = 2;
            } else if (EntityTable.rows[n] < 6) {
                EntityTable.frames[n] = 1;
            } else {
                EntityTable.frames[n] = 0;
            }
        }
    }

    /**
     * Moves the row lines smoothly. phase counts up to speed - 1 and wraps to 0, and advanceRows
     * runs on the frame that finds phase at 0, so one advance happens every speed - 1 frames. Each
     * row from 1 up is placed phase / speed of the way from baseY[i - 1] to baseY[i]: at speed 5,
     * with resting values 52 and 57, phases 1 to 4 give 53, 54, 55 and 56.
     */
    private void scrollRows() {
        // Speed 20, or any value below 2, stops the scroll.
        if (speed != 20 && speed >= 2) {
            if (phase == 0) {
                advanceRows();
            }
            phase++;
            // interpolate each row between its resting positions
            for (int i = 1; i < segmentCount; i++) {
                rowY[i] = baseY[i - 1] + phase * (baseY[i] - baseY[i - 1]) / speed;
                drawY[i] = rowY[i];
            }
            if (phase >= speed - 1) {
                phase = 0;
            }
        }
    }

    /**
     * Recomputes both edges of each row from its y, widening linearly from leftEnds[0] and
     * rightEnds[0] at the horizon. With a 128-pixel screen and the resetGame values (gateWidth 16,
     * trackWidth 150, spacing 113), the horizon edges are 36 and 92, and a row at y 127 gets 36 -
     * 134 * 77 / 226 = 36 - 45 = -9 and 92 + 45 = 137.
     */
    private void updateEdges() {
        for (int i = 0; i < segmentCount; i++) {
            leftEdges[i] = leftEnds[0] - (trackWidth - gateWidth) * (rowY[i] - horizonY) / (2 * spacing);
            rightEdges[i] = rightEnds[0] + (trackWidth - gateWidth) * (rowY[i] - horizonY) / (2 * spacing);
        }
    }

    /**
     * Fills each band between row i and row i + 1 twice: first a full-width quadrilateral in the
     * far colour, then the track quadrilateral between the edges in the near colour, each stepped
     * by i * 198145 so neighbouring bands differ. The ride and level-end screens draw the
     * background over the rows near the horizon.
     */
    private void drawTrack(Graphics g) {
        int[] xs = new int[4];
        int[] ys = new int[4];
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        for (int i = 0; i < segmentCount - 1; i++) {
            xs[0] = 0;
            xs[1] = screenWidth;
            xs[2] = screenWidth;
            xs[3] = 0;
            ys[0] = rowY[i];
            ys[1] = drawY[i];
            ys[2] = drawY[i + 1];
            ys[3] = rowY[i + 1];
            directGraphics.fillPolygon(xs, 0, ys, 0, xs.length, farColor + i * 198145);
            xs[0] = leftEdges[i];
            xs[1] = rightEdges[i];
            xs[2] = rightEdges[i + 1];
            xs[3] = leftEdges[i + 1];
            ys[0] = rowY[i];
            ys[1] = drawY[i];
            ys[2] = drawY[i + 1];
            ys[3] = rowY[i + 1];
            directGraphics.fillPolygon(xs, 0, ys, 0, xs.length, nearColor + i * 198145);
        }
    }

    /**
     * One ride frame, in this order: sound and counters, sideways step chosen by speed, row scroll
     * and edges, track and background, entities and hit effect, spawning or round end, crosshair,
     * steering, cowboy, HUD. When drawEntities switches the state, the rest of the frame still
     * draws.
     */
    public void paintGame(Graphics g) {
        // Jumps free the standing image, so it is reloaded here.
        if (cowboyImage == null) {
            cowboyImage = loadImage("/images/bosat.png");
        }
        // The tune is restarted on any frame where it has stopped, so it repeats during play.
        if (musicChoice == 2 && music != null && music.getState() == Sound.SOUND_STOPPED) {
            music.play(1);
        }
        steerStep = 0;
        frameCounter++;
        if (frameCounter == 32000) {
            frameCounter = 0;
        }
        // Speed bands set the sideways step and how often the sway moves: speed 5 gives steerStep
        // 5 with a sway step every frame, and speed 13 gives 3 with one every third frame. Above
        // 19 no band matches and steerStep stays 0.
        if (speed <= 8) {
            if (frameCounter % 1 == 0) {
                swayOffset += swayStep;
            }
            steerStep = 5;
        } else if (speed <= 11) {
            if (frameCounter % 2 == 0) {
                swayOffset += swayStep;
            }
            steerStep = 4;
        } else if (speed <= 14) {
            if (frameCounter % 3 == 0) {
                swayOffset += swayStep;
            }
            steerStep = 3;
        } else if (speed <= 16) {
            if (frameCounter % 5 == 0) {
                swayOffset += swayStep;
            }
            steerStep = 2;
        } else if (speed <= 19) {
            if (frameCounter % 15 == 0) {
                swayOffset += swayStep;
            }
            steerStep = 1;
        }
        if (swayOffset >= swayRange) {
            swayOffset = swayRange - 1;
            swayStep = -swayStep;
        }
        if (swayOffset <= -swayRange) {
            swayOffset = 1 - swayRange;
            swayStep = -swayStep;
        }
        // Scroll, then edges, then drawing, because updateEdges reads this frame's rowY.
        scrollRows();
        updateEdges();
        drawTrack(g);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // The background is drawn after the track, so it covers the rows near the horizon.
        if (level % 2 == 0) {
            g.setColor(11799045);
            g.fillRect(0, 0, 128, 19);
            g.drawImage(background, 0, 19, Graphics.TOP | Graphics.LEFT);
            directGraphics.drawImage(background, 64, 19, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            directGraphics.drawImage(background, 64, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
        directGraphics = null;
        drawEntities(g);
        drawHitEffect(g);
        // Frames between spawns: 40 up to level 4, then 40 - 5 * level (15 at level 5, 10 at 6, 5
        // at 7), and 5 from level 8 on.
        int spawnInterval;
        if (level <= 4) {
            spawnInterval = 40;
        } else if (level < 8) {
            spawnInterval = 40 - level * 5;
        } else {
            spawnInterval = 5;
        }
        if (fireTimer == spawnInterval) {
            // roundGunmen counts spawned gunmen (types 0 to 3). At level 1 the
            // round ends at the spawn tick after 23 of them: with no kills the game is over,
            // otherwise the level-end sequence starts.
            if (roundGunmen >= roundTargets[level % 4]) {
                if (kills == 0) {
                    releaseSprites();
                    screenState = 9;
                } else {
                    releaseSprites();
                    screenState = 3;
                }
                releaseSprites();
                return;
            }
            // The new entity is added and, when it is a gunman, counted toward the round target.
            int type = pickEntityType();
            EntityTable.spawn(type);
            if (type == 0 || type == 1 || type == 2 | type == 3) {
                roundGunmen++;
            }
            fireTimer = 0;
        }
        fireTimer++;
        // The crosshair is drawn only while aiming.
        if (aiming) {
            drawCrosshair(g, cowboyX - 4, cowboyY - 30);
        }
        if (frameCounter % (speed - 1) == 0) {
            blinkState = !blinkState;
        }
        // Steering moves by steerStep and the move is undone when the 34-pixel cowboy would leave
        // the span from 0 to 128.
        if (movingRight) {
            cowboyX += steerStep;
            if (cowboyX + 34 > 128) {
                cowboyX -= steerStep;
            }
        }
        if (movingLeft) {
            cowboyX -= steerStep;
            if (cowboyX < 0) {
                cowboyX += steerStep;
            }
        }
        drawCowboy(g);
        // Earlier steps leave narrow clips, so the full screen is restored before the HUD.
        g.setClip(0, 0, 128, 128);
        drawHud(g);
    }

    /**
     * Slides the crosshair 3 pixels per frame while an aim key is held, maps the offset to a rifle
     * pose, and draws a black cross with a red one a pixel to its left. Nothing is drawn or
     * changed during a jump.
     */
    public void drawCrosshair(Graphics g, int x, int y) {
        if (poseIndex != 5) {
            if (aimingLeft) {
                aimOffset -= 3;
            } else if (aimingRight) {
                aimOffset += 3;
            }
            // Offsets from -11 to -1 give pose 3, -12 or less pose 4, 0 to 12 pose 1 and above 12
            // pose 2; for example, five frames of key 3 from 0 give offset 15 and pose 2.
            if (aimOffset < 0 && aimOffset > -12) {
                poseIndex = 3;
            } else if (aimOffset <= -12) {
                poseIndex = 4;
            } else if (aimOffset > 12) {
                poseIndex = 2;
            } else if (aimOffset >= 0 && aimOffset <= 12) {
                poseIndex = 1;
            }
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.drawLine(x + 23 - 4 - 4 + aimOffset + 1, y - 20 + 20, x + 23 + 4 - 4 + aimOffset + 1, y - 20 + 20);
            g.drawLine(x + 23 - 4 + aimOffset + 1, y - 24 + 20, x + 23 - 4 + aimOffset + 1, y - 16 + 20);
            g.setColor(16711680);
            // aimX, aimY is the top-left of the red cross: its bars span aimX to aimX + 8 and aimY
            // to aimY + 8, the box fire() tests.
            aimX = x + 22 - 4 - 4 + aimOffset;
            aimY = y - 24 + 20;
            g.drawLine(x + 22 - 4 - 4 + aimOffset, y - 20 + 20, x + 22 + 4 - 4 + aimOffset, y - 20 + 20);
            g.drawLine(x + 22 - 4 + aimOffset, y - 24 + 20, x + 22 - 4 + aimOffset, y - 16 + 20);
        }
    }

    /**
     * Spreads loading over nine paints, one step each: step 0 loads the level images, steps 3 to 5
     * the bullet, star and hit images, step 6 resets EntityTable, and step 8 starts the ride. The
     * bar grows 5 pixels per step, filling the 40-pixel outline at step 8.
     */
    public void drawLoading(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(16777215);
        g.drawString("OYUN YUKLENIYOR", 64, 50, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.fillRect(40, 70, loadStep * 5, 15);
        g.setColor(16711680);
        g.drawRect(40, 70, 40, 15);
        if (loadStep == 3) {
            if (bulletImage == null) {
                bulletImage = loadImage("/images/kursun.png");
            }
            System.out.println("kursun yuklendi");
        }
        if (loadStep == 4) {
            if (starImage == null) {
                starImage = loadImage("/images/yildiz.png");
            }
            System.out.println("yildiz yuklendi");
        }
        if (loadStep == 5) {
            if (ghostImage == null) {
                ghostImage = loadImage("/images/ruh.png");
            }
            System.out.println("ruh yuklendi");
        }
        if (loadStep == 6) {
            EntityTable.reset();
            System.out.println("arrays yuklendi");
        }
        if (loadStep == 0) {
            loadLevelImages();
            System.out.println("level images yuklendi");
        }
        if (loadStep == 8) {
            loadStep = 0;
            g.setColor(16777215);
            screenState = 1;
            return;
        }
        loadStep++;
    }

    /**
     * Loads the background, four entity sprites and the track colours for level % 4; the sprite
     * slots are the same types pickEntityType can pick for that level % 4, for example slots 2, 3,
     * 6 and 7 for level 1. Loaded slots are kept, so new images for a level appear only after
     * releaseSprites and the nulled background from state 7.
     */
    public void loadLevelImages() {
        switch (level % 4) {
        case 0:
            if (background == null) {
                background = loadImage("/images/daglar.png");
            }
            if (enemySprites[0] == null) {
                enemySprites[0] = loadImage("/images/kizilderili.png");
            }
            if (enemySprites[1] == null) {
                enemySprites[1] = loadImage("/images/kizilderili2.png");
            }
            if (enemySprites[8] == null) {
                enemySprites[8] = loadImage("/images/fici.png");
            }
            if (enemySprites[7] == null) {
                enemySprites[7] = loadImage("/images/kese.png");
            }
            farColor = -8974080;
            nearColor = -7851264;
            break;
        case 1:
            if (background == null) {
                background = loadImage("/images/cimenin_arkaplani.png");
            }
            if (enemySprites[2] == null) {
                enemySprites[2] = loadImage("/images/adam.png");
            }
            if (enemySprites[3] == null) {
                enemySprites[3] = loadImage("/images/dalton.png");
            }
            if (enemySprites[6] == null) {
                enemySprites[6] = loadImage("/images/kaya.png");
            }
            if (enemySprites[7] == null) {
                enemySprites[7] = loadImage("/images/kese.png");
            }
            farColor = -15448267;
            nearColor = -8947165;
            break;
        case 2:
            if (background == null) {
                background = loadImage("/images/daglar.png");
            }
            if (enemySprites[0] == null) {
                enemySprites[0] = loadImage("/images/kizilderili.png");
            }
            if (enemySprites[2] == null) {
                enemySprites[2] = loadImage("/images/adam.png");
            }
            if (enemySprites[8] == null) {
                enemySprites[8] = loadImage("/images/fici.png");
            }
            if (enemySprites[7] == null) {
                enemySprites[7] = loadImage("/images/kese.png");
            }
            farColor = -8974080;
            nearColor = -7851264;
            break;
        case 3:
            if (background == null) {
                background = loadImage("/images/cimenin_arkaplani.png");
            }
            if (enemySprites[1] == null) {
                enemySprites[1] = loadImage("/images/kizilderili2.png");
            }
            if (enemySprites[3] == null) {
                enemySprites[3] = loadImage("/images/dalton.png");
            }
            if (enemySprites[6] == null) {
                enemySprites[6] = loadImage("/images/kaya.png");
            }
            if (enemySprites[7] == null) {
                enemySprites[7] = loadImage("/images/kese.png");
            }
            farColor = -15448267;
            nearColor = -8947165;
            break;
        default:
            break;
        }
    }

    /**
     * Returns null, after printing the exception, when the resource image cannot be created.
     */
    public Image loadImage(String path) {
        Image image;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            image = null;
            System.out.println(e.toString());
        }
        return image;
    }

    /**
     * Builds the resting track from sums of squares: (i + 1)(i + 2)(2i + 3) is six times 1² + ...
     * + (i + 1)², so row i lies spacing times that sum over the sum up to segmentCount below the
     * horizon. spacing is (128 - horizonY) times the sum up to 8 over the sum up to 7, which puts
     * row segmentCount - 2 at y 128 before rounding. With 8 rows and horizon 50: spacing = 95472 /
     * 840 = 113, row 1 at 52, row 6 at 127 and row 7 at 163, below the screen.
     */
    private void buildTrack() {
        // row spacing grows with the square of the row index to fake perspective
        spacing = (segmentCount * (segmentCount + 1) * (2 * segmentCount + 1) * 128
                - segmentCount * (segmentCount + 1) * (2 * segmentCount + 1) * horizonY)
                / (segmentCount * (segmentCount + 1) * (2 * segmentCount + 1) - segmentCount * segmentCount * 6);
        leftEdges = new int[segmentCount];
        rightEdges = new int[segmentCount];
        rowY = new int[segmentCount];
        drawY = new int[segmentCount];
        leftEnds = new int[segmentCount];
        rightEnds = new int[segmentCount];
        baseY = new int[segmentCount];
        baseDrawY = new int[segmentCount];
        leftEdges[0] = screenWidth / 2 - gateWidth / 2;
        rightEdges[0] = screenWidth / 2 + gateWidth / 2;
        rowY[0] = horizonY;
        drawY[0] = horizonY;
        // Row 0's resting edges are 20 pixels wider on each side than the gate, so a gate from 56
        // to 72 gives 36 to 92; updateEdges widens from these.
        leftEnds[0] = leftEdges[0] - 20;
        rightEnds[0] = rightEdges[0] + 20;
        baseY[0] = rowY[0];
        baseDrawY[0] = drawY[0];
        // Edges here widen from the gate itself, and later rows copy them as resting edges; after
        // building, updateEdges reads only index 0 of leftEnds and rightEnds.
        for (int i = 1; i < segmentCount; i++) {
            rowY[i] = rowY[0] + (i + 1) * (i + 2) * (2 * (i + 1) + 1) * spacing
                    / (segmentCount * (segmentCount + 1) * (2 * segmentCount + 1));
            drawY[i] = rowY[i];
            leftEdges[i] = leftEdges[0] - (trackWidth - gateWidth) * (rowY[i] - horizonY) / (2 * spacing);
            rightEdges[i] = rightEdges[0] + (trackWidth - gateWidth) * (rowY[i] - horizonY) / (2 * spacing);
            leftEnds[i] = leftEdges[i];
            rightEnds[i] = rightEdges[i];
            baseY[i] = rowY[i];
            baseDrawY[i] = drawY[i];
        }
    }

    /**
     * Alternates the two halves of the hit sprite every frame while moving it 4 pixels up, for 40
     * frames or 160 pixels, then clears hitEffect and hitFrame.
     */
    public void drawHitEffect(Graphics g) {
        if (hitEffect) {
            g.setClip(hitX, hitY, ghostImage.getWidth() / 2, ghostImage.getHeight());
            if (hitFrame % 2 == 0) {
                g.drawImage(ghostImage, hitX, hitY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(ghostImage, hitX - ghostImage.getWidth() / 2, hitY, Graphics.TOP | Graphics.LEFT);
            }
            if (hitFrame < 40) {
                hitY -= 4;
                hitFrame++;
            } else {
                hitEffect = false;
                hitFrame = 0;
            }
        }
    }

    /**
     * Maps EntityTable.random(3) to a type from the set for level % 4; a value with no case leaves
     * type 0. Types 0 to 3 count as gunmen elsewhere, 7 pays money on contact, and 6 and 8 do not
     * collide during a jump.
     */
    private int pickEntityType() {
        int type = 0;
        switch (level % 4) {
        case 0:
            switch (EntityTable.random(3)) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 8;
                break;
            case 3:
                type = 7;
                break;
            default:
                break;
            }
            break;
        case 1:
            switch (EntityTable.random(3)) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 6;
                break;
            case 3:
                type = 7;
                break;
            default:
                break;
            }
            break;
        case 2:
            switch (EntityTable.random(3)) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 8;
                break;
            case 3:
                type = 7;
                break;
            default:
                break;
            }
            break;
        case 3:
            switch (EntityTable.random(3)) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 6;
                break;
            case 3:
                type = 7;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return type;
    }

    /**
     * Town screen: a striped sky, ground, two mirrored houses, the BAR and DUKKAN signs, clouds
     * and round key badges. keyPressed in state 4 reads 3, the badge beside BAR, for the card
     * game, 1, the badge under DUKKAN, for the shop, and 8 to ride on.
     */
    private final void drawTown(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (houseImage == null) {
            houseImage = loadImage("/images/house.png");
        }
        if (cloudImage == null) {
            cloudImage = loadImage("/images/bulut.png");
        }
        g.setClip(0, 0, 128, 128);
        // fillRect takes a width and height, so each sky band runs past the next start and the
        // next band paints over it, leaving 5-pixel stripes from y 0 to 25 with white below.
        g.setColor(2722252);
        g.fillRect(0, 0, 128, 5);
        g.setColor(5480662);
        g.fillRect(0, 5, 128, 10);
        g.setColor(9487077);
        g.fillRect(0, 10, 128, 15);
        g.setColor(12639472);
        g.fillRect(0, 15, 128, 20);
        g.setColor(15332089);
        g.fillRect(0, 20, 128, 25);
        g.setColor(16777215);
        g.fillRect(0, 25, 128, 128);
        g.setColor(15715724);
        g.fillRect(0, 77, 128, 128);
        g.setColor(13282678);
        g.fillRect(0, 77, 128, 87);
        g.setColor(15058311);
        g.fillRect(0, 87, 128, 90);
        g.setColor(0);
        g.drawLine(0, 77, 128, 77);
        g.drawImage(houseImage, 0, 17, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
        directGraphics.drawImage(houseImage, 74, 17, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(10040064);
        g.fillRect(0, 15, 30, 18);
        g.setColor(0);
        g.drawRect(0, 15, 30, 18);
        g.setColor(16777215);
        g.drawString("BAR", 5, 20, Graphics.TOP | Graphics.LEFT);
        g.setColor(10040064);
        g.fillRect(80, 14, 52, 18);
        g.setColor(0);
        g.drawRect(80, 14, 52, 18);
        g.setColor(16777215);
        g.drawString("DUKKAN", 84, 19, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, 50, 3, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, 5, 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, 90, 4, Graphics.TOP | Graphics.LEFT);
        g.setColor(3036721);
        g.fillRoundRect(33, 18, 15, 15, 30, 30);
        g.fillRoundRect(112, 35, 15, 15, 30, 30);
        g.fillRoundRect(110, 110, 15, 15, 30, 30);
        g.setColor(16777215);
        g.drawString("3", 37, 21, Graphics.TOP | Graphics.LEFT);
        g.drawString("1", 116, 38, Graphics.TOP | Graphics.LEFT);
        g.drawString("8", 114, 113, Graphics.TOP | Graphics.LEFT);
        directGraphics = null;
    }

    /**
     * Restores every game value for a fresh run and rebuilds the track; buildTrack comes after
     * screenWidth, gateWidth, trackWidth, horizonY and segmentCount are set, because it reads all
     * of them. level ends at 1 after both assignments, the state is loading, and a new
     * enemySprites array replaces the one releaseAll drops.
     */
    public void resetGame() {
        gameOverShown = false;
        rifleBought = false;
        roundGunmen = 0;
        EntityTable.count = 0;
        EntityTable.level = 0;
        enemySprites = new Image[9];
        deathFrame = 0;
        shopItem = 1;
        speed = 5;
        phase = 1;
        cowboyX = (getWidth() - 34) / 2;
        cowboyY = 80;
        movingRight = false;
        movingLeft = false;
        horizonY = 50;
        trackWidth = 150;
        gateWidth = 16;
        segmentCount = 8;
        alpha = 128;
        swayOffset = 0;
        auxCounter = 0;
        swayStep = 1;
        swayRange = 50;
        frameCounter = 0;
        blinkState = false;
        jumpFrame = 0;
        screenWidth = getWidth();
        screenHeight = getHeight();
        buildTrack();
        level = 0;
        screenState = 13;
        hitFrame = 0;
        aiming = false;
        reloading = false;
        aimingLeft = false;
        aimingRight = false;
        magazine = 10;
        reserveAmmo = 70;
        aimOffset = 0;
        lives = 5;
        health = 100;
        kills = 0;
        level = 1;
        sequenceStep = 0;
        sequenceDone = false;
        cardDrawn = false;
        cardRevealed = false;
        hitEffect = false;
        playerHigher = true;
        invincible = false;
        farColor = -8974080;
        nearColor = -7851264;
        fireTimer = 0;
        reloadTime = 5;
        betAmount = 1;
        money = 0;
        shopItem = 1;
        exitTimer = 0;
        slideOffset = 1;
        ammoCap = 10;
        gateLimit = 128;
        messageTicks = 0;
        highBarX = 40;
        highBarY = 103;
        lowBarY = 68;
        lowBarX = 40;
        loadStep = 0;
    }

    /**
     * Negative codes are the Nokia FullCanvas keys: -6 and -7 soft keys, -5 select, -1 up, -2
     * down, -3 left, -4 right.
     */
    public void keyPressed(int keyCode) {
        switch (screenState) {
        case 1:
            switch (keyCode) {
            // Pause: stops repainting, discards the sound and opens menu screen 1; resumeGame
            // recreates the sound.
            case -7:
                midlet.repaintThread.paused = true;
                if (music != null) {
                    music.stop();
                    music = null;
                }
                midlet.menuScreens.showScreen(Display.getDisplay(midlet), 1);
                break;
            // The first press raises the rifle and later presses fire; while reloading these keys
            // reach fire(), which shoots nothing then. Ignored during a jump.
            case -6:
            case -5:
            case KEY_NUM5:
                if (poseIndex != 5) {
                    if (!aiming && !reloading) {
                        aiming = true;
                        poseIndex = 1;
                    } else {
                        fire();
                    }
                }
                break;
            case -4:
            case KEY_NUM6:
                if (poseIndex != 5) {
                    movingRight = true;
                    movingLeft = false;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (poseIndex != 5) {
                    movingLeft = true;
                    movingRight = false;
                }
                break;
            case -2:
            case KEY_NUM8:
                // Down raises speed, which slows the scroll, up to 20 - level, so 17 at level 3;
                // up lowers it, not below 3.
                if (speed < 20 - level) {
                    speed++;
                }
                break;
            case -1:
            case KEY_NUM2:
                if (speed > 3) {
                    speed--;
                }
                break;
            // Aim keys set a held direction that drawCrosshair applies each frame; keyReleased
            // clears it.
            case KEY_NUM1:
                aimingLeft = true;
                aimingRight = false;
                break;
            case KEY_NUM3:
                aimingLeft = false;
                aimingRight = true;
                break;
            case KEY_NUM7:
                // Starts the jump; drawCowboy counts it out and lands it.
                poseIndex = 5;
                break;
            case KEY_NUM9:
                // Reload spends one spare magazine, and only while reloading.
                if (reloading && reserveAmmo > 0) {
                    reserveAmmo--;
                    magazine = 10;
                    reloading = false;
                    aimOffset = 0;
                }
                break;
            default:
                break;
            }
            break;
        case 4:
            switch (keyCode) {
            // Each town choice drops the town images; 8 also puts the cowboy back at y 80 after
            // the level-end climb.
            case KEY_NUM1:
                houseImage = null;
                cloudImage = null;
                screenState = 6;
                break;
            case KEY_NUM3:
                houseImage = null;
                cloudImage = null;
                screenState = 5;
                break;
            case KEY_NUM8:
                houseImage = null;
                cloudImage = null;
                cowboyY = 80;
                screenState = 7;
                break;
            default:
                break;
            }
            break;
        case 5:
            // With no money, any key leaves the card game with the same reset as the exit key.
            if (money <= 0) {
                iconImage = null;
                signBoard = null;
                cardImage = null;
                System.gc();
                cardDrawn = false;
                cardRevealed = false;
                betAmount = 1;
                playerHigher = true;
                messageTicks = 0;
                shopItem = 1;
                highBarX = 40;
                highBarY = 103;
                lowBarY = 68;
                lowBarX = 40;
                screenState = 4;
                break;
            }
            switch (keyCode) {
            case -7:
            case KEY_NUM8:
                iconImage = null;
                signBoard = null;
                cardImage = null;
                System.gc();
                cardDrawn = false;
                cardRevealed = false;
                betAmount = 1;
                playerHigher = true;
                messageTicks = 0;
                shopItem = 1;
                highBarX = 40;
                highBarY = 103;
                lowBarY = 68;
                lowBarX = 40;
                screenState = 4;
                break;
            case -4:
            case KEY_NUM6:
                // The stake stays between 1 and money.
                if (betAmount < money) {
                    betAmount++;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (betAmount > 1) {
                    betAmount--;
                }
                break;
            // Up and down both swap the bars and flip the high or low call, and shopItem toggles
            // with them.
            case -2: {
                // swap the high/low selection bars
                int oldHighBarX = highBarX;
                int oldHighBarY = highBarY;
                highBarY = lowBarY;
                highBarX = lowBarX;
                lowBarY = oldHighBarY;
                lowBarX = oldHighBarX;
                playerHigher = !playerHigher;
                if (shopItem == 2) {
                    shopItem = 1;
                    break;
                }
                shopItem = 2;
                break;
            }
            case -1: {
                if (shopItem == 2) {
                    shopItem = 1;
                } else {
                    shopItem = 2;
                }
                int oldHighBarX = highBarX;
                int oldHighBarY = highBarY;
                highBarY = lowBarY;
                highBarX = lowBarX;
                lowBarY = oldHighBarY;
                lowBarX = oldHighBarX;
                playerHigher = !playerHigher;
                break;
            }
            case KEY_NUM3:
                cardDrawn = true;
                // random(100) % 12 + 1 gives a card from 1 to 12.
                playerCard = EntityTable.random(100) % 12 + 1;
                break;
            case KEY_NUM5:
                // Settlement runs once per draw, since cardRevealed stays set until the player
                // leaves. Example: player 4, dealer 9 and a high call give (4 < 9) == true, so
                // money rises by the stake.
                if (cardDrawn) {
                    if (!cardRevealed) {
                        dealerCard = EntityTable.random(100) % 12 + 1;
                        // The bet is won or lost by the rule drawCardGame shows; a tie keeps it.
                        if (playerCard != dealerCard) {
                            money += (playerCard < dealerCard) == playerHigher ? betAmount : -betAmount;
                        }
                    }
                    cardRevealed = true;
                }
                break;
            default:
                break;
            }
            break;
        case 6:
            switch (keyCode) {
            // Leaving the shop frees its images; drawShopMenu sets shopCost again on the next
            // visit.
            case -7:
            case KEY_NUM8:
                shopItemImage = null;
                horseshoeImage = null;
                iconImage = null;
                signBoard = null;
                shopItem = 1;
                cardDrawn = false;
                shopCost = 0;
                gateLimit = 209;
                exitTimer = 0;
                screenState = 4;
                break;
            case -6:
            case -5:
            case KEY_NUM5:
                // Buying needs more money than the price, so 100 money cannot buy the 100 item.
                // Item 1 reloads the rifle image and sets rifleBought, item 2 adds a life, item 3
                // lowers reloadTime while above 3; the price is then taken and the town opens.
                if (money > shopCost) {
                    if (shopItem == 1) {
                        rifleImage = null;
                        System.gc();
                        rifleImage = loadImage("/images/cowboy-rifle.png");
                        rifleBought = true;
                    } else if (shopItem == 2) {
                        lives++;
                    } else if (shopItem == 3 && reloadTime > 3) {
                        reloadTime--;
                    }
                    money -= shopCost;
                    shopItemImage = null;
                    horseshoeImage = null;
                    signBoard = null;
                    iconImage = null;
                    shopItem = 1;
                    cardDrawn = false;
                    shopCost = 100;
                    gateLimit = 209;
                    exitTimer = 0;
                    screenState = 4;
                }
                break;
            case -2:
            // Down or 7 cycles items 1, 2, 3 with prices 100, 150 and 50; up or 2 cycles the other
            // way.
            case KEY_NUM7:
                if (shopItem == 1) {
                    shopItem = 2;
                    shopCost = 150;
                    break;
                }
                if (shopItem == 2) {
                    shopItem = 3;
                    shopCost = 50;
                    break;
                }
                if (shopItem == 3) {
                    shopItem = 1;
                    shopCost = 100;
                }
                break;
            case -1:
            case KEY_NUM2:
                if (shopItem == 1) {
                    shopItem = 3;
                    shopCost = 50;
                    break;
                }
                if (shopItem == 2) {
                    shopItem = 1;
                    shopCost = 100;
                    break;
                }
                if (shopItem == 3) {
                    shopItem = 2;
                    shopCost = 150;
                }
                break;
            default:
                break;
            }
            break;
        case 9:
            // Leaving state 9 makes a key queued behind this one do nothing.
            screenState = 0;
            midlet.repaintThread.paused = true;
            gameOverImage = null;
            releaseSprites();
            releaseAll();
            System.gc();
            // Money above the stored score and above 0 opens menu screen 8; otherwise menu screen
            // 0 opens.
            if (money > winThreshold && money > 0) {
                midlet.menuScreens.showScreen(Display.getDisplay(midlet), 8);
                break;
            }
            midlet.menuScreens.showScreen(Display.getDisplay(midlet), 0);
            break;
        default:
            break;
        }
    }

    /**
     * Shop screen: loads its images, draws a lined wall over a black lower half, the top half of
     * the sign, the icon and a text bubble for the selected item, a highlight across that item's
     * row, and the three items with prices. shopCost is set from shopItem on every frame.
     */
    private void drawShopMenu(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (starImage == null) {
            starImage = loadImage("/images/yildiz.png");
        }
        if (shopItemImage == null) {
            shopItemImage = loadImage("/images/shopicintufek.png");
        }
        if (horseshoeImage == null) {
            horseshoeImage = loadImage("/images/nal.png");
        }
        if (iconImage == null) {
            iconImage = loadImage("/images/icon.png");
        }
        if (signBoard == null) {
            signBoard = loadImage("/images/tabela.png");
        }
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(11899679);
        g.fillRect(0, 0, 128, 64);
        g.setColor(0);
        g.fillRect(0, 64, 128, 64);
        for (int lineY = 1; lineY < 64; lineY += 10) {
            g.drawLine(0, lineY, 128, lineY);
        }
        // The clip shows the sign image's top half; the card game shows its bottom half.
        g.setClip(125 - signBoard.getWidth(), 1, 128, signBoard.getHeight() / 2);
        g.drawImage(signBoard, 125, 1, Graphics.TOP | Graphics.RIGHT);
        g.setClip(2, 35, iconImage.getWidth(), iconImage.getHeight());
        g.drawImage(iconImage, 2, 35, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
        g.setColor(16777215);
        g.fillRoundRect(35, 35, 85, 30, 15, 15);
        // Sets an ARGB colour through DirectGraphics; the bubble text and the highlight rectangle
        // below are drawn with it.
        directGraphics.setARGBColor(-1996554240);
        int highlightX = 0;
        int highlightY = 0;
        int highlightHeight = 0;
        if (shopItem == 1) {
            highlightX = 1;
            highlightY = 70;
            highlightHeight = shopItemImage.getHeight();
            g.drawString("Daha fazla ", 38, 39, Graphics.TOP | Graphics.LEFT);
            g.drawString("puan icin", 38, 49, Graphics.TOP | Graphics.LEFT);
            shopCost = 100;
        } else if (shopItem == 2) {
            highlightX = 1;
            highlightY = 70 + shopItemImage.getHeight() + 1;
            highlightHeight = starImage.getHeight() + 1 - 4;
            g.drawString("Ekstra hak,her ", 38, 39, Graphics.TOP | Graphics.LEFT);
            g.drawString("zaman lazim.", 38, 49, Graphics.TOP | Graphics.LEFT);
            shopCost = 150;
        } else if (shopItem == 3) {
            highlightX = 1;
            highlightY = 70 + shopItemImage.getHeight() + starImage.getHeight() + 3 - 8;
            highlightHeight = horseshoeImage.getHeight() + 1;
            g.drawString("Atinin hizinin", 38, 39, Graphics.TOP | Graphics.LEFT);
            g.drawString("artmasi icin", 38, 49, Graphics.TOP | Graphics.LEFT);
            shopCost = 50;
        }
        g.fillRect(highlightX, highlightY, 128, highlightHeight);
        g.setColor(16777215);
        g.drawImage(shopItemImage, 1, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("100$", 125, 70, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(starImage, 1, 70 + shopItemImage.getHeight() + 2 - 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("150$", 125, 72 + shopItemImage.getHeight() + 2, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(horseshoeImage, 1, 70 + shopItemImage.getHeight() + starImage.getHeight() - 8 + 4,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("50$", 125, 77 + shopItemImage.getHeight() + starImage.getHeight() + 4 - 8,
                Graphics.TOP | Graphics.RIGHT);
        g.setClip(0, 0, 128, 128);
        g.setColor(3036721);
        g.fillRoundRect(1, 113, 15, 15, 30, 30);
        g.setColor(16777215);
        g.drawString("8", 5, 117, Graphics.TOP | Graphics.LEFT);
        g.drawString("CIKIS", 127, 117, Graphics.TOP | Graphics.RIGHT);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString("$" + money, 10, 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Card game: before a draw it shows a message bubble; after key 3 the player's card shows at x
     * 40 and strip frame 0 at x 70 until key 5, then the dealer's card until messageTicks reaches
     * 40, and after that the result text. The bars, stake and arrows are drawn every frame, and
     * the lower area is blacked out until a card is drawn.
     */
    private void drawCardGame(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (cardImage == null) {
            cardImage = loadImage("/images/kart.png");
        }
        if (iconImage == null) {
            iconImage = loadImage("/images/icon.png");
        }
        if (signBoard == null) {
            signBoard = loadImage("/images/tabela.png");
        }
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(11899679);
        g.fillRect(0, 0, 128, 64);
        g.setColor(0);
        g.fillRect(0, 64, 128, 64);
        for (int lineY = 1; lineY < 64; lineY += 10) {
            g.drawLine(0, lineY, 128, lineY);
        }
        g.setClip(125 - signBoard.getWidth(), 1, 128, signBoard.getHeight() / 2);
        g.drawImage(signBoard, 125, 1 - signBoard.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
        g.setClip(2, 35, iconImage.getWidth(), iconImage.getHeight());
        g.drawImage(iconImage, 2, 35, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 128);
        if (!cardDrawn) {
            g.setColor(16777215);
            g.fillRoundRect(35, 35, 85, 30, 15, 15);
            g.setColor(16711680);
            if (money <= 0) {
                g.drawString("Puanin yok.", 38, 39, Graphics.TOP | Graphics.LEFT);
                g.drawString("Cikman gerek.", 38, 49, Graphics.TOP | Graphics.LEFT);
            } else if (messageTicks < 20) {
                g.drawString("Bir kac el", 38, 39, Graphics.TOP | Graphics.LEFT);
                g.drawString("atalim.", 38, 49, Graphics.TOP | Graphics.LEFT);
                messageTicks++;
            } else {
                g.drawString("Evet dersen", 38, 39, Graphics.TOP | Graphics.LEFT);
                g.drawString("3'e bas.", 38, 49, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // the card strip holds 14 faces side by side
            g.setClip(40, 40, cardImage.getWidth() / 14, cardImage.getHeight());
            // Card value n selects strip frame n: the strip moves left by n fourteenths of its
            // width.
            g.drawImage(cardImage, 40 - playerCard * cardImage.getWidth() / 14, 40, Graphics.TOP | Graphics.LEFT);
            g.setClip(70, 40, cardImage.getWidth() / 14, cardImage.getHeight());
            if (!cardRevealed) {
                g.drawImage(cardImage, 70, 40, Graphics.TOP | Graphics.LEFT);
            } else if (messageTicks < 40) {
                g.drawImage(cardImage, 70 - dealerCard * cardImage.getWidth() / 14, 40, Graphics.TOP | Graphics.LEFT);
                messageTicks++;
            } else {
                g.setClip(0, 0, 128, 128);
                g.setColor(16777215);
                g.fillRoundRect(35, 35, 85, 30, 15, 15);
                g.setColor(16711680);
                // The result text follows the same rule as the settlement in keyPressed: a tie
                // shows a draw and keeps the stake.
                if (playerCard == dealerCard) {
                    g.drawString("Berabere!", 38, 49, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Cikis icin 8", 38, 59, Graphics.TOP | Graphics.LEFT);
                } else if (playerCard < dealerCard) {
                    if (playerHigher) {
                        g.drawString("$" + betAmount + "kazandin", 38, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cikis icin 8", 38, 49, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString("Ben kazandim", 38, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cikis icin 8", 38, 49, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (playerCard > dealerCard) {
                    if (!playerHigher) {
                        g.drawString("$" + betAmount + "kazandin", 38, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cikis icin 8", 38, 49, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString("Ben kazandim", 38, 39, Graphics.TOP | Graphics.LEFT);
                        g.drawString("Cikis icin 8", 38, 49, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        g.setClip(0, 0, 128, 128);
        g.setColor(65280);
        // The green bar is drawn at the low-bar position and the red one at the high-bar position;
        // keyPressed swaps the positions.
        g.fillRect(lowBarX, lowBarY, 50, 12);
        g.setColor(16777215);
        g.setColor(16711680);
        g.fillRect(highBarX, highBarY, 50, 12);
        g.setColor(16777215);
        g.drawString("Yuksek", 48, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("Dusuk", 48, 104, Graphics.TOP | Graphics.LEFT);
        g.drawString("$" + betAmount, 55, 88, Graphics.TOP | Graphics.LEFT);
        directGraphics.fillTriangle(10, 92, 30, 82, 30, 102, -1711341568);
        directGraphics.fillTriangle(98, 82, 98, 102, 118, 92, -1711341568);
        g.setClip(0, 0, 128, 128);
        g.setColor(3036721);
        g.fillRoundRect(1, 113, 15, 15, 30, 30);
        g.setColor(16777215);
        // Until a card is drawn, a black block hides the bars, stake and arrows drawn above.
        if (!cardDrawn) {
            g.setColor(0);
            g.fillRect(0, 64, 128, 52);
        }
        g.setColor(16777215);
        g.drawString("8", 5, 117, Graphics.TOP | Graphics.LEFT);
        g.drawString("CIKIS", 127, 117, Graphics.TOP | Graphics.RIGHT);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString("$" + money, 10, 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Releasing either horizontal key stops movement both ways, and any release clears both aim
     * flags.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
        case -4:
        case -3:
        case KEY_NUM4:
        case KEY_NUM6:
            movingRight = false;
            movingLeft = false;
            break;
        default:
            break;
        }
        aimingLeft = false;
        aimingRight = false;
    }

    /**
     * Inclusive on every side, so touching counts: a box from x 0 that is 8 wide meets one that
     * starts at x 8.
     */
    private boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2) {
            return true;
        }
        return false;
    }

    /**
     * One shot: plays the shot tone when musicChoice is 1 and uses a round; on the last round it
     * lowers the rifle and starts reloading, and that shot is still tested. Gunmen are checked
     * against the crosshair box using the positions drawEntities stored on the last frame, and
     * only the first hit counts.
     */
    public void fire() {
        if (!reloading) {
            if (musicChoice == 1 && music != null) {
                music.play(1);
            }
            magazine--;
            if (magazine <= 0) {
                reloading = true;
                poseIndex = 0;
                aiming = false;
            }
            for (int n = 0; n < EntityTable.count; n++) {
                if (EntityTable.types[n] == 0 || EntityTable.types[n] == 1 || EntityTable.types[n] == 2
                        || EntityTable.types[n] == 3) {
                    // Frames sit at the bottom of the strip, so the visible frame's top is posY
                    // minus the frame height.
                    int top = EntityTable.posY[n] - enemySprites[EntityTable.types[n]].getHeight()
                            + (enemySprites[EntityTable.types[n]].getHeight()
                                    - EntityTable.frameHeights[EntityTable.types[n]][EntityTable.frames[n]]);
                    if (intersects(aimX, aimY, 8, 8, EntityTable.posX[n], top,
                            EntityTable.frameWidths[EntityTable.types[n]][EntityTable.frames[n]],
                            EntityTable.frameHeights[EntityTable.types[n]][EntityTable.frames[n]])) {
                        hitX = EntityTable.posX[n];
                        hitY = top + 10;
                        hitEffect = true;
                        hitFrame = 0;
                        EntityTable.remove(n);
                        // Pay is level + 1, plus 10 with the rifle bought: 13 at level 2 with it.
                        money += level + 1;
                        if (rifleBought) {
                            money += 10;
                        }
                        // kills decides, at round end, between the level-end screen and game over.
                        kills++;
                        System.out.println("Vuruldu");
                        return;
                    }
                }
            }
            return;
        }
        // Reached only when a shot is attempted during reloading; nothing happens apart from the
        // log line.
        System.out.println("Reload");
    }
}
