package melrofen.util;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {

    Util iUtil = null;
    Txt tX=new Txt();
    Array iAr=new Array();
    public boolean setPartner (byte[][] wrk, byte[][] part) {
        byte[] senderQual=new Copy().arrayCopy(part[0]);
        byte[] senderId=new Copy().arrayCopy(part[1]);
        byte[] recipientQualifier=new Copy().arrayCopy(part[2]);
        byte[] recipientId=new Copy().arrayCopy(part[3]);
        byte[] appInterchSenderId=new Copy().arrayCopy(part.length>4 && part[4].length>0?part[4]:senderId);
        byte[] appInterchRecipientId=new Copy().arrayCopy(part.length>5 && part[5].length>0?part[5]:recipientId);
        byte[] elemSep=new byte[1];
        byte[] partSep=new byte[] {':'};
        boolean isOk=false;
        int minLen=wrk[0].length;
        minLen=(minLen>160?160:minLen);
        for (int i=0;i<minLen;i++) {if (wrk[0][i]==0) {minLen=-1;}}
        if (minLen <0) {return isOk;}
        byte[] s1=new Copy().arrayCopy(wrk[0],0,minLen);
        try  {
            if (iAr.isSubEqual(EdiTag.ISA,s1)) {
                elemSep=new Copy().arrayCopy(s1,3,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                if (senderQual.length>0) {
                    s1=setElem(s1,elemSep,aElem[5],iAr.padArray(senderQual,2),aElem,5);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[6],iAr.padArray(senderId,15),aElem,6);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (recipientQualifier.length>0) {
                    s1=setElem(s1,elemSep,aElem[7],iAr.padArray(recipientQualifier,2),aElem,7);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],17,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[8],iAr.padArray(recipientId,15),aElem,8);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.BG,s1)) {
                elemSep=new Copy().arrayCopy(s1,2,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],8,true);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[3],senderId,aElem,3);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],8,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[4],recipientId,aElem,4);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.STX,s1)) {
                elemSep[0]=(byte)'+';
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],3,true);
                byte[] q={(byte)'\'',(byte)'+',(byte)':',(byte)'?',};
                byte[] oneS=getEdifactPart(aElem[1],1,q);
                byte[] twoS=getEdifactPart(aElem[2],1,q);
                byte[] oneN=getEdifactPart(aElem[1],2,q);
                byte[] twoN=getEdifactPart(aElem[2],2,q);
                oneS=(oneN.length>0?iAr.append(oneS,partSep,oneN):oneS);
                twoS=(twoN.length>0?iAr.append(twoS,partSep,twoN):twoS);
                senderId=(senderQual.length>0?iAr.append(senderId,partSep,senderQual):senderId);
                recipientId=(recipientQualifier.length>0?iAr.append(recipientId,partSep,recipientQualifier):recipientId);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,oneS,senderId,aElem,1);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],3,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,twoS,recipientId,aElem,2);
                }
                isOk=true;
            } 
            else if (minLen>69 && iAr.isSubEqual(EdiTag.ICS,s1)) {
                if (senderQual.length==0) {senderQual=new Copy().arrayCopy(s1,31,2);}
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,33,15);}
                if (recipientQualifier.length==0) {recipientQualifier=new Copy().arrayCopy(s1,14,2);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,16,15);}
                byte[] sOne=new Copy().arrayCopy(s1,0,14);
                byte[] sTwo=new Copy().arrayCopy(s1,48,s1.length-48);
                s1=iAr.append(sOne,iAr.padArray(senderQual,2),iAr.padArray(senderId,15));
                s1=iAr.append(s1,iAr.padArray(recipientQualifier,2),iAr.padArray(recipientId,15));
                s1=iAr.append(s1,sTwo);
                isOk=true;
            }   
            else if (minLen>39 && 35==(s1[0])) {
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,1,8);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,30,8);}
                byte[] sOne=new Copy().arrayCopy(s1,0,1);
                byte[] sTwo=new Copy().arrayCopy(s1,9,21);
                byte[] sThree=new Copy().arrayCopy(s1,38,s1.length-38);
                s1=iAr.append(sOne,iAr.padArray(senderId,8),sTwo);
                s1=iAr.append(s1,iAr.padArray(recipientId,8),sThree);
                isOk=true;
            }   
            else if (iAr.isSubEqual(EdiTag.UNA,s1) || iAr.isSubEqual(EdiTag.UNB,s1)) {
                elemSep[0]=(byte)'+';
                // separators announced in UNA are only used to parse the UNB segment
                byte[] compSep=new byte[] {(byte)':'};
                byte[] decSep=new byte[] {(byte)'?'};
                byte[] aUnb=s1;
                if (iAr.isSubEqual(EdiTag.UNA,s1)) {
                    elemSep[0]=s1[4];
                    compSep[0]=s1[3];
                    decSep[0]=s1[6];
                    int unbPos=iAr.indexOf(s1,EdiTag.UNB);
                    if (unbPos>0) {
                        aUnb=new Copy().arrayCopy(s1,unbPos,s1.length-unbPos);
                    }
                }
                byte[] q={(byte)'\'',elemSep[0],compSep[0],decSep[0],};
                byte[][] aElem=getEdifactArrays(aUnb,true,15,q);
                byte[] sdelQual=getEdifactPart(aElem[2],1,q);
                byte[] sdelId=getEdifactPart(aElem[2],2,q);
                byte[] recQual=getEdifactPart(aElem[3],1,q);
                byte[] recId=getEdifactPart(aElem[3],2,q);
                sdelQual=(sdelId.length>0?iAr.append(sdelQual,partSep,sdelId):sdelQual);
                recQual=(recId.length>0?iAr.append(recQual,partSep,recId):recQual);
                senderId=(senderQual.length>0?iAr.append(senderId,partSep,senderQual):senderId);
                recipientId=(recipientQualifier.length>0?iAr.append(recipientId,partSep,recipientQualifier):recipientId);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,sdelQual,senderId,aElem,2);
                    aElem=getEdifactArrays(aUnb,true,15,q);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,recQual,recipientId,aElem,3);
                }
                isOk=true;
            }
            else if (iAr.isSubEqual(EdiTag.GS,s1)) {
                elemSep=new Copy().arrayCopy(s1,2,1);
                byte[][] aElem=iAr.arrayToArrays(s1,elemSep[0],9,true);
                if (senderId.length>0) {
                    s1=setElem(s1,elemSep,aElem[2],appInterchSenderId,aElem,2);
                    aElem=iAr.arrayToArrays(s1,elemSep[0],9,true);
                }
                if (recipientId.length>0) {
                    s1=setElem(s1,elemSep,aElem[3],appInterchRecipientId,aElem,3);
                }
                isOk=true;
            } 
            else if (iAr.isSubEqual(EdiTag.CLM,s1)) {
                if (senderId.length==0) {senderId=new Copy().arrayCopy(s1,7,4);}
                if (recipientId.length==0) {recipientId=new Copy().arrayCopy(s1,12,9);}
                byte[] sOne=new Copy().arrayCopy(s1,0,7);
                byte[] sTwo=new Copy().arrayCopy(s1,11,1);
                byte[] sThree=new Copy().arrayCopy(s1,21,s1.length-21);
                s1=iAr.append(sOne,iAr.padArray(senderId,4),sTwo);
                s1=iAr.append(s1,iAr.padArray(recipientId,9),sThree);
                isOk=true;
            }   
        } catch (Exception ee) { isOk=false;}
        if (isOk) {wrk[1]=new Copy().arrayCopy(s1);}
        return isOk;
    }
    public byte[] setRec (byte[][] msgArray, byte[] tsep, byte[] msgEnd) {
        byte[] mesgOut=new byte[0];
        try {
            int i=0;
            for (;i<msgArray.length-1;i++) {
                mesgOut=iAr.append(mesgOut,msgArray[i], tsep);
            }
            mesgOut=iAr.append(mesgOut,msgArray[i], msgEnd);
        } catch (Exception e) {}
        return new Copy().arrayCopy(mesgOut);
    }  
    public byte[] setSegTerm (String st) {
        String[] sa = iUtil.stringToArray(st,',',0,false);
        byte[] bte = new byte[sa.length];
        for (int i=0; i<sa.length; i++) {
            bte[i]=126;
            try {bte[i]=(byte) (new Integer(sa[i]).intValue()&0xFF);} 
            catch (Exception e) {}
        }
        return new Copy().arrayCopy(bte);
    }

    public void sortCtrl (String tdir, String pat, String[] ext, int sizeLimit, FileVect out) {
        Io io=new Io();
        IoFile ioF = null;String s1=null;
        String dir=tdir;
        String pattern= pat;
        int siLimit=sizeLimit;
        if (sizeLimit<1) {siLimit=2200;}
        final String tmpFile=tdir+Long.toString(System.currentTimeMillis())+"_z_plst";
        Vector tmpFiles = new Vector();
        try {
            String[] fM = {"_pack","_plst","_idx","_vct"};
            ext=iUtil.append(ext, fM);
            String[] params = {pattern, tmpFile, null};
            int[] params1 = {-1,       0,        -1,                -1};
            boolean[] params2 = {true, true, false};
            iUtil.getFiles(dir, params, ext, params1, params2, null);
            File fi=new File(tmpFile);
            if (fi!=null && fi.isFile() && fi.length()>0) {
                long[] offs = io.getOffL(tmpFile);
                ioF= io.openIoFile(tmpFile);
                int pt=0;
                Vector vvt = new Vector();
                // split the file list into chunks of at most siLimit entries
                while ((s1=io.readLineFile(ioF, offs)) != null) {
                    if (null!=s1 && s1.length()>0) {
                        vvt.addElement(s1);
                        if (vvt.size()== siLimit) {
                            String s2 = dir+"z"+Long.toString(System.currentTimeMillis())+"_"+Integer.toString(pt++)+"_z_plst";
                            tmpFiles.addElement(s2);
                            io.writeInputFile(s2, vvt);
                            vvt=new Vector();
                        }
                    }
                }                     
                if (vvt.size()>0) {
                    String s2 = dir+"z"+Long.toString(System.currentTimeMillis())+"_"+Integer.toString(pt++)+"_z_plst";
                    tmpFiles.addElement(s2);
                    io.writeInputFile(s2, vvt);
                    vvt=new Vector();
                }
            }
        } catch (Exception e){} 
        try {if (ioF!=null) {ioF.close();}} catch (Exception e) {} 
        iUtil.rmFile(new File (tmpFile));
        for (int pt=0; pt< tmpFiles.size(); pt++ ) {
            String ss=(String) tmpFiles.elementAt(pt);
            Vector v = new Vector();
            io.readInputFile(ss, v);
            iUtil.rmFile (new File(ss));
            boolean error=false;

            new FileTypes();
            Vector vs=new Vector();
            Vector vi=new Vector(); 
            Vector vo=new Vector();
            FileTypes ft = new FileTypes();
            try {
                for (int pz=0;pz<v.size();pz++) {
                    s1=(String)v.elementAt(pz);
                    String pfName=dir+s1;
                    boolean ctrlFile=false;
                    ft.getType(pfName,pfName);
                    int typeNum=ft.getTypeNumber();

                    if (typeNum>9 && typeNum<20) {ctrlFile=true;}
                    if (ctrlFile) {
                        int[] ia={0,pz};
                        vs.addElement(new Copy().arrayCopy(ia));
                        vi.addElement(s1);
                        continue;
                    }
                    int fLen=(int) (new File(pfName)).length();
                    int fltd=fLen;
                    byte[] b=new byte [(fltd>300?300:fltd)];
                    Rfile rayu=new Rfile ();
                    RandomAccessFile ra=null;
                    try {
                        ra=rayu.getRaf(pfName,false);
                        ra.readFully(b);
                    } catch (Exception e) {}  
                    finally {if (ra!=null) {rayu.closeRfile(ra,pfName);}  
                    }
                    String[] temp=getPartner (b,false,false);
                    String s2=temp[3];
                    String cntrlNrOptio=temp[4];
                    int cntrlNrI=0;
                    try {
                        if (cntrlNrOptio.length()>0) {cntrlNrI=new Integer(iUtil.unPadNum(cntrlNrOptio)).intValue();}
                    }
                    catch (Exception e) {cntrlNrI=0;}
                    int[] ia={cntrlNrI,pz};
                    vs.addElement(new Copy().arrayCopy(ia));
                    vi.addElement(s1);
                }
                // order the entries by ascending control number
                int smallPz=0;
                for(;vs.size()>0;) {
                    smallPz=0;
                    int ctrlNrToest=((int[])vs.elementAt(smallPz))[0];
                    for(int i=1;i<vs.size();i++) {
                        int e2=((int[])vs.elementAt(i))[0];
                        if (e2<ctrlNrToest) {
                            smallPz=i;
                            ctrlNrToest=e2;
                        }
                    }
                    vo.addElement(new Copy().arrayCopy(((int[])vs.elementAt(smallPz))));
                    vs.removeElementAt(smallPz);    
                }
            } catch (Exception e) {
                error=true;
                tX.text("EdiMbg.sortCtrl ee:"+e.toString(),true,null);
            }
            if (0==vi.size() || error) {
                for (int pz=0;pz<v.size();pz++) { 
                    s1=(String)v.elementAt(pz);
                    out.write(s1,0);
                }
            }
            else {
                for (int pz=0;pz<vo.size();pz++) { 
                    int pnr=(int)((int [])vo.elementAt(pz))[1];
                    s1=(String)vi.elementAt(pnr);
                    out.write(s1,0);
                }
            }
        }
    }


    public void sortCtrl (String tdir, String pat, String[] ext, int sizeLimit, Vector v) {
        Vector files=new Vector();
        iUtil.getFiles(tdir, pat, ext, sizeLimit, false, files);
        
        if (files.size()==0) {
            v.setSize(0);
            v.trimToSize();
            return;
        }       
        
        boolean error=false;

        new FileTypes();
        Vector vs=new Vector();
        Vector vi=new Vector(); 
        Vector vo=new Vector();
        FileTypes ft = new FileTypes();
        String s1=null;
        try {
            for (int pz=0;pz<files.size();pz++) {
                s1=(String)files.elementAt(pz);
                String pfName=tdir+s1;
                boolean ctrlFile=false;
                ft.getType(pfName,pfName);
                int typeNum=ft.getTypeNumber();

                if (typeNum>9 && typeNum<20) {ctrlFile=true;}
                if (ctrlFile) {
                    int[] ia={0,pz};
                    vs.addElement(new Copy().arrayCopy(ia));
                    vi.addElement(s1);
                    continue;
                }
                int fLen=(int) (new File(pfName)).length();
                int fltd=fLen;
                byte[] b=new byte [(fltd>300?300:fltd)];
                Rfile rayu=new Rfile ();
                RandomAccessFile ra=null;
                try {
                    ra=rayu.getRaf(pfName,false);
                    ra.readFully(b);
                } catch (Exception e) {}  
                finally {if (ra!=null) {rayu.closeRfile(ra,pfName);}  
                }

                String[] temp=getPartner (b,false,false);
                String s2=temp[3];
                String cntrlNrOptio=temp[4];
                int cntrlNrI=0;
                try {if (cntrlNrOptio.length()>0) {cntrlNrI=new Integer(iUtil.unPadNum(cntrlNrOptio)).intValue();}}
                catch (Exception e) {cntrlNrI=0;}
                int[] ia={cntrlNrI,pz};
                vs.addElement(new Copy().arrayCopy(ia));
                vi.addElement(s1);
            }
            
            // order the entries by ascending control number
            int smallPz=0;
            for(;vs.size()>0;) {
            smallPz=0;
                int ctrlNrToest=((int[])vs.elementAt(smallPz))[0];
                for(int i=1;i<vs.size();i++) {
                    int e2=((int[])vs.elementAt(i))[0];
                    if (e2<ctrlNrToest) {
                        smallPz=i;
                        ctrlNrToest=e2;
                    }
                }
                vo.addElement(new Copy().arrayCopy(((int[])vs.elementAt(smallPz))));
                vs.removeElementAt(smallPz);            
            }
        } catch (Exception e) {
            error=true;
            tX.text("EdiMbg.sortCtrl ee:"+e.toString(),true,null);
        }
        v.setSize(0);
        if (0==vi.size() || error) {
            for (int pz=0;pz<files.size();pz++) {v.addElement(((String)files.elementAt(pz)));}
        }
        else {
            for (int pz=0;pz<vo.size();pz++) {
                int pnr=(int)((int [])vo.elementAt(pz))[1];
                v.addElement(((String)vi.elementAt(pnr)));
            }
        }
        v.trimToSize();
    }
    public void sortCtrl (String tdir, String pat, String[] ext, Vector v) { 
        sortCtrl(tdir, pat, ext, 2200, v);
    }
}
