/*
 * Stand-in for the audio reader SDK's profile object (IDTech.MSR.XMLManager, not served by any
 * registry): the audio settings one phone needs to talk to the reader. Only the members the
 * project calls: the model number the reader reports, and the output frequency, wave direction
 * and baud rate the waveform classes read; the setters fill it from auto-configuration or the
 * stored profile.
 */
package IDTech.MSR.XMLManager;

public class StructConfigParameters {

	private String modelNumber = "";
	private int frequenceOutput;
	private int directionOutputWave;
	private int baudRate;

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public int getFrequenceOutput() {
		return frequenceOutput;
	}

	public void setFrequenceOutput(int frequenceOutput) {
		this.frequenceOutput = frequenceOutput;
	}

	public int getDirectionOutputWave() {
		return directionOutputWave;
	}

	public void setDirectionOutputWave(int directionOutputWave) {
		this.directionOutputWave = directionOutputWave;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}
}
