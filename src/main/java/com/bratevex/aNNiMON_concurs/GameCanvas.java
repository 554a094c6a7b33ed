/*
 * Plays one level on a full-screen canvas: startLevel loads the stage background, panel, track
 * text and two MIDI files, hands them to a MusicPlayer and starts a thread running run. That loop
 * feeds the held-key bitmask to the player, advances GameGraphics and repaints whenever the
 * player's delay has passed. paint draws the scene and visualizer into an offscreen buffer before
 * copying it to the screen. When the player finishes, run optionally credits money and a percent,
 * clears the shared GameGraphics images and switches to the menu or the song shop. Screen size,
 * GameGraphics statics and Main's money are state shared with other classes.
 */
package com.bratevex.aNNiMON_concurs;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameGraphics;
import unnamed.MusicPlayer;
import unnamed.Track;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static so scaleImage and other classes can read them; set once in the constructor.
     */
    public static int screenWidth, screenHeight;
    private Image buffer;
    private Graphics bufferGraphics;
    private MusicPlayer engine;

    /**
     * One bit per held key: 1, 4 and 7 set bits 0 to 2, while 9, 6 and 3 set bits 3, 4 and 5, so
     * holding 7 and 9 gives 4 | 8 = 12.
     */
    private int keyState;
    public static int[] keyMasks = new int[]{1, 2, 4, 8, 16, 32};
    /**
     * Zero makes the first frame paint at once; run resets it at the end of each level.
     */
    private long lastFrameTime;
    private boolean rewardOnWin;
    
    private int levelImageHeight;
    private int visualizerHeight;
    
    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
    }
        
    /**
     * With trackNumber "1", this loads /1.txt, /10.mid and /11.mid plus /s<stage>.png. On an
     * IOException no thread starts.
     */
    public final void startLevel(String trackNumber, int stage, int totalNotes, boolean rewardOnWin, int rowDelay) {
        this.rewardOnWin = rewardOnWin;
        try {
            Image image = Image.createImage(getClass().getResourceAsStream("/s" + stage + ".png"));
            Image panel = Image.createImage(getClass().getResourceAsStream("/k0.png"));
            
            // The stage also selects which bonus applies.
            if (!image.equals(GameGraphics.background)) {
                GameGraphics.stage = stage;
                GameGraphics.background = image;
                // Scales only when both dimensions differ from 240 by 320, so a 240 by 400 screen
                // keeps the unscaled image.
                if ((screenWidth - 240) != 0 && (screenHeight - 320) != 0)
                    GameGraphics.background = scaleImage(GameGraphics.background);
            }
            GameGraphics.setPanel(panel);
            System.gc();
            
            engine = new MusicPlayer();
            Track track = new Track();           
            track.load("/" + trackNumber + ".txt");
            
            engine.setTrack(track);
            engine.openTracks("/" + trackNumber + "0.mid", "/" + trackNumber + "1.mid", rowDelay);        
            
            // The visualizer fills the screen below the background, so this reads the height after
            // any scaling.
            levelImageHeight = GameGraphics.background.getHeight();
            visualizerHeight = screenHeight - levelImageHeight;
            new Thread(this).start();
        } catch (IOException error) {
            error.printStackTrace();
        }
        System.gc();
    }
    
    protected final void paint(Graphics g) {
        // A repaint served after run has dropped the finished engine, before the screen changes,
        // draws nothing.
        if (engine == null) return;
        // Playback starts on the first paint, which comes after the canvas is shown, not in
        // startLevel.
        if (!engine.started) {
            MusicPlayer.play();
            engine.started = true;
        }
        
        GameGraphics.draw(bufferGraphics, screenWidth, screenHeight - 50);
        MusicPlayer.drawVisualizer(bufferGraphics, 0, levelImageHeight, screenWidth, visualizerHeight);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    protected final void keyPressed(int keyCode) {
        // Keys only set bits here; keyReleased clears them, and run passes the mask to the player
        // on each pass.
        if (keyCode == Canvas.KEY_NUM1) keyState |= keyMasks[0];
        if (keyCode == Canvas.KEY_NUM4) keyState |= keyMasks[1];
        if (keyCode == Canvas.KEY_NUM7) keyState |= keyMasks[2];
        if (keyCode == Canvas.KEY_NUM3) keyState |= keyMasks[5];
        if (keyCode == Canvas.KEY_NUM6) keyState |= keyMasks[4];
        if (keyCode == Canvas.KEY_NUM9) keyState |= keyMasks[3];
        // Key code -7 also stops playback with true; the null check covers presses while no level
        // is loaded.
        if (keyCode == -7 && engine != null) engine.stopPlayback(true);
    }
    
    /**
     * Repeats set the same bits as presses but never stop playback.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) keyState |= keyMasks[0];
        if (keyCode == Canvas.KEY_NUM4) keyState |= keyMasks[1];
        if (keyCode == Canvas.KEY_NUM7) keyState |= keyMasks[2];
        if (keyCode == Canvas.KEY_NUM3) keyState |= keyMasks[5];
        if (keyCode == Canvas.KEY_NUM6) keyState |= keyMasks[4];
        if (keyCode == Canvas.KEY_NUM9) keyState |= keyMasks[3];
    }
    
    protected final void keyReleased(int keyCode) {
        // XOR clears the bit its press set: with keys 1 and 7 held, keyState 5 becomes 4 on
        // releasing 1.
        if (keyCode == Canvas.KEY_NUM1) keyState = keyState ^ keyMasks[0];
        if (keyCode == Canvas.KEY_NUM4) keyState = keyState ^ keyMasks[1];
        if (keyCode == Canvas.KEY_NUM7) keyState = keyState ^ keyMasks[2];
        if (keyCode == Canvas.KEY_NUM3) keyState = keyState ^ keyMasks[5];
        if (keyCode == Canvas.KEY_NUM6) keyState = keyState ^ keyMasks[4];
        if (keyCode == Canvas.KEY_NUM9) keyState = keyState ^ keyMasks[3];
    }

    protected final void pointerPressed(int x, int y) {
        // A tap in the right two thirds and the bottom 30 pixels stops playback; on 240 by 320
        // that means x above 80 and y above 290.
        if ((x - (screenWidth / 3)) > 0 && (y - (screenHeight - 30)) > 0 && engine != null)
            engine.stopPlayback(true);
    }
    
    public final void run() {
        // Each startLevel starts one such thread, and its loop ends only when the player finishes,
        // so it keeps waiting while another screen is shown.
        GameGraphics.resetBlinkTimer();
        while (true) {
            if ((Main.instance.display.getCurrent() == this) && engine != null) {
                if (engine.isFinished()) {
                    GameGraphics.animating = false;
                    GameGraphics.frame = 0;
                    if (rewardOnWin) {
                        // Hits are multiplied by 1.5 with bonus 0 owned and stage not 1, and
                        // by 2 with bonus 1 owned and stage 1. For example, 40 hits with bonus
                        // 0 and stage 0 gives 60.
                        Main.money = (int)(Main.money + engine.hits * (((Main.bonuses[0] - 1) == 0 && (GameGraphics.stage - 1) != 0) ? 1.5 : 1.0) * (((Main.bonuses[1] - 1) == 0 && (GameGraphics.stage - 1) == 0) ? 2 : 1));
                        // Integer percent: 45 of 60 notes gives 75, capped at 100 before the cast so
                        // that it cannot wrap. totalNotes must not be 0.
                        Main.instance.songShop.setPercent((byte) Math.min(100, 100 * engine.hits / engine.totalNotes));
                    }
                    // Dropping the player and images frees memory and makes paint return early
                    // until the next startLevel.
                    engine = null;
                    GameGraphics.panel = null;
                    GameGraphics.panelMirror = null;
                    GameGraphics.background = null;
                    lastFrameTime = 0;
                    System.gc();
                    if (!rewardOnWin)
                        Main.instance.display.setCurrent(Main.instance.menu);
                    else
                        Main.instance.display.setCurrent(Main.instance.songShop);
                    return;
                }
                engine.processInput(keyState);
                GameGraphics.update();
                // Repaints once more than getDelay milliseconds have passed since the last frame,
                // while input and updates run on every pass.
                if((System.currentTimeMillis() - lastFrameTime - engine.getDelay()) > 0) {                                       
                    repaint();
                    lastFrameTime = System.currentTimeMillis();
                }
            }
            // Sleeping while the canvas is not yet current too makes each pass read the display
            // anew; a tight spin may keep a stale value.
            try{
                Thread.sleep(1);
            }catch(InterruptedException error){
                error.printStackTrace();
            }
        }
    }
    
    /**
     * Nearest-neighbour scaling by screenWidth/240 and screenHeight/320: a 240 by 300 source on a
     * 360 by 640 screen becomes 360 by 600.
     */
    public static Image scaleImage(Image src) {
        final int dstWidth = (int)(screenWidth / (240.0 / src.getWidth()));
        final int dstHeight = (int)((double)screenHeight / (320.0 / src.getHeight()));

        int[] srcPixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int w = src.getWidth();
        int h = src.getHeight();

        int[] dstPixels = new int[dstWidth * dstHeight];

        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                // Maps each target pixel back by integer division; with w 240 and dstWidth 360, x
                // 359 reads source column 239.
                int srcX = x * w / dstWidth;
                int srcY = y * h / dstHeight;
                dstPixels[x + y * dstWidth] = srcPixels[srcX + srcY * w];
            }
        }
        Image result = Image.createRGBImage(dstPixels, dstWidth, dstHeight, true);
        System.gc();
        return result;
    }
}
