/*
 * Feeds each byte through three chained state words: a byte-at-a-time table CRC, a multiply-add
 * word mixed from that CRC's low byte, and a second CRC driven by the top byte of the multiply-add
 * word.
 */
package app.checksum;

public final class RollingChecksum {
	public static final int[] CRC_TABLE = new int[256];
	public final int[] state = new int[3];

	public final void update(byte v) {
		state[0] = CRC_TABLE[(state[0] ^ v) & 0xFF] ^ (state[0] >>> 8);

		state[1] = (state[1] + (state[0] & 0xFF)) * 0x08088405 + 1;

		state[2] = CRC_TABLE[(state[2] ^ (byte) (state[1] >> 24)) & 0xFF] ^ (state[2] >>> 8);
	}

	static {
		// initialize the crc table.
		for (int index = 0; index < 256; index++) {
			int value = index;
			// Eight shift-and-conditional-xor rounds per index fill the table once, when the class
			// loads.
			for (int i = 0; i < 8; i++) {
				if ((value & 0x00000001) == 1) {
					value = (value >>> 1) ^ 0xEDB88320;
				} else {
					value = value >>> 1;
				}
			}
			CRC_TABLE[index] = value;
		}
	}
}
