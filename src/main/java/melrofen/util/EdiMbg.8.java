package melrofen.util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

public class EdiMbg
		implements EdiTag, XmlType {

	Util iUtil = null;
	Txt tX = new Txt();
    Array iAr = new Array();

	/**
	 * Splits the interchanges of an EDI file into ISA / GS / BG ... records,
	 * optionally replacing partner ids, the ISA version and the repetition separator.
	 * @param inputFile EDI file to read
	 * @param transFile translation table for partner ids, may be empty
	 * @param vG ISA version to set, may be empty
	 * @param repSeparator ISA repetition separator to set, may be empty
	 * @param st receives the records, one group per interchange
	 * @param key1 name of the record store
	 * @param fileVect receives the record positions
	 */

  public void getFilesRecSt(String inputFile, String transFile,String vG, String repSeparator, FileVect st,
                              String key1, FileVect fileVect ){

    Trans t=null;
    boolean useTrans=false;
    try {
      if (transFile!=null && transFile.length()>0) {
        t= new Trans(transFile);
        useTrans=true;
      }
    } catch (Exception ex) { }
	
    FileVect fvSt;
    fvSt= new FileVect();

	try {
		File ff= new File(inputFile);
		if (!ff.isFile()) {
			tX.text("getEdiRecsSt file not found " + inputFile,true,null);
			if (t!=null) t.close();
			return;
		}

        String filePath, fileName;
        iUtil.separatePath(inputFile);
        filePath= iUtil.filePath;
        fileName= iUtil.fileName;

		String fvName=inputFile + "_fvf";
		fileVect.create(fvName,10);

		getEdiRecsFv(inputFile,false,true,fileVect);

		int total = fileVect.size(1);
		int j= total / 2;
		int iPos= 0;
		st.create(key1,j);
		fvSt.create(key1 + "fvrst",j);
  			for (int i=0; i < j; i++) {
  				int iGs=fileVect.readInt(iPos++,1);
  				int iGe=fileVect.readInt(iPos++,1) + 1;
                int ij=0;
                while (iGs< iGe) {
                    if (ij++ > 300) {
                        ij=0;
                        Thread.sleep(20);
                    }
                    byte[] bt = fileVect.read(iGs++, 2);
                    if (bt.length > 2) {
                        fvSt.write(bt,0,bt.length,i);
                    }
                    }
			}
  		Copy cO= new Copy();
        for (int i=0; i < j; i++) {
            byte sep = (byte) 42;
            boolean bISAversion=false, gsChange=false,fixISA=false;
            boolean krtoZero = false;
            byte[] saveZ = new byte[0];
            byte[] b1Z = new byte[0];
            // line terminator of the interchange
            byte[] b3Z = new byte[0];
            int indexG = -1;
            int lastZ = 1;
            boolean bFindTail=false;
            boolean bGSchanged=false;
            String newDate="";
          	int ij=0;
        	for (int k=0; k < fvSt.size(i); k++) {
                    if (ij++ > 300) {
                        ij=0;
                        Thread.sleep(50);
                    }
        		byte[] bt1 = {(byte) 13, (byte) 10};
        		byte[] bt3 = {(byte) 13};
        		byte[] bt2N = {(byte) 10};
        		int un=1;
  		        byte[] btZ = fvSt.read(k, i);
  				if (btZ.length > 0) {
                    if (k < 3 ) {
                        ByteArrayOutputStream bAr = new ByteArrayOutputStream();
                        int kl;
                        if (k + 2 < fvSt.size(i)) {
                            kl=k + 3;
                        } else kl=k + 1;

                        for (int l=k; l < kl; l++) {
                            byte[] btl= fvSt.read(l,i);
                            if (useTrans && !bGSchanged && l+1 < kl &&
                                (iAr.isSubEqual(ISA,btl) || iAr.isSubEqual(BG,btl)) ) {
                                byte[] btg= fvSt.read(l+1,i);
                                if (iAr.isSubEqual(GS,btg)) {
                                  byte[][] bbp =
                                  iAr.arrayToArrays(btg, sep, 12, true);
                                  saveZ = bbp[2];
                                  b1Z = bbp[3];
                                  bGSchanged=true;
                                  indexG=l+1;
                                }
                            }
                            bAr.write(btl,0,btl.length);
                        }
                        byte[][] bp3 =
                        getMsgPartner(bAr.toByteArray(),
                                      false,false);
                          bAr.close();
                        if (bp3[5].length > 0) sep = bp3[5][0];
                        if (bp3[7].length > 0) krtoZero = true;
                        if (gsChange && iAr.isSubEqual(GS,btZ)) {
                            // GS08 carries the version
                            int ifix=8;   
                            byte[][] fd= iAr.arrayToArrays(btZ, sep, ifix+1, true);
                            byte[] bx= iAr.makeN(fd[ifix]);
                            byte[] bz= iAr.subarray(fd[ifix],bx.length,fd[ifix].length);
                            if (newDate.length() == 6) fd[ifix]= iAr.append(newDate.getBytes(), bz);
                            else fd[ifix]= iAr.append((newDate + "0").getBytes(), bz);
                         btZ= iAr.appnd(fd, sep);
                        }
                        if (useTrans && bp3[1].length >0) {
                            if (indexG > -1) {
                                byte[] btg= fvSt.read(indexG,i);
                                byte[][] btgA= iAr.arrayToArrays(btg, sep, 9, true);
                                String[] zT = t.getTrans("chggs",
                                                         new String(bp3[1]) + "_" +
                                                         new String(saveZ),
                                                         new String(bp3[3]) + "_" +
                                                         new String(b1Z));
                                if (zT.length>3) {
                                    btgA[2]=zT[2].getBytes();
                                    btgA[3]=zT[3].getBytes();
                                    btg= iAr.appnd(btgA,sep);
                                    fvSt.write(btg,0,btg.length,i);
                                }
                                
                            }

                            String[] zz = new String[0];
                            if (bGSchanged &&
                                (iAr.isSubEqual(ISA, btZ) ||
                                 iAr.isSubEqual(BG, btZ))) {
                                
                          zz = t.getTrans("gs-chgid", new String(bp3[1]),
                                                new String(bp3[3]));
                                if (zz.length > 3) {
                                    zz[2]=new String(saveZ);
                                    zz[3]=new String(b1Z);
                                }
                            }
                            
                            if (zz.length == 0)
                            zz = t.getTrans("chgid", new String(bp3[1]),
                                                    new String(bp3[3]));
                            if (zz.length==0) {
                                zz = t.getTrans("chsid", new String(bp3[1]),
                                                    new String(bp3[3]));
                                if (zz.length>3) fixISA=true;
                            }
                            if (zz.length > 3 &&
                                ! (iAr.isSubEqual(GS, btZ) && fixISA)) {
                                
                                byte[][] b =
                                new byte[2][];
                                byte[][] bb = new byte[6][];
                                bb[0] =zz[4].length()>0?zz[4].getBytes(): bp3[0];
                                bb[1] = zz[2].getBytes();
                                bb[2] =zz[5].length()>0?zz[5].getBytes(): bp3[2]; 
                                bb[3] = zz[3].getBytes();
                                bb[4] = zz[6].getBytes();
                                bb[5] = zz[7].getBytes();
                                b[0] =btZ;
                                if (setPartner(b,bb))
                                btZ = b[1];
                                
                                if (indexG > -1) {
                                    byte[] btg= fvSt.read(indexG,i);
                                    byte[][] btgA= iAr.arrayToArrays(btg, sep, 9, true);
                                    if (bb[4].length>0) {
                                        btgA[2]=zz[6].getBytes();
                                        btgA[3]=zz[7].getBytes();
                                        btg= iAr.appnd(btgA,sep);
                                        fvSt.write(btg,0,btg.length,i);
                                    }
                                }
                                
                            }
                        }
                    }
				if (krtoZero) {
						un= 0; 
					}
					else {
						if (btZ.length > 1 &&
						    btZ[btZ.length - 2] == (byte) 13)
							un = 2;
						else if (btZ[btZ.length - 1] == (byte) 13)
							bt1 = bt3;
						else if (btZ[btZ.length - 1] == (byte) 10)
							bt1 = bt2N;
						else bt1 = new byte[0];
							if (bt1.length == 0) {
                                byte b3 = btZ[btZ.length - 1];
                            }
                            else if (btZ.length > bt1.length) {
                                byte b3 = btZ[btZ.length - bt1.length - 1];
                            if (iAr.isEqual(btZ,0,3, ISA,0) && btZ[3]==sep) {
                                byte bNew = btZ[btZ.length - bt1.length - 1];
                                byte bOld = btZ[btZ.length - bt1.length - 2];
                                byte bNew2 = btZ[btZ.length - bt1.length - 3];
                                if (bNew == sep) {
                                    un--;
                                }  else if (bOld != sep && bNew2==sep ) {
                                    un ++;
                                }
                                lastZ=un;
                                bFindTail=true;
                            }
                                
                                if (!bFindTail) {
                                    if (isRs(b3,false) && b3 != sep)
                                        un= un + 1;
                                }
                            }
                        
					}
                
                if (bFindTail) un=lastZ;
				
				if (b3Z.length == 0)
					b3Z = cO.arrayCopy(btZ,btZ.length -
							un,un);
                if (iAr.isEqual(btZ,0,3, ISA,0)  && btZ[3]==sep) {
                    bISAversion= true;    
                try {    
                    byte[] btt = { sep };
                    byte[] btBC={(byte) 48, (byte) 48};
                    byte[] repSep={(byte) 85};
                    byte[] btI={(byte) 48, (byte) 48, (byte) 52, (byte) 48, (byte) 49};
                    byte[] btice={(byte) 48};
                    byte[] btNew={(byte) 80};
                    byte[] btfxS= {(byte) 124}; 
                    byte[] btfxS1= {(byte) 123}; 
                    byte[] btfxS2= {(byte) 125}; 
                    byte[] btfxS3= {(byte) 93}; 
                    byte[] btfxS4= {(byte) 94}; 
                    byte[] btfxS5= {(byte) 126}; 
                    byte[] btfxS6= {(byte) 62}; 
                    b3Z = cO.arrayCopy(btZ, btZ.length - un, un);
 					byte[][] bb1 =
 							iAr.arrayToArrays(cO.arrayCopy(btZ,0,btZ.length - un),
 								sep, 20, true);
                    String vXX= new String(bb1[12]);
 					if (vG != null && vG.length() > 0)
 						bb1[12] = vG.getBytes();
                    // shifted version number, e.g. 04010 -> 00401
                    if (bb1[12].length == 5 && (0xFF & bb1[12][0])== 48 && (0xFF & bb1[12][1]) >48 && (0xFF & bb1[12][1]) < 58 && (0xFF & bb1[12][4])== 48) {
                        bb1[12][4]=bb1[12][3];
                        bb1[12][3]=bb1[12][2];
                        bb1[12][2]=bb1[12][1];
                        bb1[12][1]=(byte) 48;
                    }
                        String vX= new String(bb1[12]);
 					if (vG != null && vG.length() > 0 && !vXX.equals(vX)) {
                        gsChange= true;
                        newDate= vX;
                    }
                    try {
                        if (bb1[16].length !=1) { // no component separator: ^ ~ >
                            if (sep !=(byte) 94 &&  iAr.indexOf(b3Z,btfxS4) < 0) bb1[16]= btfxS4;
                            else if (sep !=(byte) 126 && iAr.indexOf(b3Z,btfxS5) < 0) bb1[16]= btfxS5;
                            else if (sep !=(byte) 62 && iAr.indexOf(b3Z,btfxS6) < 0) bb1[16]= btfxS6;
                        } 
                            int iN= (new Integer(new String(this.iUtil.unPadNum(bb1[12])))).intValue();
                            if (bb1[12].length==5 && iN>405) {
// repetition separator: | 124 } 125 ] 93 { 123
                                if (sep !=(byte) 124 && bb1[16][0] !=(byte) 124 && iAr.indexOf(b3Z,btfxS) < 0) {
                                    repSep=btfxS;
                                }
                                else if (sep !=(byte) 125 && bb1[16][0] !=(byte) 125 && iAr.indexOf(b3Z,btfxS2) < 0) repSep=btfxS2;
                                else if (sep !=(byte) 93 && bb1[16][0] !=(byte) 93 && iAr.indexOf(b3Z,btfxS3) < 0) repSep=btfxS3;
                                else if (sep !=(byte) 123 && bb1[16][0] !=(byte) 123 && iAr.indexOf(b3Z,btfxS1) < 0) repSep=btfxS1;
                            }
                    } catch (Exception ex2) { }
                        if (null != repSeparator && repSeparator.length() >0) repSep=repSeparator.getBytes();
                   byte[] bx1= iAr.append(ISA, btt, (bb1[1].length != 2 ? btBC : bb1[1]));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[2],10));
                   bx1=iAr.append(bx1, btt, (bb1[3].length != 2 ? btBC : bb1[3]));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[4],10));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[5],2));
                   bx1=iAr.append(bx1, btt, iAr.padArray(iUtil.trim(bb1[6]),15));
                   bx1=iAr.append(bx1, btt, iAr.padArray(bb1[7],2));
                   bx1=iAr.append(bx1, btt, iAr.padArray(iUtil.trim(bb1[8]),15));
                   bx1=iAr.append(bx1, btt,
                                    (bb1[9].length != 6 ? getDate("yyMMdd").getBytes() : bb1[9]));
                   bx1=iAr.append(bx1, btt, (bb1[10].length !=4 ? getDate("HHmm").getBytes() : bb1[10]));
                   bx1=iAr.append(bx1, btt, repSep);
                   bx1=iAr.append(bx1, btt,
                                    (bb1[12].length != 5 ? btI : bb1[12]));   
                   bx1=iAr.append(bx1, btt, bb1[13]);
                   bx1=iAr.append(bx1, btt, (bb1[14].length == 1 && (bb1[14][0] == (byte) '0' || bb1[14][0] == (byte) '1') ? bb1[14] :
                              btice));
                   bx1=iAr.append(bx1, btt, (bb1[15].length == 1 && (bb1[15][0] == (byte) 'I' /* 73*/  || bb1[15][0] == 80 /* P*/ || bb1[15][0] == 84  /* T*/) ?
                              bb1[15] : btNew));
                   btZ= iAr.append(bx1, btt, iAr.append(bb1[16],b3Z));
                } catch (Exception ex3) {  }
                }

 				if (un > 0 && b3Z.length > 0) {
							if (un > b3Z.length)
								un = b3Z.length;
							if (b3Z[un-1] == btZ[btZ.length-1]) {
 								byte[] bZ2 = cO.arrayCopy(btZ, 0, btZ.length - un);
                                if (bISAversion) bZ2= trim(bZ2,sep);
								st.write(bZ2,0,bZ2.length,i);
							}
							else {
 								byte[] bZ2 = cO.arrayCopy(btZ, 0,btZ.length);
                                if (bISAversion) bZ2= trim(bZ2,sep);  
								st.write(bZ2,0,bZ2.length,i);
				}
               st.write(b3Z,0,b3Z.length,i);
				}
				else {
  						byte[] bZ2 = cO.arrayCopy(btZ, 0, btZ.length - un);
                        if (bISAversion) bZ2= trim(bZ2,sep);
						st.write(bZ2,0,bZ2.length,i);
                        st.write(btZ, btZ.length - un, un, i);
	   		}
	            }
	        }
      }
    } catch (Exception eZ) { tX.text("getFilesRecSt:" + eZ.toString(),true,null); }
    try {
        fvSt.clear();
    } catch (Exception cl) { tX.text("getFilesRecSt clear2:" + cl.toString(),true,null); }
	if (t!=null) t.close();
    
  }

    public Vector[] getFilesRecSt(byte[] inputFile) {
    return getFilesRecSt(inputFile, null, null, null);
  }

}
