package melrofen.util;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType
{
  Util iUtil = null;
  Array iAr = new Array();

  public byte[][] getMsgPartner(byte[] iMessage, boolean iConvert, boolean aIsGetEnd)
  {
/*
[0] sender qualifier
[1] senderId
[2] receiver qualifier
[3] receiverId
[4] doc number
[5] seperator
[6] end seg
[7] SoE ack code or position string
[8] sub-element separator
[9] Test message flag
[10] Message format
[11] Message Type
[12] Interchange ID
[13] Interchange Version
[14] Received Date
[15] Delimiters
[16] Message size
[17] Version code
[18] Release code
*/

    byte[] iHold = new byte[0];
    byte[] iSenderQualifier = new byte[0];
    byte[] iSenderId = new byte[0];
    byte[] iReceiverQualifier = new byte[0];
    byte[] iReceiverId = new byte[0];
    byte[] iDocNumber = new byte[0];
    byte[] iTextDuplicate = new byte[0];
    byte[] iFunction = new byte[0];
    byte[] iApp = new byte[0];
    byte[] i9 = new byte[0];
    byte[] iEdiSerName = new byte[0];
    byte[] iTest = new byte[] { 0x30 };
    byte[][] iRetVal = iAr.getDbArray(19);
    byte[] iSeg = new byte[0];
    byte[] iEdiSeg = new byte[0];
    byte[] iSep = new byte[0];
    byte[] iDelimiters = new byte[0];
    byte[] iSizeAr = new byte[0];
    byte[] iVersion = new byte[0];
    byte[] iRelease = new byte[0];

    int iMaxLen = 300;
    int iPos = 0;
    int iStripDashes = 1;

    try
    {
      iMaxLen = iMessage.length;
      if(iMaxLen > 300 ) { iMaxLen = 300; }
      if(iMaxLen < 20) { return(new Copy().arrayCopy(iRetVal)); }
      if(iConvert) { iMessage = iUtil.etoaConv(iMessage,iMaxLen); iMaxLen = iMessage.length; }
      if(iMaxLen < 8) { return(new Copy().arrayCopy(iRetVal)); }

      iSeg = new Copy().arrayCopy(iMessage,0,iMaxLen);

// find new line
      int iCr = iAr.indexOf(iMessage,Ascii._NL);

// ANSI X12 interchange header (ISA)
      if(iAr.isSubEqual(ISA,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(ISA);
        iSep = new Copy().arrayCopy(iSeg,3,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],20,true);

        iSenderQualifier = iMap[5];
        iSenderId = iMap[6];
        iReceiverQualifier = iMap[7];
        iReceiverId = iMap[8];
        iVersion = iMap[9];
        iRelease = iMap[10];
        iDocNumber = iMap[13];

        i9 = iMap[15];
        if(iMap[16].length > 0)
        {
          iFunction = new Copy().arrayCopy(iMap[16],0,1);
          if(iMap[11].length != 0)
          {
            iFunction = iAr.append(iFunction,new Copy().arrayCopy(iMap[11],0,1));
          }
        }
        if((i9.length > 0) && (i9[0] == 0x54)) { iTest[0] = 0x31; } // "T"

        if(aIsGetEnd)
        {
//          handle files without records
            int iO = iMap[16].length;
            byte[] iEndSq = { 0x0A, 0x47, 0x53 };
            if((iO > 3) && (iAr.isEqual(iMap[16],(iO - 3), 3, iEndSq,0)))
            {
              iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
            } else {
              byte[] iEnd = setEnd(iMap[16], 0x20,1,6);
              iO = iAr.indexOf(iEnd,GS);
              if(iO > 0)
              {
                iEdiSeg = new Copy().arrayCopy(iEnd,(iO-1),1);
              }
              if(iEdiSeg.length == 0)
              {
                byte[] iT1 = { 0x54, 0x41, 0x31 };
                byte[] iT3 = { 0x54, 0x41, 0x33 };
                iEdiSeg = getEnd(iMap,new byte[][] { GS, ST, IEA, ISB, ISE, iT1, iT3},14,20,false,iEnd);
              }
            }
        }

// find size seg and value
        byte[] iS = new byte[] { 0x47, 0x53, iSep[0] };
        int iI = iAr.indexOf(iSeg,iS,100);
        if(iI > 128)
        {
          boolean isS = true;
          for(int iA = 110; iA < 125; iA++)
          {
            if(iSeg[iA] != 0x20) { isS = false; }
          }
          if(isS)  { iSizeAr = Integer.toString(iI).getBytes(); }
        }
      } else
// BG header
      if(iAr.isSubEqual(BG,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(BG);
        iSep = new Copy().arrayCopy(iSeg,2,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],11,true);
        iSenderId = iMap[3];
        iReceiverId = iMap[4];
        iDocNumber = iMap[7];

        if(aIsGetEnd)
        {
          int iO = iMap[6].length;
          if((iO > 0) && (iMap[6][iO-1] == 0x0A))
          {
            iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
          } else {

            int iNonNum = 0;
            boolean isDigits = true;
            for(int iA = 0; iA < iMap[7].length; iA++)
            {
              if(isDigits && !iUtil.isDigit(iMap[7][iA]))
              {
                isDigits = false;
                if(iA > 0) { iNonNum = iA+6; }
              }
            }

// handle files without records
            iO = iMap[7].length;

            byte[] iEndSq = { 0x0A, 0x47, 0x53 };
            if((iO > 3) && (iAr.isEqual(iMap[7],(iO - 3), 3, iEndSq,0)))
            {
              iEdiSeg = new byte[1]; iEdiSeg[0] = 0x0A;
            } else {
              iEdiSeg = setEnd(iMap[7], 0x20,5,iNonNum);
              iO = iAr.indexOf(iEdiSeg,GS);
              if(iO > 0)
              {
                iEdiSeg = new Copy().arrayCopy(iEdiSeg,(iO-1),1);
              } else {
                byte[] iD2 = new byte[] { 0x24 };
                iEdiSeg = getEnd(iMap,new byte[][] { GS, ST, EG, iD2 },6,11,false,iEdiSeg);
              }
            }
          }

        }
      } else
// STX header
      if(iAr.isSubEqual(STX,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(STX);
        iSep = new byte [] { 0x2B }; // +
        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],20,true);
        byte[] i1Str = new Copy().arrayCopy(iMap[1]);
        byte[] i2Str = new Copy().arrayCopy(iMap[2]);
        iDocNumber = new Copy().arrayCopy(iMap[4]);

        byte[][] i1Par = iAr.arrayToArrays(i1Str, (byte)0x3A , 1,true);
        iSenderId = new Copy().arrayCopy(i1Par[0]);

        byte[][] i2Par = iAr.arrayToArrays(i2Str, (byte)0x3A , 1,true);
        iReceiverId = new Copy().arrayCopy(i2Par[0]);

        byte[][] i4Par = iAr.arrayToArrays(iSeg, (byte)0x27 , 2,true);
        byte[] iS1 = new byte[] { 0x27 };
        byte[][] iSP = new byte[2][];

        iSP[0] = iS1;
        iSP[1] = i4Par[1];
        iAr.append(iSP);

        byte[] iB = new byte[] { 0x42, 0x41, 0x54 };
        byte[] iM = new byte[] { 0x4D, 0x48, 0x44 };
        iFunction = new byte[1]; iFunction[0] = 0x3A; // colon
        byte[] iS3 = new byte[] { 0x27 };
        byte[] iS4 = iSep;

        iDelimiters = new byte [] { iS3[0], iS4[0],iFunction[0], 0x3f };
        byte[] iE = new byte[] { 0x3D };
        byte[] iEr = new byte[] { 0x2B };
        byte[][] iR = getEdifactArrays(iAr.replace(iSeg, iE,iEr), true, 15,iDelimiters);

        if(aIsGetEnd)
        {
          iEdiSeg = getEnd(iR,new byte[][] { iB, iM },4,15, true, new byte[0]);
        }
        if(iEdiSeg.length == 0) { iEdiSeg = new byte[1]; iEdiSeg[0] = iS3[0]; }
      } else
// ICS header with fixed positions
      if((iMaxLen > 69) && (iAr.isSubEqual(ICS,iSeg)))
      {
        iEdiSerName = new Copy().arrayCopy(ICS);
        iSep = new byte [] { 0x2A }; // *
        iSenderQualifier = new Copy().arrayCopy(iSeg, 31, 2);
        iSenderId = new Copy().arrayCopy(iSeg, 33, 15);
        iReceiverQualifier = new Copy().arrayCopy(iSeg, 14, 2);
        iReceiverId = new Copy().arrayCopy(iSeg, 16, 15);
        iDocNumber = new Copy().arrayCopy(iSeg, 59, 8);

        if(aIsGetEnd)
        {
          iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,67,2));
        }
      } else
// header starting with '#' and '/' at position 38
      if((iMaxLen > 39) && ((35 == iSeg[0]) && ( 0x2f == iSeg[38])) &&
          ((iCr < 0) || (iCr > 39)))
      {
        iSep = new byte [] { 0x2A }; // *
        iSenderId = new Copy().arrayCopy(iSeg, 1, 8);
        iReceiverId = new Copy().arrayCopy(iSeg, 30, 8);
        iDocNumber = new Copy().arrayCopy(iSeg, 9, 4);
        if(aIsGetEnd)
        {
          int i = (iMaxLen < 42) ? iMaxLen : 42;
          iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,39,i-39));

          int i2 = (iMaxLen < 48) ? iMaxLen : 48;
          byte[] iEdiSegTemp =  new Copy().arrayCopy(iSeg,39,i2-39);
          byte[] iD2 = new byte[] {0x24};
          byte[][] iE = { ICS,GS,ST,iD2 };

          boolean isD3 = true;
          for(int iA = 0; iA < iE.length-1; iA++)
          {
            if(isD3)
            {
              int iCrFt = iAr.indexOf(iEdiSegTemp,iE[iA]);
              if( iCrFt > -1)
              {
                isD3 = false;
                iSep  = new Copy().arrayCopy(iEdiSegTemp,(iCrFt+iE[iA].length),1);
                if(iCrFt > 0 )
                {
                  iEdiSeg = new Copy().arrayCopy(iEdiSegTemp,(iCrFt-1),1);
                }
              }
            }
          }
        }
      } else
// EDIFACT UNA / UNB
      if(iAr.isSubEqual(UNA,iSeg) || iAr.isSubEqual(UNB,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(UNB);
        iSep = new byte [] { 0x2B }; // +
        iFunction = new byte [] { 0x3A }; // colon
        byte[] iS4 = new byte [] { 0x3F }; //  question mark
        byte iTag = 0x27;
        if(iAr.isSubEqual(UNA,iSeg))
        {
          iSep[0] = iSeg[4];
          iFunction[0] = iSeg[3];
          byte i4 = iSeg[6];
          if(i4 != 0x20) { iS4[0] = i4; }

          byte i1 = iSeg[8];
          if(!iUtil.isLetterOrDigit(i1) && (i1 != 0x0A) && (i1 != 0x0D)) { iTag = i1; }

          int iUnb = iAr.indexOf(iSeg,UNB);
          if(iUnb > 0) { iSeg = new Copy().arrayCopy(iSeg, iUnb,iSeg.length - iUnb); }
        }

        iDelimiters = new byte [] { iTag, iSep[0],iFunction[0], iS4[0] };
        byte[][] iR =  getEdifactArrays( iSeg,false, 15, iDelimiters) ;

        iSenderId = getEdifactPart( iR[2], 1,iDelimiters) ;
        iSenderQualifier = getEdifactPart( iR[2], 2,iDelimiters) ;
        iReceiverId = getEdifactPart( iR[3] , 1, iDelimiters) ;
        iReceiverQualifier = getEdifactPart( iR[3] , 2, iDelimiters) ;
        iVersion = getEdifactPart( iR[4] , 1, iDelimiters) ;
        iRelease = getEdifactPart( iR[4] , 2, iDelimiters) ;
        iDocNumber = getEdifactPart( iR[5] , 1, iDelimiters) ;

        i9 =  getEdifactPart( iR[11],1,iDelimiters);
        if((i9.length > 0) && (i9[0] == 0x31)) { iTest[0] = 0x31; } // "1"

// for getting w\ ALL fields defaults
        iR =  getEdifactArrays( iSeg,true, 15, iDelimiters) ;

        iStripDashes = 0;

        if(aIsGetEnd) { iEdiSeg = getEnd( iR,new byte[][] { UNG, UNH, UNZ}, 4, 15, true, new byte[0]) ; }
        if(iEdiSeg.length == 0) { iEdiSeg = new byte[1]; iEdiSeg[0] = 0x27; }
      } else
// find IH
      if(iAr.isSubEqual(IH,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(IH);
        iSep = new Copy().arrayCopy(iSeg,2,1);

        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],13,true);

        iSenderQualifier = iMap[4];
        iSenderId = iMap[5];
        iReceiverQualifier = iMap[6];
        iReceiverId = iMap[7];
        iDocNumber = iMap[11];
        if(aIsGetEnd)
        {
// try to get end too /read thru to tilda
          byte[] i2 = iMap[12];
          byte[] i1 = new byte[1]; i1[0] = 0x7e;
          int i3 = iAr.indexOf(i2,i1);
          if(i3> -1) { iEdiSeg =  getEnd(new Copy().arrayCopy(i2,i3,i2.length-i3)); }
        }
      } else
// find GES
      if(iAr.isSubEqual(GES,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(GES);
        iSenderQualifier = new Copy().arrayCopy(iSeg, 12, 2);
        iSenderId = new Copy().arrayCopy(iSeg, 14, 15);
        iReceiverQualifier = new Copy().arrayCopy(iSeg, 29, 2);
        iReceiverId = new Copy().arrayCopy(iSeg, 31, 15);
        iDocNumber = new Copy().arrayCopy(iSeg, 56, 9);

        int i =  (iMaxLen < 83) ? iMaxLen : 83;
        iHold = new Copy().arrayCopy(iSeg,66,i-66);
        int i2 = 0;
        boolean isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(!iUtil.isLetterOrDigit(iHold[i2]))
          {
            isD = false;
          } else i2++;
        }
        isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(iHold[i2] != 0x20)
          {
            isD = false;
          } else i2++;
        }
        iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,66+i2,i-66-i2));
      } else
// find GS
      if(iAr.isSubEqual(GS,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(GS);
        iSep = new Copy().arrayCopy(iSeg,2,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],12,true);
        iSenderId = iMap[2];
        iReceiverId = iMap[3];
        iDocNumber = iMap[6];
        if(aIsGetEnd)
        {
          iEdiSeg = setEnd(iMap[8], 0x20,6,11);
          int iO = iAr.indexOf(iEdiSeg,ST);
          if(iO > 0)
          {
            iEdiSeg = new Copy().arrayCopy(iEdiSeg,(iO-1),1);
          } else
          {
            iEdiSeg = getEnd(iMap,new byte[][] { ST, GE }, 6,11,false,iEdiSeg);
          }
        }
      } else
// find CLM
      if(iAr.isSubEqual(CLM,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(CLM);

        iSenderId = new Copy().arrayCopy(iSeg,7,4);
        iReceiverId = new Copy().arrayCopy(iSeg,12,9);
        int i =  (iMaxLen < 35) ? iMaxLen : 35;

        iDocNumber = new Copy().arrayCopy(iSeg,22,13);

        i =  (iMaxLen < 83) ? iMaxLen : 83;
        iHold = new Copy().arrayCopy(iSeg,34,i-34);
        int i2 = 0;
        boolean isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(!iUtil.isLetterOrDigit(iHold[i2]))
          {
            isD = false;
          } else i2++;
        }
        isD = true;
        while((i2 < iHold.length) && isD)
        {
          if(iHold[i2] != 0x20)
          {
            isD = false;
          } else i2++;
        }
// adjust 1 for Ry
        iEdiSeg =  getEnd(new Copy().arrayCopy(iSeg,35+i2,i-35-i2));
      } else
// find ACR
      if(iAr.isSubEqual(ACR,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(ACR);
        iMaxLen = iSeg.length;

        byte[] iCbp = { 0x43, 0x42, 0x50 };

        if((iMaxLen > 14) && (iSeg[14] == 0x49)) // Eye 'I'
        {
          if(iMaxLen > 6)
          {
            iSenderId = new Copy().arrayCopy(iSeg,3,4);
          } else iSenderId = new byte[0];
          iReceiverId = new Copy().arrayCopy(iCbp,0,3);
        } else {
          if(iMaxLen > 6)
          {
            iReceiverId = new Copy().arrayCopy(iSeg,3,4);
          } else iReceiverId = new byte[0];
          iSenderId = new Copy().arrayCopy(iCbp,0,3);
        }

        iVersion = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,15,6) : new byte[0];
        iRelease = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,21,6) : new byte[0];
        iDocNumber = (iMaxLen > 31) ? new Copy().arrayCopy(iSeg,27,5) : new byte[0];
        int iC = iAr.indexOf(iSeg,Ascii._NL,0);
        byte[] iZ = new byte[] {0x38,0x30};
        if( iC > 0) { iZ[1] = 0x31; }
        iTextDuplicate = iZ;

        byte[] iC2 = new byte[] {0x0A};
        byte[] iCM = new byte[] {0x4D,0x30,0x31};
        byte[] iCR2 = new byte[] {0x52,0x30,0x34};
        byte[] iCW = new byte[] {0x57,0x30,0x31};
        iC = iAr.indexOf(iSeg,iC2);
        if(iC > 0) { iC++; }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCM,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCR2,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,iCW,15); }
        if(iC < 0) { iC = iAr.indexOf(iSeg,ZCR,15); }
        if(iC> -1)
        {
          byte[] iChar = new Copy().arrayCopy(iSeg,(iC -1),1);
          if((iChar[0] == 0x0A) || (iChar[0] == 0x0D))
          {
            iTextDuplicate = new byte[0];
            iEdiSeg = iChar;
          } else
          {
            iTextDuplicate = new byte[1]; iTextDuplicate = Integer.toString(iC).getBytes();
          }

// build the reference from two parts of the message
          if((iDocNumber.length == 0) && ( iMaxLen > (iC+50)))
          {
            byte[][] iB = new byte[2][];
            iB[0] = new Copy().arrayCopy(iSeg,(iC+34),5);
            iB[1] = new Copy().arrayCopy(iSeg,(iC+44),6);
            iDocNumber = iAr.append(iB);
          }
          iStripDashes = 0;
        }
      } else
// find VS
      if(iAr.isSubEqual(VS,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(VS);
        iSenderId = new Copy().arrayCopy(iSeg,23,10);
        iReceiverId = new Copy().arrayCopy(iSeg,33,10);
        iDocNumber = new Copy().arrayCopy(iSeg,43,5);
// find end of msg
        byte[] iV = new byte[] {0x56,0x34,0x39,0x35};
        int i2 = iAr.indexOf(iSeg,iV,3);
        if(i2 > -1)
        {
          if(iSeg[i2-1] == 0x20)
          {
            iTextDuplicate = new byte[1]; iTextDuplicate = Integer.toString(i2).getBytes();
          } else {
            iEdiSeg =  new Copy().arrayCopy(iSeg,(i2-2),1);
          }
        }
      } else
// find SEIM
      if(iAr.isSubEqual(SEIM,iSeg))
      {
        iEdiSerName = new Copy().arrayCopy(SEIM);
        
        iSep =  new Copy().arrayCopy(iSeg,5,1);
        byte[][] iMap = iAr.arrayToArrays(iSeg,(byte)iSep[0],5,true);

        iSenderId = iMap[2];
        iReceiverId = iMap[3];
        iEdiSeg = new byte[1]; iEdiSeg = new byte[] { 0x0A };

        iDocNumber = new byte[1]; iDocNumber = new byte[] { 0x30 };

      } else {
        Io iIo = new Io();
        Vector iMsg = new Vector();
        iIo.readInput(iSeg,iMsg);
        if(iMsg.size() > 1)
        {
          iHold = ((String)iMsg.elementAt(0)).getBytes();
          if((iHold.length > 0))
          {
// find separator
            byte iSept = 0;
            int iC = iHold.length;
            if(iC > 15) { iC = 15; }
            for(int iA= 0; (iA < iC) && (iSept == 0) ; iA++)
            {
              if(iHold[iA] == 0x2c)
              {
                iSept = iHold[iA];
              }
            }
            if(iSept != 0)
            {
              byte[][] iMap = iAr.arrayToArrays(iHold,(byte)iSept,0,true);
              if(iMap.length > 3)
              {
                if((iMap[1].length > 0) || (iMap[2].length > 0))
                {
                  iEdiSerName = new Copy().arrayCopy(iHold);
                  iSenderId = iMap[1];
                  iReceiverId = iMap[2];
                  iSep = new byte [] { iSept };
                  iEdiSeg = new byte[] { 0x0A };
                }
              }
            }
          }
        }
      }
// strip padding and dashes from the document number
      if((iStripDashes != 0) && ((iSenderId.length > 0) || (iReceiverId.length > 0)))
      {
        byte[] iC = new byte[] {0x2D};
        iDocNumber = iUtil.stripByte((iUtil.unPadDec(iUtil.unPadNum(iDocNumber))),iC);
      }
    }
    catch(Exception e) {
      return(new Copy().arrayCopy(iRetVal));
    };


// return iphSDH
    try
    {
      iRetVal[0] = iUtil.trim(iSenderQualifier);
      iRetVal[1] = iUtil.trim(iSenderId);
      iRetVal[2] = iUtil.trim(iReceiverQualifier);
      iRetVal[3] = iUtil.trim(iReceiverId);
      iRetVal[4] = iUtil.trim(iDocNumber);
      iRetVal[5] = iSep;
      iRetVal[6] = iEdiSeg;
      iRetVal[7] = iTextDuplicate;
      iRetVal[8] = iFunction;
      iRetVal[9] = iTest;
      iRetVal[11] = iEdiSerName;
      iRetVal[15] = iDelimiters;
      iRetVal[16] = iSizeAr;
      iRetVal[17] = iVersion;
      iRetVal[18] = iRelease;
    } catch(Exception e) {
      return(new Copy().arrayCopy(iRetVal));
    };

    return(new Copy().arrayCopy(iRetVal));
  }
}
