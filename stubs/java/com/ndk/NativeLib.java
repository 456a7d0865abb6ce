package com.ndk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the terminal's native hardware library: a simulated terminal, with the called
 * methods only. It takes its state from system properties, read at every call:
 * ndk.track2 - a swiped card's track 2; each new value is one swipe, read once;
 * ndk.iccard - the number of the IC card in the slot (empty: none);
 * ndk.picc - the number of the contactless card on the reader (empty: none);
 * ndk.picc.type - that card's type as MIDCardGetStatus reports it, 2 for an ID card (default 1);
 * ndk.paper - false when the printer has no paper (default true);
 * ndk.printer.out - the file that printed bytes are appended to.
 * The mifare card's 16 x 4 blocks live in memory; the contact card and the ID card answer each
 * command with its own bytes followed by 9000.
 */
public class NativeLib {
    private static String lastSwipe = "";
    private static final int[][] blocks = new int[16][4];
    private static int transferBuffer;

    public static int initDevice(String arg) {
        return 0;
    }

    public static int deinitDevice(String arg) {
        return 0;
    }

    public static int ContactPowerup() {
        return 0;
    }

    /**
     * The status string: chars 8-9 hold the status byte, whose bit 0x20 is set when paper is out.
     */
    public static String GetSwVersion() {
        return String.format("SW010000%02X00", paperIn() ? 0 : 0x20);
    }

    public static synchronized String getTrack2Data() {
        String track2 = System.getProperty("ndk.track2", "");
        if (track2.equals(lastSwipe)) {
            return "";
        }
        lastSwipe = track2;
        return track2;
    }

    public static String getICCardNo() {
        return System.getProperty("ndk.iccard", "");
    }

    public static String getMifareCardNo() {
        return System.getProperty("ndk.picc", "");
    }

    public static int MIDCardGetStatus() {
        return getMifareCardNo().isEmpty() ? 0 : Integer.getInteger("ndk.picc.type", 1);
    }

    public static String ContactAPDU(byte[] cmd, int len) {
        return getICCardNo().isEmpty() ? "" : loopback(cmd, len);
    }

    public static String IDExchange(byte[] cmd, int len) {
        return getMifareCardNo().isEmpty() ? "" : loopback(cmd, len);
    }

    /**
     * Prints one block of dots: 2 when the paper is out, else 0.
     */
    public static int PrinterBufferNew(byte[] data, int len) {
        if (!paperIn()) {
            return 2;
        }
        String out = System.getProperty("ndk.printer.out");
        if (out != null) {
            try (FileOutputStream os = new FileOutputStream(out, true)) {
                os.write(data, 0, len);
            } catch (IOException e) {
                return 1;
            }
        }
        return 0;
    }

    public static synchronized int contactlessMifareWrite(byte sec, byte blk, byte keyType, byte[] key, byte len, int value) {
        if (!cardPresent(sec, blk)) {
            return 1;
        }
        blocks[sec][blk] = value;
        return 0;
    }

    public static synchronized int contactlessMifareINC(byte sec, byte blk, byte keyType, byte[] key, byte len, int value) {
        return contactlessMifareWrite(sec, blk, keyType, key, len, cardPresent(sec, blk) ? blocks[sec][blk] + value : 0);
    }

    public static synchronized int contactlessMifareDEC(byte sec, byte blk, byte keyType, byte[] key, byte len, int value) {
        return contactlessMifareINC(sec, blk, keyType, key, len, -value);
    }

    /**
     * Copies the block's value into the transfer buffer.
     */
    public static synchronized int contactlessMifareRestore(byte sec, byte blk, byte keyType, byte[] key, byte len) {
        if (!cardPresent(sec, blk)) {
            return 1;
        }
        transferBuffer = blocks[sec][blk];
        return 0;
    }

    /**
     * Writes the transfer buffer into the block.
     */
    public static synchronized int contactlessMifareTransfer(byte sec, byte blk, byte keyType, byte[] key, byte len) {
        return contactlessMifareWrite(sec, blk, keyType, key, len, transferBuffer);
    }

    /**
     * The block as a value block, in hex: the value, its complement and the value again, four
     * bytes each, low byte first, then the block number, its complement, the number, its
     * complement.
     */
    public static synchronized String contactlessMifareRead(byte sec, byte blk, byte keyType, byte[] key, byte len) {
        if (!cardPresent(sec, blk)) {
            return "";
        }
        int value = blocks[sec][blk];
        byte address = (byte) (sec * 4 + blk);
        ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(value).putInt(~value).putInt(value)
                .put(address).put((byte) ~address).put(address).put((byte) ~address);
        return hex(block.array(), 16);
    }

    private static boolean paperIn() {
        return Boolean.parseBoolean(System.getProperty("ndk.paper", "true"));
    }

    private static boolean cardPresent(byte sec, byte blk) {
        return !getMifareCardNo().isEmpty() && sec >= 0 && sec < 16 && blk >= 0 && blk < 4;
    }

    private static String loopback(byte[] cmd, int len) {
        return hex(cmd, len) + "9000";
    }

    private static String hex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
