package melrofen.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
Edi, interchange, functional group, message segment and data element
*/
public class EdiMbg implements EdiTag, XmlType
{
Util iUtil=null;
Txt tX=new Txt();
Array iAr=new Array();


/**
get record end: CR then LF (CRLF), or a single record separator
	@param arr
	@return
*/
public byte[] getEnd(byte[] arr)
{
byte[] ret=new byte[0];
byte[] endRec=new byte[0];
byte[] endRec1=new byte[0];
byte[] endRec2=new byte[0];
try
    {
    if (arr.length>2)
        endRec2=new Copy().arrayCopy(arr,2,1);
    if (arr.length>1)
        endRec1=new Copy().arrayCopy(arr,1,1);
    if (arr.length>0)
        endRec=new Copy().arrayCopy(arr,0,1);
    // CR LF pair, else a single record separator
    if (endRec2.length>0&&endRec2[0]==10&&endRec1[0]==13)
        ret=endRec2;
    else if (endRec1.length>0&&endRec1[0]==10&&endRec[0]==13)
        ret=endRec1;
    else if (endRec1.length>0&&isRs(endRec1[0]))
        ret=endRec1;
    else if (endRec.length>0&&isRs(endRec[0]))
        ret=endRec;
    }
	catch (Exception e)
	{ }
return new Copy().arrayCopy(ret);
}


/**
get record separator: from end record, else before a segment terminator,
else at end of a record, else anywhere in a record
	@param arrs records
	@param sa segment terminators
	@param from first record
	@param to end of records, exclusive
	@param eofRecog passed to isRs
	@param endRec end record
	@return record separator, LF if none found
*/
public byte[] getEnd(byte[][] arrs,byte[][] sa,int from,int to,boolean eofRecog,byte[] endRec)
{
byte[] rsArr={ 10 };
boolean notFnd=true;
byte[] tmp={ 0 };
// end record, from the right
if (notFnd)
    if (endRec.length>0)
        for (int i=endRec.length;i>0&&notFnd;i--)
            {
            tmp[0]=endRec[i-1];
            if (isRs(tmp[0],eofRecog))
                {
                notFnd=false;
                rsArr=tmp;
                }
            }
// segment terminators
if (notFnd)
    for (int i=0;i<sa.length&&notFnd;i++)
        for (int j=from;(j<to)&&notFnd;j++)
            if (arrs[j].length>sa[i].length)
                if (iAr.endsWith(arrs[j],sa[i]))
                    {
                    tmp[0]=arrs[j][arrs[j].length-sa[i].length-1];
                    if (isRs(tmp[0],eofRecog))
                        {
                        notFnd=false;
                        rsArr=tmp;
                        }
                    }
// last char of each record
if (notFnd)
    for (int j=from;(j<to)&&notFnd;j++)
    if (arrs[j].length>0)
        {
        tmp[0]=arrs[j][arrs[j].length-1];
        if (isRs(tmp[0],eofRecog))
            {
            notFnd=false;
            rsArr=tmp;
            }
        }
// any char of each record, from the right
if (notFnd)
    for (int j=from;(j<to)&&notFnd;j++)
    for (int i=arrs[j].length;i>0&&notFnd;i--)
        {
        tmp[0]=arrs[j][i-1];
        if (isRs(tmp[0],eofRecog))
            {
            notFnd=false;
            rsArr=tmp;
            }
        }
return new Copy().arrayCopy(rsArr);
}


/**
count interchange envelopes in file
	@param fnam
	@return
*/
public int getEnvCount(String fnam)
{
return getEdiRecs(fnam,false)[1].size()/2;
}


/**
read edi file and get its segment records
	@param fnam edi file
	@return
*/
public Vector[] getFilesRecSt(String fnam)
{
DataInputStream dis=null;
byte[] ln=new byte[0];
String tmpFnam="";
boolean rmd=false;
try
    {
    if (!new File(fnam).isFile())
        {
        tX.text("getEdiRecsSt file not found "+fnam,true,null);
        Vector[] vv=new Vector[10];
        vv[0]=new Vector<String>();vv[1]=new Vector<String>();vv[2]=new Vector<String>();
        vv[3]=new Vector<String>();vv[4]=new Vector<String>();vv[5]=new Vector<String>();
        vv[6]=new Vector<String>();vv[7]=new Vector<String>();vv[8]=new Vector<String>();
        vv[9]=new Vector<String>();
        return vv;
		} 
    if (!new FileTypes(fnam,fnam).getTypeName().equals("XML"))
    	{
        // remove blanks at end of line
        tmpFnam=fnam+"_blk";
		rmd=rmBlk(fnam,tmpFnam);
    	if (rmd)
    		fnam=tmpFnam;
    	// read file
		int l=(int)new File(fnam).length();
		FileInputStream fis=new FileInputStream(fnam);
    	dis=new DataInputStream(new BufferedInputStream(fis));
    	ln=new byte[l];
    	dis.readFully(ln);
    	dis.close();
    	}
    }
catch (Exception e)
    {
    try
        {dis.close();}
    catch (Exception e1)
        { }
    }
if (rmd)
    iUtil.rmFile(new File(tmpFnam));
return getFilesRecSt(ln);
}


/**
write the segment records of an edi file to fv, one group per interchange
	@param fNam edi file
	@param fv output records
*/
public void getFilesRecSt(String fNam,FileVect fv)
{
String tm=Long.toString(System.currentTimeMillis());
getFilesRecSt(fNam,null,null,null,fv,fNam+"_"+tm);
}


/**
write the segment records of an edi file to fvSt, one group per interchange
	@param fNam edi file
	@param fvSt output records
	@param fv passed on
*/
public void getFilesRecSt(String fNam,FileVect fvSt,FileVect fv)
{
String tm=Long.toString(System.currentTimeMillis());
getFilesRecSt(fNam,null,null,null,fvSt,fNam+"_"+tm,fv);
}


/**
write the segment records of an edi file to fv, one group per interchange,
with ISA rebuilt and partner ids changed by the trans file
	@param fnam edi file
	@param oTrnsNam trans file name
	@param outEdiVers00 new ISA12 version
	@param repSep4Isa11 new ISA11 repetition separator
	@param fv output records
	@param tmp prefix of temporary file names
*/
public void getFilesRecSt(String fnam,String oTrnsNam,
						  String outEdiVers00,String repSep4Isa11,
						  FileVect fv,String tmp)
{
boolean b=false;
Trans trns=null;
try
	{
    if (oTrnsNam!=null)
        if (oTrnsNam.length()>0)
            { 
            trns=new Trans(oTrnsNam);
		    b=true;
		    }
	}
catch (Exception e)
	{ }
FileVect fvRec=new FileVect();
FileVect fvst=new FileVect();
try
	{
	if (!new File(fnam).isFile())
		{
		tX.text("getEdiRecsSt file not found "+fnam,true,null);
		if (trns!=null)
			trns.close();
		return;
		}
    String dir="",f="";
	iUtil.separatePath(fnam);dir=iUtil.filePath;f=iUtil.fileName;
	// get all records
	fvst.create(fnam+"_"+Long.toString(System.currentTimeMillis())+"_fvf",10);
	getEdiRecsFv(fnam,false,true,fvst);
	int gpCnt=fvst.size(1)/2;
	int ri=0;
	fv.create(tmp+"_"+Long.toString(System.currentTimeMillis()),gpCnt);
	fvRec.create(tmp+"_"+Long.toString(System.currentTimeMillis())+"fvrst",gpCnt);
	// copy the records of each group
	for (int i=0;i<gpCnt;i++)
		{
		int si=fvst.readInt(ri++,1);
		int ei=fvst.readInt(ri++,1)+1;
		int ri1=0;
		byte[] bl=new byte[0];
		while (si<ei)
			{
			// pause now and then
			if (ri1++>300)
				{ ri1=0;Thread.sleep(20);}
			bl=fvst.read(si,2);
			++si;
	        if (bl==null)
	            {tX.text("getFilesRecSt bl ==null"+Integer.toString(si),true,null);tX.text("getFilesRecSt"+fnam,true,null);}
			if (bl.length>2)
				fvRec.write(bl,0,bl.length,i);
			}
		}
	// rewrite the records of each group with their record end
	for (int x=0;x<gpCnt;x++)
		{
		byte fieldSep=42;
		boolean noEof=false;
		int partnerFound=0;
		boolean isChsid=false;
		boolean isIsa=false;
		byte[] senderId=new byte[0];
		byte[] receiverId=new byte[0];
		byte[] recEnd=new byte[0];
		int gsIndex=-1;
		int isaEndLen=1;
		boolean isaEndFixed=false;
		boolean chgVers=false;
		String newVers="";
        int ri1=0;
		for (int z=0;z<fvRec.size(x);z++)
			{
            if (ri1++>300)
				{ ri1=0;Thread.sleep(50);}
			byte[] endRs={13,10};
			byte[] endCr={13};
			byte[] endLf={10};
			int endLen=1;
			byte[] ln=fvRec.read(z,x);
			if (ln.length>0)
				{
				// partner and separators from the first records
				if (z<3)
					{
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					int zl=(z+2<fvRec.size(x))?z+3:z+1;
					for (int zz=z;zz<zl;zz++)
						{
						byte[] bs=fvRec.read(zz,x);
						if (b && partnerFound==0 && zz+1<zl
						&& (iAr.isSubEqual(ISA,bs)||iAr.isSubEqual(BG,bs)))
							{
							byte[] gsl=fvRec.read(zz+1,x);
							if (iAr.isSubEqual(GS,gsl))
								{
								byte[][] groupBits=iAr.arrayToArrays(gsl,fieldSep,12,true);
								senderId=groupBits[2];
								receiverId=groupBits[3];
								partnerFound=1;
								gsIndex=zz+1;
								}
							}
						if (bs==null)
							{tX.text("getFilesRecSt f ==null"+Integer.toString(zz),true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						baos.write(bs,0,bs.length);
						}
					byte[][] partner=getMsgPartner(baos.toByteArray(),false,false);
					baos.close();
					if (partner[5].length>0)
						{
						fieldSep=partner[5][0];
						}
					if (partner[7].length>0)
						noEof=true;
					if (chgVers && iAr.isSubEqual(GS,ln))
						{
						byte[][] gsElements=iAr.arrayToArrays(ln,fieldSep,9,true);
						// GS08: new version number, rest of the element kept
						byte[] iMc=iAr.makeN(gsElements[8]);
						byte[] iMcD=iAr.subarray(gsElements[8], iMc.length,gsElements[8].length);
						if (newVers.length()==6)
							gsElements[8]=iAr.append(newVers.getBytes(),iMcD);
						else
							gsElements[8]=iAr.append((newVers+"0").getBytes(),iMcD);
						ln=iAr.appnd(gsElements,fieldSep);
						}
		
					if (b && partner[1].length>0)
						{
						String[] ret;
						// change GS ids
						if (gsIndex>-1)
							{
							byte[] gsl=fvRec.read(gsIndex,x);
							byte[][] gsb=iAr.arrayToArrays(gsl,fieldSep,9,true);
							String sendArrGs=new String(partner[1])+"_"+new String(senderId);
							String recArrGs=new String(partner[3])+"_"+new String(receiverId);
							ret=trns.getTrans("chggs",sendArrGs,recArrGs);
							if (ret.length>3)
								{
								gsb[2]=ret[2].getBytes();
								gsb[3]=ret[3].getBytes();
								byte[] gsa=iAr.appnd(gsb,fieldSep);
								if (gsa==null)
									{tX.text("getFilesRecSt stgb ==null"+sendArrGs+":"+recArrGs,true,null);tX.text("getFilesRecSt"+fnam,true,null);}
								fvRec.write(gsa,0,gsa.length,x);
								}
							}
						ret=new String[0];
						if (partnerFound!=0 && (iAr.isSubEqual(ISA,ln)||iAr.isSubEqual(BG,ln)))
							{
							ret=trns.getTrans("gs-chgid",new String(partner[1]),new String(partner[3]));
							if (ret.length>3)
								{
								ret[2]=new String(senderId);
								ret[3]=new String(receiverId);
								}
							}
						if (ret.length==0)
							ret=trns.getTrans("chgid",new String(partner[1]),new String(partner[3]));
						if (ret.length==0)
							{
							ret=trns.getTrans("chsid",new String(partner[1]),new String(partner[3]));
							if (ret.length>3)
								{
								isChsid=true;
								}
							}
							
						if (ret.length>3 && (!iAr.isSubEqual(GS,ln)||!isChsid))
							{
							byte[][] bs=new byte[6][];
							if (ret[4].length()>0)
								bs[0]=ret[4].getBytes();
							else
								bs[0]=partner[0];
							bs[1]=ret[2].getBytes();
							if (ret[5].length()>0)
								bs[2]=ret[5].getBytes();
							else
								bs[2]=partner[2];
							bs[3]=ret[3].getBytes();
							bs[4]=ret[6].getBytes();
							bs[5]=ret[7].getBytes();
		
							byte[][] ba=new byte[2][];
							ba[0]=ln;
							if (setPartner(ba,bs))
								ln=ba[1];
							if (gsIndex>-1)
								{
								byte[] gsl=fvRec.read(gsIndex,x);
								byte[][] gsb=iAr.arrayToArrays(gsl, fieldSep, 9, true);
								if (bs[4].length>0)
									{
									gsb[2]=ret[6].getBytes();
									gsb[3]=ret[7].getBytes();
									byte[] gsa=iAr.appnd(gsb,fieldSep);
									fvRec.write(gsa,0,gsa.length,x);
									}
								}
							}
						}
					}
				// length of the record end
				if (noEof)
					endLen=0;
				else
					{
					if (ln.length>1 && ln[ln.length-2]==13)
						endLen=2;
					else if (ln[ln.length-1]==13)
						endRs=endCr;
					else if (ln[ln.length-1]==10)
						endRs=endLf;
					else
						endRs=new byte[0];
					if (endRs.length==0)
						{
						byte last=ln[ln.length-1];
						}
					else if (ln.length>endRs.length)
						{
						byte last=ln[ln.length-endRs.length-1];
						if (iAr.isEqual(ln,0,3,ISA,0) && ln[3]==fieldSep)
							{
							byte b2=ln[ln.length-endRs.length-1];
							byte b3=ln[ln.length-endRs.length-2];
							byte b4=ln[ln.length-endRs.length-3];
							if (b2==fieldSep)
								endLen--;
							else if (b3!=fieldSep && b4==fieldSep)
								endLen++;
							isaEndLen=endLen;
							isaEndFixed=true;
							}
						if (!isaEndFixed && isRs(last,false) && last!=fieldSep)
							endLen++;
						}
					}
				if (isaEndFixed)
					endLen=isaEndLen;
				if (recEnd.length==0)
					recEnd=new Copy().arrayCopy(ln,ln.length-endLen,endLen);
				// ISA: rebuild with fixed width elements
				if (iAr.isEqual(ln,0,3,ISA,0) && ln[3]==fieldSep)
					{
					isIsa=true;
					try
						{
						byte[] sepA={fieldSep};
						byte[] zeros={'0','0'};
						byte[] repSep={'U'};
						byte[] vers={'0','0','4','0','1'};
						byte[] ack={'0'};
						byte[] usage={'P'};
						byte[] pipe={'|'};
						byte[] lBrace={'{'};
						byte[] rBrace={'}'};
						byte[] rBracket={']'};
						byte[] caret={'^'};
						byte[] tilde={'~'};
						byte[] greaterTh={'>'};
						recEnd=new Copy().arrayCopy(ln,ln.length-endLen,endLen);
						byte[][] groupBits=iAr.arrayToArrays(new Copy().arrayCopy(ln,0,ln.length-endLen),fieldSep,20,true);
						String oldVers=new String(groupBits[12]);
						if (outEdiVers00!=null && outEdiVers00.length()>0)
							groupBits[12]=outEdiVers00.getBytes();
						// 0nnn0 becomes 00nnn
						if (groupBits[12].length==5 && (groupBits[12][0]&0xff)==48 && (groupBits[12][1]&0xff)>48
						&& (groupBits[12][1]&0xff)<58 && (groupBits[12][4]&0xff)==48)
							{
							groupBits[12][4]=groupBits[12][3];
							groupBits[12][3]=groupBits[12][2];
							groupBits[12][2]=groupBits[12][1];
							groupBits[12][1]=48;
							}
						String curVers=new String(groupBits[12]);
						if (outEdiVers00!=null && outEdiVers00.length()>0 && !oldVers.equals(curVers))
							{
							chgVers=true;
							newVers=curVers;
							}
						try
							{
							// component separator not in use elsewhere
							if (groupBits[16].length!=1)
								{
								if (fieldSep!=94 && iAr.indexOf(recEnd,caret)<0)
									groupBits[16]=caret;
								else if (fieldSep!=126 && iAr.indexOf(recEnd,tilde)<0)
									groupBits[16]=tilde;
								else if (fieldSep!=62 && iAr.indexOf(recEnd,greaterTh)<0)
									groupBits[16]=greaterTh;
								}
							int versNo=Integer.parseInt(new String(iUtil.unPadNum(groupBits[12])));
							// repetition separator from version 00406
							if (groupBits[12].length==5 && versNo>405)
								{
								if (fieldSep!=124 && groupBits[16][0]!=124 && iAr.indexOf(recEnd,pipe)<0)
									repSep=pipe;
								else if (fieldSep!=125 && groupBits[16][0]!=125 && iAr.indexOf(recEnd,rBrace)<0)
									repSep=rBrace;
								else if (fieldSep!=93 && groupBits[16][0]!=93 && iAr.indexOf(recEnd,rBracket)<0)
									repSep=rBracket;
								else if (fieldSep!=123 && groupBits[16][0]!=123 && iAr.indexOf(recEnd,lBrace)<0)
									repSep=lBrace;
								}
							}
						catch (Exception e)
							{ }
						if (repSep4Isa11!=null && repSep4Isa11.length()>0)
							repSep=repSep4Isa11.getBytes();
						byte[] isa=iAr.append(ISA,sepA,groupBits[1].length!=2?zeros:groupBits[1]);
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[2],10));
						isa=iAr.append(isa,sepA,groupBits[3].length!=2?zeros:groupBits[3]);
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[4],10));
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[5],2));
						isa=iAr.append(isa,sepA,iAr.padArray(iUtil.trim(groupBits[6]),15));
						isa=iAr.append(isa,sepA,iAr.padArray(groupBits[7],2));
						isa=iAr.append(isa,sepA,iAr.padArray(iUtil.trim(groupBits[8]),15));
						isa=iAr.append(isa,sepA,groupBits[9].length!=6?getDate("yyMMdd").getBytes():groupBits[9]);
						isa=iAr.append(isa,sepA,groupBits[10].length!=4?getDate("HHmm").getBytes():groupBits[10]);
						isa=iAr.append(isa,sepA,repSep);
						isa=iAr.append(isa,sepA,groupBits[12].length!=5?vers:groupBits[12]);
						isa=iAr.append(isa,sepA,groupBits[13]);
						isa=iAr.append(isa,sepA,
								groupBits[14].length==1&&(groupBits[14][0]=='0'||groupBits[14][0]=='1')?groupBits[14]:ack);
						isa=iAr.append(isa,sepA,
								groupBits[15].length==1
								&&(groupBits[15][0]=='I'||groupBits[15][0]=='P'||groupBits[15][0]=='T')?groupBits[15]:usage);
						byte[] isaEnd=iAr.append(groupBits[16],recEnd);
						ln=iAr.append(isa,sepA,isaEnd);
						}
					catch (Exception e)
						{ }
					}
				if (endLen>0 && recEnd.length>0)
					{
					if (endLen>recEnd.length)
						endLen=recEnd.length;
					if (recEnd[endLen-1]==ln[ln.length-1])
						{
						if (ln==null)
		                    {tX.text("getFilesRecSt A ln ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						byte[] rec=new Copy().arrayCopy(ln,0,ln.length-endLen);
						if (isIsa)
							rec=trim(rec,fieldSep);
						fv.write(rec,0,rec.length,x);
						}
					else
						{
						if (ln==null)
		                    {tX.text("getFilesRecSt B ln ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
						byte[] rec=new Copy().arrayCopy(ln,0,ln.length);
						if (isIsa)
							rec=trim(rec,fieldSep);
						fv.write(rec,0,rec.length,x);
						}
					if (recEnd==null)
	                    {tX.text("getFilesRecSt stm ==null",true,null);tX.text("getFilesRecSt"+fnam,true,null);}
					fv.write(recEnd,0,recEnd.length,x);
					}
				else
					{
					if (ln==null)
	                    {tX.text("getFilesRecSt C ln ==null",true,null);tX.text("getFilesRecSt "+fnam,true,null);}
					byte[] rec=new Copy().arrayCopy(ln,0,ln.length-endLen);
					if (isIsa)
						rec=trim(rec,fieldSep);
					fv.write(rec,0,rec.length,x);
					if (ln==null)
	                    {tX.text("getFilesRecSt E ln == null",true,null);tX.text("getFilesRecSt "+fnam,true,null);}
					fv.write(ln,ln.length-endLen,endLen,x);
					}
				}
			}
		}
	}
catch (Exception e1)
	{ tX.text("getFilesRecSt : "+e1.toString(),true,null);}
try
    {fvst.clear();} 
catch (Exception e)
    { tX.text("getFilesRecSt clear : "+e.toString(),true,null);}
try
    {fvRec.clear();} 
catch (Exception e)
    { tX.text("getFilesRecSt clear2 : "+e.toString(),true,null);}
if (trns!=null)
	trns.close();
}
}
