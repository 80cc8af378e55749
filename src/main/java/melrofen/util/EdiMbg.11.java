package melrofen.util;
import java.io.File;

public class EdiMbg implements EdiTag,XmlType
{
	Util		iUtil = null;
	Io		iOinit = null;
	String	seq_dir = "";
	String	seq_file = "";
	String	seq_prop = "";


	public	String[] getMatch(String pathIn,String fileIn,String pathType,String EDI_PARTNER,String EDI_XML,String EDI_DEF,Mt iMt){
		if(fileIn == null || fileIn.length() == 0) fileIn = pathIn;
		boolean def = true;
		byte[] b = null;
		String[] strArray = null;
		Io iOinit = null;
		if(this.iOinit != null){
			iOinit = this.iOinit;
		}else{
			iOinit = new Io();
			if(seq_dir.length() > 0) iOinit.initSeq(seq_dir, seq_file, seq_prop);
		}

		strArray = iUtil.initStr(11);
		strArray[9] = EDI_DEF;
		strArray[10] = "0";
		int transIndex = iMt.setTrans(pathType);

		try{
			String dt = Long.toString(System.currentTimeMillis());

			if(pathType != null && pathType.length() > 0
			&& (new File(pathType)).isFile() 
			&& (new File(pathIn)).isFile()){

				b = readTop(pathIn);
				FileTypes iFP = new FileTypes(pathIn, fileIn);
				String edi = iFP.getTypeName();
				int edinum = iFP.getTypeNumber();
				dt = pathType + " " + edi;

				if(edinum > 9 && edinum < 20) {
					
					def = true;

					if(transIndex>-1){
						if(EDI_DEF.length() > 0){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, edi, EDI_DEF);

							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);

								def = false;

							}
						}
	
						if(def){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, edi);

							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);

								def = false;

							}
						}
					}

					iMt.closeTrans(transIndex);
					if(def){
						return null;
					}else{
						return (new Copy()).arrayCopy(strArray);
					}

				}else if(b.length > 0 && transIndex>-1){
					
					if (edi.equals("XML")) {
						String[][] Clist = new String[1][];
						Clist[0] = new String[0];
						String lstC = iMt.getTransLstC(transIndex,EDI_XML);
						Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

						String[] strArrayh = null;
						String[][] partnerXml = new String[1][];
						getMsgPartnerXml(pathIn,Clist,partnerXml);
						if(partnerXml[0].length>0){
							strArrayh = (new Copy()).arrayCopy(partnerXml[0]);
						}

						if(strArrayh != null && strArrayh.length > 4){
							String[] strArray2 = iUtil.setArray(strArrayh, 9, false);
	
							strArray[0] = strArray2[2];
							strArray[1] = strArray2[3];
							strArray[2] = strArray2[4];
							strArray[3] = strArray2[1];
							strArray[4] = strArray2[5];
							strArray[5] = strArray2[6];
							strArray[6] = strArray2[7];
							if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
							def = false;

						}

						if(def && EDI_DEF.length() > 0){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_XML + "-def", EDI_DEF);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;

							}
						}

						if(def){
							String[] strArray1 = iMt.getTrans(transIndex, EDI_XML + "-def", "default");
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;

							}
						}

					}else{
						String[] strArrayh = getPartnerType(b);
						String[] strArray1 = null;

						strArray[8] = strArrayh[1];
						strArray[9] = strArrayh[3];
						(new StringBuffer("1:")).append(strArrayh[1]).append(" 3:").append(strArrayh[3]).append(" 9:").append(strArrayh[9]).append(" 10:").append(strArrayh[10]).toString();

						String typeKey = strArrayh[1] + "_" + strArrayh[10];
						String partnerKey = strArrayh[3] + "_" + strArrayh[9];

						strArray1 = iUtil.subArray(strArrayh, 0, 9);
						strArray1[5] = "";
						strArray1[6] = "";
						strArray1[7] = strArrayh[10];
						strArray1[8] = strArrayh[10];
						strArray[3] = iUtil.appnd(strArray1,"^");

						// lookups run from the most to the least specific key until one matches
						strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey, partnerKey);
						if(strArray1.length > 0){
							String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
							strArray[0] = strArray2[2];
							strArray[1] = strArray2[3];
							strArray[2] = strArray2[4];
							strArray[4] = strArray2[5];
							strArray[5] = strArray2[6];
							strArray[6] = strArray2[7];
							if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
							strArray[10] = strArrayh[9];
	
							def = false;
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey, strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								def = false;
	
							}
						}

						if(def){
							String[][] Clist = new String[1][];
							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey, partnerKey);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								strArray[10] = strArrayh[9];
	
								def = false;
							}
						}
	
						if(def){
							String[][] Clist = new String[1][];
	
							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey, strArrayh[3]);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));
	
							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, typeKey);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
							}
						}

						if(def){
							String[][] Clist = new String[1][];

							String lstC = iMt.getTransLstC(transIndex, EDI_PARTNER, typeKey);
							Clist[0] = (new Copy()).arrayCopy(iUtil.setClistc(lstC));

							if(Clist[0].length > 0){
								strArray1 = iUtil.getCsv(Clist[0][0]);

								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1], partnerKey);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
								strArray[10] = strArrayh[9];
	
								def = false;
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1], strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[1]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
								def = false;
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER, strArrayh[3]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
								def = false;
							}
						}
	
						if(def && (strArrayh[12].length() > 0)){ // GS group lookups
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12] + "_" + strArrayh[10], strArrayh[13]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
								strArray[0] = strArray2[2];
								strArray[1] = strArray2[3];
								strArray[2] = strArray2[4];
								strArray[4] = strArray2[5];
								strArray[5] = strArray2[6];
								strArray[6] = strArray2[7];
								if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
	
								def = false;
							}

							if(def ){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12] + "_" + strArrayh[10]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12], strArrayh[13]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 9, false);
	
									strArray[0] = strArray2[2];
									strArray[1] = strArray2[3];
									strArray[2] = strArray2[4];
									strArray[4] = strArray2[5];
									strArray[5] = strArray2[6];
									strArray[6] = strArray2[7];
									if(strArray2[8].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[8]);
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[12]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
	
							if(def){
								strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-gs", strArrayh[13]);
								if(strArray1.length > 0){
									String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
									strArray[0] = strArray2[1];
									strArray[1] = strArray2[2];
									strArray[2] = strArray2[3];
									strArray[4] = strArray2[4];
									strArray[5] = strArray2[5];
									strArray[6] = strArray2[6];
									if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
	
									def = false;
								}
							}
						}

						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", "default_" + strArrayh[10]);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
							}
						}
	
						if(def && EDI_DEF.length() > 0){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", EDI_DEF);
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
	
							}
						}
	
						if(def){
							strArray1 = iMt.getTrans(transIndex, EDI_PARTNER + "-def", "default");
							if(strArray1.length > 0){
								String[] strArray2 = iUtil.setArray(strArray1, 8, false);
	
								strArray[0] = strArray2[1];
								strArray[1] = strArray2[2];
								strArray[2] = strArray2[3];
								strArray[4] = strArray2[4];
								strArray[5] = strArray2[5];
								strArray[6] = strArray2[6];
								if(strArray2[7].length()>0) strArray[7] = iOinit.setUniqueName(pathIn, fileIn, strArray2[7]);
								def = false;
	
							}
						}
					}
				}
			}
		}catch(Exception ex){}

		iMt.closeTrans(transIndex);
		if(def){
			return null;
		}else{
			return (new Copy()).arrayCopy(strArray);
		}

	}

	public String[] getMsgCtrlXml(String[] str_array0){

		String[] rtnArray = {"",""};
		String trans_id = "";
		String[] strArray = null;
		String sndId = "";
		String recId = "";
		String delId = "";
		String ordId = "";
		String invId = "";
		String biId = "";
		if (str_array0 != null && str_array0[3].length() > 0){

			strArray = iUtil.stringToArray(str_array0[3],'^',18,true);
			for(int i=2;i < strArray.length;i += 3){
				if(strArray[i].equals("S")){
					sndId = strArray[i-1];
				}else if(strArray[i].equals("R")){
					recId = strArray[i-1];
				}else if(strArray[i].equals("D")){
					delId = strArray[i-1];
				}else if(strArray[i].equals("C")){
					ordId = strArray[i-1];
				}else if(strArray[i].equals("O")){
					invId = strArray[i-1];
				}else if(strArray[i].length() > 1){
					biId = strArray[i];
				}
			}

			trans_id = sndId;
			if(recId.length()>0){
				if(trans_id.length()>0){
					trans_id = new StringBuffer(trans_id).append("_").toString();
				}
				trans_id = new StringBuffer(trans_id).append(recId).toString();
			}

			if(biId.length()>0){
				if(trans_id.length()>0){
					trans_id = new StringBuffer(trans_id).append("_").toString();
				}
				trans_id = new StringBuffer(trans_id).append(biId).toString();
			}else if(delId.length()>0){
				if(trans_id.length()>0){
					trans_id = new StringBuffer(trans_id).append("_").toString();
				}
				trans_id = new StringBuffer(trans_id).append(delId).toString();
			}else if(invId.length()>0){
				if(trans_id.length()>0){
					trans_id = new StringBuffer(trans_id).append("_").toString();
				}
				trans_id = new StringBuffer(trans_id).append(invId).toString();
			}

			rtnArray[0] = ordId;
			rtnArray[1] = trans_id;
		}

		return (new Copy()).arrayCopy(rtnArray);
	}

}
