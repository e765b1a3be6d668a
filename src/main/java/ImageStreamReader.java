/*
 * Reads images one at a time from a resource of length-prefixed entries. open must be called
 * first. skipFrame and readImage then move through the entries in order, and close releases the
 * stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageStreamReader {

	DataInputStream stream;

	/**
	 * Static, so every reader overwrites the same last-read length.
	 */
	static int frameLength = 0;

	byte[] data = null;
	byte[] header = new byte[5];

	public void open(String name) {
		this.stream = new DataInputStream(getClass().getResourceAsStream(name));
	}

	// Each frame is a 5-character decimal length followed by that many bytes.
	public void skipFrame() throws IOException {
		this.stream.readFully(this.header);
		frameLength = Integer.parseInt(new String(this.header));
		this.stream.skip(frameLength);
	}

	/**
	 * Decodes the next entry; a header of "00012", for example, reads the following 12 bytes. Any
	 * failure, including a checked IOException, reaches the caller as thrown, without being
	 * wrapped.
	 */
	public Image readImage() {
		try {
			this.stream.readFully(this.header);
			frameLength = Integer.parseInt(new String(this.header));
			this.data = new byte[frameLength];
			this.stream.readFully(this.data);
			return Image.createImage(this.data, 0, frameLength);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void close() throws IOException {
		this.stream.close();
		this.stream = null;
	}

	// Passes a checked exception on unchanged without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
