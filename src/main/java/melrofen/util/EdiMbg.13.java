package melrofen.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
EDI delimiter recognition and message partner tools.
*/
 
public class EdiMbg implements EdiTag,XmlType
{ 
Util iUtil = null;
Txt tX = new Txt();
Array iAr = new Array();
Io iOinit = null;
public byte[] trs = null;

public void getMsgPartnerXml(String fullFileName, String[][] partners, String[][] val)
	{
	if (partners[0] == null)
		partners[0] = new String[0];
	if (val[0] == null)
		val[0] = new String[0];
	Xml x = new Xml();
  XmlMsg xm = new XmlMsg();
  int startCount = xm.getCnt();
	
  File testThis = new File(fullFileName);
  if (!testThis.isFile())
    {
    tX.text("getMsgPartnerXml file not found " + fullFileName, true, null);
    return;
    }

	int it = 0;
	int key = 0;
  boolean flag = true;
  String baseElem  = null;
	boolean found = false;
  Copy cx = new Copy();
  Vector ref = x.getElemRefs(fullFileName);
	for (int j = 0; j < partners[0].length && !found; j++) 
		{
		String[][] triplet = new String[1][];
		iUtil.getCsv(partners[0][j],triplet);
		String[] xs = cx.arrayCopy(triplet[0]);
		String[] partnerVal = iUtil.stringToArray(xs[1],'^',0,true);
		String[] nVal = iUtil.setArray(partnerVal,3*(partnerVal.length/3),true);
		int gc = 0;
		int matchcount = 0;
		int findCount = 0;
		for (int k = 1; k < 3*(partnerVal.length/3); k = k + 3) 
			{
			if (nVal[k].length() > 0)
				findCount++;
			}
    it = 0;
		try
			{
      xm.setCnt(startCount);
      flag = true;
      while (it < 200 && flag)
				{
        key = x.readElem(ref,xm);
        if (key > -1 )
        	{
          if (key == 6 || key == 4)
          	{
            boolean doThis = true;
            int offSet = 0;
            for (int l = 0; l < partnerVal.length/3 && doThis; l++) 
              {
              offSet = 3*l;
              if (xm.compareBaseEnd(x,nVal[offSet]))
              	{
                doThis = false;
              	baseElem = xm.getVal();
                if (nVal[offSet+1].equals("*"))
                	{
                  nVal[offSet+1] = baseElem;
                  matchcount += 1;
                  gc += 1;
                	}
                else if (nVal[offSet+1].length() > 0)
                  {
      			  	if (nVal[offSet+1].equalsIgnoreCase(baseElem))
                		{
                    matchcount += 1;
                    gc += 1;
                  	}
                	else
                  	flag = false;
                  }
                else
                  {
                	nVal[offSet+1] = baseElem;
                  gc += 1;
                  }
                }
              }  
          	}
          if (gc == partnerVal.length/3)
            {
            flag = false;
            if (matchcount == findCount)
              { 
              xs[1] = iUtil.appnd(nVal,"^");
              found = true;
              val[0] = new Copy().arrayCopy(xs);
              }
           }
       	}	// if key > -1
        else 
          flag = false;
        it++;
       	} // while it < 200 ...
      }	// try 
    catch(Exception e0) 
      {
      }
		}	// for each partner array entries of partnerVal
	}
public int getPad(byte[] spaceEtc)
	{
  int sp = ' ';
  int tb = 0x09;
  int cr = 0x0d;
  int lf = 0x0a;
	int count = 0;
	boolean space = true;
	for (int j = 0; j < spaceEtc.length && space;j++)
		{
		if (spaceEtc[j] != sp && spaceEtc[j] != tb && spaceEtc[j] != cr && spaceEtc[j] != lf)
			{
			space = false;
			}
		else
			count += 1;
		}
	return count;
	}
public String[] getPartner(byte[] rec, boolean corrupt, boolean wide)
	{
  byte[][] segPartner = getMsgPartner(rec,corrupt,wide);
	String[] retPartner = new String[segPartner.length];
  for (int l = 0; l < segPartner.length; l++)
    retPartner[l] = new String(segPartner[l]);
	return new Copy().arrayCopy(retPartner);
	}
public String[] getPartnerType(byte[] rec)
	{
	String[][] hdr = new String[1][];
	return getPartnerType(rec,hdr);
	}
public String[] getPartnerType(byte[] rec, String[][] hdr)
	{
  Ebcdic ex = new Ebcdic();
	int stop = (rec.length > 300 ? 300 : rec.length);
  byte[] interNal = new Copy().arrayCopy(rec,0,stop);
  byte[][] segPartner = getMsgPartner(interNal,ex.isEbcdic(interNal),true);  //  / just the header
	String[] retPartner = new String[segPartner.length];
  for (int l = 0; l < segPartner.length; l++)
    retPartner[l] = new String(segPartner[l]);  
	char segSep = '*';
	try
		{
		segSep = retPartner[5].charAt(0);
		}
	catch (Exception e0)
		{
		segSep = '*';
		}
  retPartner[10] = "";
	try
		{
		if (retPartner[6].length() > 0)
			{
			byte[] addTermChar = retPartner[6].getBytes();
			if (addTermChar != null)
				{
				int el = addTermChar[retPartner[6].length()-1];
				byte[] nc = {(byte)el}; 
				interNal[interNal.length-1] = nc[0];
				}	 
    	Vector[] edir = getEdiRecs(interNal,false,true);
			if (edir[3].size() > 0)
  			retPartner[10] = (String)edir[3].elementAt(1);
			if (edir[2].size() > 1)
				{
    		byte[] line = new Copy().arrayCopy((byte[])edir[2].elementAt(1));
        if (hdr == null || hdr.length == 0)
					hdr = new String[1][];
				hdr[0] = new Copy().arrayCopy(iUtil.stringToArray(new String(line),segSep,9,true));
      	byte[][] segDetail = getMsgPartner(line,ex.isEbcdic(interNal),false);  //  / just lines with the delimiter
				retPartner[12] = new String(segDetail[1]);
				retPartner[13] = new String(segDetail[3]);
				retPartner[14] = new String(segDetail[4]);
				}
			}
		}
	catch (Exception e0)
		{
		;
		}
	return new Copy().arrayCopy(retPartner);
	}
public String getSegTerm(byte[] rec)
	{
  String segTerm = "\r\n";
  FileTypes ft = new FileTypes();
	if (ft.isX12(rec))
    {
    byte[][] ediPartner = getMsgPartner(rec,false,true);
    String ediDel = new String(ediPartner[8]);
    String seSearch = "";
    if (ediDel.length() > 0)
    	seSearch = ediDel.substring(0,1);
    byte[][] hdr = iAr.arrayToArrays(rec,ediPartner[5][0],0,true);
		int indexOfPrefix = iAr.indexOf(hdr[16], ediPartner[6]);
  	byte[] rb = iAr.subarray(hdr[16],1,indexOfPrefix+1);
    
  	segTerm = "";

		for (int j = 0; j < rb.length; j++)
			{
			int v = 0x000000ff & (int)rb[j];
  		String iS = Integer.toString(v);
			String comma = (j > 0 ? "," : "");
			segTerm = segTerm + comma + iS;
			}
    }
	return segTerm;
	}
public String[] getXmlMatch(String[] msgMatch)
	{
	String[] xmlMatch = {"","","","","","",};
	if (msgMatch != null && msgMatch[3].length() > 0)
   	{ 
		// triplets: the third entry names the role of the value before it
		String[] override = iUtil.stringToArray(msgMatch[3],'^',18,true);
		for (int j = 2; j < override.length; j += 3) 
			{
			if (override[j].equals("S"))
					xmlMatch[0] = override[j-1];
			else if (override[j].equals("R"))
				xmlMatch[1] = override[j-1];
			else if (override[j].equals("D"))
				xmlMatch[2] = override[j-1];
			else if (override[j].equals("C"))
				xmlMatch[3] = override[j-1];
			else if (override[j].equals("O"))
				xmlMatch[4] = override[j-1];
			else if (override[j].length() > 1)
				xmlMatch[5] = override[j];
			} // for all triplets in match
		} // if msgMatch contains triplet overrides
	return new Copy().arrayCopy(xmlMatch);
	}
public String[] getXmlTypes(String fullFileName, String ds_calllingModule, String edi)
	{
  String caller = "edi";
	String returnKey = ""; 
	String[] msgMatch = getMatch(fullFileName,ds_calllingModule,caller,edi,returnKey);
	return getXmlMatch(msgMatch);
	}
public void init()
	{ 
	}
public void initSeq(Io io)
	{
	iOinit = io;
	}
public boolean isDelim(byte b, boolean xmlMode)
	{
	boolean nBr = false;
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x27:
			if (!xmlMode)
				nBr = true;
		break;
		case 0x5e:		// alternative terminator
		case 0x7e:
		case 0xa5:
		case 0x2b:
		case 0x2a:
			nBr = true;
		break;		
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		case 0x3D:
		case 0x3F:
		break;
		default:
      if (v > 0x7F)
				nBr = true;
      else if (v > 0 && v < '\n')	
				nBr = true;
      else if (v > '\n' && v < '\r')	
				nBr = true;
      else if (v > '\r' && v < 0x1b)	
				nBr = true;
      else if (v > 0x1b && v < ' ')	
				nBr = true;
      else if (v > ' ' && v < '0')	
				nBr = true;
      else if (v > ':' && v < 'A')	
				nBr = true;
      else if (v > 'Z' && v < 'a')	
				nBr = true;
      else if (v > 'z' && v < '~')	
				nBr = true;
			else if (v > 127 && v < 255)
				nBr = true;
		}
	return nBr;
	}
public boolean isEsc(byte[] rec, int idx, byte BEsc)
	{
	boolean bEsc = false;
	if (idx > rec.length-1) return bEsc;
	boolean slash = true;
	do
		{
		 if (idx > 0 && rec[idx-1] == BEsc) 
			{
			idx--;
			bEsc = bEsc ? false : true;
			}
		 else
		 	slash = false;
		}
	while (slash);
	return bEsc;
	}
public boolean isRs(byte b)
	{
	return isRs(b,false);
	}
public boolean isRs(byte b, boolean xmlMode)
	{
	boolean nBr = false;
  if (trs != null && trs[trs.length-1] == b)
		return true;
	
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x20:
		case 0x24:
		case 0x3D:
		case 0x3F:
		case 0x2d:
			break;
		case 0x0a:
		case 0x0d:
		case 0x27:
		case 0x2a:
		case 0x60:
		case 0x5e:		// alternative terminator
		case 0x7e:
		case 0x85:
		case 0xda:
			nBr = true;
		break;
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		default:
      if (v > 0x7F)
				nBr = true;
      else if (v > 0 && v < '\'')	
				nBr = true;
      else if (v > '9' && v < 'A')	
				nBr = true;
      else if (v > 'Z' && v < 'a')	
				nBr = true;
      else if (v > 'z' && v < '~')	
				nBr = true;
			else if (v > 127 && v < 255)
				nBr = true;
		}
	return nBr;
	}
public boolean isRsSpc(byte b, boolean xmlMode)
	{
	boolean nBr = false;
  if (trs != null && trs[trs.length-1] == b)
		return true;
	
	int v = b & 0xff;
	switch (v & 0xff)
		{ 
		case 0x0a:		// SYMBOL_NL= 0x0a,
		case 0x0d:		// SYMBOL_CR= 0x0d,
		case 0x1f:		// SYMBOL_US= 0x1f,
		case 0x85:		// SYMBOL_CNL= 0x85,
		case 0x1e:		// SYMBOL_RS= 0x1e,
		case 0x09:		// SYMBOL_TB= 0x09,
			nBr = true;
		break;
		case 0x1d:		// SYMBOL_GS= 0x1d,
		case 0x1c:		// SYMBOL_FS= 0x1c;
		case 0x2a:
		case 0x27:
		case 0x5e:		// alternative terminator
		case 0x7e:
			nBr = true;
		break;
		case 0x3A:
			if (!xmlMode)
				nBr = true;
		break;
		}
	return nBr;
	}
public boolean isSpecial(byte b)
	{
	boolean spc = false;
	int v = b & 0xff;
	switch(v)
		{ 
		case 0x60:
		case 0x27:
		case 0x3a:
			spc = true;
		break;
		default:
      if (v > ' ' && v < '#')	
				spc = true;
			else
      if (v > '$' && v < '0')	
				spc = true;
      else
      if (v > '9' && v < 'A')	
				spc = true;
      else
      if (v > 'Z' && v < 'a')	
				spc = true;
      else 
      if (v > 'z' && v < 127)	
				spc = true;
		}
	return spc;
	}
public boolean isTag(byte[] segRec, int jj, int nc, int k, boolean prev, boolean ack, boolean xmlMode, byte[] tag)
	{
	boolean nBr = false;
	byte bef = 0x00; 
	byte bx = 0x00; 
	byte chr = 0x00; 
	int kx = 0x00; 
	if (jj > 0) bef = segRec[jj - 1] ;
	if (k == 4)
		{
		bx = segRec[jj + k - 1];
		chr = (bx == '=' ? (byte)'^' : bx);
		}
	else if (jj + k - 1 < nc)
		chr = segRec[jj + k] ;
	else 
		return nBr;
	if (k == 1 && segRec[jj] == '$')
		{
		if (iUtil.isDigit(segRec[jj + 1]))
			chr = '*';
		}
	if (k == 3 && tag.length > 2)
		{
		if (iAr.isEqual(segRec,jj,3,tag,0))
			chr = '*';
		}
	if (k == 7)
		{
		chr = '*';
		}
	if ((jj == 0 || isRs(bef,xmlMode) || (prev && bef == ' ')) && isDelim(chr,xmlMode) && bef != chr)
		nBr =true;
	else if (!ack && 
		(isDelim(chr,xmlMode) && isRs(bef,xmlMode)))
		nBr = true;
	if (jj != 0 && bef == ' ' && isDelim(chr,xmlMode))
		{
		int bytesIn = 160;
		byte[][] msgPartner = null;
		byte[] tmp = new Copy().arrayCopy(segRec,jj, bytesIn);
		msgPartner = getMsgPartner(tmp,false,true);  //  / just the header
		if (msgPartner[5].length > 0 && msgPartner[6].length > 0)
			{
			nBr = true;
			}
		}
	return nBr;
	}
public boolean isTest(String fullFileName)
	{
	boolean flag = false;
	byte[][] msgPartner = null;
	byte[] fourKay = new byte[512];
	fourKay = readTop(fullFileName);
  msgPartner = getMsgPartner(fourKay,false,true);  //  / just the header
	if (msgPartner[9].length > 0)
		if (msgPartner[9][0] == '1')
			flag = true;
  return flag;
	}
public void ln(FileVect fv, int stream, byte[] line, byte[] identifyAs, boolean nl)
	{
	fv.write(line,0,line.length,stream);
	int len = 0;
	int byteAdd = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	fv.write(lf,0,lf.length,stream);
	}
public void ln(Vector v, byte[] line, byte[] identifyAs, boolean nl)
	{
	v.addElement(new Copy().arrayCopy(line));
	int len = 0;
	int byteAdd = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	v.addElement(new Copy().arrayCopy(lf));
	}
public void ln(Vector v, byte[][] lineLeg, byte glue, byte[] identifyAs, boolean nl)
	{
	try
		{
		byte[] len = {};
		byte[] delim = {glue};
		byte[] line = {};
		for (int j = 0; j < lineLeg.length-1; j++) 
			line = iAr.append(line,lineLeg[j],delim);
		line = iAr.append(line,lineLeg[lineLeg.length-1],len);
		ln(v,line,identifyAs,nl); 
		}
	catch(Exception e) {;}
	}
public void lnPad(Vector v, byte[] line, byte[] identifyAs, boolean nl, int maxLen)
	{
	byte[] base = new Copy().arrayCopy(line);
	if (maxLen == 0)
		v.addElement(new Copy().arrayCopy(line));
	int len = 0;
	int byteAdd = 0;
	if (nl)
		len += 1;
	if (identifyAs.length > 0 && identifyAs[identifyAs.length-1] == 0x0a)
		len = 0;
	byte[] lf = new byte[identifyAs.length + len];
	for (int i = 0; i < identifyAs.length; i++)
		{
		lf[i] = identifyAs[i];
		}
	if (nl && len > 0)
		lf[lf.length-1] = (byte)0x0a;
	int bs = 0x000000ff;
  ByteArrayOutputStream out = new ByteArrayOutputStream();
	if (maxLen > 0)
		{	
		int currLen = base.length + lf.length ;
		if (currLen > maxLen)
			{
			int truncChar = currLen - maxLen;
			for (int j = 0; j < base.length - truncChar; j++) 
				out.write((int)(bs & base[j]));
			
			base = out.toByteArray();
			v.addElement(new Copy().arrayCopy(base));
			}
		else
			{
			v.addElement(new Copy().arrayCopy(base));
  		for (int j = 0; j < lf.length; j++) 
				out.write((int)(bs & lf[j]));
  		for (int j = currLen; j < maxLen; j++) 
				out.write(' ');
			lf = out.toByteArray();
			}
	  }
  try { out.close(); } 
  catch(Exception e) {;}
	v.addElement(new Copy().arrayCopy(lf));
	}
public byte[] readTop(String fullFileName)
	{
	byte[] fourKay = {};
	DataInputStream iX = null;
	FileInputStream xfs = null;
	try
		{
	  File testThis = new File(fullFileName);
	  if (!testThis.isFile())
 	   	{
 	   	tX.text("readTop file not found " + fullFileName, true, null);
  		return new byte[0];
	    }
  
  	File f = new File(fullFileName);
		if (f.length() > 2)
      {
      int k = 0;
      if (f.length() > 512)
        k = 512;
      else
        k = (int) f.length(); // truncate
      	
      xfs = new FileInputStream(fullFileName);
			iX = new DataInputStream( new BufferedInputStream(xfs));
	    fourKay = new byte[k];
  	 	iX.readFully(fourKay);
	  	}
		}
	catch(Exception e)  
		{
		;
		}
		try
      {
      if (iX!= null) iX.close();}catch(Exception e){;}try{if (xfs!= null) xfs.close();}catch(Exception e){;}
	return new Copy().arrayCopy(fourKay);
	}
public boolean rmBlk(String ediRec, String ediRecOut)
	{
	boolean blks = false;
 
	String[] partnerParams = getPartner(readTop(ediRec),false,true);
	int p = 16;
	if (partnerParams[p].length() > 0)
		{
		int possibleBlocks = 0;
		possibleBlocks = new Integer(new String(partnerParams[p])).intValue();

		if (possibleBlocks > 0)
			{
			trimBlk(ediRec,ediRecOut,possibleBlocks);
    	File f = new File(ediRecOut);
   	 	if (f.isFile())
      	{
      	if (f.length() > 0)
        	blks = true;
      	else 
	    		iUtil.rmFile(new File (ediRecOut)); 
				}
			}
		}
	return blks; 
	}
}
