/*
 * Builds byte sample buffers for framing segments or for one four-bit value, with polarity set by
 * adjustDirection. adjustDirection fills four four-sample ramp tables, flips the signs in the
 * positive, negative, start and stop frames, and interleaves the ramps into the two eight-sample
 * smoothing arrays. getWaveBufferDataByFlag picks a segment from the high four bits of a flag and
 * returns a new array copied from these shared fields, so its output follows whatever
 * adjustDirection last set. Until adjustDirection runs with 0 or 1, the smoothing arrays stay all
 * zero and the other frames keep their initial values, which equal the direction 0 settings.
 */
package com.zallatia.unimagsdk.io;

import android.util.Log;

public class CommandManageUARTWaveform24K extends CommandManageUARTWaveform {
    /**
     * Each table holds four samples; the idle2 tables hold the peak2idle and valley2idle values in
     * reverse order.
     */
    byte peak2idleSmooth[] = new byte[4], valley2idleSmooth[] = new byte[4], idle2peakSmooth[] = new byte[4], idle2valleySmooth[] = new byte[4];
    /**
     * Interleaves the two ramps toward idle; stays all zero until adjustDirection runs with 0 or
     * 1.
     */
    byte smooth[] =new byte[8];
    byte smoothFromIdle[] =new byte[8];
    byte lineFrame[] = new byte[] {-128, -128};//1000 0000
    byte idleLineFrame[] = new byte[] {-128, -128, -128, -128};
    /**
     * The initial signs of the positive, negative, start and stop frames match what
     * adjustDirection sets for direction 0.
     */
    byte negativeFrame[] = new byte[] {1, -1, 1, -1};
    byte positiveFrame[] = new byte[] {-1, 1, -1, 1};
    byte startFrame[] = new byte[] { -128, -128, 1, -1, 1, -1};
    byte stopFrame[]  = new byte[] { -1,1, -1, 1,};//1111 1111
    
    
    /**
     * Any direction other than 0 or 1 only refills the ramp tables and leaves the frames and
     * smoothing arrays as they were. Direction 1 swaps the sign of every ±1 sample, while the -128
     * pair at the head of startFrame stays the same.
     */
    public void adjustDirection(int direction) {
    	peak2idleSmooth[0]=-34;peak2idleSmooth[1]=-66;peak2idleSmooth[2]=-98;peak2idleSmooth[3]=-117;
    	valley2idleSmooth[0]=12;valley2idleSmooth[1]=31;valley2idleSmooth[2]=63;valley2idleSmooth[3]=95;
    	
    	
    	idle2peakSmooth[3]=-34;idle2peakSmooth[2]=-66;idle2peakSmooth[1]=-98;idle2peakSmooth[0]=-117;
    	idle2valleySmooth[3]=12;idle2valleySmooth[2]=31;idle2valleySmooth[1]=63;idle2valleySmooth[0]=95;
    			
    	Log.d("^^^^^^^^", "adjustDirection 24K");
		if (direction == 1) {
			positiveFrame[0] = 1;
			positiveFrame[1] = -1;
			positiveFrame[2] = 1;
			positiveFrame[3] = -1;

			negativeFrame[0] = -1;
			negativeFrame[1] = 1;
			negativeFrame[2] = -1;
			negativeFrame[3] = 1;


			startFrame[0] = -128;
			startFrame[1] = -128;
			startFrame[2] = -1;
			startFrame[3] = 1;
			startFrame[4] = -1;
			startFrame[5] = 1;
			

			stopFrame[0] = 1;stopFrame[1] = -1;stopFrame[2] = 1;stopFrame[3] = -1;
			
			
			// Direction 1 puts the valley ramp first, so smooth becomes 12, -34, 31, -66, 63, -98,
			// 95, -117.
			smooth[0] =valley2idleSmooth[0];smooth[1] = peak2idleSmooth[0];
			smooth[2] =valley2idleSmooth[1];smooth[3] = peak2idleSmooth[1];
			smooth[4] =valley2idleSmooth[2];smooth[5] = peak2idleSmooth[2];
			smooth[6] =valley2idleSmooth[3];smooth[7] = peak2idleSmooth[3];
			
			
			
			// The order starts from the far end of each ramp: -117, 95, -98, 63, -66, 31, -34, 12.
			smoothFromIdle[0] =idle2peakSmooth[0];smoothFromIdle[1] = idle2valleySmooth[0];
			smoothFromIdle[2] =idle2peakSmooth[1];smoothFromIdle[3] = idle2valleySmooth[1];
			smoothFromIdle[4] =idle2peakSmooth[2];smoothFromIdle[5] = idle2valleySmooth[2];
			smoothFromIdle[6] =idle2peakSmooth[3];smoothFromIdle[7] = idle2valleySmooth[3];
			
			
			

		} else if (direction == 0) {
			positiveFrame[0] = -1;
			positiveFrame[1] = 1;
			positiveFrame[2] = -1;
			positiveFrame[3] = 1;

			negativeFrame[0] = 1;
			negativeFrame[1] = -1;
			negativeFrame[2] = 1;
			negativeFrame[3] = -1;

			stopFrame[0] = -1;
			stopFrame[1] = 1;
			stopFrame[2] = -1;
			stopFrame[3] = 1;

			startFrame[0] = -128;
			startFrame[1] = -128;
			startFrame[2] = 1;
			startFrame[3] = -1;
			startFrame[4] = 1;
			startFrame[5] = -1;
			


			// Direction 0 puts the peak ramp first, so smooth becomes -34, 12, -66, 31, -98, 63,
			// -117, 95.
			smooth[0] =peak2idleSmooth[0];smooth[1] = valley2idleSmooth[0];
						smooth[2] =peak2idleSmooth[1];smooth[3] = valley2idleSmooth[1];
						smooth[4] =peak2idleSmooth[2];smooth[5] = valley2idleSmooth[2];
						smooth[6] =peak2idleSmooth[3];smooth[7] = valley2idleSmooth[3]; 
						
						
						// This mirrors the direction 1 order: 95, -117, 63, -98, 31, -66, 12, -34.
						smoothFromIdle[0] =idle2valleySmooth[0];smoothFromIdle[1] = idle2peakSmooth[0];
						smoothFromIdle[2] =idle2valleySmooth[1];smoothFromIdle[3] = idle2peakSmooth[1];
						smoothFromIdle[4] =idle2valleySmooth[2];smoothFromIdle[5] = idle2peakSmooth[2];
						smoothFromIdle[6] =idle2valleySmooth[3];smoothFromIdle[7] = idle2peakSmooth[3];
						
		}
		
	}
    
    
    /**
     * Returns null when the high four bits of flag are not 0, 5, 6, 7 or 15. Each case copies the
     * current field contents into a new array, so a caller can change the result without altering
     * the frames.
     */
    public byte[] getWaveBufferDataByFlag(byte flag) {
    	
    	byte[] dataBuffer = null;
		int copyIndex = 0;
		
		// The mask keeps the value in 0..15 even for negative flags: (byte)0xF0 is -16, which
		// shifts to -1 and masks to 15.
		switch(( byte ) (flag >> 4 & 0x0f)) {
		case 5:							// [5]	smoothing from idle
			dataBuffer = new byte[smoothFromIdle.length];
			// The loop body runs once, so this case and the next three each return one copy.
			for(int i = 0; i < 1; i++) {
				System.arraycopy(smoothFromIdle, 0, dataBuffer, copyIndex, smoothFromIdle.length);
				copyIndex += smoothFromIdle.length;
			}
			break;
			
			
		case 6:							// [6]	smoothing back to idle
			dataBuffer = new byte[smooth.length];
			for(int i = 0; i < 1; i++) {
				System.arraycopy(smooth, 0, dataBuffer, copyIndex, smooth.length);
				copyIndex += smooth.length;
			}
			break;
			
		case 7:							// [7]	idle line
			dataBuffer = new byte[idleLineFrame.length];
			for(int i = 0; i < 1; i++) {
				System.arraycopy(idleLineFrame, 0, dataBuffer, copyIndex, idleLineFrame.length);
				copyIndex += idleLineFrame.length;
			}
			break;
			
		case 15:						// [15]	positive frame
			dataBuffer = new byte[positiveFrame.length];
			for(int i = 0; i < 1; i++) {
				System.arraycopy(positiveFrame, 0, dataBuffer, copyIndex, positiveFrame.length);
				copyIndex += positiveFrame.length;
			}
			break;
		
			



		// This case is reached only for flag values 0 through 15.
		case 0:							// [0]	start frame, low four bits (LSB first), stop frame
			byte[] realBuffer = null;
			// With the current sizes this is 6 + 4 × (2 + 4 + 4) + 4 = 50 bytes; each bit adds
			// exactly ten, so copyIndex ends at the array length.
			realBuffer = new byte[startFrame.length + 4 * (lineFrame.length + positiveFrame.length + negativeFrame.length) + stopFrame.length];	
			System.arraycopy(startFrame, 0, realBuffer, copyIndex, startFrame.length);
			copyIndex += startFrame.length;
			
			byte sign = flag;
			for (int i = 0; i < 4; i++) {
		     // A 0 bit is written as positive, line, negative, and a 1 bit as negative, line,
		     // positive. For flag 5 (0101) the bits go out as 1, 0, 1, 0.
		     if ((byte) (sign & 1) == 0) {	
		    	 System.arraycopy(positiveFrame, 0, realBuffer, copyIndex, positiveFrame.length);
					copyIndex += positiveFrame.length;	 
					System.arraycopy(lineFrame, 0, realBuffer, copyIndex, lineFrame.length);
					copyIndex += lineFrame.length;
					System.arraycopy(negativeFrame, 0, realBuffer, copyIndex, negativeFrame.length);
					copyIndex += negativeFrame.length;
					
				}else {
					System.arraycopy(negativeFrame, 0, realBuffer, copyIndex, negativeFrame.length);
						copyIndex += negativeFrame.length;	 
						System.arraycopy(lineFrame, 0, realBuffer, copyIndex, lineFrame.length);
						copyIndex += lineFrame.length;
						System.arraycopy(positiveFrame, 0, realBuffer, copyIndex, positiveFrame.length);
						copyIndex += positiveFrame.length;	
		     }
		      // Shift binds looser than +, so this is flag >> (i + 1), which takes the next bit
		      // from the original flag rather than shifting sign again.
		      sign = (byte) (flag >> i + 1);
			}

			// The stop frame follows the last ten-byte bit group and fills the final four bytes.
			System.arraycopy(stopFrame, 0, realBuffer, copyIndex, stopFrame.length);
			copyIndex += stopFrame.length;
			dataBuffer = realBuffer;
			break;

		
		}
		
		return dataBuffer;
	}

	
    
    
    
    
}
