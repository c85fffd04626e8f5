/*
 * Exercises the labcom data classes. main round-trips small arrays of each primitive type through
 * ArcData.setData and the matching typed getter and prints the leading elements. Its finally block
 * always reports whether the OS name contains "window". The static test methods are not called
 * from main; they fetch stored signals with Retriever and print samples, the time axis and
 * parameters. Two of them store the fetched channels again through DBstorer.puts, and one also
 * renders an image frame to a JPEG file.
 */
package retrieve;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import labcom.ArcData;
import labcom.DBstorer;
import labcom.Retriever;

public class Sample {

	public static void main(String[] args) throws IOException {
		try{
			int ival[] = {1,-2,9,-3};
			ArcData x = new ArcData();
			// Unlike the other cases, this setData call takes a second int argument, and the print
			// includes rval.length to show how many values came back.
			x.setData(ival,3);
			int rval[] = x.intVal();
			System.out.println(rval[0]+":"+rval[1]+":"+rval.length);
			
			short sval[] = {1,-2};
			ArcData y = new ArcData();
			y.setData(sval);
			short rsval[] = y.shortVal();
			System.out.println(rsval[0]+":"+rsval[1]);
			
			byte bval[] = {1,-2};
			ArcData z = new ArcData();
			z.setData(bval);
			byte rbval[] = z.byteVal();
			System.out.println(rbval[0]+":"+rbval[1]);
			
			long lval[] = {1,-2};
			ArcData xl = new ArcData();
			xl.setData(lval);
			long rlval[] = xl.longVal();
			System.out.println(rlval[0]+":"+rlval[1]);

			float fval[] = {1,-2};
			ArcData xf = new ArcData();
			xf.setData(fval);
			float rfval[] = xf.floatVal();
			System.out.println(rfval[0]+":"+rfval[1]);
			
			double dval[] = {-2,1,0};
			ArcData xd = new ArcData();
			xd.setData(dval);
			double rdval[] = xd.doubleVal();
			System.out.println(rdval[0]+":"+rdval[1]);
			
			
		}finally{
			System.out.println("main finally");
			// Runs whether or not a conversion throws; lowercasing first lets the check match
			// "Windows".
			System.out.println(System.getProperty("os.name").toLowerCase().contains("window"));
	}
	}

	static void test_signal(){
		Retriever retriever = new Retriever();
		ArcData d = retriever.get("MIR2",927892,1,"MIR2_002(058)",1);
		System.out.println("num="+d.num());
		double dd[] = d.doubleVal();
		// The typed array and the time axis are checked for null before indices 0 and 1 are read.
		if (dd!=null){
			System.out.println("data(0)="+dd[0]);
			System.out.println("data(1)="+dd[1]);
		}
		double tt[] = d.time();
		if(tt!=null){
			System.out.println("time(0)="+tt[0]);
			System.out.println("time(1)="+tt[1]);
		}
		System.out.println("param="+d.intParam("Shot"));
		
	}
	static void test_ret2() {
		Retriever retriever = new Retriever();
		ArcData d = retriever.get_raw("ICH-ICE",130002,1,2);
		System.out.println("num="+d.num());
		byte dd[] = d.byteVal();
		if (dd!=null){
			System.out.println("data(0)="+dd[0]);
			System.out.println("data(1)="+dd[1]);
		}
		double tt[] = d.time();
		if(tt!=null){
			System.out.println("time(0)="+tt[0]);
			System.out.println("time(1)="+tt[1]);
		}
		System.out.println("param="+d.intParam("Shot"));
		
	}

	static void test_ret() {
		Retriever retriever = new Retriever();
		ArcData d = retriever.get("SDNPA",128100,1,1,0);
		System.out.println("num="+d.num());
		byte dd[] = d.byteVal();
		if (dd!=null){
			System.out.println("data(0)="+dd[0]);
			System.out.println("data(1)="+dd[1]);
		}
		float tt[] = d.timeFloat();
		if(tt!=null){
			System.out.println("time(0)="+tt[0]);
			System.out.println("time(1)="+tt[1]);
		}
		System.out.println("param="+d.intParam("Shot"));
		
	}

	static void test_dbstore() {
		Retriever retriever = new Retriever();
		int ch_a[] = {1,4,6,10};
		// Fetches channels 1, 4, 6 and 10 in one call; the list is then read at indices 0 to 3.
		List<ArcData> ld = retriever.get("RADH",98004,1,ch_a,0);
		for (int idx=0;idx<ld.size();idx++){
			System.out.println("param="+ld.get(idx).stringParam("ChannelNumber"));
		}
		DBstorer.puts(9900000, 7, "LABCOM", "operator@lab.example", "RAW", ld);
		// The second store uses the array overload with the four channels in reverse order and
		// passes 8 where the first passed 7.
		ArcData lda[] = new ArcData[4];
		lda[0] = ld.get(3);
		lda[1] = ld.get(2);
		lda[2] = ld.get(1);
		lda[3] = ld.get(0);
		DBstorer.puts(9900000, 8, "LABCOM", "operator@lab.example", "RAW", lda);
	}
	static void test_image01() throws IOException {
		Retriever retriever = new Retriever();
		int ch_a[] = {1};
		List<ArcData> ld = retriever.get("ECH_2Occd",131015,4,ch_a,0);
		System.out.println("num="+ld.size());
		for (int idx=0;idx<ld.size();idx++){
			System.out.println("param="+ld.get(idx).stringParam("ChannelNumber"));
		}
		// Frame 10 is laid out as rows by columns, so the height comes from the outer array and
		// the width from the first row.
		byte frame[][] = ld.get(0).byteFrame(10);
		int h = frame.length;
		int w = frame[0].length;
		BufferedImage image = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		for (int y=0; y<h; y++)
			for (int x=0; x<w; x++) {			
				// Each byte is scaled by 4 into equal red, green and blue values, giving grey; for
				// example, 50 becomes 200 and packs as 0xffc8c8c8 with the alpha byte set.
				int r=frame[y][x]*4;
				int g=frame[y][x]*4;
				int b=frame[y][x]*4;
				int rgb = 0xff000000 | (r<<16) | (g<<8) | b << 0;
				image.setRGB(x,y,rgb);		
			}
		File file = new File("ret.jpg");
		ImageIO.write(image,"jpg",file);
		DBstorer.puts(9900000, 5, "LABCOM", "operator@lab.example", "RAW", ld);

	}

}
