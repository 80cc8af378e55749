package melrofen.util;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {
  Txt tX=new Txt();
  Array iAr=new Array();
  public byte[] trs=null;
  
  public byte[] getEdiFiles(MemFile raf, Vector[] vis, int n) {
    byte[] msg=new byte[0];
    try {
      if (n>vis[1].size()/2) return new byte[0];
      int p=(n-1)*2;
      int a=((Integer)vis[1].elementAt(p++)).intValue();
      msg=new byte[((Integer)vis[1].elementAt(p++)).intValue()-a+1];
      // end offset is inclusive
      raf.seek(a);
      raf.readFully(msg);
    } catch (Exception f) {
      msg=new byte[0];
    }
    Copy cpy=new Copy();
    msg=cpy.arrayCopy(msg);
    cpy=null;
    return msg;
  }
  
  public Vector[] getEdiFiles(String root) {
    Vector[] vis=new Vector[5];
    vis[0]=new Vector();
    vis[1]=new Vector();
    vis[2]=new Vector();
    vis[3]=new Vector();
    vis[4]=new Vector();
    RandomAccessFile raf=null;
    Rfile rf=new Rfile();
    try {
      File f=new File(root);
      if (!f.isFile()) {
        tX.text("getEdiFiles file not found "+root, true, null);
        return vis;
      }
      raf=rf.getRaf(root, false);
      int len=(int)raf.length();
      byte[] jnk=new byte[((len>8192) ? 8192 : len)];
      int hlen=300;
      if (len<hlen) hlen=len;

      boolean m800=false;
      boolean warn=false;
      boolean lf=false;
      boolean zsm800=false;
      int off=0;
      int rsPos=0;
      byte[] ext=null;
      byte[] eofG=null;
      byte[] dollar={(byte)36};
      byte[] lTag=new byte[0];
      byte[] it1=new byte[0];
      byte[] usin=new byte[0];
      int a2=0;
      boolean afterIt=false;
      int tt=len;
      if (tt>8096) tt=8096;
      byte[] msg=new byte[tt];
      raf.readFully(msg);
      
      FileTypes ft=new FileTypes(root,root);
      if (ft.getTypeName().equals("XML")) {
        try {
          len=(int)raf.length();
          raf.getFD().sync();
        } catch (Exception e) {}
        raf.close();
        return vis;
      }
      
      byte[][] ediVals=this.getMsgPartner(msg,false,true);
      boolean isUNA=(ediVals[11].length>10);
      
      int hoff=0;
      int a=0;
      int ai=len;
      if (ai>8096) ai=8096;
      int os=0;
      int i=0;
      int ww=0;
      int vsb=0;
      for (;i<len;i++) {
        if (vsb++>15000) {
          vsb=0;
          Thread.sleep(20);
        }
        a2=i;
        a=a+a2-os;
        os=a2;
        if ((msg.length-a)<256&&ai<len) {
          // slide the read window, keeping 160 bytes of context
          int na=len-ai;
          if (na>8096) na=8096;
          hoff=hoff+a-160;
          byte[] mb=new byte[na+160];
          ai=hoff+mb.length;
          if ((len-ai)<8097) {
            mb=new byte[na+160+len-ai];
            ai=len;
          }
          raf.seek(hoff);
          raf.readFully(mb);
          msg=mb;
          a=160;
          mb=null;
        }
        if ((len-i)<hlen) hlen=len-i;
        if (!m800) {
          //outside an envelope
          if (msg[a]!=32) ww++;
          lTag=new byte[0];
          zsm800=false;
          if (isUNA) {
            //if found stuff write it, set msgProcessing
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            ext=new byte[]{0,0,0};
            eofG=ediVals[6];
            if (eofG.length>0&&!isRs(eofG[eofG.length-1])) trs=eofG;
            vis[4].addElement(new Integer(ediVals[9][0]));
            m800=true;
            afterIt=false;
          }
          //interchange header?
          if (msg[a]==73) {
            byte[] mb=null;
            if (iAr.isEqual(msg,a,3,IH,0)&&
                    ((a==0)||(isRs(msg[a-1])||afterIt))) {
              vis[2].addElement(new Integer(i));
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=false;
              warn=true;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              byte[] rs=ediValues[5];
              eofG=ediValues[6];
              byte[][] bvs=iAr.arrayToArrays(mb,rs[0],13,true);
              it1=iAr.append(IT,bvs[11],ediValues[5]);
            } else if (iAr.isEqual(msg,a,3,IA,0)&&
                    (a!=0&&isRs(msg[a-1]))) {
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=false;
              warn=true;
            } else if (iAr.isEqual(msg,a,3,IT,0)&&
                    ((it1.length > 3 &&
                    iAr.isEqual(msg,a,it1.length,it1,0))||
                    (a!=0&&isRs(msg[a-1])))) {
              addMbg(warn,raf,off,i,vis[0]);
              off=i;
              afterIt=true;
              warn=true;
            }
            if (iAr.isEqual(msg,a,3,ISA,0)&&
                    isTag(msg,a,len,3,false,m800,zsm800,lTag)) {
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(IEA,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              m800=true; //in msg now
              afterIt=false;
            } else if (iAr.isEqual(msg,a,3,ICS,0)&&
                    isTag(msg,a,len,3,false,m800,zsm800,lTag)) {
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(ICE,ediValues[5]);
              eofG=ediValues[6];
              vis[4].addElement(new Integer(ediValues[9][0]));
              m800=true; //in msg now
              afterIt=false;
            }
            mb=null;
          }
          if (!m800&&msg[a]==66&&
                  iAr.isEqual(msg,a,2,EdiTag.BG,0)&&
                  isTag(msg,a,len,2,false,m800,zsm800,lTag)) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=iAr.append(EdiTag.EG,ediValues[5]);
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            m800=true; //in msg now
            mb=null;
            afterIt=false;
          }
          if (!m800&&msg[a]==83&&
                  iAr.isEqual(msg,a,4,STX,0)&&
                  isTag(msg,a,len,4,false,m800,false,lTag)) {
            byte[] mb=null;
            ext=EdiTag.END;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            eofG=ediValues[6];
            vis[4].addElement(new Integer(ediValues[9][0]));
            m800=true; //in msg now
            mb=null;
            afterIt=false;
          }
          if (!m800&&msg[a]==85) {
            //UNA or UNB interchange header?
            if (iAr.isEqual(msg,a,3,UNA,0)||iAr.isEqual(msg,a,3,UNB,0)&&
                    (isTag(msg,a,len,3,false,m800,true,lTag))
                    ) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              zsm800=true;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(UNZ,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1],zsm800)) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              m800=true; //in msg now
              mb=null;
              afterIt=false;
            } else {
              byte b=10;
              if (a>0) b=msg[a-1];
              if (b==(byte)32) b=(byte)10;
              if (iAr.isEqual(msg,a,3,UNB,0)&&isRs(b,zsm800)) {
                byte[] mb=null;
                addMbg(warn,raf,off,i,vis[0]);
                vis[1].addElement(new Integer(i));
                warn=false;
                zsm800=false;
                mb=new Copy().arrayCopy(msg,a,hlen);
                byte[][] ediValues=this.getMsgPartner(mb,false,true);
                ext=EdiTag.UNZ;
                vis[4].addElement(new Integer(ediValues[9][0]));
                eofG=new byte[1];
                eofG[0]=0;
                trs=eofG;
                afterIt=false;
                String crs=null;
                if (ediValues[7].length!=0) {
                  // segment length is given: jump ahead until the UNZ trailer
                  crs=new String(ediValues[7]);
                  int c=(new Integer(crs)).intValue();
                  boolean more=true;
                  while (more) {
                    if (msg.length-a>c) { // if remaining buffer
                      i=i+c;
                      a2=i;
                      a=a+a2-os;
                      os=a2;
                      if ((msg.length-a)<256&&ai<len) {
                        int na=len-ai;
                        if (na>8096) na=8096;
                        hoff=hoff+a-160;
                        byte[] mb2=new byte[na+160];
                        ai=hoff+mb2.length;
                        if ((len-ai)<8097) {
                          mb2=new byte[na+160+len-ai];
                          ai=len;
                        }
                        raf.seek(hoff);
                        raf.readFully(mb2);
                        msg=mb2;
                        a=160;
                        mb2=null;
                      }
                      if ((len-i)<hlen) hlen=len-i;
                      if (msg.length-a>3&&
                              iAr.isEqual(msg,a,3,UNZ,0)) {
                        more=false;
                        vis[1].addElement(new Integer(i+c-1));
                      }
                    } else more=false;
                  }
                  i--;
                } else {
                  eofG=ediValues[6];
                  m800=true; //in msg now
                }
              }
            }
          }
          if (!m800&&msg[a]==71) {
            //GS
            if (iAr.isEqual(msg,a,7,GES,0)) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              zsm800=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=GEE;
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1],zsm800)) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              m800=true;
              mb=null;
              afterIt=false;
            }
            if (iAr.isEqual(msg,a,2,GS,0)&&
                    isTag(msg,a,len,2,false,m800,zsm800,lTag)) {
              byte[] mb=null;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=iAr.append(EdiTag.GE,ediValues[5]);
              eofG=ediValues[6];
              if (eofG.length > 0 && !isRs(eofG[eofG.length-1])) trs=eofG;
              vis[4].addElement(new Integer(ediValues[9][0]));
              m800=true; //in msg now
              mb=null;
              afterIt=false;
            }
          }
          if (!m800&&msg[a]==67&&
                  iAr.isEqual(msg,a,3,CLM,0)) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            zsm800=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=EdiTag.EOM;
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1],zsm800)) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            m800=true;
            mb=null;
            afterIt=false;
            lTag=ext;
          }
          if (!m800&&msg[a]==35&&
                  a+39<msg.length&&
                  msg[a+38]==47) {
            byte[] mb=null;
            addMbg(warn,raf,off,i,vis[0]);
            vis[1].addElement(new Integer(i));
            warn=false;
            zsm800=false;
            mb=new Copy().arrayCopy(msg,a,hlen);
            byte[][] ediValues=this.getMsgPartner(mb,false,true);
            ext=dollar;
            eofG=ediValues[6];
            if (eofG.length > 0 && !isRs(eofG[eofG.length-1],zsm800)) trs=eofG;
            vis[4].addElement(new Integer(ediValues[9][0]));
            m800=true;
            mb=null;
            afterIt=false;
          }
          if (!m800&&(msg[a]==86||msg[a]==65)) {
            byte[] mb=null;
            byte b=10;
            if (a>0) b=msg[a-1];
            if (b==(byte)32) b=(byte)10;
            
            if (((iAr.isEqual(msg,a,7,VS,0))||
                    iAr.isEqual(msg,a,3,ACR,0))&&
                    (isRs(b,zsm800))) {
              boolean noUNT=false;
              if (iAr.isEqual(msg,a,3,ACR,0)) noUNT=true;
              addMbg(warn,raf,off,i,vis[0]);
              vis[1].addElement(new Integer(i));
              warn=false;
              zsm800=false;
              mb=new Copy().arrayCopy(msg,a,hlen);
              byte[][] ediValues=this.getMsgPartner(mb,false,true);
              ext=VE;
              if (noUNT) ext=ZCR;
              vis[4].addElement(new Integer(ediValues[9][0]));
              eofG=new byte[1];
              eofG[0]=0;
              trs=eofG;
              afterIt=false;
              String crs=null;
              if (ediValues[7].length!=0) {
                // segment length is given: jump ahead until the trailer
                crs=new String(ediValues[7]);
                int c=(new Integer(crs)).intValue();
                boolean more=true;
                while (more) {
                  if (msg.length-a>c) { // if remaining buffer
                    i=i+c;
                    a2=i;
                    a=a+a2-os;
                    os=a2;
                    if ((msg.length-a)<256&&ai<len) {
                      int na=len-ai;
                      if (na>8096) na=8096;
                      hoff=hoff+a-160;
                      byte[] mb2=new byte[na+160];
                      ai=hoff+mb2.length;
                      if ((len-ai)<8097) {
                        mb2=new byte[na+160+len-ai];
                        ai=len;
                      }
                      raf.seek(hoff);
                      raf.readFully(mb2);
                      msg=mb2;
                      a=160;
                      mb2=null;
                    }
                    if ((len-i)<hlen) hlen=len-i;
                    if (noUNT&&msg.length-a>3&&
                            iAr.isEqual(msg,a,3,ZCR,0)) {
                      more=false;
                      vis[1].addElement(new Integer(i+c-1));
                    }
                    if (!noUNT&&msg.length-a>7&&
                            iAr.isEqual(msg,a,7,VE,0)) {
                      more=false;
                      vis[1].addElement(new Integer(i+c-1));
                    }
                  } else more=false;
                }
                i--;
              } else {
                eofG=ediValues[6];
                m800=true; //in msg now
              }
            }
          }
          
          if (warn) ww=0;
        } else {
          if (ww>30&&vis[3].size()<5)
                  vis[3].addElement("File "+root+" has extra bytes: "
                  +(new Integer(ww)).toString());
          ww=0;
          // remember whether line breaks are used beside the terminator
          if (msg[a]==10&&eofG[0]!=10) lf=true;
          else if (msg[a]==13&&eofG[0]!=13&&eofG[0]!=10) lf=true;
          if (msg[a]!=eofG[0]&&i+1!=len||zsm800&&isEsc(msg,a,(byte)63)) {
            if ((msg[a]=='I'||
                    msg[a]=='E'||
                    msg[a]=='U'||
                    msg[a]=='G'||
                    msg[a]=='Z'||
                    msg[a]=='V'||
                    msg[a]=='$'
                    )&&
                    iAr.isEqual(msg,a,ext.length,ext,0)) {
              //trailer found? then mark break
              int offs=1;
              if (ext==EdiTag.END||ext==dollar||ext==EdiTag.EOM)
                offs=0;
              if (ext==EdiTag.GEE) offs=-4;
              if (ext==EdiTag.ZCR) offs=-4;
              if (ext==EdiTag.VE) offs=0;
              // only blanks (and line breaks) since the last terminator?
              boolean nonl=true;
              if (a-rsPos>1) {
                rsPos++;
                for (int c=0;c<a-rsPos&&nonl;c++) {
                  if (lf) {
                    if ((msg[rsPos+c]!=32)&(msg[rsPos+c]!=13)&&msg[rsPos+c]!=10) nonl=false;
                  } else if (msg[rsPos+c]!=32) nonl=false;
                }
              } else nonl=false;
              if ((msg[a-1]==eofG[0]||nonl)&&
                      isTag(msg,a,len, ext.length-offs,nonl,
                      m800,zsm800,lTag)) {
                int at=a;
                while ((a<msg.length)&&m800) {
                  if (!isUNA&&(msg[a]==eofG[0]||(a+1==msg.length))) {
                    rsPos=a;
                    trs=null;
                    vis[1].addElement(new Integer(i));
                    m800=false;
                  }
                  a++;
                  i++;
                }
                a=at;
                i--;
              }
            }
          } else {
            //eof
            rsPos=a;
            if (usin.length==0&&msg[a]==eofG[0]&&a>1) {
              byte[] rb="\r\n".getBytes();
              byte[] rb2=new Copy().arrayCopy(msg,a-1,2);
              if (iAr.indexOf(rb2, rb) > -1) {
                usin=new Copy().arrayCopy(rb);
              } else {
                rb="\n".getBytes();
                rb2=new Copy().arrayCopy(msg,a,1);
                if (iAr.indexOf(rb2, rb) > -1) {
                  usin=new Copy().arrayCopy(rb);
                }
              }
            }
          }
        }
      }
      if (isUNA) {
        vis[1].addElement(new Integer(a2));
      }
      if (warn) ww=0;
      if (ww>30&&vis[3].size()<5)
              vis[3].addElement("File "+root+" has extra bytes: "
              +(new Integer(ww)).toString());
      int i22=(vis[1].size())%2;
      if (vis[1].size()>0&&i22>0) {
        i--;
        vis[1].addElement(new Integer(i));
        vis[3].addElement("File "+root+" missing trailer");
      }
      // append the line break if the file does not end with one
      if (!warn&&usin.length>0) {
        byte[] rb=rf.read(raf, (int)raf.length()-usin.length, usin.length);
        int ip;
        ip=-1;
        if (rb!=null) ip=iAr.indexOf(rb,usin);
        if (ip<0) {
          rf.writeRfile(raf, usin, false);
          len=(int)raf.length();
          vis[1].setElementAt(new Integer(len-1),
                  (vis[1].size()-1));
        }
      }
      addMbg(warn,raf,off,a2,vis[0]);
    } catch (Exception e) {
    }
    try {
      if (raf!=null) rf.closeRfile(raf, root);
    } catch (Exception e) {
    }
    raf=null;
    rf=null;
    return vis;
  }
  
}
