/*
 * Reads a text resource into rows of note flags. Each '0' or '1' character is appended to the
 * current row, other characters are skipped, and a newline closes the row into a NoteRow of
 * columns bytes. noteCount counts every '1' read, including ones past the sixth character of a
 * line, which are not stored.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Track {

    public Vector rows;
    public int columns;
    public int noteCount;

    public void load(String filename) {
        try {
            rows = new Vector();
            InputStream in = this.getClass().getResourceAsStream(filename);
            // available() and a single read may fall short of the file, so it is read to its end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[512];
            for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
            in.close();
            // Decoded with the platform's default encoding.
            String s = new String(out.toByteArray());
            System.gc();
            String row = "";
            // Every row gets exactly six columns, whatever the line length.
            columns = 6;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n') {
                    byte[] rowData = new byte[columns];
                    for (int j = 0; j < columns; j++) {
                        // Short lines are padded with 0, so "101" gives 1, 0, 1, 0, 0, 0.
                        if (row.length() - j > 0) {
                            rowData[j] = (byte) (row.charAt(j) == '1' ? 1 : 0);
                        } else {
                            rowData[j] = 0;
                        }
                    }
                    NoteRow nr = new NoteRow();
                    nr.setBits(rowData);
                    rows.addElement(nr);
                    row = "";
                    System.gc();
                } else {
                    if (s.charAt(i) == '0' || s.charAt(i) == '1') {
                        row += s.charAt(i);
                        if (s.charAt(i) == '1') noteCount++;
                    }
                }
            }
            System.gc();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
