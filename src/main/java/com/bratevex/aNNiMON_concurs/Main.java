/*
 * Serves as the MIDlet entry point, building the shared screens, fonts and game state once and
 * saving progress on pause and exit. The setup order in startApp matters: instance and the data
 * and bonuses arrays must exist before SaveData.load fills them, and the fonts before MainMenu,
 * whose paint draws with Main.font.
 */
package com.bratevex.aNNiMON_concurs;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameGraphics;
import unnamed.MusicPlayer;

public class Main extends MIDlet {

    public Display display;
    public GameCanvas core;
    public MainMenu menu;
    public SongShopCanvas songShop;
    
    public static Main instance;
    public byte[] data;
    public static BitmapFont logo, font;
    public static int money;
    public static byte[] bonuses;
    
    protected void startApp() {
        // startApp can be called again after a pause, so the setup is guarded to run once.
        if (display == null) {
            System.gc();
            instance = this;
            data = new byte[5];
            bonuses = new byte[2];
            SaveData.load();
            
            display = Display.getDisplay(this);
            
            core = new GameCanvas();
            MusicPlayer.loadImages();
            GameGraphics.loadImages();
            logo = new BitmapFont("/logo.fnt", 0xEEFFFF00, 0x00FFFF00);
            font = new BitmapFont("/font.fnt", 0x00FFFF00, 0x00FFFF00);
            songShop = new SongShopCanvas();
            menu = new MainMenu();
            display.setCurrent(menu);
        }        
    }
    
    protected void pauseApp() {
        SaveData.save();
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (SaveData.soundEnabled) SaveData.soundEnabled = false;
        SaveData.save();
        notifyDestroyed();
    }
    
    /**
     * Keeps the higher value, capped at 100: with 40 stored, 75 stores 75, 120 stores 100 and 30
     * changes nothing.
     */
    public void setData(int idx, byte what) {
        if ((data[idx] - what) < 0) {
            if ((what - 100) > 0) what = 100;
            data[idx] = what;
        }
    }
    
}
