/*
 * Shows groups and their entries on a full-screen canvas and lets the player either start a level
 * or buy a shop item. The key handlers change selectedGroup, selectedSong and showMessage. Every
 * keyPressed call ends in repaint, which draws into an off-screen image and then copies that image
 * to the screen. Buying reads and writes Main.money and Main.bonuses. Choosing a song passes a
 * level name, a stage and a number to Main.instance.core and then switches the display to it. A
 * message set by a purchase replaces the list until a select key clears it.
 */
package com.bratevex.aNNiMON_concurs;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Song picker and shop screen. songs[k] holds the titles for groupNames[k]. The last group is the
 * shop, and its entries line up by index with prices and Main.bonuses.
 */
public final class SongShopCanvas extends Canvas {

    private int width;
    private int height;
    private Image buffer;
    private Graphics bufferGraphics;
    private Vector[] songs;
    private String[] groupNames;
    /**
     * Indexed like the shop entries in songs[5], and its two prices match those two entries. Both
     * paint and the purchase code read prices[selectedSong] only while the shop group is selected.
     */
    private int[] prices = { 20000, 50000 };
    /**
     * Index into songs[selectedGroup]. Every group change resets it to 0, so it stays inside the
     * new group's list.
     */
    private int selectedSong;
    private int selectedGroup;
    /**
     * While true, paint shows message instead of the list, and the select keys only clear it.
     */
    private boolean showMessage;
    private String message;

    public SongShopCanvas(){
        // Set before the size is read, so the width and height used for the buffer can cover the
        // full-screen area.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        groupNames = new String[] { "Blur", "Rammstein", "Ария", "Nirvana", "30STM", "Магазин" };
        songs = new Vector[groupNames.length];
        songs[0] = new Vector();
        songs[0].addElement("You're so great");
        songs[1] = new Vector();
        songs[1].addElement("Mein Teil");
        songs[2] = new Vector();
        songs[2].addElement("Последний закат");
        songs[3] = new Vector();
        songs[3].addElement("Oh The Guilt");
        songs[4] = new Vector();
        songs[4].addElement("A beautiful lie");
        songs[5] = new Vector();
        songs[5].addElement("Светомузыка");
        songs[5].addElement("Сцена 2");
    }

    protected void paint(Graphics g) {
        // The whole buffer is cleared to black on each paint, so nothing from the list view or the
        // message view carries over.
        bufferGraphics.setColor(0x0);
        bufferGraphics.fillRect(0, 0, width, height);
        if (!showMessage)
        {
            Main.logo.setColor(0xEEFFFF00);
            Main.logo.drawText(bufferGraphics, "<< " + groupNames[selectedGroup] + " >>",
                    width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
            Main.font.setColor(0xEEFFFF00);
            for (int i = 0; i < songs[selectedGroup].size(); i++)
            {
                String s = (String) songs[selectedGroup].elementAt(i);
                // Shop lines end with the price, or with "OK" when Main.bonuses at that index equals
                // 1. Other groups get the group prefix and Main.instance.data for the group followed
                // by "%".
                Main.font.drawText(bufferGraphics,
                        ((selectedGroup - groupNames.length + 1 != 0) ? groupNames[selectedGroup] + " - " : "") +
                        s + ((selectedGroup - groupNames.length + 1 == 0) ?
                                (" (" + ((Main.bonuses[i] - 1 != 0) ? (prices[i] + "$") : "OK") + ")") :
                                " (" + Main.instance.data[selectedGroup] + "%)"),
                        5, Main.logo.charHeight + 20 + i*Main.font.charHeight, Graphics.LEFT | Graphics.TOP);
            }
            // The selected entry is drawn again in red with the same text, one pixel right of and
            // one pixel above its list line, so it covers that line as a highlight.
            Main.font.setColor(0xFF0000);
            String s = (String) songs[selectedGroup].elementAt(selectedSong);
            Main.font.drawText(bufferGraphics,
                    ((selectedGroup - groupNames.length + 1 != 0) ? groupNames[selectedGroup] + " - " : "") +
                    s + ((selectedGroup - groupNames.length + 1 == 0) ?
                            (" (" + ((Main.bonuses[selectedSong] - 1 != 0) ? (prices[selectedSong] + "$") : "OK") + ")") :
                            " (" + Main.instance.data[selectedGroup] + "%)"),
                    6, Main.logo.charHeight + 19 + selectedSong*Main.font.charHeight, Graphics.LEFT | Graphics.TOP);
            // Right-aligned by measuring the text, and placed on the bottom text line.
            String money = "Счёт : " + Main.money + "$";
            Main.logo.drawText(bufferGraphics, money, width - Main.logo.measureText(money),
                    height - Main.logo.charHeight, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            Main.font.setColor(0xEEFFFF00);
            Main.font.drawText(bufferGraphics, message, 0, 0, Graphics.LEFT | Graphics.TOP);
            Main.logo.drawText(bufferGraphics, "Нажмите 5", width >> 1, height - Main.logo.charHeight - 10,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // The finished buffer goes to the screen in one copy. An anchor of 0 is treated as
        // top-left.
        g.drawImage(buffer, 0, 0, 0);
        System.gc();
    }

    protected void keyPressed(int keyCode) {
        // No return follows, so repaint still runs at the end after the menu is shown.
        if (keyCode == -7)
        {
            Main.instance.display.setCurrent(Main.instance.menu);
        }
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2)
        {
            selectedSong--;
            if (selectedSong < 0) selectedSong = 0;
        }
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8)
        {
            selectedSong++;
            // Keeps selectedSong at most size - 1. With two shop entries, stepping down from 1
            // gives 2, and because 2 - 2 + 1 > 0 it is set back to 1.
            if (selectedSong - songs[selectedGroup].size() + 1 > 0)
                selectedSong = songs[selectedGroup].size() - 1;
        }
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4)
        {
            // Group changes wrap around: left from group 0 goes to the shop at index 5, and right
            // from the shop goes back to 0.
            selectedSong = 0;
            selectedGroup--;
            if (selectedGroup < 0) selectedGroup = songs.length - 1;
        }
        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6)
        {
            selectedSong = 0;
            selectedGroup++;
            if (selectedGroup - songs.length + 1 > 0) selectedGroup = 0;
        }
        // Three key codes act as select. While a message is showing, they only dismiss it.
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
        {
            if (!showMessage)
            {
                // the last group is the shop
                if (selectedGroup - groupNames.length + 1 == 0)
                {
                    // A purchase needs Main.bonuses at that index to be 0 and enough money. The
                    // balance may drop to exactly 0.
                    if (Main.bonuses[selectedSong] == 0)
                    {
                        if (Main.money - prices[selectedSong] >= 0)
                        {
                            // GameGraphics.update checks this flag at index 0 to enable blinking,
                            // and the stage choice below checks it at index 1.
                            Main.bonuses[selectedSong] = 1;
                            Main.money -= prices[selectedSong];
                            showMessage = true;
                            message = "Отлично!";
                        }
                        else
                        {
                            showMessage = true;
                            message = "Мало денег..";
                        }
                    }
                    else
                    {
                        showMessage = true;
                        message = "Уже купил..";
                    }
                }
                else
                {
                    // The >>> 1 clears the sign bit, so % 2 yields 0 or 1 and never -1.
                    int stage = (MainMenu.random.nextInt() >>> 1) % 2;
                    if (stage - 2 > 0) stage = 1;
                    // Stage 1 is kept only when Main.bonuses[1] equals 1. Otherwise it falls back to
                    // 0.
                    if (stage - 1 == 0)
                    {
                        if (Main.bonuses[1] - 1 != 0) stage = 0;
                    }
                    // The level name joins group and song, so group 3, song 0 gives "c30". Each
                    // term of the last argument is nonzero only for its own group with song 0. The
                    // OR therefore yields that one value, such as 34 for group 2, and 0 for any
                    // other song index.
                    Main.instance.core.startLevel("c" + selectedGroup + selectedSong, stage, 0, true, (
                        selectedGroup == 0 && selectedSong == 0    ?    61    :    0
                    ) | (
                        selectedGroup - 1 == 0 && selectedSong == 0    ?    55    :    0
                    ) | (
                        selectedGroup - 2 == 0 && selectedSong == 0    ?    34    :    0
                    ) | (
                        selectedGroup - 3 == 0 && selectedSong == 0    ?    61    :    0
                    ) | (
                        selectedGroup - 4 == 0 && selectedSong == 0    ?    75    :    0
                    ));
                    System.gc();
                    Main.instance.display.setCurrent(Main.instance.core);
                }
            }
            else
            {
                showMessage = false;
            }
        }
        repaint();
    }

    /**
     * Held or released keys only redraw. Selection moves only in keyPressed.
     */
    protected void keyRepeated(int keyCode) {
        repaint();
    }

    protected void keyReleased(int keyCode) {
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        // Taps in the left third of the screen, above the bottom 30 pixels, go back to the menu.
        // At 240x320 that means x below 80 and y below 290. No repaint follows.
        if (x - width/3 < 0 && y - height + 30 < 0)
        {
            Main.instance.display.setCurrent(Main.instance.menu);
        }
    }

    /**
     * Writes through Main.instance.setData under the current group index, which is the same index
     * paint uses to read the percent from Main.instance.data.
     */
    public void setPercent(byte data) {
        Main.instance.setData(selectedGroup, data);
    }
    
}
