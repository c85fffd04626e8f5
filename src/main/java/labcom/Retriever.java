/*
 * Reads channels of a stored shot from the native Retrieve library through JNA and wraps each
 * channel in an ArcData. Each public get opens a descriptor with retrieveOpen, reads channels
 * through read, and closes the descriptor in finally when it is non-negative. read fetches the
 * channel info, then its parameters, then either values as volts in doubles or raw bytes. Raw
 * bytes are reinterpreted by the reported bit width and analog type. A channel that cannot be read
 * comes back as an ArcData with no data, still tagged with Shot.
 */
package labcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import retrieve.HelloWorld;

public class Retriever {

	interface RLib extends HelloWorld.RLib {
		RLib INST = Native.load("Retrieve", RLib.class);
		int retrieveChParams(int getDes, int Channel, Pointer[] names, Pointer[] values, int[] types);
		int retrieveChVoltsDbl(int getDes, int Channel, double[] pData, int dataSize, IntByReference getLength);
	}

	public ArcData get(String diag, int shot, int subshot, int ch, int volts) {
		return get(diag, shot, subshot, new int[] {ch}, volts, false).get(0);
	}

	public ArcData get_raw(String diag, int shot, int subshot, int ch) {
		return get(diag, shot, subshot, new int[] {ch}, 0, true).get(0);
	}

	public List<ArcData> get(String diag, int shot, int subshot, int[] chs, int volts) {
		return get(diag, shot, subshot, chs, volts, false);
	}

	/**
	 * Results follow the order of chs; raw forces 8-bit decoding so bytes come back as stored.
	 */
	List<ArcData> get(String diag, int shot, int subshot, int[] chs, int volts, boolean raw) {
		List<ArcData> list = new ArrayList<>();
		int des = RLib.INST.retrieveOpen(diag, "", shot, (short) subshot);
		try {
			for (int ch : chs) {
				ArcData d = read(des, ch, volts, raw);
				if (d == null) {
					d = new ArcData();
					d.params.put("ChannelNumber", "" + ch);
				}
				d.params.put("Shot", "" + shot);
				list.add(d);
			}
		} finally {
			// Only a descriptor that opened successfully is closed, even when read throws.
			if (des >= 0) RLib.INST.retrieveClose(des);
		}
		return list;
	}

	public ArcData get(String diag, int shot, int subshot, String signalName, int volts) {
		ArcData d;
		int des = RLib.INST.retrieveOpen(diag, "", shot, (short) subshot);
		try {
			// Scans channels from 1 upward until read returns null or the SignalName matches, so d
			// ends as the match or null.
			for (int ch = 1; (d = read(des, ch, volts, false)) != null && !signalName.equals(d.stringParam("SignalName")); ch++);
		} finally {
			if (des >= 0) RLib.INST.retrieveClose(des);
		}
		if (d == null) d = new ArcData();
		d.params.put("Shot", "" + shot);
		return d;
	}

	/** null without the channel */
	ArcData read(int des, int ch, int volts, boolean raw) {
		IntByReference length = new IntByReference(), got = new IntByReference();
		ShortByReference count = new ShortByReference(), type = new ShortByReference(), valueLen = new ShortByReference();
		PointerByReference[] text = {new PointerByReference(), new PointerByReference(), new PointerByReference()};
		// A negative status means the channel is absent; only length, count, type and valueLen are
		// used afterwards.
		if (RLib.INST.retrieveChInfo_sa(des, ch, length, new IntByReference(), count, type, text[0], new IntByReference(),
				valueLen, new ShortByReference(), text[1], new IntByReference(), text[2], new IntByReference()) < 0) return null;
		// The three strings returned by the info call are freed right away.
		for (PointerByReference p : text) RLib.INST.cleanup_byte_array(p.getValue());

		ArcData d = new ArcData();
		// count gives the number of parameters; each native string is copied into Java and then
		// freed.
		Pointer[] names = new Pointer[count.getValue()], values = new Pointer[names.length];
		RLib.INST.retrieveChParams(des, ch, names, values, new int[names.length]);
		for (int i = 0; i < names.length; i++) {
			d.params.put(names[i].getString(0), values[i].getString(0));
			RLib.INST.cleanup_byte_array(names[i]);
			RLib.INST.cleanup_byte_array(values[i]);
		}
		d.params.put("ChannelNumber", "" + ch);

		// Two 16-bit samples fill n 4 bytes; with raw, bits is 8 and they come back as 4 bytes.
		int n = length.getValue(), bits = raw ? 8 : valueLen.getValue();
		// Type 2 is treated as analog, so 32- and 64-bit data decode as float and double instead
		// of int and long.
		boolean ana = type.getValue() == 2;
		if (volts != 0) {
			// Buffer size is bytes over bytes per sample (4 bytes at 16 bits give 2 doubles). If
			// the volts call fails, d keeps its params but has no data.
			double[] v = new double[n * 8 / bits];
			if (RLib.INST.retrieveChVoltsDbl(des, ch, v, v.length, got) >= 0) d.setData(Arrays.copyOf(v, got.getValue()));
			return d;
		}
		// At least one byte is allocated so that an empty channel still gets a buffer.
		Memory m = new Memory(Math.max(1, n));
		RLib.INST.retrieveChData(des, ch, m, n, got);
		// got holds the bytes actually read, and each branch divides it by its element width.
		n = got.getValue();
		if (bits <= 8) d.setData(m.getByteArray(0, n));
		else if (bits <= 16) d.setData(m.getShortArray(0, n / 2));
		else if (bits <= 32 && ana) d.setData(m.getFloatArray(0, n / 4));
		else if (bits <= 32) d.setData(m.getIntArray(0, n / 4), n / 4);
		else if (ana) d.setData(m.getDoubleArray(0, n / 8));
		else d.setData(m.getLongArray(0, n / 8));
		return d;
	}
}
