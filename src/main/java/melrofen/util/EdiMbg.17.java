package melrofen.util;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {
	Util iUtil = null;
	Txt tX = new Txt();
	Array iAr = new Array();
	
	 /** Split in memory messages with multiple transactions on partner delimiters to separate files.
	 {@pdoc}
	 * @param aPara 0=inputFile, 1=outputFile, 2=transFile, 3=startPartner, 4=endPartner
	 * @param aPartnerDel 0=segment delimiters, 1=element delimiters, 2=escape delimiters
	 * @param aKeepLineEnd keep the original line ends of segments outside an ISA or BG interchange
	 * @param aOutPutFiles receives the names of the extra files written per partner
	 * @param aPartnerVect all partners
	 * @param aRefs reference class
	 *@return 0=status, 1=flag taken from the segment groups */
	public boolean[] setFileStMem(String[] aPara, byte[][] aPartnerDel, boolean aKeepLineEnd, Vector aOutPutFiles, FileVect aPartnerVect, EdiRefs aRefs) {
		String iInFile = aPara[0];
		String iOutFile = aPara[1];
		String iTransFileName = aPara[2];
		String iStartPartner = aPara[3];
		String iEndPartner = aPara[4];
		boolean[] rc = new boolean[] { false,false};
		int iFileType = new FileTypes(iInFile,iInFile).getTypeNumber();
		if ( iFileType > 8 && iFileType < 20 )
			return new Copy().arrayCopy(rc); // file types that are not split
		String[] iPartnerFile = new String[1];
		iPartnerFile[0] = "";
		byte[][] iCharDel = new Copy().arrayCopy(aPartnerDel);
		byte[] fieldDelSeg = new Copy().arrayCopy(iCharDel[0]);
		byte[] fieldDelElm = new Copy().arrayCopy(iCharDel[1]);
		byte[] delCsvRecEsc = new Copy().arrayCopy(iCharDel[2]); // use an escape sequence
		Trans iTrans = null;
		if ( iTransFileName != null && iTransFileName.length() == 0 ) iTransFileName = null;
		boolean rmE = false;
		if ( delCsvRecEsc.length > 0 ) rmE = true;
		boolean hasTrans = true;
		if ( iTransFileName == null ) hasTrans = false;
		boolean hasPart = true;
		if ( aPartnerVect == null ) hasPart = false;

		byte[] del1 = new Copy().arrayCopy(fieldDelSeg);
		byte[] del2 = new Copy().arrayCopy(fieldDelElm);
		byte[] rs = new byte[0]; // character of the first segment to replace
		byte[] cs = new Copy().arrayCopy(delCsvRecEsc);
		//Reposition the data without spaces
		String idFName = iInFile + "_blk";
		boolean rmBlk = rmBlk(iInFile,idFName);
		if ( rmBlk == true ) iInFile = idFName;
		String[][] tmpTransLst = null;
		Hashtable pa = null; // Partners
		if ( hasPart == true ) {
			iFileType = new FileTypes(iInFile,iInFile).getTypeNumber();
			byte[] zz = readTop(iInFile);
			boolean canSplit = false;
			if ( zz.length > 5 ) {
				if ( iFileType < 3 ) {
					canSplit = true;
				} else {
					rc[0] = true; // done
				}
			}
			if ( canSplit == false ) {
				if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
				if ( iTrans != null ) {
					iTrans.close();
					iTrans = null;
				}
				return new Copy().arrayCopy(rc); // nothing to split
			}
			pa = new Hashtable();
		}
		int partCnt = 1;
		if ( aOutPutFiles == null ) hasTrans = false;
		if ( hasTrans == true ) {
			iTrans = new Trans(iTransFileName);
			tmpTransLst = new String[1][];
			iTrans.getTransLst("copy_edi",tmpTransLst);
			if ( iTrans != null ) {
				iTrans.close();
				iTrans = null;
			}
			if ( tmpTransLst.length == 0 ) hasTrans = false;
		}
		MemFile mf = new MemFile(iInFile,"r");
		Vector[] segGroup = getEdiFilesMem(mf);
		int segGs = segGroup[1].size()/2;
		iUtil.rmFile(new File(iOutFile));
		FileOutputStream fOS = null;
		DataOutputStream dOS = null;
		int oFs = 95; // underscore
		int xOut = 1; // segment delimiter may be guessed
		if ( del1.length == 1 && del1[0] == 0 ) {
			del1 = new byte[0];
			xOut = 0;
		}
		byte[] del1_ = new Copy().arrayCopy(del1);
		byte[] del2_ = new Copy().arrayCopy(del2);
		byte[] del_ = null;
		del_ = iAr.setArray(cs,2,true);
		try {
			int recNum = 0;
			Thread.sleep(40);
			
			if ( segGroup[4].size() > 0 )
				if (((Integer)segGroup[4].elementAt(0)).intValue() == 1)
					rc[1] = true;
			
			if ( hasPart == false ) {
			  fOS = new FileOutputStream(iOutFile);
			  dOS = new DataOutputStream(new BufferedOutputStream(fOS));
			}
			while ( recNum < segGs ) { // one loop for one segment group
				recNum++;
				byte[] rec = getEdiFiles(mf,segGroup,recNum);
				String[] partInfo = null;
				if ( hasTrans == false && hasPart == false )
					partInfo = null;
				else
					partInfo = getPartnerType(rec);
				boolean ok = true;
				if ( hasPart == true ) {
					if ( partInfo[4].length() > 0 ) {
						iPartnerFile[0] = partInfo[4];
						String[] ol0 = new String[] {iPartnerFile[0],"","","",iPartnerFile[0]};
						String px = iPartnerFile[0];
						Object oo = pa.get(px);
						if (oo == null) {
							pa.put(px,Integer.valueOf(1));
							aPartnerVect.writeArray(new Copy().arrayCopy(ol0),0);
						}
					}
					// not required if already outputted
					if ( partInfo[14].length() > 0 ) {
						String[] ol0 = new String[] {partInfo[14],"","","",partInfo[14]};
						String px = partInfo[14];
						Object oo = pa.get(px);
						if (oo == null) {
							pa.put(px,Integer.valueOf(1));
							aPartnerVect.writeArray(new Copy().arrayCopy(ol0),0);
						}
					}
				}
				if (ok) {
					Vector[]fNew = getFilesRecSt(rec,iTransFileName,iStartPartner,iEndPartner);
					byte[] del1__ = new Copy().arrayCopy(del1_);
					byte[] del2__ = new Copy().arrayCopy(del2_);
					for ( int i=0;i<fNew.length;i++) {
						boolean serv = rmE;
						Vector<byte[]>fNEnter = fNew[i];
						Vector<byte[]>outVect = new Vector();
						if ( del1__.length == 0 ) {// guess delimiter from the second segment
							if ( fNEnter.size() > 1) {
								if ( xOut == 1 ) {
									byte[] segElm = fNEnter.elementAt(1);
									del1__ = new Copy().arrayCopy(segElm);
								}
							} else
								if ( xOut == 1 ) del1__ = setSegTerm("126");
						}
						if ( del2__.length == 0 ){
							if ( fNEnter.size() > 1 ) {
								byte[] segElm = fNEnter.elementAt(1);
								del2__ = new Copy().arrayCopy(segElm);
							} else
								del2__ = setSegTerm("39");
						}
						byte[] fDelArr = getDelRecSt(fNEnter);
						byte[] ext = new byte[0];
						if ( del2__.length > 0 ) {
							ext = iAr.append(ext,fDelArr[0],fDelArr[1]);
							ext = iAr.append(ext,(byte)0x27,(byte)0x2b);// quote, plus
							ext = iAr.append(ext,(byte)0x3A,(byte)0x3F);// colon, question mark
						}
						byte[] bb = new byte[0];
						if ( serv == true ) {
							if ( fDelArr[0] == oFs || fDelArr[1] == oFs || del_[0] == oFs || del_[1] == oFs ) oFs = 32;
							if ( fDelArr[0] != del_[0] ) {
								bb = iAr.append(bb,del_[0], (byte)oFs);
								bb = iAr.append(bb,fDelArr[0],del_[0]);
								//adapt the delimiters
								fDelArr[0] = del_[0];
							}
							if ( del_[1] != 0 && del_[1] != fDelArr[1] ) {
								bb = iAr.append(bb,del_[1], (byte)oFs);
								fDelArr[1] = del_[1];
							} else
								del_[1] = fDelArr[1];
						} // serv
						// move the segment terminator away from the record delimiters
						if ( del1__.length > 0 && ( fDelArr[0] == del1__[0] || fDelArr[1] == del1__[0] ) ) {
							if ( fDelArr[0] != 0x5E && fDelArr[1] != 0x5E )
								del1__[0] = (byte)0x5E;
							else
								del1__[0] = (byte)0x7E;
						}
						int goIn = 0; boolean isAck = false; int goNoSplit = 0;
						int edi = 0;
						boolean isFirstRec = false;
						int bbI = 0;
						byte[] lastL = null;
						byte lastRec = 0;
						int k = 0;
						while ( k < fNEnter.size() ) {
							if ( bbI++ > 500 ) {
								bbI = 0;
								Thread.sleep(20);
							}
							byte[] segElm = new Copy().arrayCopy(fNEnter.elementAt(k++));
							if ( k == 1 ) {
								rs = new byte[0];
								if ( segElm.length > 2) {
									if ( iAr.isSubEqual(EdiTag.ISA, segElm) ) {
										goIn = 1;
									} else if ( iAr.isSubEqual(EdiTag.BG,segElm) ) {
										goIn = 1;
										goNoSplit = 1;
									} else if ( iAr.isSubEqual(EdiTag.ACR,segElm) ) {
										isAck = true;
									}
									if ( goIn == 1 ) {
										byte[][] partF = getMsgPartner(segElm,false,false);
										if ( partF[5].length > 0 ) {
											lastRec = partF[5][0];
											lastL = new byte[3];
											lastL[0] = (byte)0x59;lastL[1] = (byte)0x33;
											lastL[2] = lastRec;
										}
									}
								}
								if ( del2__.length > 0 && segElm.length > 2 ) {
									if (iAr.isSubEqual(EdiTag.UNA, segElm) == true ) {
										edi = 1;
									} else if (iAr.isSubEqual(EdiTag.UNB, segElm) == true ) {
										edi = 1;
									}
								}
								if ( edi == 0 && fNEnter.size() > 1 ) {
									byte[] segElm1 = new Copy().arrayCopy(fNEnter.elementAt(1));
									if ( del1__.length > 0 && segElm1.length > 0 && segElm1[0] != del1__[0] )
										bb = iAr.append(bb,del1__[0], (byte)oFs);
									if ( serv == false )
										isFirstRec = true;
									serv = true;
								}
							} // k==1
							if ( serv == true ) {
								if ( edi == 1 ) {
									segElm = iUtil.setPrintable(segElm,0,segElm.length,ext, new byte[0],isFirstRec);
								} else {
									boolean tst = isFirstRec;
									segElm = iUtil.setPrintable(segElm,0,segElm.length,fDelArr, bb,isFirstRec);
									isFirstRec = tst;
								}
								if ( k == 1 && goIn == 1 && del_[1] != 0 && goNoSplit == 0 ) {
									rs = new byte[1];
									rs[0] = segElm[segElm.length-1];
								}
							}
							if ( rs.length > 0 ) segElm = iAr.replace(segElm,rs[0],del_[1]);
							if ( aKeepLineEnd && goIn == 0 ) {
								byte[] segElm1 = new Copy().arrayCopy(fNEnter.elementAt(k++));
								if ( !isAck && !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
									segElm = iUtil.trim(segElm);
								} else if ( isAck ) {
									segElm = iAr.padArray(segElm,80);
								}
								ln(outVect,segElm,segElm1,false);
								continue;
							}
							k++; // skip the original line end
							if ( !isAck && !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
								if (lastL != null){
									if ( iAr.isSubEqual(lastL,segElm) ) {
										byte[][] fXX = iAr.arrayToArrays(segElm,lastRec,1,true);
										if ( fXX.length == 6 && fXX[5].length > 0 && fXX[5].length <6) {
											fXX[5] = iAr.padArray(fXX[5],6);
											segElm = iAr.setCsv(fXX,lastRec);
										}
									} else
										segElm = iUtil.trim(segElm);
								} else
									segElm = iUtil.trim(segElm);
							} else if ( isAck ) {
								segElm = iAr.padArray(segElm,80);
							}
							if ( del2__.length > 0 && edi == 1 ) {
								ln(outVect,segElm,del2__,false);
								continue;
							}
							ln(outVect,segElm,del1__,false);
						} // segElm
						int bI = 0;
						// write records
						for ( int j = 0; j < outVect.size(); j++) {
							if ( bI++ > 500 ) {
								bI = 0;
								Thread.sleep(20);
							}
							byte[] o = (byte[])outVect.elementAt(j);
							if ( hasPart == false ) {
								dOS.write(o, 0, o.length);
							}
							if ( hasPart == true ) {
								if ( (j % 2) == 0 )
								if ( edi == 1 ) {
									aRefs.delim(partInfo[5],partInfo[8],new String(del1__));
									aRefs.getRefsEbc(partInfo[10],o, aPartnerVect);
								} else {
									try {aRefs.delim(partInfo[5],partInfo[8],new String(del1__)); }
									catch ( Exception e ) { tX.text("setFileStFv 10:"+e.toString(), true, null); };
									aRefs.getRefs(partInfo[10],o,aPartnerVect,isAck);
								}
							}
						}
						if (  hasTrans == true ) {
							if ( outVect.size() <=2  ) continue;
							for (int n=0; n<tmpTransLst[0].length;n++) {
								String[][] csvR = new String[1][];
								iUtil.getCsv(tmpTransLst[0][n],csvR);
								String[] csv = new Copy().arrayCopy(csvR[0]);
								if ( csv[1].equals(partInfo[1]) == true) {
									if ( csv[2].equals(partInfo[3]) == true) {
										// secPartnerID
										if ( csv[3].length() == 0 || csv[3].equals(partInfo[10]) == true) {
											for( int m = 4; m < csv.length; m++) {
												boolean boP = false;
												byte[] start = new Copy().arrayCopy(outVect.elementAt(0));
												byte[] mid = new Copy().arrayCopy(outVect.elementAt(1));
												byte[] end = new Copy().arrayCopy(outVect.elementAt(2));
												String[] outTrans = iUtil.stringToArray(csv[m],'!',6,true);
												if ( outTrans[0].length() > 0 || outTrans[1].length() > 0 ||
														outTrans[2].length() > 0 || outTrans[3].length() > 0 ) {
													byte[][] xx = iAr.getArrays(outTrans);
													byte[][] oo = new byte[2][];
													oo[0] = start;
													boP = setPartner(oo, xx);
													if ( boP == true ) start = oo[1];
													oo[0] = end;
													xx[1] = xx[4]; xx[3] = xx[5];
													boP = setPartner(oo, xx);
													if ( boP == true ) end = oo[1];
													String pName = iOutFile+"_"+Integer.toString(partCnt++);
													aOutPutFiles.addElement(pName);
													FileOutputStream pOS = null;
													DataOutputStream pDOS = null;
													try {
														pOS = new FileOutputStream(pName);
														pDOS = new DataOutputStream(new BufferedOutputStream(pOS));
														pDOS.write(start,0, start.length);
														pDOS.write(mid,0, mid.length);
														pDOS.write(end,0, end.length);
														for ( int l=3; l<outVect.size();l++) {
															byte[] ol = (byte[])outVect.elementAt(l);
															pDOS.write(ol,0, ol.length);
														}
														pDOS.flush();
														pDOS.close();
													} catch (Exception eX) {
													}
													try { if ( pDOS != null ) { pDOS.flush(); pDOS.close(); } } catch (Exception eX) { }
													try { if ( pOS != null ) pOS.close(); } catch (Exception eX) { }
												}
											} // length
										}
									}
								}
							}
						} //hasTrans
					} // forvector
				} // ok
			} // rec
			rc[0] = true; // done
		} catch ( Exception e  ) {
			rc[0] = false;
			tX.text("setFileStMem:"+e.toString(), true, null);
		}
	  try { if((fOS != null))  fOS.flush(); }   catch ( Exception eXC ) { }
	  try { if((dOS != null)) { dOS.flush();  dOS.close();} }   catch ( Exception eXC ) { }
	  try { if((fOS != null)) fOS.close(); }    catch ( Exception eXC ) { }
		if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
		mf.close(false);
		if ( iTrans != null ) iTrans.close();
		return new Copy().arrayCopy(rc);
	}

	/** Copy the segments of the input file to the output file with the given line end.
	{@pdoc}
	 * @param  aInFile inFile
	 * @param  aOutFile outFile
	 * @param  aCharConv line end byte; 13 replaces CR and NL of the original line end by one CR */
	public boolean setFileStNL(String aInFile, String aOutFile, byte aCharConv) {
		boolean rc = false;
		int iFileType = new FileTypes(aInFile,aInFile).getTypeNumber();
		if ( iFileType > 3 && iFileType < 20 ) return rc;
		//Reposition the data without spaces
		String idFName = aInFile+"_blk";
		boolean rmBlk = rmBlk(aInFile,idFName);
		if ( rmBlk == true ) aInFile = idFName;
		Vector[] gr = getEdiFiles(aInFile);
		int iV = gr[1].size()/2;
		iUtil.rmFile(new File(aOutFile));
		DataOutputStream dOS = null;
		try {
			OutputStream fOS = new FileOutputStream(aOutFile);
			dOS = new DataOutputStream(new BufferedOutputStream(fOS));
			int i = 0;
			while ( i < iV ) {
				i++;
				Vector[] rec  = getFilesRecSt(getEdiFiles(aInFile,gr,i));
				byte[] del = new byte[1];
				if ( aCharConv > 0 ) del[0] = aCharConv;
				byte[] delVal_ = del;
				for ( int j=0;j<rec.length;j++) {
					Vector<byte[]>group1 = rec[j];
					Vector<byte[]>outVect = new Vector();
					int q = 0;
					int k = 0;
					while ( k < group1.size() ) {
						if ( q++ > 500 ) {
							q = 0;
							Thread.sleep(20);
						}
						byte[] segElm = new Copy().arrayCopy(group1.elementAt(k++));
						byte[] ol = new Copy().arrayCopy(group1.elementAt(k++));
						if ( ol.length == 0 ) {
							ol = delVal_;
						} else {
							if ( !iAr.isSubEqual(EdiTag.UNA, segElm) ) {
								segElm = iUtil.trim(segElm);
							}
							if ( aCharConv != 13 && aCharConv != 10 ) {
								if ( ol[0] == 0x0D || ol[0] == 0x0A ) {
									ol = iAr.append(del,ol);
								}
							} else if ( aCharConv == 13 ) {
								byte[] rs = new byte[3];
								int i1 = 0;
								for ( int i2 = 0; i2<ol.length;i2++) {
									if ( ol[i2] != 0x0A && ol[i2] != 0x0D )
										rs[i1++] = ol[i2];
								}
								rs[i1++] = 0x0D;
								ol = new byte[i1];
								for ( int i2 = 0; i2<i1;i2++) ol[i2] = rs[i2];
							}
						}
						ln(outVect,segElm,ol,true);
					}// in the group
					int count = 0;
					for ( int l = 0; l < outVect.size(); l++) {
						if ( count++ > 500 ) {
							count = 0;
							Thread.sleep(20);
						}
						byte[] o = outVect.elementAt(l);
						dOS.write(o, 0, o.length);
					}
				} // record of a segment group
			}
			dOS.flush();
			fOS.flush();
			dOS.close();
			rc = true; // done
		} catch ( Exception e  ) {
			tX.text("setFileStNL:"+e.toString(), true, null);
			try { dOS.close(); }
			catch ( Exception eXC ) { }
		}
		if ( rmBlk == true ) iUtil.rmFile(new File(idFName));
		return rc;
	}

	/** Same as the five-argument form with the last flag false.
	{@pdoc}
	 * @return writes a file and returns true  */
	public boolean setFileStOne(String aInFile, String aOutFile, byte aCharConv, byte[][] aPartnerDel) {
		 return setFileStOne(aInFile, aOutFile, aCharConv, aPartnerDel,false);
	}
}
