/*
 * Runs the sample programs HelloWorld and Sample against data stored first with put, then compares
 * their printed output. System.out is redirected into out before each test. put asserts that every
 * channel given was stored. Some tests also read back what Sample itself stored under LABCOM, shot
 * 9900000.
 */
package retrieve;

import static labcom.RetrieverTest.data;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import labcom.ArcData;
import labcom.DBstorer;
import labcom.Retriever;

public class SampleTest {

	/**
	 * JUnit makes a new instance per test, so each test sees only its own output.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void capture() {
		// The original System.out is not restored after the test.
		System.setOut(new PrintStream(out));
	}

	static void put(String diag, int shot, int subshot, ArcData... d) {
		assertEquals(d.length, DBstorer.puts(shot, subshot, diag, "m@lab.example", "RAW", d));
	}

	@Test
	public void helloWorld() {
		put("RADH", 98000, 1, data(new short[] {1, 2, 3, 4}, "Comment", "c1"), data(new short[] {5}));
		HelloWorld.main(null);
		for (String line : new String[] {"n_channel=2", "com:c1\n", "data_length:8\n", "get_length:8\n"})
			assertTrue(out.toString(), out.toString().contains(line));
	}

	@Test
	public void main() throws Exception {
		Sample.main(null);
		assertTrue(out.toString().startsWith("1:-2:3\n1:-2\n1:-2\n1:-2\n1.0:-2.0\n-2.0:1.0\n"));
	}

	@Test
	public void getByChannel() {
		put("SDNPA", 128100, 1, data(new byte[] {5, -6}, "StartTiming", "0.5", "ClockCycle", "0.25"));
		Sample.test_ret();
		// Times follow StartTiming 0.5 plus ClockCycle 0.25 per sample.
		assertEquals("num=2\ndata(0)=5\ndata(1)=-6\ntime(0)=0.5\ntime(1)=0.75\nparam=128100\n", out.toString());
	}

	@Test
	public void getBySignalNameInVolts() {
		put("MIR2", 927892, 1, data(new short[] {1}, "Range", "10"), data(new short[] {16384, -8192}, "SignalName", "MIR2_002(058)", "Range", "10"));
		Sample.test_signal();
		// Stored 16384 and -8192 with Range 10 are expected back as 2.5 and -1.25 volts from the
		// channel found by SignalName.
		assertEquals("num=2\ndata(0)=2.5\ndata(1)=-1.25\nparam=927892\n", out.toString());
	}

	@Test
	public void getRaw() {
		put("ICH-ICE", 130002, 1, data(new short[] {1}), data(new short[] {258, 3}));
		Sample.test_ret2();
		// A raw read of two shorts gives 4 bytes, and 258 splits into bytes 2 then 1.
		assertEquals("num=4\ndata(0)=2\ndata(1)=1\nparam=130002\n", out.toString());
	}

	@Test
	public void getChannelsAndPutThem() {
		ArcData[] d = new ArcData[10];
		for (int i = 0; i < 10; i++) d[i] = data(new int[] {i + 1, -i});
		put("RADH", 98004, 1, d);
		Sample.test_dbstore();
		assertEquals("param=1\nparam=4\nparam=6\nparam=10\n", out.toString());
		// Each pair stored here is i+1 and -i, so {4, -3} and {10, -9} come from the 4th and 10th
		// channels.
		assertArrayEquals(new int[] {4, -3}, new Retriever().get("LABCOM", 9900000, 7, 2, 0).intVal());
		assertArrayEquals(new int[] {10, -9}, new Retriever().get("LABCOM", 9900000, 8, 1, 0).intVal());
	}

	@Test
	public void byteFrame() throws Exception {
		byte[] v = new byte[60];
		for (int i = 0; i < 60; i++) v[i] = (byte) i;
		put("ECH_2Occd", 131015, 4, data(v, "FrameX", "2", "FrameY", "3", "Frames", "10"));
		new File("ret.jpg").delete();
		Sample.test_image01();
		assertEquals("num=1\nparam=1\n", out.toString());
		assertTrue(new File("ret.jpg").exists());
		// Frame 10 of 2x3 frames over bytes 0 to 59 has row 2 equal to bytes 58 and 59.
		assertArrayEquals(new byte[] {58, 59}, new Retriever().get("LABCOM", 9900000, 5, 1, 0).byteFrame(10)[2]);
	}
}
