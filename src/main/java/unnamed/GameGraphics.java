/*
 * Holds static drawing state for the game scene: a background, a hero frame at the screen centre,
 * blinking eye overlays, and a panel drawn beside its mirror. loadImages must run before draw,
 * because it loads the eyes and cuts the hero sheet. setPanel supplies panel and panelMirror,
 * while background is not set in this class. update advances frame and the blink state that draw
 * reads, and it checks Main.bonuses and stage. At sizes other than 240x320, images are scaled by
 * GameCanvas.scaleImage and positions come from the screen width.
 */
package unnamed;

import com.bratevex.aNNiMON_concurs.GameCanvas;
import com.bratevex.aNNiMON_concurs.Main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameGraphics {

    /**
     * Eye positions are set by loadImages and panel positions by setPanel. Each is either fixed
     * for 240x320 or derived from the width.
     */
    private static int eyeX1, eyeY, eyeX2, panelX, panelY, panelMirrorX;
    private static long lastFrameTime, lastBlinkTime;
    private static boolean blinking;
    private static Image eyes, heroIdle, heroWalk1, heroWalk2, heroWalk3;

    public static Image background, panel, panelMirror;
    /**
     * A value of 0 draws the idle image and 1 to 3 draw the walk images. update cycles it while
     * animating is true.
     */
    public static int frame;
    /**
     * Gates the walk cycle. MusicPlayer.processInput sets it once a row holding a note reaches the
     * front.
     */
    public static boolean animating;

    /**
     * When 1, update skips blinking.
     */
    public static int stage;

    /**
     * Counts blink steps. draw shows the eyes only on even values, so they flicker.
     */
    private static byte blinkStep;

    public static void setPanel(Image image) {
        // Returns early for the same panel, so repeated calls neither scale it again nor make a
        // new mirrored copy.
        if (image.equals(panel)) return;
        // Fixed positions are used for 240x320. Otherwise positions come from the width, but only
        // when both dimensions differ. For example, width 176 gives panelX 39, panelMirrorX 112 and
        // panelY 96.
        if (GameCanvas.screenWidth - 240 != 0 && GameCanvas.screenHeight - 320 != 0) {
            image = GameCanvas.scaleImage(image);
            panelX = (int) (GameCanvas.screenWidth / 4.4440);
            panelMirrorX = (int) (GameCanvas.screenWidth / 1.558);
            panelY = (int) (GameCanvas.screenWidth / 1.739) - 5;
        } else {
            panelX = 54;
            panelMirrorX = 154;
            panelY = 138;
        }
        panel = image;
        // The mirror is cut from the already scaled image, so both halves match in size.
        panelMirror = Image.createImage(image, 0, 0, panel.getWidth(), panel.getHeight(), Sprite.TRANS_MIRROR);
    }

    public static void loadImages() {
        try {
            eyes = Image.createImage("/sm.png");
            // Uses the same size rule as setPanel. Width 176 gives eyeX1 14, eyeX2 69 and eyeY 48.
            if (GameCanvas.screenWidth - 240 != 0 && GameCanvas.screenHeight - 320 != 0) {
                eyes = GameCanvas.scaleImage(eyes);
                eyeX1 = GameCanvas.screenWidth / 12;
                eyeX2 = (int) (GameCanvas.screenWidth / 2.52);
                eyeY = (int) (GameCanvas.screenWidth / 3.630);
            } else {
                eyeX1 = 20;
                eyeY = 66;
                eyeX2 = 95;
            }
            // hero.png is cut into four 40x90 cells at x 0, 40, 80 and 120. When scaling is
            // needed, it runs on the cut cells.
            Image img = Image.createImage("/hero.png");
            heroIdle = Image.createImage(img, 0, 0, 40, 90, Sprite.TRANS_NONE);
            heroWalk1 = Image.createImage(img, 40, 0, 40, 90, Sprite.TRANS_NONE);
            heroWalk2 = Image.createImage(img, 80, 0, 40, 90, Sprite.TRANS_NONE);
            heroWalk3 = Image.createImage(img, 120, 0, 40, 90, Sprite.TRANS_NONE);
            if (GameCanvas.screenWidth - 240 != 0 && GameCanvas.screenHeight - 320 != 0) {
                heroWalk3 = GameCanvas.scaleImage(heroWalk3);
                heroWalk2 = GameCanvas.scaleImage(heroWalk2);
                heroWalk1 = GameCanvas.scaleImage(heroWalk1);
                heroIdle = GameCanvas.scaleImage(heroIdle);
            }
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void draw(Graphics g, int width, int height) {
        g.drawImage(background, 0, 0, 0);
        // Any frame above 2 selects heroWalk3. The hero is centred on the given width and height.
        g.drawImage(frame == 0    ?    heroIdle    :    frame - 1 == 0    ?
            heroWalk1   :    frame - 2 == 0    ?    heroWalk2    :    heroWalk3,
            width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if (blinking && blinkStep % 2 == 0) {
            g.drawImage(eyes, eyeX1, eyeY, 0);
            g.drawImage(eyes, eyeX2, eyeY, 0);
        }
        g.drawImage(panel, panelX, panelY, 0);
        g.drawImage(panelMirror, panelMirrorX, panelY, 0);
    }

    /**
     * Restarts the 10 s wait before the next blink.
     */
    public static void resetBlinkTimer() {
        lastBlinkTime = System.currentTimeMillis();
    }

    /**
     * The walk frame advances every 250 ms and cycles through 0 to 3. Blinking runs only when
     * Main.bonuses[0] equals 1 and stage is not 1. It starts after 10 s and then steps every
     * 80 ms or more. It ends once blinkStep passes 16, which is 17 steps, or about 1.4 s.
     */
    public static void update() {
        long millis;
        if (animating)
        {
             if((System.currentTimeMillis() - lastFrameTime) - 250 > 0)
             {
                 frame++;
                 // After 3 the cycle wraps to 0, the idle image.
                 if(frame - 3 > 0) frame = 0;
                 lastFrameTime = System.currentTimeMillis();
             }
        }
        if (Main.bonuses[0] - 1 == 0 && stage - 1 != 0) {
            if (!blinking) {
                if (((millis = System.currentTimeMillis()) - lastBlinkTime) - 10000 > 0) {
                    blinking = true;
                    lastBlinkTime = millis;
                }
            } else {
                if (System.currentTimeMillis() - lastBlinkTime - 80 > 0) {
                    blinkStep++;
                    lastBlinkTime = System.currentTimeMillis();
                }
                // Checked right after a step, so the step from 16 to 17 ends the blink at once and
                // restarts the 10 s wait.
                if (blinkStep - 16 > 0) {
                    blinkStep = 0;
                    lastBlinkTime = System.currentTimeMillis();
                    blinking = false;
                }
            }
        }
    }

}
