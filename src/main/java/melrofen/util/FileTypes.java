/*
 * Classifies a file as one of twenty-one kinds from its name and up to its first 512 bytes.
 * getType reads those bytes with readTop, unless the three-argument constructor already put them
 * in data. It then runs the is* tests in a fixed order across three stages: EDI and text formats
 * first, then binary formats by extension or leading bytes, then a fallback to BIN, EDI or TXT.
 * The chosen index is kept in type and maps into typeNames, so getTypeName and getTypeNumber
 * report only the last getType result.
 */
package melrofen.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class FileTypes implements EdiTag {
	/**
	 * Index into typeNames; 20 maps to UNK, which getTypeName reports before any getType call,
	 * since getType itself always replaces it.
	 */
	int type =  20;
	/**
	 * Indices 7 and 8 both read XML: 7 for data with an XML declaration, 8 for data that only
	 * starts with a tag.
	 */
	String[] typeNames = {"X12","CAMIR","EDIFACT", "TXT", "EDI", "HTML", "CSV", "XML", "XML", "PACK","PDF","XLS","DOC","TIF","XLSX","ZIP", "BMP", "GIF", "JPG", "BIN", "UNK"};
	Txt txt = new Txt();
	Array array = new Array();
	/**
	 * Header bytes for the next getType or isZip(path) call; when null those methods read the
	 * file, and both set it back to null when done.
	 */
	byte[] data = null;

	public FileTypes() {
	}

	public FileTypes(String path, String file){
		getType(path, file);
	}

	/**
	 * Classifies from a copy of ediTop instead of reading path, while file is still used for the
	 * extension checks.
	 */
	public FileTypes(String path, String file, byte[] ediTop){
		data = (new melrofen.util.Copy()).arrayCopy(ediTop);
		getType(path, file);
	}

	/**
	 * path is the file whose bytes are read; file is only the name tested for extensions, so the
	 * two may differ.
	 */
	public int getType(String path, String file){
		type = 20;
		if(data == null){
			data = readTop(path);  //readTop returns an empty array on failure
		}
		// X12 is tested before CAMIR and EDIFACT, and a .txt name wins over every XML, HTML or CSV
		// content check that follows.
		if(isX12(data)){
			type = 0;
		} else if(isCamir(data)){
			type = 1;
		} else if(isEdifact(data)){
			type = 2;
		} else if(isTxt(file)){
			type = 3;
		} else if (isXml(data, false)){
			type = 7;
		} else if(isHtml(file, data)){
			type = 5;
		} else if(isCsv(file, data)){
			type = 6;
		} else if(isXml(data, true)){  //lenient: after the HTML and CSV checks
			type = 8;
		} else if(isPack(data)){
			type = 9;
		}
		// Reached only when no text or EDI test matched; each test here accepts either the
		// extension or the leading bytes.
		if(type == 20){
			if(isPdf(file, data)){
				type = 10;
			} else if(isXls(file, data)) {
				type = 11;
			} else if(isMagic(file, data, 53455)){ //same magic as xls, reached when isXls rejected the name
				type = 12;
			} else if(isTiff(file, data)) {
				type = 13;
			} else if(isXlsx(file, data)){
				type = 14;
			} else if(isZip(file, data)){
				type = 15;
			} else if(isBmp(file, data)){
				type = 16;
			} else if(isGif(file, data)){
				type = 17;
			} else if(isJpg(file, data)){
				type = 18;
			}
		}
		// The fallback never leaves 20: binary content gives BIN, otherwise the wider EDI tag list
		// gives EDI, and anything else becomes TXT.
		if(type == 20){
			if(isBinary(data)){
				type = 19;
			} else if(isEdi(data)){
				type = 4;
			} else {
				type = 3;
			}
		}
		data = null;  //the next call reads its own file
		return type;
	}

	public String getTypeName(){
		return typeNames[type];
	}

	public int getTypeNumber(){
		return type;
	}

	//binary unless more than 70% of the first 512 bytes are printable text
	public boolean isBinary(byte[] sdata){
		int len = sdata.length;
		len = (len > 512) ? 512 : len;
		byte[] data = (new melrofen.util.Copy()).arrayCopy(sdata, 0, len);
		boolean rslt = true;
		try {
			int lo = 0;
			for(int i = 0; i < len; ++i){
				// Counts CR, LF, tab, byte 133 and every byte from 32 to 127 as printable; all
				// other bytes count against the text share.
				if((data[i] & 0x0ff) == 13 ||
					(data[i] & 0x0ff) == 10 ||
					(data[i] & 0x0ff) == 9 ||
					(data[i] & 0x0ff) == 133){
					lo++;
				} else if((data[i] & 0x0ff) > 31 && (data[i] & 0x0ff) < 128){
					lo++;
				}
			}
			// Example: 400 printable bytes of 512 give 0.78, so not binary; 358 of 512 give 0.699,
			// so binary. An empty array divides 0 by 0, giving NaN, which fails the comparison and
			// leaves the result true.
			if((new Double(Integer.toString(lo)).floatValue()) / (new Double(Integer.toString(len)).floatValue()) > (new Double(".7")).floatValue()){
				rslt = false;
			}
		} catch(Exception e){
		}
		return rslt;
	}

	/**
	 * True on a .bmp name alone; otherwise needs at least 10 bytes and the two-byte header, and is
	 * then rejected if the first 512 bytes are over 70% printable, so text that merely starts with
	 * those letters is not taken as an image.
	 */
	public boolean isBmp(String file, byte[] data){
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".bmp")) {
			return true;
		}
		boolean rslt = false;
		boolean bm = false;
		//66, 77 = "BM" in ascii
		if (data != null && data.length >= 10){
			if ((data[0] & 0x0ff) == 66 && (data[1] & 0x0ff) == 77){ bm = true; }
			if(bm){
				rslt = true;
				try {
					int lo = 0;
					int len = data.length;
					len = (len > 512) ? 512 : len;
					byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data, 0, len);
					for(int i = 0; i < len; ++i){
						if((pdata[i] & 0x0ff) == 13 || 
							(pdata[i] & 0x0ff) == 10 || 
							(pdata[i] & 0x0ff) == 9 || 
							(pdata[i] & 0x0ff) == 133){
							lo++;
						} else if((pdata[i] & 0x0ff) > 31 && (pdata[i] & 0x0ff) < 128){
							lo++;
						}
					}
					if((new Double(Integer.toString(lo)).floatValue()) / (new Double(Integer.toString(len)).floatValue()) > (new Double(".7")).floatValue()){
						rslt = false;
					}
				} catch(Exception e){
				}
			}
		}
		return rslt;
	}

	public boolean isCamir(byte[] data){
		boolean rslt = false;
		// Needs at least four bytes before asking array.isSubEqual about the ACR tag.
		if (data.length > 3 && array.isSubEqual(ACR, data)){
			rslt = true;
		}
		return rslt;
	}

	/**
	 * True on a .csv name alone. Otherwise up to 512 bytes are split into lines by io.readInput
	 * and at most three lines are parsed with util.getCsv. A single line must give more than four
	 * fields; otherwise the first line needs more than three fields, and the second line, plus the
	 * third if present, must give the same count.
	 */
	public boolean isCsv(String file, byte[] data){
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".csv")) {
			return true;
		}
		melrofen.util.Io io = new melrofen.util.Io();
		melrofen.util.Util util = new melrofen.util.Util();
		boolean rslt = false;
		if (data != null && data.length >= 10){
			try {
				int len = data.length;
				len = (len > 512) ? 512 : len;
				// Data of exactly 10 bytes passes the outer check but not this one, so it is never
				// CSV by content.
				if(len > 10){
					byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data, 0, len);
					Vector vdata = new Vector();
					io.readInput(pdata, vdata);
					// Starts with three empty rows so a file with fewer than three lines leaves
					// the unread rows at length zero rather than null.
					String[][] s = {{},{},{}};

					int lmt = vdata.size();
					for (int i = 0; i < lmt && i < 3; i++){
						s[i] = util.getCsv((String)vdata.elementAt(i));
					}
					if(lmt == 1){
						if (s[0].length > 4){
							rslt = true;
						}
					} else if(s[0].length > 3 && (s[1].length == s[0].length)) {
						if (lmt > 2){
							if(s[2].length == s[1].length){
								rslt = true;
							}
						} else {
							rslt = true;
						}
					}
				}
			} catch(Exception e){
			}
		}
		return rslt;
	}

	public boolean isEdi(byte[] data){
		// Needs 20 bytes, then accepts any of fourteen tags; in getType it is used only after the
		// binary check has failed.
		if (data.length < 20) { return false; }
		if (array.isSubEqual(IH, data)){
			return true;
		} else if (array.isSubEqual(ISA, data)){
			return true;
		} else if (array.isSubEqual(BG, data)){
			return true;
		} else if (array.isSubEqual(GS, data)){
			return true;
		} else if (array.isSubEqual(STX, data)){
			return true;
		} else if (array.isSubEqual(ICS, data)){
			return true;
		} else if (array.isSubEqual(Ascii._PN, data)){
			return true;
		} else if (array.isSubEqual(UNA, data)){
			return true;
		} else if (array.isSubEqual(UNB, data)){
			return true;
		} else if (array.isSubEqual(GES, data)){
			return true;
		} else if (array.isSubEqual(CLM, data)){
			return true;
		} else if (array.isSubEqual(ACR, data)){
			return true;
		} else if (array.isSubEqual(VS, data)){
			return true;
		} else if (array.isSubEqual(SEIM, data)){
			return true;
		}
		return false;
	}

	public boolean isEdifact(byte[] data){
		boolean rslt = false;
		// At least four bytes are needed; either EDIFACT tag then suffices.
		if (data.length > 3){
			if (array.isSubEqual(UNA, data)){
				rslt = true;
			} else if (array.isSubEqual(UNB, data)){
				rslt = true;
			}
		}
		return rslt;
	}

	/**
	 * True on a .gif name alone; otherwise the first six bytes must match one of two signatures
	 * that differ only in the fifth byte.
	 */
	public boolean isGif(String file, byte[] data){
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".gif")) {
			return true;  
		}
		boolean rslt = false;
		if (data != null && data.length >= 10){
		    if ((data[0] & 0x0ff) == 71 && (data[1] & 0x0ff) == 73 && (data[2] & 0x0ff) == 70
					&& (data[3] & 0x0ff) == 56 && (data[4] & 0x0ff) == 55 && (data[5] & 0x0ff) == 97){
					rslt = true;
			}	
		    if ((data[0] & 0x0ff) == 71 && (data[1] & 0x0ff) == 73 && (data[2] & 0x0ff) == 70
					&& (data[3] & 0x0ff) == 56 && (data[4] & 0x0ff) == 57 && (data[5] & 0x0ff) == 97){
					rslt = true;
			}	
		}
		return rslt;
	}

	/**
	 * Accepts a .html or .htm name; otherwise upper-cases a copy of the first 256 bytes and
	 * reports true if any of the three markers appears anywhere in it, so the match is
	 * case-insensitive.
	 */
	public boolean isHtml(String file, byte[] data){
		if (file != null && file.length() > 5 && file.substring(file.length() - 5, file.length()).equalsIgnoreCase(".html")) {
			return true;
		}
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".htm")) {
			return true;
		}
		boolean rslt = false;
		byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data, 0, 256);
		array.textToUpper(pdata);
		try {
			String[] s = {"<!DOCTYPE","<HTML","<HEAD"};
			String xdata = new String(pdata);
			xdata = xdata.trim();
			for(int i = 0; i < s.length; i++){
				if(xdata.indexOf(s[i]) > -1){
					rslt = true;
				}
			}
		} catch(Exception e){
		}
		return rslt;
	}

	public boolean isJpg(String file, byte[] data){
		return isMagic(file, data, 65496); //0xFFD8 jpeg start marker
	}

	/**
	 * Compares the first two bytes as a big-endian 16-bit value; for example, bytes 0xFF and 0xD8
	 * give 255*256+216 = 65496. Two magic values are routed to isPdf and isXml instead and then
	 * also need more than 19 bytes. Fewer than 10 bytes never match, and any exception leaves
	 * false.
	 */
	public boolean isMagic(String file, byte[] data, int magic){
		byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data);
		boolean rslt = false;
		if (pdata != null && pdata.length >= 10){
			try {
				if(magic == 9552 || magic == 15423){
					if(pdata.length > 19){
						if(magic == 9552){
							rslt = isPdf(file, pdata);  //%P
						}
						if(magic == 15423){
							rslt = isXml(pdata, true);  //<?
						}
					}
				} else {
					int ii = ((pdata[0] & 0x0ff) << 8) + (pdata[1] & 0x0ff);
					if(ii == magic){ rslt = true; }
				}
			} catch(Exception e){
			}
		}
		return rslt;
	}

	public boolean isPack(byte[] data){
		byte[] seim = {'?','S','E','I','M',':'};
		boolean rslt = false;
		// Only the first six bytes are compared, against the literal at offset 0.
		if (array.isEqual(seim, 0, seim.length, data, 0)){rslt = true;}
		return rslt;
	}

	/**
	 * Accepts a .pdf name; otherwise needs at least 10 bytes and a four-byte header checked after
	 * upper-casing, so its letters match in either case.
	 */
	public boolean isPdf(String file, byte[] data){
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".pdf")) {
			return true;
		}
		boolean rslt = false;
		//(37 & 0xff) = "%" in ascii
		if (data != null && data.length >= 10){
			data = (new melrofen.util.Copy()).arrayCopy(data);  //upper-case a copy, not the caller's bytes
			array.textToUpper(data);
			if ((data[0] & 0x0ff) == 37 && (data[1] & 0x0ff) == 80 && (data[2] & 0x0ff) == 68 && (data[3] & 0x0ff) == 70){
				rslt = true;
			}
		}
		return rslt;
	}

	/**
	 * Accepts a .tif name; otherwise needs one of two four-byte signatures, and like isBmp it then
	 * rejects data whose first 512 bytes are over 70% printable.
	 */
	public boolean isTiff(String file, byte[] data){
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".tif")) {
			return true;
		}
		boolean rslt = false;
		boolean magic = false;
		if (data != null && data.length >= 10){
			if ((data[0] & 0x0ff) == 73 && (data[1] & 0x0ff) == 73 && (data[2] & 0x0ff) == 42 && (data[3] & 0x0ff) == 0){
				magic = true;
			}
			if ((data[0] & 0x0ff) == 77 && (data[1] & 0x0ff) == 77 && (data[2] & 0x0ff) == 0 && (data[3] & 0x0ff) == 42){
				magic = true;
			}
			if(magic){
				rslt = true;
				try {
					int lo = 0;
					int len = data.length;
					len = (len > 512) ? 512 : len;
					byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data, 0, len);
					for(int i = 0; i < len; ++i){
						if((pdata[i] & 0x0ff) == 13 || 
							(pdata[i] & 0x0ff) == 10 || 
							(pdata[i] & 0x0ff) == 9 || 
							(pdata[i] & 0x0ff) == 133){
							lo++;
						} else if((pdata[i] & 0x0ff) > 31 && (pdata[i] & 0x0ff) < 128){
							lo++;
						}
					}
					if((new Double(Integer.toString(lo)).floatValue()) / (new Double(Integer.toString(len)).floatValue()) > (new Double(".7")).floatValue()){
						rslt = false;
					}
				} catch(Exception e){
				}
			}
		}
		return rslt;
	}

	public boolean isTxt(String file){
		boolean rslt = false;
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".txt")) {
			rslt = true;
		}
		return rslt;
	}

	public boolean isX12(byte[] data){
		// Narrower than isEdi: needs 20 bytes and accepts only four tags.
		if (data.length < 20) { return false; }
		if (array.isSubEqual(IH, data)){
			return true;
		} else if (array.isSubEqual(ISA, data)){
			return true;
		} else if (array.isSubEqual(BG, data)){
			return true;
		} else if (array.isSubEqual(GS, data)){
			return true;
		}
		return false;
	}

	public boolean isXls(String file, byte[] data){
		//same magic as doc or ppt
		if (file == null || file.length() < 5) { return false; }
		if (file != null && file.length() > 4 && file.substring(file.length() - 4, file.length()).equalsIgnoreCase(".doc")) {
			return false;
		}
		if (file != null && file.length() > 3 && file.substring(file.length() - 3, file.length()).equalsIgnoreCase(".db")) {
			return false;
		}
		return isMagic(file, data, 53455); //0xD0CF
	}

	public boolean isXlsx(String file, byte[] data){
		//(20555 0x504b) "PK" zip magic
		boolean rslt = isMagic(file, data, 20555);
		if(rslt){
			rslt = false;//if not right extension still no match
			if (file != null && file.length() > 5 && file.substring(file.length() - 5, file.length()).equalsIgnoreCase(".xlsx")) {
				rslt = true;
			}
		}
		return rslt;
	}

	/**
	 * Upper-cases a copy of the first 256 bytes, so the declaration is found in any case and at
	 * any position. With magic true it also accepts text whose first non-blank character is an
	 * opening angle bracket.
	 */
	public boolean isXml(byte[] data, boolean magic){
		boolean rslt = false;
		byte[] pdata = (new melrofen.util.Copy()).arrayCopy(data, 0, 256);
		try {
			array.textToUpper(pdata);
			String[] s = {"<?XML"};
			String xdata = new String(pdata);
			for(int i = 0; i < s.length; i++){
				if(xdata.indexOf(s[i]) > -1){
					rslt = true;
				}
			}
			if(!rslt){
				if(magic){  //also accept data without the xml declaration
					String[] sls = {"<"};
					xdata = new String(pdata);
					xdata = xdata.trim();
					for(int i = 0; i < sls.length; i++){
						if(xdata.indexOf(sls[i]) == 0){
							rslt = true;
						}
					}
				}
			}
		} catch(Exception e){
		}
		return rslt;
	}

	/**
	 * Uses bytes already placed in data if there are any, else reads the file; path also serves as
	 * the name for the extension check.
	 */
	public boolean isZip(String path){
		if(data == null){
			data = readTop(path);
		}
		boolean rslt = isZip(path, data);
		data = null;  //the next call reads its own file
		return rslt;
	}

	public boolean isZip(String file, byte[] data){
		//(20555 0x504b) "PK" zip magic
		boolean rslt = isMagic(file, data, 20555); 
		if(rslt){
			if (file != null && file.length() > 5 && file.substring(file.length() - 5, file.length()).equalsIgnoreCase(".xlsx")) {
				rslt = false;  //use xlsx rather than zip
			}
		}
		return rslt;
	}

	/**
	 * Returns at most the first 512 bytes: a 100-byte file gives 100, a 10,000-byte file gives
	 * 512, and a file of two bytes or fewer gives an empty array. A missing file is reported
	 * through txt.text and also yields an empty array; read errors are swallowed.
	 */
	public byte[] readTop(String filename){
		DataInputStream in = null;
		FileInputStream fileIn = null;
		byte[] top = new byte[0];
		try {
			if(!(new File( filename ).isFile())){
				txt.text("readTop file not found " + filename, true, null);
				return new byte[0];  //fail fast if no readfile
			}
			File file = new File( filename );
			if(file.length() > 2){//return max(512)
				int max = 512;
				if(file.length() < 512){
					max  = (int) file.length(); //cast ok < 512
				}
				fileIn = new FileInputStream( filename );
				in = new DataInputStream(new BufferedInputStream(fileIn));
				top = new byte[ max ];
				in.readFully(top);
			}
		} catch (Exception e){
		}
		// The two streams are closed in separate try blocks so a failure closing one still lets
		// the other close.
		try{
			if(fileIn != null){ fileIn.close(); }
		} catch (Exception e1){
		}
		try{
			if(in != null){ in.close(); }
		} catch (Exception e1){
		}
		//return a copy
		return (new melrofen.util.Copy()).arrayCopy(top);
	}
}
