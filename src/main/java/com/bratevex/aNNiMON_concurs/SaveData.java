/*
 * Persists settings and progress as one record in the record store: the sound flag, each byte of
 * Main.instance.data, each byte of Main.bonuses and Main.money, in that order. With Main's arrays
 * of 5 and 2 bytes, the record is 12 bytes, and load must read fields in the same order save
 * writes them. load needs Main.instance and both arrays allocated first, and it leaves the store
 * open; save reuses an open store or opens one, writes, then closes it.
 */
package com.bratevex.aNNiMON_concurs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {
    
    private static RecordStore store;
    /**
     * Stays true when no record has been saved yet, since load then reads nothing.
     */
    public static boolean soundEnabled = true;
    
    public static void save() {
        // An earlier save closed and nulled the store, so it is opened again here.
        if (store == null) {
            try {
                store = RecordStore.openRecordStore("Guitar_sadasdw", true);
            } catch (RecordStoreException e) {}
        }
        if (store != null) {
            byte[] buffer = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeBoolean(soundEnabled);
                for (int i = 0; i < Main.instance.data.length; i++) 
                    dos.writeByte(Main.instance.data[i]);
                for (int i = 0; i < Main.bonuses.length; i++)
                    dos.writeByte(Main.bonuses[i]);
                dos.writeInt(Main.money);
                dos.flush();
                buffer = baos.toByteArray();
                dos.close();
                // Record 1 does not exist before the first save, so setRecord throws and the catch
                // adds it; record IDs in a new store start at 1.
                store.setRecord(1, buffer, 0, buffer.length);
            } catch (InvalidRecordIDException e) {
                try {
                    store.addRecord(buffer, 0, buffer.length);
                } catch (RecordStoreException error) {}
            } catch (Exception error) {}
        }        
        if (store != null) {
            try {
                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException error) {}
        }
    }
    
    public static void load() {
        try {
            store = RecordStore.openRecordStore("Guitar_sadasdw", true);
        } catch (RecordStoreException e) {
            store = null;
        }
        if (store != null) {
            DataInputStream dis;
            try {
                // If the record is missing or short, the exception stops reading: fields read so
                // far keep their new values and the rest stay as they were.
                dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                soundEnabled = dis.readBoolean();
                for (int i = 0; i < Main.instance.data.length; i++)
                    Main.instance.data[i] = dis.readByte();
                for (int i = 0; i < Main.bonuses.length; i++)
                    Main.bonuses[i] = dis.readByte();
                Main.money = dis.readInt();
                dis.close();
            } catch (Exception exception) {}
        }
    }
    
}
