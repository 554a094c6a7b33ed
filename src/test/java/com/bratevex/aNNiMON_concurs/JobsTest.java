/*
 * Tests run in name order against the single MIDlet that Host starts. Each one drives a screen
 * through Host's menuAt, campaignAt and press, waits for the shown screen to change or reads
 * private fields, and checks the static state in Main and SaveData. Money, the percent array data
 * and bonuses are shared by every test, so tests set the values they depend on first and some
 * reset them afterwards.
 */
package com.bratevex.aNNiMON_concurs;

import static com.bratevex.aNNiMON_concurs.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MusicPlayer;

/**
 * One test a job of the game, run in order in one host: exit ends the MIDlet, so it comes last
 * but for progress, which needs only the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Using Host runs its static initializer, which starts the headless host once and waits for
     * the menu, so every test instance gets the same MIDlet.
     */
    private final Main main = start();

    @Test
    public void job01StartShowsTheMenuInLoadedFonts() {
        assertSame(main.menu, current());
        assertTrue(Main.font.measureText("Случайная песня") > 0);
        assertTrue(Main.logo.measureText("Счёт : 0$") > 0);
    }

    @Test
    public void job02MenuWrapsAndFireOpensTheCampaign() throws Exception {
        MainMenu menu = menuAt(0);
        press(menu, UP);   // wraps to "Выход"
        press(menu, DOWN); // wraps back to "Случайная песня"
        // From entry 0, '8' is expected to move down one entry to the campaign, so FIRE then opens
        // songShop.
        press(menu, '8');
        press(menu, FIRE);
        assertTrue(waitFor(() -> current() == main.songShop, 3000));
    }

    @Test
    public void job03RandomSongReturnsToTheMenuWithoutReward() throws Exception {
        // The money is seeded so that any reward from the random song would show as a change from
        // 70.
        Main.money = 70;
        press(menuAt(0), FIRE);
        assertTrue(waitFor(() -> current() == main.core, 3000));
        main.core.keyPressed('1');
        // The held '1' plays the song through. The key is released only after the menu returns, so
        // it does not stay held into later tests.
        assertTrue(waitFor(() -> current() == main.menu, 30000));
        main.core.keyReleased('1');
        assertEquals(70, Main.money);
    }

    @Test
    public void job04CampaignGroupsWrapAndRightSoftGoesBack() throws Exception {
        SongShopCanvas campaign = campaignAt(0);
        // There are six groups, 0 to 5: LEFT from 0 wraps to 5, and '6' steps forward from 5,
        // wrapping to 0.
        press(campaign, LEFT);
        assertEquals(5, field(campaign, "selectedGroup"));
        press(campaign, '6');
        assertEquals(0, field(campaign, "selectedGroup"));
        press(campaign, DOWN); // one song a band: stays on it
        assertEquals(0, field(campaign, "selectedSong"));
        press(campaign, RIGHT_SOFT);
        assertTrue(waitFor(() -> current() == main.menu, 3000));
    }

    @Test
    public void job05CampaignSongPaysAndKeepsThePercentCapped() throws Exception {
        Main.money = 0;
        // The percent is zeroed so that the capped 100 can only come from this run.
        main.data[0] = 0;
        press(campaignAt(0), FIRE);
        assertTrue(waitFor(() -> current() == main.core, 3000));
        main.core.keyPressed('1'); // held: every pass counts a hit, far more than the notes
        // The host's paint thread draws the lanes meanwhile (the headless host paints nothing).
        Graphics screen = Image.createImage(240, 320).getGraphics();
        long paintUntil = System.currentTimeMillis() + 8000; // of the chart's 12 s
        while (System.currentTimeMillis() < paintUntil)
            MusicPlayer.drawVisualizer(screen, 0, 200, 240, 120);
        assertTrue(waitFor(() -> current() == main.songShop, 30000));
        main.core.keyReleased('1');
        assertTrue(Main.money > 0);
        // Holding the key counts more hits than the chart has notes, so the raw percent goes past
        // 100 and is stored capped.
        assertEquals(100, main.data[0]);
    }

    @Test
    public void job05PercentKeepsOnlyAHigherValueUpTo100() {
        main.data[1] = 40;
        // setData keeps only a higher value and caps it at 100: 30 leaves 40, 70 replaces it, and
        // 120 is stored as 100.
        main.setData(1, (byte) 30);
        assertEquals(40, main.data[1]);
        main.setData(1, (byte) 70);
        assertEquals(70, main.data[1]);
        main.setData(1, (byte) 120);
        assertEquals(100, main.data[1]);
    }

    @Test
    public void job06RightSoftEndsASongEarly() throws Exception {
        press(campaignAt(2), FIRE);
        assertTrue(waitFor(() -> current() == main.core, 3000));
        // The song returns to the campaign within 3 s, well before its chart would end.
        press(main.core, RIGHT_SOFT);
        // the chart runs about 12 s
        assertTrue(waitFor(() -> current() == main.songShop, 3000));
        // a repaint or a second press served before the screen changed finds no engine
        main.core.paint(Image.createImage(240, 320).getGraphics());
        press(main.core, RIGHT_SOFT);
    }

    @Test
    public void job07ShopSellsWhatTheMoneyCoversOnce() throws Exception {
        // Group 5 acts as the shop, and bonus 0 costs 20000: 19999 is refused, and 20000 buys it,
        // leaving 0.
        SongShopCanvas shop = campaignAt(5);
        Main.bonuses[0] = 0;
        Main.money = 19999;
        press(shop, FIRE);
        assertEquals("Мало денег..", field(shop, "message"));
        press(shop, '5');
        Main.money = 20000;
        press(shop, FIRE);
        assertEquals("Отлично!", field(shop, "message"));
        assertEquals(0, Main.money);
        assertEquals(1, Main.bonuses[0]);
        // The first FIRE closes the success message, and the second tries to buy again. A third
        // FIRE then hides the refusal.
        press(shop, FIRE);
        press(shop, FIRE);
        assertEquals("Уже купил..", field(shop, "message"));
        press(shop, FIRE);
        assertEquals(false, field(shop, "showMessage"));
        Main.bonuses[0] = 0;
    }

    @Test
    public void job09ExitStoresProgressWithSoundOff() throws Exception {
        SaveData.soundEnabled = true;
        Main.money = 777;
        main.data[4] = 33;
        press(menuAt(3), FIRE);
        // Sound is set back on before loading, so assertFalse can only pass if exit stored it as
        // off.
        SaveData.soundEnabled = true;
        Main.money = 0;
        main.data[4] = 0;
        SaveData.load();
        assertFalse(SaveData.soundEnabled);
        assertEquals(777, Main.money);
        assertEquals(33, main.data[4]);
    }

    @Test
    public void job10ProgressSurvivesAPauseAndAResume() {
        Main.money = 123;
        // A pause followed by a resume must leave the game able to save on the next pause.
        main.pauseApp();
        main.startApp();
        Main.money = 456;
        main.data[3] = 42;
        Main.bonuses[1] = 1;
        main.pauseApp();
        // Clearing the values before load proves that they come from what the second pause stored.
        Main.money = 0;
        main.data[3] = 0;
        Main.bonuses[1] = 0;
        SaveData.load();
        assertEquals(456, Main.money);
        assertEquals(42, main.data[3]);
        assertEquals(1, Main.bonuses[1]);
    }
}
