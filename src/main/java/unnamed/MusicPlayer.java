/*
 * Plays a song as two players started together and runs its note chart. The rows of a Track form a
 * queue. processInput checks the front row against the pressed keys, counts hits and mutes the
 * second player on a miss. It drops the front row once more than delay ms have passed since the
 * last drop. drawVisualizer draws up to ten front rows as notes on lanes that fan out downward.
 * loadImages, openTracks and setTrack must run before play, processInput or drawVisualizer, since
 * those read the images, players, volume control and track that they set.
 */
package unnamed;

import com.bratevex.aNNiMON_concurs.GameCanvas;
import com.bratevex.aNNiMON_concurs.Main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    
    /**
     * Static players shared by all instances. isFinished reads the first player's time, and only
     * the second player's volume is changed.
     */
    private static Player firstPlayer;
    private static Player secondPlayer;
    private VolumeControl volume;
    private static Track track;
    /**
     * Counts rows dropped from the front of the queue.
     */
    private int rowsPassed;
    private long lastRemoveTime;
    /**
     * Milliseconds a row stays at the front before processInput drops it.
     */
    private int delay;
    /**
     * Created on first use, sized by the track's column count, with each column's value computed
     * once and then reused on later frames.
     */
    private static float[] noteScale;
    private static Image noteImage0;
    private static Image noteImage1;
    private static Image noteImage2;
    private static Image noteImage3;
    private static Image noteImage4;
    private static Image noteImage5;
    private static Image marker;
    /**
     * Only entries 1 and 2 are read, for lanes right of centre.
     */
    private static int[] noteOffsets;
    public boolean started;
    private static NoteRow currentRow;
    private static int currentBit;
    public int totalNotes;
    public int hits;
    /**
     * Half the column count, so 3 for six columns. Lane offsets are measured from it.
     */
    private static int centerIndex;
    private boolean stopped;

    public void openTracks(String filename1, String filename2, int delay) {
        try {
            this.delay = delay;
            // The last song's players are closed before new ones replace them.
            if (firstPlayer != null) firstPlayer.close();
            if (secondPlayer != null) secondPlayer.close();
            // The MIME type comes from the file extension. For any other extension it is null, and
            // the choice is left to Manager.
            firstPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(filename1), getMimeType(filename1));
            secondPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(filename2), getMimeType(filename2));
            firstPlayer.prefetch(); secondPlayer.prefetch();
            // prefetch already takes a player through the realized state, so these realize calls
            // are ignored.
            firstPlayer.realize(); secondPlayer.realize();
            // Only the second player is controlled, so misses silence that part while the first
            // keeps playing.
            volume = (VolumeControl) secondPlayer.getControl("VolumeControl");
            volume.setLevel(100);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public static void loadImages() {
        try {
            noteImage0 = Image.createImage("/0.png");
            noteImage1 = Image.createImage("/1.png");
            noteImage2 = Image.createImage("/2.png");
            noteImage3 = Image.createImage("/3.png");
            noteImage4 = Image.createImage("/4.png");
            noteImage5 = Image.createImage("/5.png");
            marker = Image.createImage("/6.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Width 176 gives offsets -3, -9 and -3, since int division truncates toward zero.
        if (GameCanvas.screenWidth - 240 != 0 && GameCanvas.screenHeight - 320 != 0) {
            noteImage0 = GameCanvas.scaleImage(noteImage0);
            noteImage1 = GameCanvas.scaleImage(noteImage1);
            noteImage2 = GameCanvas.scaleImage(noteImage2);
            noteImage3 = GameCanvas.scaleImage(noteImage3);
            noteImage4 = GameCanvas.scaleImage(noteImage4);
            noteImage5 = GameCanvas.scaleImage(noteImage5);
            marker = GameCanvas.scaleImage(marker);
            noteOffsets = new int[] {
                        GameCanvas.screenWidth / -48,
                        (int) (GameCanvas.screenWidth / -18.461),
                        GameCanvas.screenWidth / -48
                    };
        } else {
            noteOffsets = new int[] { -5, -13, -5 };
        }
    }

    public static void play() {
        try {
            // A loop count of 1 plays each player once. Both are started one after the other.
            firstPlayer.setLoopCount(1);
            secondPlayer.setLoopCount(1);
            firstPlayer.start();
            secondPlayer.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public static void drawVisualizer(Graphics g, int x, int y, int width, int height) {
        // Its own row and bit: processInput, on the game thread, uses the static ones.
        NoteRow currentRow;
        int currentBit;
        int color = g.getColor();
        g.setColor(0);
        // Clears the band from x 0 across the full width, whatever x is passed.
        g.fillRect(0, y, width, height);
        g.setColor(0xFFFF00);
        for (int columns = 0; columns < track.columns; columns++) {
            // Offset from the centre lane: with six columns, o runs from -3 to 2.
            int o = columns - centerIndex;
            // Bottom end of the lane. At width 240, column 0 gives 0, column 3 gives 150, and
            // column 5 gives about 234 (cos 20° × 5 × 240 / 4.8).
            int x2 = (int) (Math.cos(Math.toRadians(-o*10))*columns*width / 4.8);
            // Top end is width/2 + o*width/12, which at width 240 is 60 for column 0 and 160 for
            // column 5, so the lanes spread out toward the bottom.
            g.drawLine((width >> 1) + o*width / 12, y, x2, y + height);
            for (int j = 0; j < 10; j++) {
                // Skips slots past the last row, so a short queue draws fewer notes.
                if (track.rows.size() - 1 - j < 0) {
                    continue;
                }

                currentRow = (NoteRow) track.rows.elementAt(j);
                currentBit = currentRow.getBit(columns);

                if (currentBit - 1 == 0) {
                    if (noteScale == null) noteScale = new float[track.columns];
                    if (noteScale[columns] == 0) {
                        float x1 = (width >> 1) + o*width / 12;
                        float x3 = (float) Math.cos(Math.toRadians(-o*10)*columns*50);
                        noteScale[columns] = (-height / (x3 - x1)) * 15;
                    }
                    // Row j sits j+1 tenths of the band height above its bottom. With height 100,
                    // row 0 is at y + 90 and row 9 at y.
                    int y1 = y + height - (j + 1)*height / 10;
                    int heightNorm = y1 - height + 300*(columns + 1);
                    int x1 = (int) (heightNorm / noteScale[columns]);
                    // horizontal note position relative to a 240 pixel wide screen
                    double shift = x1 - ((10 - j) >> 1)*(o > 0 ? noteOffsets[o]*o : 3.5*(-o)) + (width / 6) -
                            ((columns - 4 == 0 || columns - 5 == 0) ? (width / 6) : 0);
                    // Equal to width * shift / 240, so the position scales with the screen width.
                    int dx = (int) (width / (240.0 / shift));

                    if (columns == 0) {
                        g.drawImage(noteImage0, dx, y1, 0);
                    } else {
                        // Columns 1 to 4 use their own image, and any column from 5 up uses
                        // noteImage5.
                        switch (columns - 1) {
                            case 0:
                                g.drawImage(noteImage1, dx, y1, 0);
                                break;
                            case 1:
                                g.drawImage(noteImage2, dx, y1, 0);
                                break;
                            case 2:
                                g.drawImage(noteImage3, dx, y1, 0);
                                break;
                            case 3:
                                g.drawImage(noteImage4, dx, y1, 0);
                                break;
                            default:
                                g.drawImage(noteImage5, dx, y1, 0);
                                break;
                        }
                    }
                }
                currentRow = null;
            }
            // The marker sits at the lane's bottom end, 3 pixels left of it and 10 pixels above
            // the band's bottom edge.
            g.drawImage(marker, x2 - 3, y + height - 10, 0);
            // Key labels by column are 1, 4, 7, 9, 6, 3, and any column from 5 up gets "3".
            Main.logo.drawText(g, columns == 0 ? "1" : columns - 1 == 0 ? "4" : columns - 2 == 0 ?
                    "7" : columns - 3 == 0 ? "9" : columns - 4 == 0 ? "6" : "3", x2 + 3,
                    y + height - Main.logo.getCharHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // Restores the caller's colour, which was saved at the start.
        g.setColor(color);
    }

    private void setMuted(boolean mute) {
        if (mute) {
            // setLevel is only called when the level would change.
            if (volume.getLevel() != 0) {
                volume.setLevel(0);
            }
        } else {
            if (volume.getLevel() - 100 != 0) {
                volume.setLevel(100);
            }
        }
    }

    public void processInput(int keysDown) {
        // An empty queue leaves hits, muting and the row clock untouched.
        if (track.rows.size() - 1 < 0) {
            return;
        }
        currentRow = (NoteRow) track.rows.elementAt(0);
        for (int j = 0; j < track.columns; j++) {
            currentBit = currentRow.getBit(j);
            if (currentBit - 1 == 0) {
                if (!GameGraphics.animating) {
                    GameGraphics.animating = true;
                }
                // A column counts as hit when its bit in keysDown, taken through
                // GameCanvas.keyMasks[j], is set. hits grows by one for each such column on every
                // call while the row is at the front.
                if ((keysDown & GameCanvas.keyMasks[j]) == 0) {
                    //fail
                    if (!currentRow.played) setMuted(true);
                } else {
                    //good
                    hits++;
                    setMuted(false);
                }
            }
        }
        // Set after the checks, so the mute above applies on the first pass only.
        currentRow.played = true;
        currentRow = null;
        // The row clock restarts only when a row is dropped. With a delay of 300, the front row
        // stays until more than 300 ms have passed.
        if (((System.currentTimeMillis() - lastRemoveTime) - delay) > 0) {
            if (track.rows.size() != 0) {
                track.rows.removeElementAt(0);
                rowsPassed++;
                System.gc();
            }
            lastRemoveTime = System.currentTimeMillis();
        }
    }

    private static String getMimeType(String filename) {
        if (filename.endsWith(".mid")) {
            return "audio/midi";
        } else if (filename.endsWith(".amr")) {
            return "audio/amr";
        } else if (filename.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (filename.endsWith(".mp3")) {
            return "audio/mpeg";
        } else {
            return null;
        }
    }

    public void setTrack(Track t) {
        track = t;
        totalNotes = t.noteCount;
        // With the six columns from Track.load this gives 3.
        centerIndex = track.columns >> 1;
        System.gc();
    }

    public int getDelay() {
        return delay;
    }

    public boolean isFinished() {
        if ((track.rows.size() == 0 &&
                firstPlayer.getMediaTime() - firstPlayer.getDuration() >= 0) || stopped == true) {
            return true;
        }
        return false;
    }

    public void stopPlayback(boolean completed) {
        try {
            firstPlayer.stop();
            secondPlayer.stop();
            // Set only after both stop calls return, so a MediaException leaves it false.
            stopped = true;
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
}
