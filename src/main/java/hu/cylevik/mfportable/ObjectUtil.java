package hu.cylevik.mfportable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObjectUtil implements Serializable {

	/**
	 * Serializes the given object to a String, then compresses the data using
	 * {@link java.util.zip.GZIPOutputStream}, then encodes the output into Base64. The
	 * result is {@link String} that can be again decoded, gunzipped, and deserialised into the original object.
	 */
	public static String serializeObjectToString(Object obj) throws IOException {
		// The streams close innermost first, which writes the GZIP trailer into bos before it is
		// read.
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			try (GZIPOutputStream gzipOut = new GZIPOutputStream(bos)) {
				try (ObjectOutputStream objectOut = new ObjectOutputStream(gzipOut)) {
					objectOut.writeObject(obj);
					objectOut.flush();
				}
			}
			// Read only after both inner streams have closed. Reading earlier would give truncated
			// GZIP data.
			return new String(Base64.encode(bos.toByteArray()));
		}
	}

	/**
	 * Deserializes the given String
	 *
	 * @see #serializeObjectToString(Object)
	 */
	public static Object deserializeObjectFromString(String objectAsString) throws IOException,
			ClassNotFoundException, Base64DecoderException {
		// Expects the output of serializeObjectToString. The stored classes must be loadable with
		// matching serialVersionUID, or reading throws.
		try (ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(objectAsString))) {
			try (GZIPInputStream gzipIn = new GZIPInputStream(bis)) {
				try (ObjectInputStream objectIn = new ObjectInputStream(gzipIn)) {
					return objectIn.readObject();
				}
			}
		}
	}
}
