/*
 * Sends command APDUs to a contact card through native calls and reports whether a card is
 * present. When an exchange yields no reply, it power-cycles the reader by writing to a
 * power-control device node, then re-initialises the native device. It then blocks until a usable
 * software version can be read back.
 */
package com.daldelin.ypos.usdk.data;

import com.daldelin.ypos.usdk.aidl.AidlAPDU;
import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class APDUPara extends AidlAPDU.Stub {

    private String pos_fileName = "/dev/mtk_pos_power_ctrl";
    private final byte POWER_OPEN = 1;
    private final byte POWER_CLOSED = 0;

    /**
     * Holds the software version read during recovery. It is never cleared, so once a valid
     * version is stored, later recoveries skip the wait loop.
     */
    public String Z32Info = null;

    @Override
    public String APDUExchange(byte[] bytCmd, int nSize) {

        NativeLib.ContactPowerup();
        String info = NativeLib.ContactAPDU(bytCmd, nSize);

        // A null or empty reply triggers recovery, and the caller then gets null instead of a
        // response.
        if (info == null || "".equals(info)) {

            // POWER DOWN
            controlPower(POWER_CLOSED);
            NativeLib.deinitDevice(null);

            // POWER ON
            controlPower(POWER_OPEN);
            NativeLib.initDevice(null);

            // wait until the device reports a valid software version
            while (Z32Info == null || "".equals(Z32Info) || Z32Info == "FFFFFF" || "FFFFFF".equals(Z32Info)) {
                Z32Info = NativeLib.GetSwVersion();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        return info;
    }

    /**
     * Writes the single byte to the device node; failures to open or write are printed and
     * otherwise ignored.
     */
    public void controlPower(byte power) {
        BufferedOutputStream buffer;

        try {
            buffer = new BufferedOutputStream(new FileOutputStream(pos_fileName));
            buffer.write(power);
            buffer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getCardStatus() {
        if (NativeLib.MIDCardGetStatus() > 0) {
            return 1;
        }
        return 0;
    }

}
