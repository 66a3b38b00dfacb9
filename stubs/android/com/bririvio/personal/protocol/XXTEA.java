// Stand-in for the member-centre library: XXTEA (corrected Block TEA) encryption with Base64 output.
package com.bririvio.personal.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class XXTEA {

	private static final byte[] KEY = "Kx7#pQ2v!Lm9$Tz4".getBytes(StandardCharsets.UTF_8);

	private static final int DELTA = 0x9E3779B9;

	/** Encrypts the UTF-8 bytes of plain and returns them Base64-encoded. */
	public static String encrypt64(String plain) {
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		int[] v = toInts(data, true);
		encrypt(v, toInts(KEY, false));
		return Base64.getEncoder().encodeToString(toBytes(v));
	}

	private static void encrypt(int[] v, int[] k) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = 0;
		int z = v[n - 1];
		int y;
		while (rounds-- > 0) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n - 1] += mx(sum, y, z, p, e, k);
		}
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	/** Little-endian words, zero-padded; with includeLength the byte count is appended as the last word. */
	private static int[] toInts(byte[] data, boolean includeLength) {
		int n = (data.length + 3) >>> 2;
		int[] result = new int[includeLength ? n + 1 : n];
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		if (includeLength) {
			result[n] = data.length;
		}
		return result;
	}

	private static byte[] toBytes(int[] v) {
		byte[] result = new byte[v.length << 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
