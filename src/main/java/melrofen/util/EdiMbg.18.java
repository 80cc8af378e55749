package melrofen.util;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class EdiMbg implements EdiTag, XmlType {

  Util iUtil = null;
  Txt tX = new Txt();
  Array iAr = new Array();

  /**
  * write out the edi of src unravelled into dest, one segment per record.
  * The record separator found on the first segment is kept unless it is
  * listed in sepa[0]; then sep is used, switched to '^' or '~' when the
  * delimiters of the edi already use it. Records without separator get sep.
  * File types 4 to 19 are not written. An error message is printed on
  * consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default record separator, '^' when less than 1
  * @param sepa - sepa[0] holds the separators not to be kept
  * @param rmLf - when true a CR LF record separator is kept as found
  * @return boolean success
  */
  public boolean setFileStOne( String src, String dest, byte sep,
                               byte[][] sepa, boolean rmLf ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;

    boolean isFirstRec=true;
    String s="";
    int segSt=0, mbgTyp=1;
    String blk=src+"_blk";
    boolean isBlk=rmBlk(src,blk);
    if( isBlk ) src=blk;
    byte[] lfBa=new byte[0]; byte[][] sepA=new Copy().arrayCopy(sepa);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        byte[] newSepBa=new byte[1];
        if( sep<1 ) sep='^';
        newSepBa[0]=sep;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          byte[] figBa;
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( isFirstRec && (delRecSepDts==sep || delRecSep==sep) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sep='~'; newSepBa[0]=sep; // special
            }else{
              sep='^'; newSepBa[0]=sep; // normal
            }
          }
          int nC=0;
          for( int i2=0,s2=rsVe.size(); i2<s2; i2++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2++) );
            byte[] recSep=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2) );
            if( recSep.length==0 ) {
              figBa=newSepBa;
            }else{
              if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
              // only first format line
              if( isFirstRec ) {
                isFirstRec=false;
                byte[] ba=new byte[1];
                ba[0]=recSep[0];
                if( rmLf && recSep.length>1
                           && recSep[0]==13
                           && recSep[1]==10 )
                  lfBa=recSep;
                if( recSep.length>1
                    && recSep[0]==13 )
                  ba[0]=recSep[1];

                if( sepA[0]==null ) sepA[0]=new byte[0];
                for( int i3=0,s3=sepA[0].length;i3<s3; i3++ )
                  if( ba[0]==sepA[0][i3] ) ba=newSepBa;

                sepA[0]=ba;
              }
              figBa=(lfBa.length>0)?lfBa:sepA[0]; // preset or copy
            }
            ln( mbgVec, dta, figBa, false ); // unravel 1 file
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      s="setFileStOne:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    if( isBlk ) iUtil.rmFile( new File( blk ) );
    return isOk;
  }

  /**
  * write out the edi of src unravelled into dest, each record padded by
  * lnPad. File types 4 to 19 are not written. An error message is printed
  * on consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sepa - record separator, its first byte switched to '^' or '~'
  *               when the delimiters of the edi already use it
  * @param ackflg - keep the record separators found unless the edi starts
  *               with ISA or BG
  * @param sepb - record separator used when the edi starts with UNA or UNB
  * @param ofs  - passed on to lnPad
  * @return boolean success, false when sepa and sepb are both empty
  */
  public boolean setFileStPad( String src, String dest, byte[] sepa,
                               boolean ackflg, byte[] sepb, int ofs ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;
    String s="";
    int mbgTyp=1;
    byte[] sepA=new Copy().arrayCopy(sepa);
    byte[] sepB=new Copy().arrayCopy(sepb);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        if( sepA.length<1 && sepB.length<1 ) { outD.close(); return false; }
        byte[] newSepBa=sepA;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( newSepBa.length>0
              && (delRecSepDts==newSepBa[0] || delRecSep==newSepBa[0]) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sepA[0]='~'; newSepBa=sepA; // special
            }else{
              sepA[0]='^'; newSepBa=sepA; // normal
            }
          }
          int nC=0;
          boolean isSeg=false, isUn=false;
          for( int i2=0,s2=rsVe.size(); i2<s2; ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy((byte[])rsVe.elementAt(i2++));
            if( i2==1 && ackflg && dta.length>2 ) {
              if( iAr.isSubEqual( ISA, dta ) ) isSeg=true;
              else if( iAr.isSubEqual( BG, dta ) ) isSeg=true;
            }
            if( i2==1 && sepB.length>0 && dta.length>2 ) {
              if( iAr.isSubEqual( UNA, dta ) ) isUn=true;
              else if( iAr.isSubEqual( UNB, dta ) ) isUn=true;
            }
            if( ackflg && !isSeg ) {
              byte[] figBa=new Copy().arrayCopy((byte[])rsVe.elementAt(i2++));
              if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
              lnPad( mbgVec, dta, figBa, false, ofs ); // unravelled 1 file
              continue;
            }
            i2++;
            if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
            if( sepB.length>0 && isUn )
               lnPad( mbgVec, dta, sepB, false, ofs );
            else
               lnPad( mbgVec, dta, newSepBa, false, ofs ); // unravelled 1
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      isOk=false;
      s="setFileSt:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    return isOk;
  }

  /**
  * write out the edi of src unravelled into dest without line feeds.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default record separator
  * @return boolean success
  */
  public boolean setFileStRmNL( String src, String dest, byte sep ) {
    byte[][] sepa=new byte[1][];
    return setFileStRmNL( src, dest, sep, sepa );
  }

  /**
  * write out the edi of src unravelled into dest without line feeds.
  * The record separator of the first segment, CR and LF removed, is kept
  * when it equals sep or is a record separator, otherwise sep is used.
  * File types 4 to 19 are not written. An error message is printed on
  * consol.
  * @param src  - file name of the edi to write out
  * @param dest - file name of an output file to be generated
  * @param sep  - default separator, '^' when less than 1, CR or LF
  * @param sepa - copied, sepa[0] receives the separator in use
  * @return boolean success
  */
  public boolean setFileStRmNL( String src, String dest, byte sep,
                                byte[][] sepa ) {
    boolean isOk=false;
    int fType=new FileTypes(src,src).getTypeNumber();
    if( fType>3 && fType<20 ) return isOk;

    boolean isFirstRec=true;
    String s="";
    int segSt=0, mbgTyp=1;
    String blk=src+"_blk";
    boolean isBlk=rmBlk(src,blk);
    if( isBlk ) src=blk;
    byte[][] sepA=new Copy().arrayCopy(sepa);

    Vector[] fNsA=getEdiFiles( src );
    int fCnt=fNsA[mbgTyp].size()/2;
    iUtil.rmFile(new File(dest));
    DataOutputStream outD=null;
    try{
      OutputStream outS=new FileOutputStream(dest);
      outD=new DataOutputStream(new BufferedOutputStream(outS));
      int msgC=0;
      while( msgC++<fCnt ) {
        Vector[] rsA=getFilesRecSt( getEdiFiles( src, fNsA, msgC ) );
        byte[] newSepBa=new byte[1];
        if( sep<1 ) sep='^';
        if( sep==13 ) sep='^';
        if( sep==10 ) sep='^';
        newSepBa[0]=sep;
        for( int i1=0,s1=rsA.length;i1<s1; i1++ ) {
          Vector rsVe=rsA[i1];
          Vector<byte[]> mbgVec=new Vector<byte[]>();
          // element and record delimiter in use
          byte[] delRecSt=getDelRecSt( rsVe );
          byte delRecSepDts=delRecSt[0];
          byte delRecSep=delRecSt[1];
          if( isFirstRec && (delRecSepDts==sep || delRecSep==sep) ) {
            if( (delRecSepDts==(byte)'^') || (delRecSep==(byte)'^') ) {
              sep='~'; newSepBa[0]=sep; // special
            }else{
              sep='^'; newSepBa[0]=sep; // normal
            }
          }
          int nC=0;
          for( int i2=0,s2=rsVe.size(); i2<s2; i2++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            // data element followed by its record separator
            byte[] dta=new Copy().arrayCopy( (byte[])rsVe.elementAt(i2++) );
            byte[] figBa=new Copy().arrayCopy((byte[])rsVe.elementAt(i2)); // sepRec
            if( !iAr.isSubEqual( UNA, dta ) ) dta=iUtil.trim(dta);
            // only first format line
            if( isFirstRec ) {
              isFirstRec=false;
              int ii=0;
              byte ba[] = new byte[3];
              for( int i3=0,s3=figBa.length;i3<s3; i3++ ) {
                if( figBa[i3]==10 ) continue;
                if( figBa[i3]!=13 ) ba[ii++]=figBa[i3]; // rm CR
              }
              if( ii==0 ) ba[ii++]=(byte)'~';
              byte b2[] = new byte[ii];
              for( int i3=0,s3=b2.length;i3<s3; i3++ ) b2[i3]=ba[i3];
              if( b2[0]!=sep && !isRs(b2[0]) )
                b2=newSepBa;
              sepA[0]=b2;
            }
            ln( mbgVec, dta, sepA[0], false ); // unravelled 1 file
          }
          nC=0;
          for( int i=0,n=mbgVec.size();i<n; i++ ) {
            if( nC++>500 ) { nC=0; Thread.sleep( 20L ); }
            byte[] outBa=(byte[])mbgVec.elementAt(i);
            outD.write( outBa, 0, outBa.length );
          }
        }
      }
      outD.flush(); outS.flush(); outD.close();
      isOk=true;
    }catch( Exception ex ) {
      isOk=false;
      s="setFileStNL:"+ex.toString();
      tX.text( s, true, null );
      try{ outD.close(); }catch( Exception ez ){}
    }
    if( isBlk ) iUtil.rmFile( new File( blk ) );
    return isOk;
  }

  /**
  * split the edi named in the first element of grpStA[0] into groups and
  * write each group to a file named src_n_grp, whose name is added to
  * grpStA[0]. grpStA[2] receives the group tags found.
  * @param grpStA typical first element holds file names, third receives
  *               the group tags
  * @param cntStA counts passed on to setCounts
  */
  public void setGroups( Vector[] grpStA, int[] cntStA ) {
    if( grpStA==null ) return;
    if( cntStA==null ) return;
    if( grpStA.length<3 ) return;
    if( cntStA.length<2 ) return;

    String srcS=(String)grpStA[0].elementAt(0);
    int fType=new FileTypes(srcS,srcS).getTypeNumber();
    if( fType>3 && fType<20 ) return;

    Vector typeVe=new Vector(); typeVe.addElement("");
    grpStA[2]=typeVe;

    Vector[] tAr=getEdiRecs( srcS, false, false );
    int tCnt=tAr[1].size() /2;
    int serV=0;
    if( tCnt==0 ) return;
    byte[][] fnt0Ba=new byte[tCnt][];
    for( int t0=0; t0<tCnt; t0++ ) {
      ByteArrayOutputStream byteO=null;
      try{
        byteO=new ByteArrayOutputStream();
        int offS=((Integer)tAr[1].elementAt(serV++)).intValue();
        int off=((Integer)tAr[1].elementAt(serV++)).intValue()+1;
        int nn=0;
        while( offS<off ) {
          if( nn++>500 ) { nn=0; Thread.sleep( 20L ); }
          byte[] byteA=new Copy().arrayCopy((byte[])tAr[2].elementAt(offS++));
          if( byteA.length>2 ) // don't write <CR>
            byteO.write( byteA, 0, byteA.length );
        }
        fnt0Ba[t0]=byteO.toByteArray(); byteO.close();
      }catch( Exception ex ) { try{ byteO.close(); }catch( Exception ez ){} return; }
    }

    Vector const1Ve=new Vector();
    for( int t0=0; t0<tCnt; t0++ ) {
      Vector[] tAr0=getEdiRecs( fnt0Ba[t0], false, true );
      int tCnt0=tAr0[5].size() /2;
      if( tCnt0>=2 ) {
        int serV0=0;
        byte[] rplBa, rpeBa;
        for( int i=0;i<tCnt0; i++ ) {
          ByteArrayOutputStream byteO0=null;
          try{
            byteO0=new ByteArrayOutputStream();
            int offS=((Integer)tAr0[5].elementAt(serV0)).intValue();
            int off=((Integer)tAr0[6].elementAt(serV0)).intValue()+1;
            serV0+=2;
            // first record as header
            rplBa=new Copy().arrayCopy((byte[])tAr0[2].elementAt(0));
            byteO0.write( rplBa, 0, rplBa.length );
            int nn0=0;
            while( offS<off ) {
              if( nn0++>500 ) { nn0=0; Thread.sleep( 20L ); }
              byte[] byteA=new Copy().arrayCopy((byte[])tAr0[2].elementAt(offS++));
              if( byteA.length>2 ) // don't write <CR>
                byteO0.write( byteA, 0, byteA.length );
            }
            // last record as trailer
            rpeBa=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-1) );
            byteO0.write( rpeBa, 0, rpeBa.length );
            const1Ve.addElement( byteO0.toByteArray() ); byteO0.close();
          }catch( Exception ex ) { try{ byteO0.close(); }catch( Exception ez ){} return; }
        }
      }else{
        const1Ve.addElement(fnt0Ba[t0]);
      }
    }
    Vector constVe=new Vector();
    for( int t0=0; t0<const1Ve.size(); t0++ ) {
      Vector[] tAr0=getEdiRecs( new Copy().arrayCopy((byte[])const1Ve.elementAt(t0)),
                                false, true );
      int tCnt0=tAr0[3].size() /2;
      // number the distinct group tags
      Hashtable hisPo=new Hashtable();
      int cnt=0;
      for( int i=0,i0=1;i<tCnt0; i++,i0+=2 ) {
        String xst=(String)tAr0[3].elementAt(i0);
        Integer xtg=new Integer(xst.hashCode());
        Integer numI=(Integer)hisPo.get(xtg);
        if( numI == null ) {
          hisPo.put( xtg, new Integer(cnt++));
          typeVe.addElement(xst);
        }
      }
      ByteArrayOutputStream[] arrBat=new ByteArrayOutputStream[cnt];
      if( cnt>=2 ) {
        for( int i=0;i<arrBat.length; i++ ) {
          arrBat[i]=new ByteArrayOutputStream();
          byte[] mbgB=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(0) );
          arrBat[i].write( mbgB, 0, mbgB.length );
          if( tAr0[5].size()>0 ) {
            byte[] mbg1B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(1) );
            arrBat[i].write( mbg1B, 0, mbg1B.length );
          }
        }
        int serV0=0;
        for( int i=0;i<tCnt0; i++ ) {
          try{
            int offS=((Integer)tAr0[3].elementAt(serV0)).intValue();
            int off=((Integer)tAr0[4].elementAt(serV0++)).intValue()+1;
            String xst=(String)tAr0[3].elementAt(serV0++);
            Integer xtg=new Integer(xst.hashCode());
            int xin=((Integer)hisPo.get(xtg)).intValue();

            int nn0=0;
            while( offS<off ) {
              if( nn0++>500 ) { nn0=0; Thread.sleep( 20L ); }
              byte[] byteA=new Copy().arrayCopy((byte[])tAr0[2].elementAt(offS++));
              if( byteA.length>2 ) { // don't write <CR>
                arrBat[xin].write( byteA, 0, byteA.length );
              }
            }
          }catch( Exception ex ) { return; }
        }
        for( int i=0;i<arrBat.length; i++ ) {
          if( tAr0[5].size()>0 ) {
            byte[] mbg22B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-2) );
            arrBat[i].write( mbg22B, 0, mbg22B.length );
          }
          byte[] mbg2B=new Copy().arrayCopy( (byte[])tAr0[2].elementAt(tAr0[2].size()-1) );
          arrBat[i].write( mbg2B, 0, mbg2B.length );
          constVe.addElement(new Copy().arrayCopy(arrBat[i].toByteArray()));
          try{ arrBat[i].close(); }catch( Exception ez ){}
        }
      }else{
        constVe.addElement(new Copy().arrayCopy((byte[])const1Ve.elementAt(t0)));
      }
    }

    for( int t=0; t<constVe.size(); t++ ) {
      Rfile rAcc=new Rfile();
      RandomAccessFile fil0=null;
      String dr0=srcS+"_"+(new Integer(t+1)).toString()+"_grp";
      boolean isOk=true;
      try{
        fil0=rAcc.getRaf(dr0,true);
        byte[] rslBa=setCounts( new Copy().arrayCopy( (byte[])constVe.elementAt(t) ),
                                grpStA, cntStA );
        fil0.write( rslBa, 0, rslBa.length );
        try{ fil0.length(); fil0.getFD().sync(); }catch(Exception e){}
        fil0.close(); grpStA[0].addElement(dr0);
      }catch( Exception ex ) {
        isOk=false;
      }
      if( fil0 != null ) rAcc.closeRfile( fil0, dr0 );
      if( !isOk ) return;
    }
    grpStA[2]=typeVe;
  }

  /**
  * adds the position and the content found by setLoc to xDroVe[vCnt].
  * @param grpSt    - take the content from the third element
  * @param segTg    - addressed seg tag, case sensitive
  * @param rec      - record to test
  * @param segTgRec - element separator, empty when records have none
  * @param pos      - record order
  * @param xDroVe   - receives position and content
  * @param vCnt     - index into xDroVe
   */
  public void setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] segTgRec,
                      int pos, Vector[] xDroVe, int vCnt ) {
    int[] posA=new int[1];
    String rVt=setLoc( grpSt, segTg, rec, segTgRec, pos, posA );
    if( rVt==null ) return;
    xDroVe[vCnt].addElement( new Integer( posA[0] ) );
    xDroVe[vCnt].addElement( rVt );
  }

  /**
  * writes the position and the content found by setLoc to fv.
  * @param grpSt    - take the content from the third element
  * @param segTg    - addressed seg tag, case sensitive
  * @param rec      - record to test
  * @param segTgRec - element separator, empty when records have none
  * @param pos      - record order
  * @param fv       - receives position and content
  * @param offs     - offset into fv
  */
  public void setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] segTgRec,
                      int pos, FileVect fv, int offs ) {
    int[] posA=new int[1];
    String rVt=setLoc( grpSt, segTg, rec, segTgRec, pos, posA );
    if( rVt==null ) return;
    fv.writeInt(posA[0],offs);
    fv.write(rVt,offs);
  }

  /**
  * returns the content of a record starting with the seg tag.
  * @param grpSt - take the content from the third element
  * @param segTg - addressed seg tag 'case sensitive'
  * @param rec   - record to test
  * @param sRec  - element separator, empty when records have none
  * @param pos   - record order
  * @param posA  - posA[0] receives pos when found
  * @return content found or null when the record does not match
   */
  public String setLoc( boolean grpSt, byte[] segTg, byte[] rec, byte[] sRec,
                        int pos, int[] posA ) {
    int aOfs=segTg.length;
    boolean ackflg=false;
    boolean isSepLess=false;
    if( sRec.length==0 ) {
      isSepLess=true;
      if( iAr.isEqual(rec,0,aOfs,ACR,0) ) ackflg=true;
      else if( iAr.isEqual(rec,0,aOfs,ZCR,0) ) ackflg=true;
    }
    if( !iAr.isEqual(rec,0,aOfs,segTg,0) ) return null;
    else if( !isSepLess && rec[aOfs]!=sRec[0] ) return null;
    String segS="";
    if( ackflg ) {
      if( rec.length>14 ) segS=new String( rec, 13, 2 );
    }else if( isSepLess ) {
      segS=new String(segTg);
    }else{
      byte[][] rB6=iAr.arrayToArrays( rec, sRec[0], aOfs, true );
      String[] srA=iAr.getStrings( rB6 );
      segS=srA[1];
      if( grpSt ) {
        String str=iUtil.stringToArray( srA[2], ':', 1, true )[0];
        segS=iUtil.stringToArray( str, '\'', 1, true )[0];
      }
    }
    posA[0]=pos;                                    // out
    return segS;
  }

  public void setIo( Io io ) { }

}
