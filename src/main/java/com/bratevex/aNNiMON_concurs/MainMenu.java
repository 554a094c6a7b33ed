/*
 * Shows the four-entry main menu with a slide-in animation and starts the chosen action. Each
 * paint draws every entry in red with the selected one drawn again in yellow over it, then moves
 * scrollX 20 pixels left and calls repaint, so the menu redraws continuously. Keys move the
 * selection with wraparound, and confirm starts a random level, opens the song shop, opens the
 * site or exits.
 */
package com.bratevex.aNNiMON_concurs;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainMenu extends Canvas { 
    private Graphics bufferGraphics;
    private Image bufferImage;
    private int screenWidth, screenHeight;
    
    private Vector entries;
    private int scrollX, selectedIndex;    
    public static Random random = new Random();
    
    public MainMenu() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();     
        bufferImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bufferImage.getGraphics();
        entries = new Vector();     
        entries.addElement("Случайная песня");
        entries.addElement("Кампания");
        entries.addElement("aNNiMON.com - конкурс");
        entries.addElement("Выход");
        // Entries start near the right edge and slide left; entry i lags by i*50 pixels and stops
        // at x 5 once its offset goes negative.
        scrollX = screenWidth - 5;
    }
    
    protected final void paint(Graphics g) {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        String str;
        int i;
        for (i = 0; i < entries.size(); i++) {
            str = (String)entries.elementAt(i);
            // The font colour is shared, and each paint leaves it yellow, so red is set again
            // before drawing.
            Main.font.setColor(0xFF0000);
            // y starts a quarter of the screen width down: on a 240-wide screen with 10-pixel
            // glyphs, entry 2 is at 60 + 20 + 20 = 100; anchor 20 is TOP|LEFT.
            Main.font.drawText(bufferGraphics, str, 5 + (((scrollX + (i * 50)) < 0) ? 0 : (scrollX + (i * 50))), (screenWidth >> 2) + (i * Main.font.getCharHeight()) + 20, 20);
        }
        Main.font.setColor(0xFFFF00);
        str = (String)entries.elementAt(selectedIndex);

        // The highlight sits one pixel right and one pixel up from the red copy.
        Main.font.drawText(bufferGraphics, str, 6 + (((scrollX + (selectedIndex * 50)) < 0) ? 0 : (scrollX + (selectedIndex * 50))), (screenWidth >> 2) + (Main.font.getCharHeight() * selectedIndex) + 19, 20);
        // scrollX has no lower bound; once every offset is negative, the entries stay at x 5.
        scrollX -= 20;
        g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        System.gc();
        repaint();
    }
    
    protected final void keyPressed(int keyCode) {
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) { //UP | 2
            selectedIndex--;
            // Moving up from the first entry wraps to the last.
            if (selectedIndex < 0) selectedIndex = entries.size() - 1;
        }
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) { //DOWN | 8
            selectedIndex++;
            // True only when the index passes the last entry, which wraps it to 0.
            if ((selectedIndex - entries.size() + 1) > 0) selectedIndex = 0;
        }
        
        if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) { //FIRE | Left | 5
            if ((selectedIndex)  == 0) { //Случайно
                System.gc();
                // nextInt() >>> 1 is never negative, so r is always 0 or 1. The same holds for
                // stage below.
                byte r = (byte)((random.nextInt() >>> 1) % 2);
                if ((r - 2) > 0) r = 1;
                byte stage = (byte)((random.nextInt() >>> 1) % 2);
                if ((stage - 2) > 0) stage = 1;
                // Track 0 gets a row delay of 150 ms and track 1 of 190. With no reward, the level
                // returns to the menu.
                Main.instance.core.startLevel(r + "", stage, 0, false, (r == 0) ? 150 : ((r - 1) == 0 ? 190 : 0));
                System.gc();
                Main.instance.display.setCurrent(Main.instance.core);
            }

            // The campaign entry opens the song shop rather than starting a level directly.
            if ((selectedIndex - 1) == 0) {
                System.gc();
                Main.instance.display.setCurrent(Main.instance.songShop);
            }
            if ((selectedIndex - 2) == 0) {
                try {
                    Main.instance.platformRequest("http://annimon.com");
                } catch (ConnectionNotFoundException error) {
                    error.printStackTrace();
                }
            }
            // Exit goes through destroyApp, which saves before notifying.
            if ((selectedIndex - 3) == 0) {
                try {
                    Main.instance.destroyApp(true);
                } catch (MIDletStateChangeException error) {
                    error.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Taps do nothing here, so the menu works by keys only.
     */
    protected final void pointerPressed(int x, int y) {}
    
}
