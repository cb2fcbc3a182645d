/*
 * Models RollingChecksum's three registers byte by byte. Registers 0 and 2 are seeded with all
 * ones and must end as inverted CRC-32s, of the input and of register 1's top bytes, while
 * register 1 chains in each low byte of register 0.
 */
package app.checksum;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Test;

public class RollingChecksumTest {

	@Test
	public void outerRegistersAreCrc32OfTheirInputsAndTheMiddleOneChains() {
		// 0xFF and 0x80 are negative as Java bytes, so sign extension would show.
		byte[] data = "sandbox \u00ff\u0080 pixels".getBytes(StandardCharsets.ISO_8859_1);
		RollingChecksum sum = new RollingChecksum();
		sum.state[0] = 0xFFFFFFFF;
		sum.state[2] = 0xFFFFFFFF;
		int middle = 0;
		ByteArrayOutputStream topBytes = new ByteArrayOutputStream();
		for (byte b : data) {
			sum.update(b);
			middle = (middle + (sum.state[0] & 0xFF)) * 134775813 + 1;
			topBytes.write(middle >>> 24);
		}
		assertEquals(crc32(data), ~sum.state[0] & 0xFFFFFFFFL);
		assertEquals(middle, sum.state[1]);
		assertEquals(crc32(topBytes.toByteArray()), ~sum.state[2] & 0xFFFFFFFFL);
	}

	private static long crc32(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}
}
