/*
 * Holds one channel's samples as a primitive array of any numeric type, plus an ordered map of
 * text parameters, and converts them on demand. The setters store the array, and num and value
 * read it generically through reflection. Each xxxVal method narrows or widens every element
 * through Number, returning null when no data is set. time builds sample times from the
 * StartTiming and ClockCycle parameters, and byteFrame cuts one frame out of the byte data using
 * FrameX and FrameY.
 */
package labcom;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArcData {

	/**
	 * Either null or one primitive numeric array; every reader goes through
	 * java.lang.reflect.Array so any element type works.
	 */
	Object data;
	/**
	 * Insertion order is kept, so DBstorer writes parameters in the order they were added.
	 */
	Map<String, String> params = new LinkedHashMap<>();

	/**
	 * Only this setter copies and trims: v of length 5 with n 3 stores 3 ints, while the other
	 * setters keep the given array itself.
	 */
	public void setData(int[] v, int n) {
		data = Arrays.copyOf(v, n);
	}

	public void setData(short[] v) {
		data = v;
	}

	public void setData(byte[] v) {
		data = v;
	}

	public void setData(long[] v) {
		data = v;
	}

	public void setData(float[] v) {
		data = v;
	}

	public void setData(double[] v) {
		data = v;
	}

	public int num() {
		return data == null ? 0 : Array.getLength(data);
	}

	/**
	 * Array.get boxes the element into its wrapper, and every primitive wrapper extends Number.
	 */
	Number value(int i) {
		return (Number) Array.get(data, i);
	}

	public byte[] byteVal() {
		// With no data r stays null, and the loop never runs because num() returns 0.
		byte[] r = data == null ? null : new byte[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).byteValue();
		return r;
	}

	public short[] shortVal() {
		short[] r = data == null ? null : new short[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).shortValue();
		return r;
	}

	public int[] intVal() {
		int[] r = data == null ? null : new int[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).intValue();
		return r;
	}

	public long[] longVal() {
		long[] r = data == null ? null : new long[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).longValue();
		return r;
	}

	public float[] floatVal() {
		float[] r = data == null ? null : new float[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).floatValue();
		return r;
	}

	public double[] doubleVal() {
		double[] r = data == null ? null : new double[num()];
		for (int i = 0; i < num(); i++) r[i] = value(i).doubleValue();
		return r;
	}

	public String stringParam(String name) {
		return params.get(name);
	}

	public int intParam(String name) {
		return Integer.parseInt(params.get(name));
	}

	public double[] time() {
		String start = params.get("StartTiming"), cycle = params.get("ClockCycle");
		// Either parameter missing or no data gives null; an empty data array gives an empty time
		// array.
		if (start == null || cycle == null || data == null) return null;
		double[] t = new double[num()];
		// StartTiming 0.5 and ClockCycle 0.25 give 0.5, 0.75, ... for successive samples.
		for (int i = 0; i < t.length; i++) t[i] = Double.parseDouble(start) + i * Double.parseDouble(cycle);
		return t;
	}

	public float[] timeFloat() {
		double[] t = time();
		if (t == null) return null;
		float[] r = new float[t.length];
		for (int i = 0; i < r.length; i++) r[i] = (float) t[i];
		return r;
	}

	/**
	 * n counts frames from 1 and frame n starts at element (n-1)*h*w; with w 2, h 3 and n 10, row
	 * 2 covers elements 58 and 59. A missing FrameX or FrameY makes parseInt throw.
	 */
	public byte[][] byteFrame(int n) {
		int w = intParam("FrameX"), h = intParam("FrameY");
		byte[] v = byteVal();
		byte[][] frame = new byte[h][];
		for (int y = 0; y < h; y++) frame[y] = Arrays.copyOfRange(v, ((n - 1) * h + y) * w, ((n - 1) * h + y + 1) * w);
		return frame;
	}
}
