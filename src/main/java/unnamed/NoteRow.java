/*
 * Holds one chart row's per-column note flags and a played marker.
 */
package unnamed;

public final class NoteRow {

    private byte[] bits;
    public boolean played;

    public void setBits(byte[] bits) {
        this.bits = bits;
    }

    public int getBit(int index) {
        return bits[index];
    }

}
