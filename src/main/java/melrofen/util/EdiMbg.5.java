package melrofen.util;
import java.util.Vector;

/**
* EdiMbg - class to parse EDI records separating message groups.
*/
public class EdiMbg implements EdiTag, XmlType {
	Util iUtil=null;
	Txt tX = new Txt();
	Array iAr = new Array();
/**
* Segment terminator found in the data when it is not a record separator, null once a record is written.
*/
	public byte [] trs = null;

/**
* parse EDI data into record and location data
* @param zData is EDI data to be parsed
* @param trim is whether we should remove carriage returns and linefeeds
* @param findLocs is whether to record the locations of group and message tags
* @return array of Vectors with the following
* <br>0 Vector message group data
* <br>1 Vector record numbers of interchange starts and ends
* <br>2 Vector &lt;bytes&gt; tokenized records
* <br>3 to 6 Vector message and group locations
* <br>7 Vector positions of IH tags
* <br>8 Vector warnings
* <br>9 Vector partner values
*/
public Vector [] getEdiRecs(byte [] zData, boolean trim, boolean findLocs) {
    Vector results[]=new Vector[10];
    results[0]=new Vector();
    results[1]=new Vector();
    results[2]=new Vector();
    results[3]=new Vector();
    results[4]=new Vector();
    results[5]=new Vector();
    results[6]=new Vector();
    results[7]=new Vector();
    results[8]=new Vector();
    results[9]=new Vector();
    try {
        int len=zData.length;
        if(len<10)return results;

        FileTypes d822=new FileTypes();
        // Return if data is XML
        boolean skipX12ZCRVC=(d822.isXml(zData,true));
        if(skipX12ZCRVC)return results;

        byte [] data;
        if(trim) {
            data=zData;
            zData=new byte[len];
            int zindex=0;
            for(int i=0;i<zData.length;i++) {
                if(data[i]==10 || data[i]==13)continue;
                zData[zindex++]=data[i];
            }
            len=zindex;
        }
        data=zData;
        zData=new byte[len];
        int zindex=0;
        for(int i=0;i<zData.length;i++) {
            if(data[i]== -38)data[i]=10;
            zData[zindex++]=data[i];
        }
        data=zData;

        // LOOK FOR RECORDS IN EDI
        int max=300;
        int size=zindex;
        if(size<max)max=size;

        boolean maybeTag=false;
        boolean crlf=false;
        boolean un=false;
        boolean maybeMbg=false;
        boolean maybeEs=false;
        int recCount=0;
        int mbgRec=0;
        int lastNum=0;
        int lastTag=0;
        int tagRec=0;
        int esRec=0;
        int edify1=0;

        int cc=0;
        byte[] tag=null;
        byte[] sep=null;
        byte[] crlfs=null;
        byte[] dollarEnd={'$'};
        byte[] prevTag=new byte[0];
        byte[] ttag=new byte[0];
        byte[][] partner=getMsgPartner(data,false,true);
        boolean gePseudoX12=partner[11].length>10;
        int loops=0;
        for(int num=0;num<size;num++) {

            // pause briefly now and then on large data
            if(loops++>15000) {
                loops=0;
                Thread.sleep(20);
            }

            lastNum=num;
            // shrink the copy window near the end of the data
            if(size-num<max)max=size-num;

            // look for the start of an interchange
            if(!maybeTag) {
                if(data[num]!=32)edify1++;
                prevTag=new byte[0];
                un=false;
                if(gePseudoX12) {
                    // partner data found for the whole payload: use it for every interchange
                    addMbg(maybeMbg, data, mbgRec, num,results[0]);
                    results[1].addElement(new Integer(recCount));
                    maybeMbg=false;

                    tag=new byte[]{0,0,0};
                    sep=partner[5];
                    crlfs=partner[6];
                    if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                    results[9].addElement(new Integer(partner[9][0]));
                    tagRec=num;
                    maybeTag=true;
                    lastTag=0;
                }
                else if(data[num]=='I') {
                    if(iAr.isEqual(data,num,3/*len*/,IH,0) && (num==0 || isRs(data[num-1]) || lastTag!=0)) {
                        results[7].addElement(new Integer(num));
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        mbgRec=num;
                        lastTag=0;
                        maybeMbg=true;
                        byte[] iTag = new Copy().arrayCopy(data, num, max);
                        byte[][] mbg=getMsgPartner(iTag,false,true);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        byte [][] sRec=iAr.arrayToArrays(iTag,sep[0],13,true);
                        // trailer tag carrying the reference of this IH
                        ttag=iAr.append(IT,sRec[11],mbg[5]);
                    }
                    else if(iAr.isEqual(data,num,3/*len*/,IA,0) && num!=0 && isRs(data[num-1])) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        mbgRec=num;
                        lastTag=0;
                        maybeMbg=true;
                    }
                    else
                    if(iAr.isEqual(data,num,3,IT,0)) {
                        int ttagLen=ttag.length;
                        if(ttagLen>3&&iAr.isEqual(data,num,ttagLen,ttag,0) || num!=0 && isRs(data[num-1])) {
                            addMbg(maybeMbg, data, mbgRec, num,results[0]);
                            mbgRec=num;
                            lastTag=1;
                            maybeMbg=true;
                        }
                    }
                    if(iAr.isEqual(data,num,3,ISA,0) && isTag(data,num,size, 3, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(IEA, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    else if(iAr.isEqual(data,num,3,ICS,0) && isTag(data,num,size, 3, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(ICE, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='B'){
                    if(iAr.isEqual(data,num,2,BG,0) && isTag(data,num,size, 2,false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(EG, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='S'){
                    if(iAr.isEqual(data,num,4,STX,0) && isTag(data,num,size, 4, false, maybeTag,false,prevTag)) {
                        tag=END;
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        sep=mbg[5];
                        crlfs=mbg[6];
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='U') {
                    if(iAr.isEqual(data,num,3,UNA,0)||(iAr.isEqual(data,num,3,UNB,0)&&isTag(data,num,size, 3, false, maybeTag,true,prevTag))) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=true;
                        byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(UNZ, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    else { // Try to find fixed length UNB records.
                        byte prevCrlf=10;
                        if(num>0)prevCrlf=data[num-1];
                        if(prevCrlf==32)prevCrlf=10;
                        if(iUtil.isEqual(data,num,3,UNB,0,3)&& isRs(prevCrlf,un)) {
                            addMbg(maybeMbg, data, mbgRec, num,results[0]);
                            results[1].addElement(new Integer(recCount));
                            maybeMbg=false;
                            un=false;

                            byte[] tmpTag = new Copy().arrayCopy(data, num, max); // use this to get sub segment
                            byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                            tag=UNZ;
                            sep=mbg[5];
                            results[9].addElement(new Integer(mbg[9][0]));
                            crlfs=new byte [1];crlfs[0]=0;
                            trs=crlfs;
                            tagRec=num;
                            lastTag=0;

                            // Split the data into records of the given fixed length.
                            if(mbg[7].length!=0) {
                                int recSize=new Integer(new String(mbg[7])).intValue();
                                boolean first=true;
                                while(first) {
                                    if(data.length-num>recSize) {
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        recCount++;
                                        num+=recSize;
                                        if(data.length-num>3&&iAr.isEqual(data,num,3,UNZ,0)) {
                                            first=false;
                                            results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                            results[1].addElement(new Integer(recCount++));
                                        }
                                    }
                                    else first=false;
                                }
                                tagRec=num+1;
                                num--;
                            }
                            else {
                                crlfs=mbg[6];
                                maybeTag=true;
                            }
                        }
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='G') {
                    if(iAr.isEqual(data,num,7,GES,0)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=GEE;
                        sep=new byte[0];  // the separator is looked for in a later record
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                    if(iAr.isEqual(data,num,2,GS,0) && isTag(data,num,size, 2, false, maybeTag,un,prevTag)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=iAr.append(GE, mbg[5]);
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)]))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='C') {
                    if(iAr.isEqual(data,num,3,CLM,0)) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=EOM;
                        sep=new byte[0];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                        prevTag=tag;
                    }
                }

                if(maybeTag) {}
                else if(data[num]=='#') {
                    if(num+39<data.length && data[num+38]==47) {
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=dollarEnd;
                        sep=mbg[5];
                        crlfs=mbg[6];
                        if(crlfs.length>0 && !isRs(crlfs[(crlfs.length-1)],un))trs=crlfs;
                        results[9].addElement(new Integer(mbg[9][0]));
                        tagRec=num;
                        maybeTag=true;
                        lastTag=0;
                    }
                }
                if(maybeTag) {}
                else if(data[num]=='V'||data[num]=='A') {
                    byte prevCrlf=10;
                    if(num>0)prevCrlf=data[num-1];
                    if(prevCrlf==32)prevCrlf=10;
                    if((iAr.isEqual(data,num,7,VS,0) || iUtil.isEqual(data,num,3,ACR,0,3) ) && isRs(prevCrlf,un)) {
                        maybeEs=iAr.isEqual(data,num,3,ACR,0);
                        addMbg(maybeMbg, data, mbgRec, num,results[0]);
                        String vsType=new String(data,num+13,2);
                        esRec=recCount;
                        results[3].addElement(new Integer(recCount));
                        results[3].addElement(vsType);
                        results[1].addElement(new Integer(recCount));
                        maybeMbg=false;
                        un=false;

                        byte[] tmpTag = new Copy().arrayCopy(data,num,max); // use this to get sub segment
                        byte[][] mbg=getMsgPartner(tmpTag,false,true); // get correct byte array
                        tag=maybeEs?ZCR:VE;
                        sep=mbg[5];
                        results[9].addElement(new Integer(mbg[9][0]));
                        crlfs=new byte [1];crlfs[0]=0;
                        trs=crlfs;
                        tagRec=num;
                        lastTag=0;

                        // Split the data into records of the given fixed length.
                        if(mbg[7].length!=0) {
                            int recSize=new Integer(new String(mbg[7])).intValue();
                            boolean first=true;
                            while(first) {
                                if(data.length-num>recSize) {
                                    results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                    recCount++;
                                    num+=recSize;
                                    if(maybeEs && data.length-num>3 && iAr.isEqual(data,num,3,ZCR,0)) {
                                        String sTmp=Integer.toString(recCount-esRec+1);
                                        results[4].addElement(new Integer(recCount));
                                        results[4].addElement(sTmp);
                                        first=false;
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        results[1].addElement(new Integer(recCount++));
                                    }
                                    if(!maybeEs && data.length-num>7 && iAr.isEqual(data,num,7,VE,0)) {
                                        first=false;
                                        results[2].addElement(new Copy().arrayCopy(data,num,recSize));
                                        results[1].addElement(new Integer(recCount++));
                                    }
                                }
                                else first=false;
                            }
                            tagRec=num+1;
                            num--;
                        }
                        else {
                            crlfs=mbg[6];
                            maybeTag=true;
                        }
                    }
                }
                if(maybeMbg)edify1=0;
            }
            // END OF IF NO MESSAGE TAGS YET.
            else {

                // is data over 30 bytes without tag?
                if(edify1>30 && results[3].size()<5)
                    results[8].addElement(new StringBuffer("File has extra bytes: ").append(new Integer(edify1).toString()).toString());

                edify1=0;
                if(data[num]==10 && crlfs[0]!=10)crlf=true;
                else if(data[num]==13 && crlfs[0]!=13 && crlfs[0]!=10)crlf=true;

                // INSIDE A SEGMENT: LOOK FOR THE TRAILER TAG
                if(data[num]!=crlfs[0] && num+1!=size || un && isEsc(data,num,(byte)'?')) {

                    // verify if the trailer tag starts here.
                    if( ((data[num]=='I' || data[num]=='E' || data[num]=='U' || data[num]=='G' || data[num]=='Z' || data[num]=='V' || data[num]=='$') && iAr.isEqual(data,num,tag.length,tag,0))) {

                        int tagOffset=1;
                        if(tag==END || tag==dollarEnd || tag==EOM)tagOffset=0;
                        if(tag==GEE)tagOffset=-4;
                        if(tag==ZCR)tagOffset=-4;
                        if(tag==VE)tagOffset=0;

                        // char before we are checking is the record separator OR blank line.
                        boolean blank=true;
                        if(num-cc>1) {
                            cc++;
                            for(int j=0;j<num-cc && blank;j++) {
                                if(crlf&(data[cc+j]!=32&data[cc+j]!=13)&data[cc+j]!=10)
                                    blank=false;
                                else if(!crlf&(data[cc+j]!=32))blank=false;
                            }
                        }
                        else blank=false;

                        if(data[num-1]==crlfs[0] || blank) {
                            // IF TAG LENGTH RIGHT THEN IT IS END OF TAG
                            if( isTag(data,num,size, tag.length-tagOffset,blank, maybeTag,un,prevTag)) {

                                // write the trailer record at the next terminator
                                for(;num<size && maybeTag;num++) {
                                    if(!gePseudoX12 && (data[num]==crlfs[0]||num+1==size)) {
                                        cc=num;
                                        results[1].addElement(new Integer(recCount));
                                        trs=null;
                                        if(crlf) {
                                            byte[] text=new byte[(num-tagRec+1)];
                                            int x=0;
                                            for(int j=0;j<text.length;j++) {
                                                if(data[tagRec+j]!=10 && data[tagRec+j]!=13)
                                                    text[x++]=data[tagRec+j];
                                            }
                                            results[2].addElement(new Copy().arrayCopy(text,0,x));
                                        }
                                        else {
                                            results[2].addElement(new Copy().arrayCopy(data,tagRec,num-tagRec+1));
                                            int lLast=results[2].size()-1;
                                            byte[] text=(byte[])results[2].elementAt(lLast);
                                            if(text.length>3&&iAr.isEqual(text,0,3,ZCR,0)) {
                                                String sTmp=Integer.toString(lLast-esRec+1);
                                                results[4].addElement(new Integer(lLast));
                                                results[4].addElement(sTmp);
                                            }
                                            // give the last record the same line ending as the one before it
                                            if(!maybeMbg&&num+1==size&&results[2].size()>1) {
                                                byte[] lLastBytes=(byte[])results[2].elementAt(results[2].size()-2);
                                                byte[] currentBytes=(byte[])results[2].elementAt(results[2].size()-1);
                                                byte[] lCrlfs="\r\n".getBytes();
                                                if(iAr.indexOf(lLastBytes,lCrlfs)>-1) {
                                                    if(iAr.indexOf(currentBytes,lCrlfs)<0) {
                                                        byte[] appendedBytes=iAr.append(currentBytes,lCrlfs);
                                                        results[2].setElementAt(new Copy().arrayCopy(appendedBytes),results[2].size()-1);
                                                    }
                                                }
                                                else {
                                                    lCrlfs="\n".getBytes();
                                                    if(iAr.indexOf(lLastBytes,lCrlfs)>-1 && iAr.indexOf(currentBytes,lCrlfs)<0) {
                                                        byte[] appendedBytes=iAr.append(currentBytes,lCrlfs);
                                                        results[2].setElementAt(new Copy().arrayCopy(appendedBytes),results[2].size()-1);
                                                    }
                                                }
                                            }
                                        }
                                        recCount++;
                                        tagRec=num+1;
                                        maybeTag=false;
                                    }
                                }
                                num--;
                            }
                        }
                    }
                }
                else {
                    cc=num;

                    // ADD BYTES TO NEXT RECORD AT THE SEGMENT TERMINATOR
                    if(crlf) {
                        byte[] text=new byte[(num-tagRec+1)];
                        int x=0;
                        for(int j=0;j<text.length;j++) {
                            if(data[tagRec+j]!=10 && data[tagRec+j]!=13)
                                text[x++]=data[tagRec+j];
                        }
                        results[2].addElement(new Copy().arrayCopy(text,0,x));
                    }

                    else {
                        results[2].addElement(new Copy().arrayCopy(data,tagRec,num-tagRec+1));
                    }

                    if(findLocs) {
                        if(sep.length==0) {
                            if(results[2].size()==2) {
                                byte[][] mbg=getMsgPartner((byte[])results[2].elementAt(1),false,false);
                                sep=new Copy().arrayCopy(mbg[5]);
                            }
                        }
                        byte[] useStuff = new Copy().arrayCopy((byte[])results[2].elementAt(recCount));
                        if(!maybeEs) {
                            if(!un) {
                                setLoc(un,GS,useStuff,sep,recCount,results,5);
                                setLoc(un,GE,useStuff,sep,recCount,results,6);
                                setLoc(un,ST,useStuff,sep,recCount,results,3);
                                setLoc(un,SE,useStuff,sep,recCount,results,4);
                                byte[] ta1Tag=iAr.append(TA1,sep);
                                if(iAr.isEqual(useStuff,0,4,ta1Tag,0)) {
                                    byte[][] sRec=iAr.arrayToArrays(ta1Tag,sep[0],6,true);
                                    sRec[1]=TA1;
                                    byte[] loc=iAr.setCsv(sRec,sep[0]);
                                    setLoc(un,TA1,loc,sep,recCount,results,3);
                                    sRec[1]=Ascii.__1;
                                    loc=iAr.setCsv(sRec,sep[0]);
                                    setLoc(un,TA1,loc,sep,recCount,results,4);
                                }
                            }
                            else {
                                setLoc(un,UNG,useStuff,sep,recCount,results,5);
                                setLoc(un,UNE,useStuff,sep,recCount,results,6);
                                setLoc(un,UNH,useStuff,sep,recCount,results,3);
                                setLoc(un,UNT,useStuff,sep,recCount,results,4);
                            }
                        }
                    }
                    recCount++;

                    // keep record start after the terminator
                    tagRec=num+1;
                }
            }
            // END IF ALREADY FOUND MESSAGE TAG
        }
        // END FOR #
        if(gePseudoX12)results[1].addElement(new Integer(recCount-1));
        if(maybeMbg)edify1=0;

        // is data over 30 bytes without tag?
        if(edify1>30 && results[3].size()<5)
            results[8].addElement(new StringBuffer("File has extra bytes: ").append(new Integer(edify1).toString()).toString());
        if(--recCount>0)
            if(recCount % 2 > 0)results[1].addElement(new Integer(recCount));
        addMbg(maybeMbg, data, mbgRec, lastNum,results[0]);
        return results;
    }
    catch (Exception ex) {
        String sTmp="";
        try {
            int num=zData.length>128?128:zData.length;
            sTmp=new String(zData,0,num);
        }
        catch(Exception ex1) {}
        tX.text("getEdiRecs:"+sTmp+":"+ex.toString(), true,null);
    }
    return results;
} /*getEdiRecs*/

}
