/*
 * Holds four terminal description fields as String extras on the wrapped Intent: terminal type,
 * platform, manufacturer and serial number. Each field has a getter and a setter bound to one
 * public key constant, so callers can also read these extras directly by key. A getter returns
 * null for any field not yet set.
 */
package com.daldelin.ypos.usdk.para;

import android.content.Intent;

public class OutputTerminalInfo extends BaseDecoration {
    public static final String TERMINAL_TYPE = "terminal_type";
    public static final String PLATFORM = "platform";
    public static final String EQUIPMENT_MANUFACTURERS = "equipment_manufacturers";
    public static final String SERIAL_NUMBER = "serial_number";

    public OutputTerminalInfo(Intent intent) {
        super(intent);
    }

    public String getTerminalType() {
        return intent.getStringExtra(TERMINAL_TYPE);
    }

    public void setTerminalType(String terminalType) {
        intent.putExtra(TERMINAL_TYPE, terminalType);
    }

    public String getPlatform() {
        return intent.getStringExtra(PLATFORM);
    }

    public void setPlatform(String platform) {
        intent.putExtra(PLATFORM, platform);
    }

    public String getEquipmentManufacturers() {
        return intent.getStringExtra(EQUIPMENT_MANUFACTURERS);
    }

    public void setEquipmentManufacturers(String equipmentManufacturers) {
        intent.putExtra(EQUIPMENT_MANUFACTURERS, equipmentManufacturers);
    }

    /**
     * getSn and setSn use the SERIAL_NUMBER key, so the short method name and the longer constant
     * name refer to the same extra.
     */
    public String getSn() {
        return intent.getStringExtra(SERIAL_NUMBER);
    }

    public void setSn(String sn) {
        intent.putExtra(SERIAL_NUMBER, sn);
    }

}
