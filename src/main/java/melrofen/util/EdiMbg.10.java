package melrofen.util;
import java.io.File;

public class EdiMbg implements EdiTag, XmlType {

	Util iUtil = null;

	Io iOinit = null;
	String seq_dir = "";
	String seq_file = "";
	String seq_prop = "";

	public String[] getMatch(String filePath, String dataType, String transFile, String transGroup, String msgType, String defaultKey) {

		if (dataType == null || dataType.length() == 0) dataType = filePath;

		boolean isNoTrans = true;
		byte[] byte01 = null;
		Io ioLocal = null;
		if (iOinit != null) {
			ioLocal = iOinit;
		} else {
			ioLocal = new Io();
			if (seq_dir.length() > 0) ioLocal.initSeq(seq_dir, seq_file, seq_prop);
		}
		String[] par = iUtil.initStr(11);
		par[9] = defaultKey;
		par[10] = "0";

		if (transFile != null && transFile.length() > 0 && new File(transFile).isFile() && new File(filePath).isFile()) {
			byte01 = readTop(filePath);
			FileTypes fType = new FileTypes(filePath, dataType);
			String typeName = fType.getTypeName();

			if (fType.getTypeNumber() > 9 && fType.getTypeNumber() < 20) {

				isNoTrans = true;
				Trans iTrans = new Trans(transFile);
				String[] getParts = null;
				if (iTrans != null) {
					if (defaultKey.length() > 0) {
						getParts = iTrans.getTrans(transGroup, typeName, defaultKey);
						if (getParts.length > 0) {
							getParts = iUtil.setArray(getParts, 9, false);
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							par[0] = getParts[2];
							par[1] = getParts[3];
							par[2] = getParts[4];
							par[4] = getParts[5];
							par[5] = getParts[6];
							par[6] = getParts[7];
							if (getParts[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getParts[8]);
							isNoTrans = false;
						}
					}
					if (isNoTrans) {
						getParts = iTrans.getTrans(transGroup, typeName);
						if (getParts.length > 0) {
							getParts = iUtil.setArray(getParts, 8, false);
							par[0] = getParts[1];
							par[1] = getParts[2];
							par[2] = getParts[3];
							par[4] = getParts[4];
							par[5] = getParts[5];
							par[6] = getParts[6];
							if (getParts[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getParts[7]);
							isNoTrans = false;
						}
					}
					iTrans.close();
				}
				if (isNoTrans) {
					return null;
				}
				return new Copy().arrayCopy(par);

			} else if (byte01.length > 0) {

				Trans iTrans = new Trans(transFile);
				if (typeName.equals("XML")) {
					String[][] xmlType1 = new String[1][];
					xmlType1[0] = new String[0];

					iTrans.getTransLst(msgType, xmlType1);

					String[][] inRoot = new String[1][];
					getMsgPartnerXml(filePath, xmlType1, inRoot);
					String[] r = null;
					if (inRoot[0].length > 0) {
						r = new Copy().arrayCopy(inRoot[0]);
					}
					if (r != null && r.length > 4) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						r = iUtil.setArray(r, 9, false);
						par[0] = r[2];
						par[1] = r[3];
						par[2] = r[4];
						par[3] = r[1];
						par[4] = r[5];
						par[5] = r[6];
						par[6] = r[7];
						if (r[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, r[8]);
						isNoTrans = false;
					}
					// try next
					// default key, then "default"
					if (isNoTrans && defaultKey.length() > 0) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[] getTry = iTrans.getTrans(msgType + "-def", defaultKey);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[] getTry = iTrans.getTrans(msgType + "-def", "default");
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

				} else {
					String[] mTag = getPartnerType(byte01);

					par[8] = mTag[1];
					par[9] = mTag[3];

					String[] miniTag = iUtil.subArray(mTag, 0, 9);
					miniTag[5] = "";
					miniTag[6] = "";

					miniTag[7] = mTag[10];
					miniTag[8] = mTag[10];

					par[3] = iUtil.appnd(miniTag, "^");

					String[] getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10], mTag[3] + "_" + mTag[9]);
					if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 9, false);
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						par[0] = getTry[2];
						par[1] = getTry[3];
						par[2] = getTry[4];
						par[4] = getTry[5];
						par[5] = getTry[6];
						par[6] = getTry[7];
						if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
						par[10] = mTag[9];
						isNoTrans = false;
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10], mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], mTag[3] + "_" + mTag[9], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
							par[10] = mTag[9];
						}
					}

					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], mTag[3], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1] + "_" + mTag[10]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						String[][] transLst = new String[1][];
						iTrans.getTransLst(transGroup, mTag[1] + "_" + mTag[10], transLst);
						if (transLst[0].length > 0) {
							String[] oneLine = iUtil.getCsv(transLst[0][0]);
							getTry = iUtil.setArray(oneLine, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1], mTag[3] + "_" + mTag[9]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
							par[10] = mTag[9];
						}
					}
					// try next
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup, mTag[1], mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup, mTag[1]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup, mTag[3]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 8, false);
							par[0] = getTry[1];
							par[1] = getTry[2];
							par[2] = getTry[3];
							par[4] = getTry[4];
							par[5] = getTry[5];
							par[6] = getTry[6];
							if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
							isNoTrans = false;
						}
					}

					if (isNoTrans && mTag[12].length() > 0) {
						// getgs try
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-gs", mTag[12] + "_" + mTag[10], mTag[13]);
						if (getTry.length > 0) {
							getTry = iUtil.setArray(getTry, 9, false);
							par[0] = getTry[2];
							par[1] = getTry[3];
							par[2] = getTry[4];
							par[4] = getTry[5];
							par[5] = getTry[6];
							par[6] = getTry[7];
							if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
							isNoTrans = false;
						}

						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12] + "_" + mTag[10]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12], mTag[13]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 9, false);
								par[0] = getTry[2];
								par[1] = getTry[3];
								par[2] = getTry[4];
								par[4] = getTry[5];
								par[5] = getTry[6];
								par[6] = getTry[7];
								if (getTry[8].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[8]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[12]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
						if (isNoTrans) {
							// getgs try
							// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
							getTry = iTrans.getTrans(transGroup + "-gs", mTag[13]);
							if (getTry.length > 0) {
								getTry = iUtil.setArray(getTry, 8, false);
								par[0] = getTry[1];
								par[1] = getTry[2];
								par[2] = getTry[3];
								par[4] = getTry[4];
								par[5] = getTry[5];
								par[6] = getTry[6];
								if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
								isNoTrans = false;
							}
						}
					} // default gs

					if (isNoTrans) {
						getTry = iTrans.getTrans(transGroup + "-def", "default_" + mTag[10]);
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
					if (isNoTrans && defaultKey.length() > 0) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-def", defaultKey);
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
					if (isNoTrans) {
						// trans, partner, partRef, sign, sender, receiver, encrypt, filter, outName
						getTry = iTrans.getTrans(transGroup + "-def", "default");
						if (getTry.length > 0) {
						getTry = iUtil.setArray(getTry, 8, false);
						par[0] = getTry[1];
						par[1] = getTry[2];
						par[2] = getTry[3];
						par[4] = getTry[4];
						par[5] = getTry[5];
						par[6] = getTry[6];
						if (getTry[7].length() > 0) par[7] = ioLocal.setUniqueName(filePath, dataType, getTry[7]);
						isNoTrans = false;
						}
					}
				}
				if (iTrans != null) iTrans.close();

			}
		}

		if (isNoTrans) {
			return null;
		}

		return new Copy().arrayCopy(par);
	}
}
