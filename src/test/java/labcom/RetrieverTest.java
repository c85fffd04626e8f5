/*
 * Round-trip tests that store channels with DBstorer and read them back with Retriever. One test
 * checks how stored widths decode for the two data types. The other checks that a missing shot,
 * channel or signal name, or a volts read, yields no data and no time, while Shot and
 * ChannelNumber tagging stays as expected.
 */
package labcom;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class RetrieverTest {

	/**
	 * params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	public static ArcData data(Object values, String... params) {
		// Creates the directory named by INDEXSERVERNAME, which must be set or File throws on
		// null.
		new File(System.getenv("INDEXSERVERNAME")).mkdirs();
		ArcData d = new ArcData();
		d.data = values;
		for (int i = 0; i < params.length; i += 2) d.params.put(params[i], params[i + 1]);
		return d;
	}

	@Test
	public void decodesByValueLenAndDataType() {
		ArcData[] d = {data(new float[] {1.5f}), data(new double[] {-300.5}), data(new long[] {-3})};
		DBstorer.puts(1, 1, "ANA", "m", "ANA", d);
		DBstorer.puts(1, 1, "RAW", "m", "RAW", d);
		List<ArcData> ana = new Retriever().get("ANA", 1, 1, new int[] {1, 2}, 0);
		assertArrayEquals(new float[] {1.5f}, (float[]) ana.get(0).data, 0);
		assertArrayEquals(new double[] {-300.5}, (double[]) ana.get(1).data, 0);
		assertNull(ana.get(1).time());
		// Channel 3, the long array, read alone through the single-channel get.
		assertArrayEquals(new long[] {-3}, (long[]) new Retriever().get("RAW", 1, 1, 3, 0).data);
	}

	@Test
	public void missingShotChannelSignalOrRangeGivesNoData() {
		Retriever r = new Retriever();
		DBstorer.puts(3, 1, "M", "m", "RAW", new ArcData[] {data(new short[] {1}, "StartTiming", "0", "ClockCycle", "1")});
		ArcData[] d = {r.get("M", 4, 1, 1, 0), r.get("M", 3, 1, 2, 0), r.get("M", 3, 1, "none", 0), r.get("M", 3, 1, 1, 1)};
		for (ArcData x : d) {
			assertEquals(0, x.num());
			assertNull(x.time());
		}
		assertEquals(4, d[0].intParam("Shot"));
		assertEquals("2", d[1].stringParam("ChannelNumber"));
		assertNull(d[2].stringParam("ChannelNumber"));
		// An unknown diag name makes the store return a negative status.
		assertTrue(DBstorer.puts(3, 1, "no/such", "m", "RAW", d) < 0);
	}
}
