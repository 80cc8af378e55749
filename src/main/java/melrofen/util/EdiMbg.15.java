package melrofen.util;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class EdiMbg implements EdiTag,XmlType{
//____________________________________________________________performs file actions
Util iUtil=null;
Txt tX=new Txt();
Array iAr=new Array();
//____________________________________________________ setFileSt
public boolean[] setFileSt(String[] iFiles, byte[][] iRec,
    boolean aAck, Vector aFiles, FileVect aFv,
    EdiRefs aEr){
  String i0File=iFiles[0];
  String i1Out=iFiles[1];
  String i2Trans=iFiles[2];
  String i3GolSet=iFiles[3];
  String i4Base=iFiles[4];
  boolean[] i0Ok={false,false};
  int wType=new FileTypes(i0File,i0File).getTypeNumber();
  if (wType>8 && wType<20)return new Copy().arrayCopy(i0Ok);
  String[] wTp={""};
  byte[][] wR=new Copy().arrayCopy(iRec);
  byte[] wRecTrm=new Copy().arrayCopy(wR[0]);
  byte[] wElmTrm=new Copy().arrayCopy(wR[1]);
  byte[] wRecBase=new Copy().arrayCopy(wR[2]);
  Trans wT=null;
  if (i2Trans!=null && i2Trans.length()==0)i2Trans=null;
  boolean wAck=wRecBase.length>0;
  boolean wTrans=i2Trans==null?false:true;
  boolean wVect=aFv==null?false:true;
  byte[] wSegTerm,wElmTerm;
  wSegTerm=new Copy().arrayCopy(wRecTrm);
  wElmTerm=new Copy().arrayCopy(wElmTrm);
  byte[] wTransB=new byte[0];
  byte[] wAckB=new Copy().arrayCopy(wRecBase);
  String wVerIb="";
  int wAckVer=0;
  String i5Blk=i0File+"_blk";
  boolean wBlk=rmBlk(i0File,i5Blk);
  if (wBlk)i0File=i5Blk;
  String[][] wLinks=null;
  boolean wRead=true;
  Hashtable wH=null;
  if (wVect){
    wType=new FileTypes(i0File,i0File).getTypeNumber();
    byte[] wB=readTop(i0File);
    wRead=wB.length>5;
    if (wRead){
      if (wType<3){wRead=true;}
      else {wRead=false;i0Ok[0]=true;}
    }
    if (!wRead){
      if (wBlk)iUtil.rmFile(new File(i5Blk) );
      if (wT!=null){
        wT.close();wT=null;
      }
      return new Copy().arrayCopy(i0Ok);
    }
    wH=new Hashtable();
  }
  int wFl=1;
  if (aFiles==null)wTrans=false;
  if (wTrans){
    wT=new Trans(i2Trans);
    wLinks=new String[1][];
    wT.getTransLst("copy_edi", wLinks);
    if (wT!=null){wT.close();wT=null;}
    if (wLinks.length==0)wTrans=false;
  }
  Vector[] wSet=getEdiFiles(i0File);
  int wF=wSet[1].size()/2;
  iUtil.rmFile(new File(i1Out) );
  FileOutputStream fOutputStream = null;
  DataOutputStream dOxyOS = null;
  int wNChar='_';
  int wL=1;
// a single null byte means no segment terminator
  if (wSegTerm.length==1 && wSegTerm[0]==0){
     wSegTerm=new byte[0];
     wL=0;
  }
  byte[] wSegTrm=new Copy().arrayCopy(wSegTerm);
  byte[] wElmTrm0=new Copy().arrayCopy(wElmTerm);
// array of base characters
  byte[] wBase=iAr.setArray(wAckB,2,true);
  try{
    if (wSet[4].size()>0){
      int wX=((Integer)wSet[4].elementAt(0)).intValue();
      if (wX==1)i0Ok[1]=true;
    }
    if (!wVect){
      fOutputStream = new FileOutputStream(i1Out);
      dOxyOS = new DataOutputStream(new BufferedOutputStream(fOutputStream));
    }
    for (int cFf=0;cFf<wF;cFf++){
      byte[] wEnv=getEdiFiles(i0File,wSet,cFf+1);
      String[] wSi=null;
      if (wTrans || wVect)wSi=getPartnerType(wEnv);
      boolean wP=true;
      if (wVect){
        if (wSi[4].length()>0){
          wTp[0]=wSi[4];
          String[] wV={wTp[0],"","","",wTp[0]};
          String wKy=wTp[0];
          Object i0Obj=wH.get(wKy);
          if (i0Obj==null){
            wH.put(wKy ,new Integer(1) );
            aFv.writeArray(new Copy().arrayCopy(wV),0);
          }
        }
        if (wSi[14].length()>0){
          String[] wV={wSi[14],"","","",wSi[14]};
          String wKy=wSi[14];
          Object i0Obj=wH.get(wKy);
          if (i0Obj==null){
            wH.put(wKy ,new Integer(1) );
            aFv.writeArray(new Copy().arrayCopy(wV),0);
          }
        }
      }
      if (wP){
        Vector[] wEnvLs=getFilesRecSt
                        (wEnv,i2Trans,i3GolSet,i4Base);
        byte[] wSgT=new Copy().arrayCopy(wSegTrm);
        byte[] wElT=new Copy().arrayCopy(wElmTrm0);
        for (int cFl=0;cFl<wEnvLs.length;cFl++){
          boolean wCv=wAck;
          Vector wV=wEnvLs[cFl];
          Vector wF0=new Vector();
          if (wSgT.length==0){
            if (wV.size()>1){
              byte[] wR0=(byte[])wV.elementAt(1);
              if (wL==1)wSgT=new Copy().arrayCopy(wR0);
            }
            else if (wL==1){
              wSgT=setSegTerm("126");
            }
          }
          if (wElT.length==0){
            if (wV.size()>1){
              byte[] wR0=(byte[])wV.elementAt(1);
              wElT=new Copy().arrayCopy(wR0);
            }
            else {
              wElT=setSegTerm("39");
            }
          }
          byte[] wDel=getDelRecSt(wV);
// delimiters used when the segments are made printable
          byte[] wDe=new byte[0];
          if (wElT.length>0){
            wDe=iAr.append(wDe,wDel[0],wDel[1]);
            wDe=iAr.append(wDe,(byte)39,(byte)43);
            wDe=iAr.append(wDe,(byte)58,(byte)63);
          }
          byte[] wBf=new byte[0];
          if (wCv){
            if (wDel[0]==wNChar  || wDel[1]==wNChar  ||
                wBase[0]==wNChar ||  wBase[1]==wNChar  ){
              wNChar=32;
            }
            if (wDel[0]!=wBase[0]){
              wBf=iAr.append(wBf,wBase[0],(byte)wNChar);
              wBf=iAr.append(wBf,wDel[0],wBase[0] );
              wDel[0]=wBase[0];
            }
            if (wBase[1]==0 || wBase[1]==wDel[1]){
              wBase[1]=wDel[1];
            }
            else{
              wBf=iAr.append(wBf,wBase[1],(byte)wNChar);
               wDel[1]=wBase[1];
            }
          }
// change segment term if it is what will be used as field sep
          if (wSgT.length>0){
            if (wDel[0]==wSgT[0] ||
                wDel[1]==wSgT[0]
               ){
              if (wDel[0]==94 || wDel[1]==94)wSgT[0]=126;
              else wSgT[0]=94;
            }
          }
// process by segment
          boolean wAcr=false;
          boolean wBgm=false;
          boolean wUnb=false;
          boolean wDoIsa=false;
          boolean wBatch=false;
          int wNum=0;
          byte[] wAcrMsg=null;
          byte wAcrXtra=0;
          for (int cF2=0;cF2<wV.size();cF2++){
            if (wNum++>500){
              wNum=0;Thread.sleep(20);}
            byte[] wR0=(byte[])wV.elementAt(cF2++);
// get copy of segment
            wR0=new Copy().arrayCopy(wR0);
// is ISA or UNA
            if (cF2==1){
              wTransB=new byte[0];
              if (wR0.length>2){
                if (iAr.isSubEqual(ISA,wR0)){
                  wDoIsa=true;
                }
                else if (iAr.isSubEqual(BG,wR0)){
                  wDoIsa=true;
                  wBgm=true;
                }
                else if (iAr.isSubEqual(ACR,wR0)){
                  wAcr=true;
                }
                if (wDoIsa){
                   byte[][] wIs=getMsgPartner(wR0,false,false);
                   if (wIs[5].length>0){
                     wAcrXtra=wIs[5][0];
                     wAcrMsg=new byte[3];
                     wAcrMsg[0]=(byte)89;
                     wAcrMsg[1]=(byte)51;
                     wAcrMsg[2]=wAcrXtra;
                   }
                 }
              }
              if (wElT.length>0 && wR0.length>2){
                if (iAr.isSubEqual(UNA,wR0)){
                  wUnb=true;
                }
                else if (iAr.isSubEqual(UNB,wR0)){
                  wUnb=true;
                }
              }
              if (!wUnb && wV.size()>1){
                byte[] wR1=(byte[])wV.elementAt(1);
                wR1=new Copy().arrayCopy(wR1);
                if (wSgT.length>0 && wR1.length>0 && wR1[0]!=wSgT[0]) {
                  wBf=iAr.append(wBf,wSgT[0],(byte)wNChar);
                }
                if (!wCv){
                  wBatch=true;
                }
                wCv=true;
              }
            }
            if (wCv){
              if (wUnb){
                wR0=iUtil.setPrintable
                     (wR0,0,wR0.length,wDe,new byte[0],wBatch);
              }
              else{
                wR0=iUtil.setPrintable
                       (wR0,0,wR0.length,wDel,wBf,wBatch);
              }
              if (cF2==1 && wDoIsa && wBase[1]!=0 && !wBgm){
                wTransB=new byte[1];
                wTransB[0]=wR0[wR0.length-1];
              }
            }
            if (wTransB.length>0){
               wR0=iAr.replace(wR0,wTransB[0],wBase[1]);}
            if (aAck && !wDoIsa){
// keep the segment's own terminator
              byte[] wR1=(byte[])wV.elementAt(cF2);
              wR1=new Copy().arrayCopy(wR1);
              if (!wAcr && !iAr.isSubEqual(UNA,wR0)){
                wR0=iUtil.trim(wR0);
              }
              else if (wAcr){
                wR0=iAr.padArray(wR0,80);
              }
              ln(wF0,wR0,wR1,false);
            }
            else{
              if (wAcr || iAr.isSubEqual(UNA,wR0)){
               if(wAcr){
                  wR0=iAr.padArray(wR0,80);
                }
              }
              else if (wAcrMsg!=null){
                if (iAr.isSubEqual(wAcrMsg,wR0)){
                  byte[][] wI=iAr.arrayToArrays
                                    (wR0,wAcrXtra,1,true);
                  if (wI.length==6 &&
                     wI[5].length>0 &&
                     wI[5].length<6){
                    wI[5]=iAr.padArray(wI[5],6);
                    wR0=iAr.setCsv(wI,wAcrXtra);
                  }
                }
                else{
                  wR0=iUtil.trim(wR0);
                }
              }
              else{
                wR0=iUtil.trim(wR0);
              }
              if (wElT.length>0 && wUnb)ln(wF0,wR0,wElT,false);
              else ln(wF0,wR0,wSgT,false);
            }
          }
// print segment
          int wNum2=0;
          for (int cF3=0;cF3<wF0.size();cF3++){
            if (wNum2++>500){
              wNum2=0;Thread.sleep(20);
            }
            byte[] wR0=(byte[])wF0.elementAt(cF3);
            if (!wVect){
              dOxyOS.write(wR0,0,wR0.length);
            }
            if (wVect && (cF3%2==0) ){
              if (wUnb){
                aEr.delim(wSi[5],wSi[8],new String(wSgT));
                aEr.getRefsEbc(wSi[10],wR0,aFv);
              }
              else{
                try {aEr.delim(wSi[5],wSi[8],new String(wSgT)); }
                catch (Exception wX){tX.text
                             ("setFileStFv 10:"+wX.toString(),true,null);}
                aEr.getRefs(wSi[10],wR0,aFv,wAcr);
              }
            }
          }
// write a copy of the segments for each matching trans link
          if (wTrans && wF0.size()>2){
            for (int cLinks=0;cLinks<wLinks[0].length ;cLinks++ ){
              String[][] wArrayS=new String[1][];
              iUtil.getCsv(wLinks[0][cLinks],wArrayS);
              wArrayS[0]=(new Copy()).arrayCopy(wArrayS[0]);
              if (!wArrayS[0][1].equals(wSi[1]))continue;
              if (!wArrayS[0][2].equals(wSi[3]))continue;
              if (wArrayS[0][3].length()>0){
                if (!wArrayS[0][3].equals(wSi[10]))continue;
              }
              int wIst=4;
              for (int cCsv=wIst;cCsv<wArrayS[0].length;cCsv++){
                byte[] wV0=(new Copy()).arrayCopy((byte[])wF0.elementAt(0));
                byte[] wV1=(new Copy()).arrayCopy((byte[])wF0.elementAt(1));
                byte[] wV2=(new Copy()).arrayCopy((byte[])wF0.elementAt(2));
                String[] wLocs=iUtil.stringToArray(wArrayS[0][cCsv],'!',6,true);
                boolean wLoc1=wLocs[0].length()>0?true:wLocs[1].length()>0?true:false;
                boolean wLoc2=wLocs[2].length()>0?true:wLocs[3].length()>0?true:false;
                if (!(wLoc1||wLoc2))continue;
                byte[][] wLocB=iAr.getArrays(wLocs);
                byte[][] wArg=new byte[2][];
                wArg[0]=wV0;
                boolean wLanded=setPartner(wArg,wLocB);
                if (wLanded)wV0=wArg[1];
                wArg[0]=wV2;
                wLocB[1]=wLocB[4];wLocB[3]=wLocB[5];
                wLanded=setPartner(wArg,wLocB);
                if (wLanded)wV2=wArg[1];
// open file with filename
                FileOutputStream fx=null;
                DataOutputStream dx=null;
                String wF1=i1Out+"_"+Integer.toString(wFl++);
                aFiles.addElement(wF1);
                try {
                  fx=new FileOutputStream(wF1);
                  dx=new DataOutputStream(
                       new BufferedOutputStream(fx));
                  dx.write(wV0,0,wV0.length);
                  dx.write(wV1,0,wV1.length);
                  dx.write(wV2,0,wV2.length);
                  for (int cX=3;cX<wF0.size();cX++){
                    byte[] wRow=(byte[])wF0.elementAt(cX);
                    dx.write(wRow,0,wRow.length);
                  }
                  dx.flush();
                  dx.close();
                }
                catch (Exception Ignore){}
                try{
                  if (dx!=null){
                    dx.flush();
                    dx.close();
                  }
                }
                catch (Exception Ignore){}
                try{if (fx!=null)fx.close();}
                catch (Exception Ignore){}
              }
            }
          }
        }
      }
    }
    i0Ok[0]=true;
  }
  catch(Exception wX) {
    i0Ok[0]=false;
    tX.text("setFileSt A:"+wX.toString(),true,null);
  }
  try{fOutputStream.flush();}
  catch (Exception Ignore){}
  try {dOxyOS.flush();dOxyOS.close();}
  catch (Exception Ignore){}
  try {fOutputStream.close();}
  catch (Exception Ignore){}
// delete files
  if (wBlk)
    iUtil.rmFile(new File(i5Blk) );
  if (wT!=null)wT.close();
  return new Copy().arrayCopy(i0Ok);
}
//____________________________________________________
}
