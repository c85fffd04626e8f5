/*
 * Walks one shot through the native Retrieve library by JNA: it opens a descriptor, reads the shot
 * summary twice, reads the header and data of channel 1, then closes. The descriptor from
 * retrieveOpen is the handle every later call takes, so it must come first and retrieveClose last
 * among the queries. The _sa calls return strings allocated by the library through
 * PointerByReference outputs, and each of those pointers is later passed to cleanup_byte_array.
 * The non-_sa shot query instead fills buffers the caller allocates.
 */
package retrieve;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

public class HelloWorld {


	/**
	 * Binds the C runtime's printf so the descriptor and close status can be printed with the %#x
	 * flag.
	 */
	public interface CLibrary extends Library {
		CLibrary INST = Native.loadLibrary("msvcrt", CLibrary.class);
		void printf(String format, Object... args);
	}

	/**
	 * Each method maps by name to an export of the Retrieve native library; the ByReference
	 * arguments are output slots the native side writes, read afterwards with getValue.
	 */
	public interface RLib extends Library {
		RLib INST = Native.loadLibrary("Retrieve", RLib.class);
		int retrieveOpen(String host, String user, int shotno, short subno_in);
		int retrieveShotInfo_sa(int get_des,
				IntByReference n_channel,
				ShortByReference year,
				ShortByReference month,
				ShortByReference day,
				ShortByReference hour,
				ShortByReference min,
				ShortByReference sec,
				PointerByReference management,
				IntByReference mLen,
				PointerByReference comment,
				IntByReference cLen,
				PointerByReference server,
				IntByReference sLen);
		  /**
		   * Unlike retrieveShotInfo_sa, the string outputs here are caller-owned buffers, and only
		   * the comment buffer's size travels with the call as c_size.
		   */
		  int retrieveShotInfo(int get_des,
				IntByReference n_channel,
				ShortByReference year,
				ShortByReference month,
				ShortByReference day,
				ShortByReference hour,
				ShortByReference min,
				ShortByReference sec,
				Pointer p_management,
				Pointer p_comment,
				int     c_size,
				Pointer p_server);
		  int retrieveChInfo_sa(int getDes, int Channel,
				  IntByReference dataLength,
				  IntByReference compLength,
				  ShortByReference paramCount,
				  ShortByReference dataType,
				  PointerByReference imageType,
				  IntByReference imageTypeLen,
				  ShortByReference valueLen,
				  ShortByReference isNframe,
				  PointerByReference cmanagement,
				  IntByReference cmanagementLen,
				  PointerByReference ccomment,
				  IntByReference ccommentLen);
		int retrieveChData(int Getdes, int Channel, Pointer pData,
				int dataSize, IntByReference getLength);
		int retrieveClose(int get_des);
		int cleanup_byte_array(Pointer p);
		int cleanup_short_array(Pointer p);
		int cleanup_int_array(Pointer p);
		int cleanup_long_array(Pointer p);
		String retrieveVersion();
	}

	public static void main(String[] args) {
		int des = RLib.INST.retrieveOpen("RADH",    /* host name */
				"", /* user name */
				98000,        /* shot number */
				(short)1);     /* sub-number */
		CLibrary.INST.printf("open=%#x\n",des);

		IntByReference n_channel = new IntByReference();
		ShortByReference year  = new ShortByReference();
		ShortByReference month = new ShortByReference();
		ShortByReference day = new ShortByReference();
		ShortByReference hour = new ShortByReference();
		ShortByReference min = new ShortByReference();
		ShortByReference sec = new ShortByReference();
		PointerByReference management = new PointerByReference();
		PointerByReference comment = new PointerByReference();
		PointerByReference server = new PointerByReference();
		IntByReference m_len = new IntByReference();
		IntByReference c_len = new IntByReference();
		IntByReference s_len = new IntByReference();
		
		// The output references are created empty just above; afterwards the three
		// PointerByReference slots hold library-owned strings.
		int sts = RLib.INST.retrieveShotInfo_sa(des,n_channel,
				year,month,day,
				hour,min,sec,
				management,m_len,
				comment,c_len,
				server,s_len);
		// These pointers are kept until after retrieveClose so they can be released at the end.
		Pointer m_p = management.getValue();
		Pointer c_p = comment.getValue();
		Pointer s_p = server.getValue();

		System.out.println("n_channel="+n_channel.getValue()+year.getValue());
		System.out.println(m_p.getString(0));
		System.out.println(c_p.getString(0));
		System.out.println(s_p.getString(0));

		System.out.println(RLib.INST.retrieveVersion());
	
		// Native.getNativeSize(byte.class) is 1, so the management and server buffers are 100
		// bytes each and the comment buffer is 128 bytes.
		int c_size=128;
		Pointer m_array = new Memory(100 * Native.getNativeSize(byte.class));
		Pointer c_array = new Memory(c_size);
		Pointer s_array = new Memory(100 * Native.getNativeSize(byte.class));
		// The same n_channel and date references are reused, so this call overwrites their earlier
		// values.
		sts = RLib.INST.retrieveShotInfo(des,n_channel,
				year,month,day,
				hour,min,sec,
				m_array,c_array,c_size,s_array);

		System.out.println("man:"+m_array.getString(0));
		System.out.println("com:"+c_array.getString(0));
		System.out.println("ser:"+s_array.getString(0));

		IntByReference data_length  = new IntByReference();
		IntByReference comp_length  = new IntByReference();
		ShortByReference param_count  = new ShortByReference();
		ShortByReference data_type  = new ShortByReference();
		PointerByReference image_type  = new PointerByReference();
		IntByReference image_type_len  = new IntByReference();
		ShortByReference value_len  = new ShortByReference();
		ShortByReference is_nframe  = new ShortByReference();
		PointerByReference cmanagement  = new PointerByReference();
		IntByReference cmanagement_len  = new IntByReference();
		PointerByReference ccomment  = new PointerByReference();
		IntByReference ccomment_len  = new IntByReference();
		int ch_no = 1;
		
		sts = RLib.INST.retrieveChInfo_sa(des,ch_no,
				data_length,comp_length,
				param_count,data_type,image_type,image_type_len,
				value_len,is_nframe,cmanagement,cmanagement_len,
				ccomment,ccomment_len);

		System.out.println("data_length:"+data_length.getValue());
		System.out.println("comp_length:"+comp_length.getValue());
		System.out.println("param_count:"+param_count.getValue());
		System.out.println("data_type  :"+data_type.getValue());
		System.out.println("image_type :"+image_type.getValue().getString(0));
		System.out.println("value_len  :"+value_len.getValue());
		System.out.println("is_nframe  :"+is_nframe.getValue());
		System.out.println("comment    :"+ccomment.getValue().getString(0));
		System.out.println("management :"+cmanagement.getValue().getString(0));
		IntByReference get_length = new IntByReference();
		// The data buffer is sized from the data_length that retrieveChInfo_sa reported, so that
		// call must come first; for example, a length of 4096 gives a 4096-byte Memory block, and
		// that same size is passed in.
		int chdata_size = data_length.getValue();
		
		Pointer chdata = new Memory(chdata_size);
        sts = RLib.INST.retrieveChData(des,ch_no,
        		chdata,chdata_size,get_length);
        
        System.out.println("get_length:"+get_length.getValue());
        
		// Releases the three channel-level strings before the descriptor is closed.
		RLib.INST.cleanup_byte_array(cmanagement.getValue());
		RLib.INST.cleanup_byte_array(ccomment.getValue());
		RLib.INST.cleanup_byte_array(image_type.getValue());
        
		sts = RLib.INST.retrieveClose(des);
		CLibrary.INST.printf("close=%#x\n",sts);

		// The shot-level strings are released only after retrieveClose, using the pointers saved
		// earlier.
		RLib.INST.cleanup_byte_array(m_p);
		RLib.INST.cleanup_byte_array(c_p);
		RLib.INST.cleanup_byte_array(s_p);

	}

}
