package com.bratevex.aNNiMON_concurs;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, as the host does, and drives its
 * screens with the key codes a user's keys send.
 */
final class Host {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    static {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Main.class.getName()});
        if (!waitFor(() -> Main.instance != null && Main.instance.menu != null
                && current() == Main.instance.menu, 20000))
            throw new IllegalStateException("the menu did not come");
    }

    /** The running MIDlet; the first call starts the host. */
    static Main start() {
        return Main.instance;
    }

    /** Shows the menu with the given entry selected, as after moving to it. */
    static MainMenu menuAt(int entry) throws Exception {
        Main.instance.display.setCurrent(Main.instance.menu);
        setField(Main.instance.menu, "selectedIndex", entry);
        return Main.instance.menu;
    }

    /** Shows the campaign screen with the given group and its first song selected. */
    static SongShopCanvas campaignAt(int group) throws Exception {
        Main.instance.display.setCurrent(Main.instance.songShop);
        setField(Main.instance.songShop, "selectedGroup", group);
        setField(Main.instance.songShop, "selectedSong", 0);
        return Main.instance.songShop;
    }

    static Displayable current() {
        return Main.instance.display.getCurrent();
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    static void press(Object canvas, int keyCode) {
        if (canvas instanceof MainMenu) ((MainMenu) canvas).keyPressed(keyCode);
        else if (canvas instanceof SongShopCanvas) ((SongShopCanvas) canvas).keyPressed(keyCode);
        else ((GameCanvas) canvas).keyPressed(keyCode);
    }

    /** Reads a private field of a screen. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
