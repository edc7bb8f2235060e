/*
 * Integer codes for reader states, where the high hex digit groups them, e.g. IDLE 0x20, SELECTION
 * 0x21 and FINAL_SELECT 0x22.
 */
package com.mirivo.audioreaderemv.backend;

public interface ReaderState {
    int BORN = 0x00;

    int CONFIGURATION_IN_PROGRESS = 0x10;

    int IDLE = 0x20;

    int SELECTION = 0x21;

    int FINAL_SELECT = 0x22;

    int CARD_HOLDER = 0x30;

    int PAN_CHECK = 0x40;

    int ONLINE = 0x50;

    int COMPLETION = 0x51;

    int TRANSACTION = 0x31;

}
