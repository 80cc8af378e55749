package melrofen.util;

import java.sql.Timestamp;
import java.util.Date;

/**
 * <p>
 * [내용] 복사에 관한 method 를 가진 class <br>
 * array 복사 method 는 null 체크를 해서 복사하되 복사한 array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다. <br>
 * Object 형은 각 index 의 값이 null 일 때 객체를 생성해 새로운 값으로 복사한다. <br>
 * 다른 모든 예외가 발생할 때는 예외를 throw 하게 된다.
 * </p>
 */
public class Copy {

	// byte array

	/**
	 * new byte array 에 src byte array 을 그대로 copy 한다. <br>
	 * null 체크도 한다. <br>
	 * 
	 * @param src 원본이 되는 byte[]
	 * @return src 와 내용이 동일한 byte[] 복사본
	 */
	public byte[] arrayCopy(byte[] src) {

		// Null and empty input both yield a fresh zero-length array, so callers never get null
		// back and never share src.
		if (src == null || src.length == 0)
			return new byte[0];

		byte[] temp = new byte[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * new byte array 에 src byte array 을 size 길이만큼 copy 한다. <br>
	 * null 체크도 한다. <br>
	 * 
	 * @param src 원본이 되는 byte[]
	 * @param size 복사한 byte[]의 크기, size 가 0일때는 src 의 길이로 size 값을 바꾼다.
	 * @return src 의 내용을 size 길이만큼 복사한 byte[]
	 */
	public byte[] arrayCopy(byte[] src, int size) {
		// size fixes the result length, and temp_size how many leading elements come from src.
		// Example: src of 5 with size 3 copies 3; size 8 gives length 8 with 5 copied and 3 zeros;
		// size 0 gives length 5.
		int temp_size;
		// With no source the result is size zeros, so size 0 yields an empty array and a negative
		// size throws NegativeArraySizeException.
		if (src == null || src.length == 0)
			return new byte[size];

		if (size == 0)
			temp_size = src.length;
		else if (size < src.length)
			temp_size = size;
		else
			temp_size = src.length;

		// This must follow the same size-0 rule as temp_size above, or arraycopy would write past
		// the end of temp.
		byte[] temp = new byte[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		return temp;
	}

	/**
	 * src byte array 을 offset 부터 len 길이만큼 copy 하여 byte[] 을 return 한다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사를 시작할 지점
	 * @param len 복사할 길이
	 * @return src 의 내용을 offset 부터 len 만큼 복사한 새로운 byte[]
	 */
	public byte[] arrayCopy(byte[] src, int offset, int len) {

		// The result is always len long, and a short source leaves the tail at zero. Example: src
		// of 10, offset 6, len 8 copies 4 elements and leaves dest[4..7] zero.
		int temp_len;
		byte[] dest = new byte[len];

		if (src == null || src.length == 0)
			return dest;

		// offset must lie between 0 and src.length; a larger offset makes temp_len negative and
		// System.arraycopy throws IndexOutOfBoundsException.
		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest, 0, temp_len);

		return dest;
	}

	/**
	 * src byte array 을 offset 부터 len 길이만큼 copy 하여 byte[][] 에 넣는다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사할 시작위치
	 * @param len 복사할 길이
	 * @param dest 복사한 데이터를 넣을 2차원 byte[]
	 */
	public void arrayCopy(byte[] src, int offset, int len, byte dest[][]) {

		// The result goes into dest[0] instead of being returned, so dest must be non-null with at
		// least one slot.
		int temp_len;
		// dest[0] is replaced before the null check, so a null src still leaves a zeroed array of
		// len there.
		dest[0] = new byte[len];

		if (src == null)
			return;

		// The same bounds rule as the three-argument form applies: offset must not exceed
		// src.length.
		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest[0], 0, temp_len);

	}

	// char array

	/**
	 * new char array 에 src char array 를 그대로 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 char[]
	 * @return src 와 내용이 동일한 char[] 복사본
	 */
	public char[] arrayCopy(char[] src) {

		if (src == null || src.length == 0)
			return new char[0];

		char[] temp = new char[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * new char array 에 src char array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 char[]
	 * @param size 복사할 char[]의 크기, 0 일 때는 src 의 크기로 size 값이 변경된다.
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 char[]
	 */
	public char[] arrayCopy(char[] src, int size) {
		// The length rules match the byte version: size 0 means src.length, and a smaller size
		// truncates.
		int temp_size;
		if (src == null || src.length == 0)
			return new char[size];

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		char[] temp = new char[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		return temp;
	}

	/**
	 * src char array 을 offset 부터 len 길이만큼 copy 한다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사할 시작위치
	 * @param len 복사할 길이
	 * @return src 의 내용을 offset 부터 len 만큼 복사한 새로운 char[]
	 */
	public char[] arrayCopy(char[] src, int offset, int len) {
		// The result is len chars; positions past the end of src stay the zero char.
		int temp_len;
		char[] dest = new char[len];

		if (src == null || src.length == 0)
			return dest;

		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest, 0, temp_len);

		return dest;
	}

	// int array

	/**
	 * new int array 에 src int array를 그대로 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 int[]
	 * @return src 와 내용이 동일한 int[] 복사본
	 */
	public int[] arrayCopy(int[] src) {

		if (src == null || src.length == 0)
			return new int[0];

		int[] temp = new int[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * new int array 에 src int array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 int[]
	 * @param size 복사할 int[]의 크기, 0 일 때는 src 의 크기로 size 값이 변경된다.
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 int[]
	 */
	public int[] arrayCopy(int[] src, int size) {
		int temp_size;
		// With no source the result is size zeros, so size 0 gives an empty array.
		if (src == null || src.length == 0)
			return new int[size];

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		int[] temp = new int[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		return temp;
	}

	// long array

	/**
	 * new long array 에 long array 를 그대로 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 long[]
	 * @return src 와 내용이 동일한 long[] 복사본
	 */
	public long[] arrayCopy(long[] src) {

		if (src == null || src.length == 0)
			return new long[0];

		long[] temp = new long[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	// Boolean array

	/**
	 * new boolean array 에 src boolean array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한 array
	 * 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.(boolean:true)<br>
	 * 
	 * @param src 원본이 되는 boolean[]
	 * @return src 와 내용이 동일한 boolean[] 복사본
	 */
	public Boolean[] arrayCopy(Boolean[] src) {

		// Only the array is new; non-null elements are the same Boolean objects as in src.
		if (src == null || src.length == 0)
			return new Boolean[0];

		Boolean[] temp = new Boolean[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);

		// Null slots become true, not false, which differs from the primitive boolean default.
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Boolean(true);
		}

		return temp;
	}

	/**
	 * new boolean array 에 src boolean array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한 array 의
	 * 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.(boolean:true)<br>
	 * 
	 * @param src 원본이 되는 boolean[]
	 * @param size 복사할 boolean[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 boolean[]
	 */
	public Boolean[] arrayCopy(Boolean[] src, int size) {
		// Every slot the source does not fill, including padding past src.length, ends up true.
		// Example: src {false} with size 3 gives {false, true, true}.
		int temp_size;
		if (src == null || src.length == 0) {
			Boolean[] temp = new Boolean[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new Boolean(true);
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}

		Boolean[] temp = new Boolean[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);

		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Boolean(true);
		}

		return temp;
	}

	// Integer array

	/**
	 * new Integer array 에 src Integer array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한 array
	 * 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Integer[]
	 * @return src 와 내용이 동일한 Integer[] 복사본
	 */
	public Integer[] arrayCopy(Integer[] src) {

		// Null elements become 0; non-null elements are shared with src.
		if (src == null || src.length == 0)
			return new Integer[0];

		Integer[] temp = new Integer[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Integer(0);
		}

		return temp;
	}

	/**
	 * new Integer array 에 src Integer array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한 array
	 * 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Integer[]
	 * @param size 복사할 Integer[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 Integer[]
	 */
	public Integer[] arrayCopy(Integer[] src, int size) {
		// Padding past src.length is also filled with 0 rather than left null.
		int temp_size;
		if (src == null || src.length == 0) {
			Integer[] temp = new Integer[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new Integer(0);
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		Integer[] temp = new Integer[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Integer(0);
		}
		return temp;
	}

	// Long array

	/**
	 * new Long array 에 src Long array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한 array 의
	 * 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Long[]
	 * @return src 와 내용이 동일한 Long[] 복사본
	 */
	public Long[] arrayCopy(Long[] src) {

		// Null elements become 0; non-null elements are shared with src.
		if (src == null || src.length == 0)
			return new Long[0];

		Long[] temp = new Long[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Long(0);
		}

		return temp;
	}

	/**
	 * new Long array 에 src Long array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한 array 의 게
	 * null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Long[]
	 * @param size 복사할 Long[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 Long[]
	 */
	public Long[] arrayCopy(Long[] src, int size) {
		int temp_size;
		if (src == null || src.length == 0) {
			Long[] temp = new Long[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new Long(0);
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		Long[] temp = new Long[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Long(0);
		}
		return temp;
	}

	// String array

	/**
	 * new String array 에 src String array 를 그대로 copy 한다. null 체크도 한다. 복사한 array 의 게
	 * null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 String[]
	 * @return src 와 내용이 동일한 String[] 복사본
	 */
	public String[] arrayCopy(String[] src) {

		// Null entries become the empty string, so callers can call String methods on every
		// element.
		if (src == null || src.length == 0)
			return new String[0];

		String[] temp = new String[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);

		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = "";
		}

		return temp;
	}

	/**
	 * new String array 에 src String array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한 array
	 * 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 String[]
	 * @param size 복사할 String[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 String[]
	 */
	public String[] arrayCopy(String[] src, int size) {
		int temp_size;
		// With no source every one of the size slots is an empty string.
		if (src == null || src.length == 0) {
			String[] temp = new String[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = "";
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		String[] temp = new String[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = "";
		}
		return temp;
	}

	/**
	 * src String array 을 offset 부터 len 길이만큼 copy 하여 String[] 을 return 한다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사할 시작위치
	 * @param len 복사할 길이
	 * @return src의 내용을 offset 부터 len 만큼 복사한 새로운 String[]
	 */
	public String[] arrayCopy(String[] src, int offset, int len) {

		// Every slot of the len-long result ends as a string, empty where src had null or ran out.
		// Example: src {"a", null, "b"} with offset 1 and len 4 gives {"", "b", "", ""}.
		int temp_len;
		String[] dest = new String[len];

		if (src == null || src.length == 0) {
			for (int i = 0; i < dest.length; i++) {
				dest[i] = "";
			}
			return dest;
		}

		// offset must not exceed src.length, or temp_len goes negative and arraycopy throws.
		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest, 0, temp_len);

		for (int i = 0; i < dest.length; i++) {
			if (dest[i] == null)
				dest[i] = "";
		}

		return dest;
	}

	// Timestamp array

	/**
	 * new Timestamp array 에 src Timestamp array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Timestamp[]
	 * @return src 와 내용이 동일한 Timestamp[] 복사본
	 */
	public Timestamp[] arrayCopy(Timestamp[] src) {

		// The Timestamp objects are shared with src, so mutating one through the copy changes the
		// source. Null slots get a new Timestamp at epoch millisecond 0.
		if (src == null || src.length == 0)
			return new Timestamp[0];

		Timestamp[] temp = new Timestamp[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Timestamp(0);
		}

		return temp;
	}

	/**
	 * new Timestamp array 에 src Timestamp array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Timestamp[]
	 * @param size 복사할 Timestamp[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 Timestamp[]
	 */
	public Timestamp[] arrayCopy(Timestamp[] src, int size) {
		int temp_size;
		// Each placeholder is a separate object, so changing one does not affect the others.
		if (src == null || src.length == 0) {
			Timestamp[] temp = new Timestamp[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new Timestamp(0);
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		Timestamp[] temp = new Timestamp[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Timestamp(0);
		}
		return temp;
	}

	// Date array

	/**
	 * new Date array 에 src Date array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한 array 의
	 * 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Date[]
	 * @return src 와 내용이 동일한 Date[] 복사본
	 */
	public Date[] arrayCopy(Date[] src) {

		// Date elements are shared the same way as in the Timestamp version; nulls become Date(0),
		// the epoch.
		if (src == null || src.length == 0)
			return new Date[0];

		Date[] temp = new Date[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Date(0);
		}
		return temp;
	}

	/**
	 * new Date array 에 src Date array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한 array 의 게
	 * null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 Date[]
	 * @param size 복사할 Date[] 의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 Date[]
	 */
	public Date[] arrayCopy(Date[] src, int size) {
		int temp_size;
		if (src == null || src.length == 0) {
			Date[] temp = new Date[size];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new Date(0);
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		Date[] temp = new Date[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Date(0);
		}
		return temp;
	}

	// short array

	/**
	 * new short array 에 short array 를 그대로 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 short[]
	 * @return src 와 내용이 동일한 short[] 복사본
	 */
	public short[] arrayCopy(short[] src) {

		if (src == null || src.length == 0)
			return new short[0];

		short[] temp = new short[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * new short array 에 src short array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 short[]
	 * @param size 복사할 short[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 short[]
	 */
	public short[] arrayCopy(short[] src, int size) {
		// The length rules match the byte version; padding past src.length stays zero.
		int temp_size;
		if (src == null || src.length == 0)
			return new short[size];

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		short[] temp = new short[size == 0 ? src.length : size];

		System.arraycopy(src, 0, temp, 0, temp_size);
		return temp;
	}

	// boolean array

	/**
	 * new boolean array 에 src boolean array 를 그대로 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 boolean[]
	 * @return src 와 내용이 동일한 boolean[] 복사본
	 */
	public boolean[] arrayCopy(boolean[] src) {

		if (src == null || src.length == 0)
			return new boolean[0];

		boolean[] temp = new boolean[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		return temp;
	}

	/**
	 * new boolean array 에 src boolean array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 boolean[]
	 * @param size 복사할 boolean[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 boolean[]
	 */
	public boolean[] arrayCopy(boolean[] src, int size) {
		// The fill rules differ by path. With no source every slot is true, but with a source,
		// padding past src.length stays false. Example: a null src with size 3 gives {true, true,
		// true}, while src {true} with size 3 gives {true, false, false}.
		int temp_size;
		if (src == null || src.length == 0) {
			boolean[] temp = new boolean[size];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = true;
			}
			return temp;
		}

		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		boolean[] temp = new boolean[size == 0 ? src.length : size];
		System.arraycopy(src, 0, temp, 0, temp_size);

		return temp;
	}

	// 2차원 byte[] array

	/**
	 * new 2차원 byte[] array 에 src 2차원 byte array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 byte[]
	 * @return src 와 내용이 동일한 2차원 byte[] 복사본
	 */
	public byte[][] arrayCopy(byte[][] src) {

		// Only the outer array is new. The inner byte arrays are the same objects as in src, and
		// null rows become empty arrays.
		if (src == null || src.length == 0)
			return new byte[0][];

		byte[][] temp = new byte[src.length][];

		System.arraycopy(src, 0, temp, 0, src.length);

		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null) {
				temp[i] = new byte[0];
			}
		}
		return temp;
	}

	/**
	 * new 2차원 byte[] array 에 src 2차원 byte array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 
	 * @param src 원본이 되는 2차원 byte[]
	 * @param size 복사할 2차원 byte[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 2차원 byte[]
	 */
	public byte[][] arrayCopy(byte[][] src, int size) {
		// Rows past src.length become zero-length arrays rather than null.
		int temp_size;
		if (src == null || src.length == 0) {
			byte[][] temp = new byte[size][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new byte[0];
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		byte[][] temp = new byte[size == 0 ? src.length : size][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new byte[0];
		}
		return temp;
	}

	/**
	 * src 2차원 byte array 을 offset 부터 len 길이만큼 2차원 byte[] 에 copy 한다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사할 시작위치
	 * @param len 복사할 길이
	 * @return src 의 내용을 offset 부터 len 만큼 복사한 새로운 2차원 byte[]
	 */
	public byte[][] arrayCopy(byte[][] src, int offset, int len) {

		// Rows are shared with src, not copied; null rows and rows beyond the source become
		// zero-length arrays.
		int temp_len;
		byte[][] dest = new byte[len][];

		if (src == null || src.length == 0) {
			for (int i = 0; i < dest.length; i++) {
				dest[i] = new byte[0];
			}
			return dest;
		}

		// offset must not exceed src.length, or temp_len goes negative and arraycopy throws.
		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest, 0, temp_len);

		for (int i = 0; i < dest.length; i++) {
			if (dest[i] == null) {
				dest[i] = new byte[0];
			}
		}

		return dest;
	}

	// 2차원 int[]

	/**
	 * new 2차원 int[] array 에 src 2차원 int[] array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 int[]
	 * @return src 와 내용이 동일한 2차원 int[] 복사본
	 */
	public int[][] arrayCopy(int[][] src) {

		// Only the outer array is new; the int rows are shared with src.
		if (src == null || src.length == 0)
			return new int[0][];

		int[][] temp = new int[src.length][];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null) {
				temp[i] = new int[0];
			}
		}
		return temp;
	}

	/**
	 * new 2차원 int[] array 에 src 2차원 int[] array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 int[]
	 * @param size 복사할 2차원 int[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 2차원 int[]
	 */
	public int[][] arrayCopy(int[][] src, int size) {
		int temp_size;
		if (src == null || src.length == 0) {
			int[][] temp = new int[size][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new int[0];
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		int[][] temp = new int[size == 0 ? src.length : size][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new int[0];
		}
		return temp;
	}

	// 2차원 long[]

	/**
	 * new 2차원 long[] array 에 src 2차원 long[] array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 long[]
	 * @return src 와 내용이 동일한 2차원 long[] 복사본
	 */
	public long[][] arrayCopy(long[][] src) {
		// Only the outer array is new; the long rows are shared with src.
		if (src == null || src.length == 0)
			return new long[0][];

		long[][] temp = new long[src.length][];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new long[0];
		}
		return temp;
	}

	/**
	 * new 2차원 long[] array 에 src 2차원 long[] array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 복사한 array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 long[]
	 * @param size 복사할 2차원 long[] 의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 2차원 long[]
	 */
	public long[][] arrayCopy(long[][] src, int size) {
		int temp_size;
		if (src == null || src.length == 0) {
			long[][] temp = new long[size][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new long[0];
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		long[][] temp = new long[size == 0 ? src.length : size][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new long[0];
		}
		return temp;
	}

	// 2차원 String[]

	/**
	 * new 2차원 String[] array 에 src 2차원 String[] array 를 그대로 copy 한다. null 체크도 한다.
	 * 복사한 array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 String[]
	 * @return src 와 내용이 동일한 2차원 String[] 복사본
	 */
	public String[][] arrayCopy(String[][] src) {
		// Unlike the numeric two-dimensional versions, each row is a fresh array, so filling
		// blanks never touches src.
		if (src == null || src.length == 0)
			return new String[0][];

		String[][] temp = new String[src.length][];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new String[0];
			else
				temp[i] = arrayCopy(temp[i]);  //own inner arrays: the source keeps its nulls
		}
		for (int i = 0; i < temp.length; i++) {
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = "";
			}
		}
		return temp;
	}

	/**
	 * new 2차원 String[] array 에 src 2차원 String[] array 를 size 길이만큼 copy 한다. null 체크도
	 * 한다. 복사한 array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 2차원 String[]
	 * @param size 복사할 2차원 String[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 2차원 String[]
	 */
	public String[][] arrayCopy(String[][] src, int size) {
		// Rows past src.length become zero-length arrays, not rows of any fixed width.
		int temp_size;
		if (src == null || src.length == 0) {
			String[][] temp = new String[size][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new String[0];
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		String[][] temp = new String[size == 0 ? src.length : size][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new String[0];
			else
				temp[i] = arrayCopy(temp[i]);  //own inner arrays: the source keeps its nulls
		}
		for (int i = 0; i < temp.length; i++) {
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = "";
			}
		}
		return temp;
	}

	/**
	 * src 2차원 String[] array 을 offset 부터 len 길이만큼 2차원 String[] 에 copy 한다.
	 * 
	 * @param src 원본이 되는 array
	 * @param offset 복사할 시작위치
	 * @param len 복사할 길이
	 * @return src의 내용을 offset 부터 len 만큼 복사한 새로운 2차원 String[]
	 */
	public String[][] arrayCopy(String[][] src, int offset, int len) {

		int temp_len;
		// Every row of the len-long result is a fresh array with no null entries, so src is left
		// unchanged.
		String[][] dest = new String[len][];

		if (src == null || src.length == 0) {
			for (int i = 0; i < dest.length; i++) {
				dest[i] = new String[0];
			}
			return dest;
		}

		// offset must not exceed src.length, or temp_len goes negative and arraycopy throws.
		if (src.length < len + offset)
			temp_len = src.length - offset;
		else
			temp_len = len;

		System.arraycopy(src, offset, dest, 0, temp_len);

		for (int i = 0; i < dest.length; i++) {
			if (dest[i] == null)
				dest[i] = new String[0];
			else
				dest[i] = arrayCopy(dest[i]);  //own inner arrays: the source keeps its nulls
		}

		for (int i = 0; i < dest.length; i++) {
			for (int j = 0; j < dest[i].length; j++) {
				if (dest[i][j] == null)
					dest[i][j] = "";
			}
		}

		return dest;
	}

	// 3차원 int[]

	/**
	 * new 3차원 int[] array 에 src 3차원 int[] array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 3차원 int[]
	 * @return src 와 내용이 동일한 3차원 int[] 복사본
	 */
	public int[][][] arrayCopy(int[][][] src) {

		// This copies two levels: each plane is a new array of rows, but the innermost int arrays
		// are shared with src.
		if (src == null || src.length == 0)
			return new int[0][][];

		int[][][] temp = new int[src.length][][];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			// A null plane becomes one empty row, not zero rows, so its length is 1 afterward.
			// Example: src {null} gives {{{}}}.
			if (temp[i] == null)
				temp[i] = new int[1][];
			else
				temp[i] = arrayCopy(temp[i]);  //own second-level arrays: the source keeps its nulls
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = new int[0];
			}
		}
		return temp;
	}

	/**
	 * new 3차원 int[] array 에 src 3차원 int[] array 를 size 길이만큼 copy 한다. null 체크도 한다.
	 * 복사한 array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 3차원 int[]
	 * @param size 복사할 3차원 int[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 3차원 int[] 의 복사본
	 */
	public int[][][] arrayCopy(int[][][] src, int size) {
		// With no source, each of the size planes holds exactly one empty row.
		int temp_size;
		if (src == null || src.length == 0) {
			int[][][] temp = new int[size][][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new int[1][];
				for (int j = 0; j < temp[i].length; j++) {
					if (temp[i][j] == null)
						temp[i][j] = new int[0];
				}
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		int[][][] temp = new int[size == 0 ? src.length : size][][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new int[1][];
			else
				temp[i] = arrayCopy(temp[i]);  //own second-level arrays: the source keeps its nulls
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = new int[0];
			}
		}
		return temp;
	}

	// 3차원 long[]

	/**
	 * new 3차원 long[] array 에 src 3차원 long[] array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 3차원 long[]
	 * @return src 와 내용이 동일한 3차원 long[] 복사본
	 */
	public long[][][] arrayCopy(long[][][] src) {

		// This copies two levels: each plane is a new array of rows, but the innermost long arrays
		// are shared with src.
		if (src == null || src.length == 0)
			return new long[0][][];

		long[][][] temp = new long[src.length][][];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			// A null plane becomes one empty row, so its length is 1 rather than 0.
			if (temp[i] == null)
				temp[i] = new long[1][];
			else
				temp[i] = arrayCopy(temp[i]);  //own second-level arrays: the source keeps its nulls
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = new long[0];
			}
		}
		return temp;
	}

	/**
	 * new 3차원 long[] array 에 src 3차원 long[] array 를 size 길이만큼 copy 한다. null 체크도 한다. 복사한
	 * array 의 게 null 이면 해당하는 형의 0 이나 빈 값으로 채운다.
	 * 
	 * @param src 원본이 되는 3차원 long[]
	 * @param size 복사할 3차원 long[]의 크기
	 * @return src 의 내용을 size 길이만큼 복사한 새로운 3차원 long[] 의 복사본
	 */
	public long[][][] arrayCopy(long[][][] src, int size) {
		int temp_size;
		// With no source, each of the size planes holds exactly one empty row.
		if (src == null || src.length == 0) {
			long[][][] temp = new long[size][][];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null)
					temp[i] = new long[1][];
				for (int j = 0; j < temp[i].length; j++) {
					if (temp[i][j] == null)
						temp[i][j] = new long[0];
				}
			}
			return temp;
		}
		if (size == 0)
			temp_size = src.length;
		else {
			if (size < src.length)
				temp_size = size;
			else
				temp_size = src.length;
		}
		long[][][] temp = new long[size == 0 ? src.length : size][][];

		System.arraycopy(src, 0, temp, 0, temp_size);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new long[1][];
			else
				temp[i] = arrayCopy(temp[i]);  //own second-level arrays: the source keeps its nulls
			for (int j = 0; j < temp[i].length; j++) {
				if (temp[i][j] == null)
					temp[i][j] = new long[0];
			}
		}
		return temp;
	}

	// Object[]

	/**
	 * new Object[] array 에 src Object[] array 를 그대로 copy 한다. null 체크를 해서 복사하되 복사한
	 * array 의 게 null 이면 새 Object 로 채운다.
	 * 
	 * @param src 원본이 되는 Object[]
	 * @return src 와 내용이 동일한 Object[] 복사본
	 */
	public Object[] copyObject(Object[] src) {
		// Each null becomes its own new Object, so the placeholders are never equal to each other;
		// non-null elements are shared with src.
		if (src == null || src.length == 0)
			return new Object[0];

		Object[] temp = new Object[src.length];

		System.arraycopy(src, 0, temp, 0, src.length);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == null)
				temp[i] = new Object();
		}
		return temp;
	}
}
