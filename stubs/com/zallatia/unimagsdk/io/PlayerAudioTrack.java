/*
 * Stand-in for the audio reader SDK's player base (com.zallatia.unimagsdk.io, not served by any
 * registry), the smallest base UARTPlayerAudioTrack names: the profile it plays with and the
 * method it overrides.
 */
package com.zallatia.unimagsdk.io;

import IDTech.MSR.XMLManager.StructConfigParameters;
import android.media.AudioTrack;

public abstract class PlayerAudioTrack {

	protected StructConfigParameters config = new StructConfigParameters();

	public abstract AudioTrack getCommandAudioTrack(byte[] command);
}
