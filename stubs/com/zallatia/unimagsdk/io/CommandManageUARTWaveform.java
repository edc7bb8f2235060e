/*
 * Stand-in for the audio reader SDK's waveform base (com.zallatia.unimagsdk.io, not served by any
 * registry), the smallest base CommandManageUARTWaveform24K names; the subclass holds all the
 * logic.
 */
package com.zallatia.unimagsdk.io;

public class CommandManageUARTWaveform {
}
