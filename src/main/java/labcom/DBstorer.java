/*
 * Writes ArcData channels to the native dbstore library through JNA, one dbStore call per channel.
 * The element type of each channel sets its byte length and its Resolution(bit) parameter. Its
 * params, plus DataType, Management and Resolution(bit), are flattened to "key,value" lines. The
 * first negative status stops the loop and is returned; otherwise the channel count is returned.
 */
package labcom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class DBstorer {

	interface DBLib extends Library {
		DBLib INST = Native.load("dbstore", DBLib.class);
		int dbStore(String diag, int shot, short subshot, int ch, Object data, int length, String params);
	}

	public static int puts(int shot, int subshot, String diag, String mail, String dataType, List<ArcData> data) {
		return puts(shot, subshot, diag, mail, dataType, data.toArray(new ArcData[0]));
	}

	/** element i as channel i+1 */
	public static int puts(int shot, int subshot, String diag, String mail, String dataType, ArcData[] data) {
		for (int i = 0; i < data.length; i++) {
			Object v = data[i].data;
			// Bytes per element: byte 1, short 2, int or float 4, anything else (long, double or
			// null data) 8; three shorts give length 6 and resolution 16.
			int size = v instanceof byte[] ? 1 : v instanceof short[] ? 2 : v instanceof int[] || v instanceof float[] ? 4 : 8;
			Map<String, String> params = new LinkedHashMap<>(data[i].params);
			// These three keys overwrite same-named channel params; Map.of throws on null values,
			// so dataType and mail must be non-null.
			params.putAll(Map.of("DataType", dataType, "Management", mail, "Resolution(bit)", "" + size * 8));
			String text = "";
			for (Map.Entry<String, String> p : params.entrySet()) text += p.getKey() + "," + p.getValue() + "\n";
			int sts = DBLib.INST.dbStore(diag, shot, (short) subshot, i + 1, v, data[i].num() * size, text);
			if (sts < 0) return sts;
		}
		return data.length;
	}
}
