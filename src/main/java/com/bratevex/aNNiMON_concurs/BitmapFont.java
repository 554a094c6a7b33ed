/*
 * Loads a bitmap font from a resource into one atlas image plus per-code glyph positions and
 * widths for codes 0 to 255, then draws or measures strings with it. The constructor parses the
 * header, lays the glyphs for codes 32 to 255 out in rows, decodes the embedded image and
 * recolours it. It must finish before drawText, measureText or setColor are used, since they read
 * the atlas and tables it fills. Strings are mapped onto the 256-entry table by folding Cyrillic
 * characters down, and colour changes rewrite atlas pixels rather than tinting at draw time.
 */
package com.bratevex.aNNiMON_concurs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    
    /**
     * Stays null when the constructor fails, for example on a header mismatch, since the exception
     * is caught and only printed.
     */
    private Image atlas = null;
    private short[] regionX = null, regionY = null;
    private byte[] charWidths = null;    
    private InputStream stream;
    int charHeight;
    
    /**
     * color tracks the glyph colour now in the atlas, so setColor knows which pixels to replace.
     */
    private int color, keyColor;
    
    public BitmapFont(String fileName,  int color, int keyColor) {
        try {
            regionX =  new short[256];
            regionY = new short[256];
            charWidths = new byte[256];
            stream = getClass().getResourceAsStream(fileName);
            // Reads a little-endian 16-bit header value; any other value closes the stream and
            // aborts loading through the catch below.
            if (((stream.read() & 0xFF) | (stream.read() & 0xFF) << 8) - 0x3401 != 0) {
                stream.close();
                throw new Exception();
            }
            // This 32-bit value and the second byte after charHeight are read only to move past
            // them.
            readInt32();
            charHeight = readSignedByte();
            readSignedByte();
            this.color = readInt32();
            this.keyColor = readInt32();
            // Codes below 32 keep zero width, so drawText skips them and measureText counts
            // nothing for them.
            for (int i = 0; i < 32; i++) {
                regionX[i] = 0;
                regionY[i] = 0;
                charWidths[i] = 0;
            }
            short dx = 0, dy = 0;
            for (int i = 32; i < 256; i++) {
                byte c = readSignedByte();
                // Glyphs fill rows up to 200 pixels wide: with dx at 190, a 12-pixel glyph gives
                // 202, so it starts a new row at x 0, one charHeight lower.
                if (((dx + c) - 200) > 0) {
                    dx = 0;
                    dy += charHeight;
                }
                regionX[i] = dx;
                regionY[i] = dy;
                charWidths[i] = c;
                dx += c;
            }
            final int length = readInt32();
            byte[] buf = new byte[length];
            new DataInputStream(stream).readFully(buf);
            stream.close();
            atlas = Image.createImage(buf, 0, buf.length);

            // Opaque key-coloured pixels become fully transparent, because the replacement has
            // alpha 0 and recolor keeps alpha.
            atlas = recolor(0x00FFFF00, this.keyColor, atlas);
            this.keyColor -= 0xFF000000;            
            // Uses the constructor argument, replacing pixels of the file's glyph colour with it.
            setColor(color);
        } catch (Exception error) {
            error.printStackTrace();
        }
        System.gc();    	
    }
        
    public final void drawText(Graphics g, String string, int x, int y, int anchor) {
        // Any other anchor uses x as the left edge, and y is always the top.
        if (anchor == (Graphics.TOP | Graphics.RIGHT))
            x -= measureText(string);
        if (anchor == Graphics.VCENTER)
            x -= measureText(string) >> 1;
        if (anchor == (Graphics.TOP | Graphics.HCENTER))
            x -= measureText(string) >> 1;
        int c;
        for (int i = 0; i < string.length(); i++) {
            // Ё and ё map to 0xA8 and 0xB8, and other characters above U+0400 drop by 848, so 'А'
            // (1040) becomes 192, folding Cyrillic into the single-byte table.
            c = ((c = string.charAt(i)) == 'Ё') ? '\u00a8' : ((c == 'ё') ? '\u00b8' : c);
            if (c > 'Ѐ') c -= 848;
            if (charWidths[c] != 0) {
                // Glyphs lying wholly left of x 0 are not drawn but still advance x.
                if (x + charWidths[c] >= 0)
                    g.drawRegion(atlas, regionX[c], regionY[c], charWidths[c], charHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);     
                x += charWidths[c];
            }
        }
    }
    
    /**
     * Forces full opacity, then replaces every pixel that exactly matches the current colour; each
     * call builds a new atlas image.
     */
    public final void setColor(int rgb) {
        int newColor = rgb | 0xFF000000;
        atlas = recolor(newColor, color, atlas);
        color = newColor;
        System.gc();
    }
    
    public final int measureText(String string) {
        int c, length = 0;
        for (int i = 0; i < string.length(); i++) {
            c = ((c = string.charAt(i)) == 'Ё') ? '\u00a8' : ((c == 'ё') ? '\u00b8' : c);
            if (c > 'Ѐ') c -= 848;
            // Uses the same character folding as drawText, so widths match what it draws.
            length += charWidths[c];
        }
        return length;
    }
    
    public final int getCharHeight() {return charHeight;}
    
    /**
     * Compares each pixel with rgb2 made opaque and writes rgb1 as given, alpha included; for
     * example, rgb2 0xFF0000 matches only 0xFFFF0000 pixels.
     */
    private static Image recolor(final int rgb1, int rgb2, Image image) {
        final int COLOR_DEF_MASK = rgb2 | 0xFF000000;
        int width = image.getWidth();
        int height = image.getHeight();        
        int[] imageData = new int[width * height];
        image.getRGB(imageData, 0, width, 0, 0, width, height);
        for (int i = 0; i < imageData.length; i++)        	
            if (imageData[i] == COLOR_DEF_MASK)
                imageData[i] = rgb1;
        return Image.createRGBImage(imageData, width, height, true);
    }
    
    private int readInt32() throws IOException {
       // Little-endian: bytes 01 02 00 00 give 0x0201, which is 513.
       return (stream.read() & 0xFF) | ((stream.read() & 0xFF) << 8) | (((stream.read() & 0xFF) | ((stream.read() & 0xFF) << 8)) << 16);
    }
    
    private byte readSignedByte() throws IOException {return (byte)stream.read();}
}
