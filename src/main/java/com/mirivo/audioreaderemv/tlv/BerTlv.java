package com.mirivo.audioreaderemv.tlv;

import com.mirivo.audioreaderemv.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One BER-TLV item. The tag is its bytes packed high byte first (9F 26 is 0x9f26), as in EMVTags.
 */
public class BerTlv {

	private final int tag;
	private final byte[] value;

	public BerTlv(int tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public String getValueAsHexString() {
		return HexUtil.byteArrayToHexString(value);
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int shift = 24; shift >= 0; shift -= 8) {
			if ((tag >>> shift) != 0 || shift == 0)
				out.write((tag >>> shift) & 0xFF);
		}
		int len = value.length;
		if (len > 0xFF) {
			out.write(0x82);
			out.write(len >> 8);
		} else if (len > 0x7F) {
			out.write(0x81);
		}
		out.write(len & 0xFF);
		out.write(value, 0, len);
		return out.toByteArray();
	}

	public static byte[] listToByteArray(List<BerTlv> list) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BerTlv tlv : list) {
			byte[] b = tlv.toByteArray();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * The items one after another in data, not looking inside constructed ones.
	 */
	public static List<BerTlv> parse(byte[] data) {
		List<BerTlv> list = new ArrayList<>();
		int i = 0;
		while (i < data.length) {
			int first = data[i++] & 0xFF;
			if (first == 0x00 || first == 0xFF) continue; // padding between items
			int tag = first;
			if ((first & 0x1F) == 0x1F) {
				int b;
				do {
					b = data[i++] & 0xFF;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0) len = (len << 8) | (data[i++] & 0xFF);
			}
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			i += len;
			list.add(new BerTlv(tag, value));
		}
		return list;
	}

	/**
	 * The first item with this tag, searched depth first through constructed items; null if none.
	 */
	public static BerTlv find(byte[] data, int tag) {
		for (BerTlv tlv : parse(data)) {
			if (tlv.tag == tag) return tlv;
			if (tlv.isConstructed()) {
				BerTlv inner = find(tlv.value, tag);
				if (inner != null) return inner;
			}
		}
		return null;
	}

	private boolean isConstructed() {
		int first = tag;
		while (first > 0xFF) first >>>= 8;
		return (first & 0x20) != 0;
	}
}
