package melrofen.util;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {
    Util iUtil = null;
    Array iAr = new Array();

    // Splits the input into per-interchange records, applies partner id substitutions from opTranslations,
    // normalises the ISA header (optionally forcing its version and ISA11 value) and separates each record from its terminator
    public Vector[] getFilesRecSt(byte[] pBuf, String opTranslations, String pVersion, String pControlNum) { 
	Trans tTran = null;
	boolean useTrans = false;

	try {
	    if (null!=opTranslations && opTranslations.length() > 0) {
		tTran=new Trans(opTranslations);
		useTrans=true;
	    }
	} catch (Exception e) {
	}

	Vector [] vis = null;

	try {
	    Vector [] v1 = getEdiRecs(pBuf, false, false);
	    int rCnt = v1[1].size() / 2;
	    int count = 0;
	    vis=new Vector[rCnt];
	    
	    for (int j = 0; j < rCnt; j++) {
		Vector vx=new Vector();
		int first = ((Integer) v1[1].elementAt(count++)).intValue();
		int last = ((Integer) v1[1].elementAt(count++)).intValue()+1;
		int sleep = 0;
		
		while (first < last) {
		    if (sleep++ > 300) {
			sleep=0;
			Thread.sleep(20);
		    }

		    byte [] bi=(new Copy()).arrayCopy((byte[]) v1[2].elementAt(first++));

		    if (bi.length>2) {
			vx.addElement(bi);
		    }
		}

		vis[j] = vx;
	    }

	    // Second pass: rewrite headers and split every record from its line terminator
	    for (int La =0; La < rCnt; La++) {
		Vector pX = vis[La];
		Vector viPBi = new Vector();
		byte delimi = '*';
		boolean isPsEtere004 = false;
		boolean transNeedGs = false;
		boolean gsSP = false;
		boolean isEtere = false;
		byte [] gsSi = new byte[0];
		byte [] gsNi = new byte[0];
		byte [] trailer = new byte[0];
		int gsLine = -1;
		int delmlen = 1;
		int delmLenSet = 0;
		boolean fnew = false;
		String tTXTv = "";
		int xSlp = 0;

		for (int iAx = 0;iAx < pX.size(); iAx++) {
		    if (xSlp++ > 300) {
			xSlp = 0;
			Thread.sleep(50);
		    }

		    byte [] dlm={((byte) 0x0d),((byte) 0x0a)};
		    byte [] d13={((byte) 0x0d)};
		    byte [] d10={((byte) 0x0a)};
		    int dlmLen=1;
		    byte [] bi = (new Copy()).arrayCopy((byte[]) pX.elementAt(iAx));

		    if (bi.length > 0) {
			if (iAx < 3) {
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    int last = (iAx + 2) < pX.size() ? iAx + 3 : iAx + 1;

			    for (int xm = iAx; xm < last; xm++) {
				byte [] tlrBi = (new Copy()).arrayCopy((byte[]) pX.elementAt(xm));

				if (useTrans && !transNeedGs && xm + 1 < last && (iAr.isSubEqual(ISA, tlrBi) || iAr.isSubEqual(BG, tlrBi))) {
				    byte [] b = (new Copy()).arrayCopy((byte[]) pX.elementAt(xm+1));

				    if (iAr.isSubEqual(GS, b)) {
					byte[][] bgi = iAr.arrayToArrays(b, delimi, 12, true);
					gsSi = bgi[2];
					gsNi = bgi[3];
					transNeedGs = true;
					gsLine = xm+1;
				    }
				}

				baos.write(tlrBi, 0, tlrBi.length);
			    }

			    byte [][] info = getMsgPartner(baos.toByteArray(), false, false);
			    baos.close();

			    if (info[5].length > 0) {
				delimi = info[5][0];
			    }

			    if (info[7].length > 0) {
				isPsEtere004 = true;
			    }

			    if (fnew && iAr.isSubEqual(GS, bi)) { // GS version change
				byte [][] gsI = iAr.arrayToArrays(bi, delimi, 9, true);
				byte [] dB = iAr.makeN(gsI[8]);
				byte [] bXi = iAr.subarray(gsI[8], dB.length, gsI[8].length);

				if (tTXTv.length() == 6) {
				    gsI[8] = iAr.append(tTXTv.getBytes(), bXi);
				} else {
				    gsI[8] = iAr.append((tTXTv + "0").getBytes(), bXi);
				}

				bi = iAr.appnd(gsI, delimi);
			    }

			    if (useTrans && info[1].length > 0) {
				if (gsLine > -1) {
				    byte [] bgc = (new Copy()).arrayCopy((byte[]) pX.elementAt(gsLine));
				    byte [][] gsI = iAr.arrayToArrays(bgc, delimi, 9, true);
				    String [] tChg = tTran.getTrans("chggs", new String(info[1]) + "_" + new String(gsSi),
								    new String(info[3]) + "_" + new String(gsNi));

				    if (!(tChg.length < 4)) {
					gsI[2] = tChg[2].getBytes();
					gsI[3] = tChg[3].getBytes();
					pX.setElementAt(iAr.appnd(gsI, delimi), gsLine);
				    }
				}

				String [] tChgID = new String[0];

				if (transNeedGs && (iAr.isSubEqual(ISA, bi) || iAr.isSubEqual(BG, bi))) {
				    tChgID = tTran.getTrans("gs-chgid", new String(info[1]), new String(info[3]));

				    if (!(tChgID.length < 4)) {
					tChgID[2] = new String(gsSi);
					tChgID[3] = new String(gsNi);
				    }
				}

				if (tChgID.length == 0) {
				    tChgID = tTran.getTrans("chgid", new String(info[1]), new String(info[3]));
				}

				if (tChgID.length == 0) {
				    tChgID = tTran.getTrans("chsid", new String(info[1]), new String(info[3]));

				    if (!(tChgID.length < 4)) {
					gsSP = true;
				    }
				}

				if (!(tChgID.length < 4) && !(iAr.isSubEqual(GS, bi) && gsSP)) {
				    byte [][] subId = new byte[6][];
				    subId[0] = (tChgID[4].length() > 0) ? tChgID[4].getBytes() : info[0];
				    subId[1] = tChgID[2].getBytes();
				    subId[2] = (tChgID[5].length() > 0) ? tChgID[5].getBytes() : info[2];
				    subId[3] = tChgID[3].getBytes();
				    subId[4] = tChgID[6].getBytes();
				    subId[5] = tChgID[7].getBytes();

				    byte[][] bayTrn = new byte[2][];
				    bayTrn[0] = bi;

				    if (setPartner(bayTrn, (new Copy()).arrayCopy(subId))) {
					bi = bayTrn[1];
				    }

				    if (gsLine > -1) {
					byte [] bgc = (new Copy()).arrayCopy((byte[]) pX.elementAt(gsLine));
					byte [][] gsI = iAr.arrayToArrays(bgc, delimi, 9, true);

					if (subId[4].length > 0) {
					    gsI[2] = tChgID[6].getBytes();
					    gsI[3] = tChgID[7].getBytes();
					    pX.setElementAt(iAr.appnd(gsI, delimi), gsLine);
					}
				    }
				}
			    }
			}

			if (isPsEtere004) {
			    dlmLen=0;
			} else {
			    if (bi.length > 1 && bi[bi.length-2]==0x0d) {
				dlmLen=2;
			    } else if (bi[bi.length-1]==0x0d) {
				dlm = d13;
			    } else if (bi[bi.length-1]==0x0a) {
				dlm = d10;
			    } else {
				dlm = new byte[0];
			    }

			    if (dlm.length == 0) {
				byte b1 = bi[bi.length-1];
			    } else {
				if (bi.length > dlm.length) {
				    byte b3 = bi[bi.length - dlm.length - 1];
	
				    if (iAr.isEqual(bi, 0, 3, ISA, 0) && bi[3] == delimi) {
					byte b1 = bi[bi.length - dlm.length - 1];
					byte b2 = bi[bi.length - dlm.length - 2];
					byte b5 = bi[bi.length - dlm.length - 3];
	
					if (b1 == delimi) {
					    dlmLen--;
					} else if (b2 != delimi && b5 == delimi) {
					    dlmLen++;
					}

					delmlen = dlmLen;
					delmLenSet = 1;
				    }
	
				    if (delmLenSet == 0 && isRs(b3, false)) {
					if (b3 != delimi) {
					    dlmLen++;
					}
				    }
				}
			    }
			}

			if (delmLenSet != 0) {
			    dlmLen = delmlen;
			}

			if (trailer.length == 0) {
			    trailer = (new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen);
			}

			if (iAr.isEqual(bi, 0, 3, ISA, 0) && bi[3] == delimi) {
			    isEtere = true;

			    try {
				byte delim[] = {delimi};
				byte rsd[] = {0x30, 0x30};
				byte grped[] = {'U'};
				byte vSend[] = {0x30, 0x30, 0x34, 0x30, 0x31};
				byte aSpec[] = {'0'};
				byte ackst[] = {'P'};
				byte admft[] = {'|'};
				byte msgt[] = {'{'};
				byte msgt1[] = {'}'};
				byte msgt2[] = {']'};
				byte ccd[] = {'^'};
				byte ttm[] = {'~'};
				byte grt[] = {'>'};

				trailer = (new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen);

				byte [] pr = (new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);
				byte [][] b = iAr.arrayToArrays(pr, delimi, 20, true);
				String vPrev = new String(b[12]);

				if (pVersion != null && pVersion.length() > 0) {
				    b[12]=pVersion.getBytes();
				}

				if (b[12].length==5 && (b[12][0]&0xff)=='0' 
				    && ((b[12][1]&0xff)>'0' && (b[12][1]&0xff)<='9') && (b[12][4]&0xff)=='0') {
				    b[12][4]=b[12][3];
				    b[12][3]=b[12][2];
				    b[12][2]=b[12][1];
				    b[12][1]='0';
				}

				String vNew = new String(b[12]);

				if (pVersion != null && pVersion.length() > 0 && !vPrev.equals(vNew)) {
				    fnew = true;
				    tTXTv = vNew;
				}

				try {
				    if (b[16].length!=1) {
					if (delimi != '^' && iAr.indexOf(trailer, ccd) < 0) {
					    b[16] = ccd;
					} else if (delimi != '~' && iAr.indexOf(trailer, ttm) < 0) {
					    b[16] = ttm;
					} else if (delimi != '>' && iAr.indexOf(trailer, grt) < 0) {
					    b[16] = grt;
					}
				    }

				    int iZ = new Integer(new String(iUtil.unPadNum(b[12]))).intValue();

				    if (b[12].length==5 && iZ>405) {
					if (delimi != '|' && b[16][0] != '|' && iAr.indexOf(trailer, admft) < 0) {
					    grped = admft;
					} else if (delimi != '}' && b[16][0] != '}' && iAr.indexOf(trailer, msgt1) < 0) {
					    grped = msgt1;
					} else if (delimi != ']' && b[16][0] != ']' && iAr.indexOf(trailer, msgt2) < 0) {
					    grped = msgt2;
					} else if (delimi != '{' && b[16][0] != '{' && iAr.indexOf(trailer, msgt) < 0) {
					    grped = msgt;
					}
				    }
				} catch (Exception e) {
				}

				if (null!=pControlNum && pControlNum.length()>0) {
				    grped = pControlNum.getBytes();
				}

				byte [] hdr = iAr.append(ISA, delim, (b[1].length!=2) ? rsd : b[1]);
				hdr = iAr.append(hdr, delim, iAr.padArray(b[2],10));
				hdr = iAr.append(hdr, delim, (b[3].length!=2) ? rsd : b[3]);
				hdr = iAr.append(hdr, delim, iAr.padArray(b[4],10));
				hdr = iAr.append(hdr, delim, iAr.padArray(b[5],2));
				hdr = iAr.append(hdr, delim, iAr.padArray(iUtil.trim(b[6]),15));
				hdr = iAr.append(hdr, delim, iAr.padArray(b[7],2));
				hdr = iAr.append(hdr, delim, iAr.padArray(iUtil.trim(b[8]),15));
				hdr = iAr.append(hdr, delim,
						(b[9].length!=6) ? getDate("yyMMdd").getBytes() : b[9]);
				hdr = iAr.append(hdr, delim,
						(b[10].length!=4) ? getDate("HHmm").getBytes() : b[10]);
				hdr = iAr.append(hdr, delim, grped);
				hdr = iAr.append(hdr, delim, (b[12].length != 5) ? vSend : b[12]);
				hdr = iAr.append(hdr, delim, b[13]);
				hdr = iAr.append(hdr, delim,
						(!(b[14].length != 1
						   || (b[14][0] != (byte) '0'
						       && b[14][0] != (byte) '1'
						       ))
						) ? b[14] : aSpec);
				hdr = iAr.append(hdr, delim,
						(!(b[15].length != 1
						   || (b[15][0] != (byte) 'I'
						       && b[15][0] != (byte) 'P'
						       && b[15][0] != (byte) 'T'
						       ))
						) ? b[15] : ackst);
				byte [] tail = iAr.append(b[16], trailer);
				bi = iAr.append(hdr, delim, tail);
			    } catch (Exception e) {
			    }
			}

			if (dlmLen > 0 && trailer.length > 0) {
			    if (dlmLen > trailer.length) {
				dlmLen = trailer.length;
			    }

			    if (trailer[dlmLen-1]==bi[bi.length-1]) {
				byte[] by=(new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);

				if (isEtere) {
				    by = trim(by, delimi);
				}

				viPBi.addElement((new Copy()).arrayCopy(by));
			    } else {
				byte[] by=(new Copy()).arrayCopy(bi, 0, bi.length);

				if (isEtere) {
				    by = trim(by, delimi);
				}

				viPBi.addElement((new Copy()).arrayCopy(by));
			    }

			    viPBi.addElement(trailer); // add trailer byte array
			} else {
			    byte[] by = (new Copy()).arrayCopy(bi, 0, bi.length-dlmLen);

			    if (isEtere) {
				by = trim(by, delimi);
			    }

			    viPBi.addElement((new Copy()).arrayCopy(by));
			    viPBi.addElement((new Copy()).arrayCopy(bi, bi.length-dlmLen, dlmLen)); // add trailer byte array
			}
		    }
		}

		vis[La] = viPBi; // replace raw records
	    }
	} catch (Exception e) {
	}

	if (null!=tTran) {
	    tTran.close();
	}	

	return(vis);
    }

    public String [] getMatch(String ed, String key, String sid, String rid, String desc) {
	return getMatch(ed, ed, key, sid, rid, desc);
    }
}
