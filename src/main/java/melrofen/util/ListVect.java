/*
 * Stores append-only sequences of objects in n numbered lists, keeping each list's newest elements
 * in memory and writing them as serialized blocks to a FileVect once about 1 MB has been counted.
 * Every public call goes through process, which holds plock's lock 0 and uses an op code to pick
 * update for writes, getVect for indexed reads, or the save step. Per-list offsets map list-wide
 * indices to blocks, and the one cvector shared by all lists caches the last block read back from
 * file. open must come before use, and close saves the whole state into the extra file slot count
 * so that a later open(file,n) restores it.
 */
package melrofen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
       Array of Vectors class
**/
public class ListVect{

	/**
	 * True once filevect is open; getVect and update open it on demand while this is false.
	 */
	boolean vopen=false;
	String vfile="";
	/**
	 * Number of lists; FileVect is opened with count+1 slots, and slot count holds the saved
	 * state.
	 */
	int count=0;
	/**
	 * Passed to FileVect.open as its clear flag whenever the file is opened on demand.
	 */
	boolean clear=false;
	FileVect filevect=null;
	
	Txt txt=new Txt();
	Plock plock=new Plock();

	Vector[] vectors=null;// list vectors for this session
	Vector cvector=null;// current list
	
	String lvdir="";// working directory
	
	// offset codes
	int[][][] offsets=new int[0][][];
	/**
	 * offsets[list] holds [start,end) element ranges: one per block already written to file, plus
	 * a last, still open range for the elements in memory, whose position oi records.
	 */
	int[] oi=new int[0];// current vector index
	/**
	 * -1 means that cvector holds no block of this list.
	 */
	int[] rk=new int[0];// vector offset index for reading
	/**
	 * Counted in the units the writers pass (characters for strings, array length for bytes, 4 for
	 * int, 8 for long), not in elements.
	 */
	int[] rk0=new int[0];// current size of vectors
	/**
	 * Elements already written to file, so size is rk1 plus the in-memory count.
	 */
	int[] rk1=new int[0];// number of written elements 

	/**
	 * Discards all state under lock 0 and has FileVect clear its data if it was opened, without
	 * saving first.
	 */
	public void clear(){
		long[] wlock=new long[2];
		plock.getVlock(0,wlock);
		try{
			if(vopen) filevect.clear();
			vopen=false;
			vfile="";
			count=0;
			filevect=null;
			vectors=null;
			cvector=null;
			lvdir="";
			offsets=new int[0][][];
			oi=new int[0];
			rk=new int[0];
			rk0=new int[0];
			rk1=new int[0];
		}catch(Exception e){}			
		plock.rmVlock(0,wlock);
	}
	
	public void close(){
		// Saves every list and the state to slot count before the fields are reset; process takes
		// and releases lock 0 itself.
		process(16,null,0,0,0,null,0,0,null,null);
		long[] wlock=new long[2];
		plock.getVlock(0,wlock);
		try{
			if(vopen) filevect.close();
			vopen=false;
			vfile="";
			count=0;
			filevect=null;
			vectors=null;
			cvector=null;
			lvdir="";
			offsets=new int[0][][];
			oi=new int[0];
			rk=new int[0];
			rk0=new int[0];
			rk1=new int[0];
		}catch(Exception e){}			
		plock.rmVlock(0,wlock);
	}
	
	public boolean create(String vfile,int count){
	return open(vfile,count,true);
	}
	
	/**
	 * Returns the vector holding list-wide index idx and writes the position inside it to
	 * pos[0][0], or returns null when the lookup fails. Example: after 3 writes and a flush,
	 * offsets is [[0,3],[3,3]]; two more writes make it [[0,3],[3,5]], so index 4 is found in
	 * memory at position 1, while index 1 needs block 0 from file.
	 */
	private Vector getVect(int idx,int list,int[][] pos){// pos[0][0]
	Vector vector=null;
		try{
			int ulim=offsets[list].length-1;
			// find required entry
			if(ulim<0)vector=null;
			else if(ulim==0){pos[0][0]=idx;vector=vectors[list];}
			else if(idx>=offsets[list][ulim][0]){// last element
				pos[0][0]=idx-offsets[list][ulim][0];
				vector=vectors[list];
			}else{// non last element
				// found stays true unless a block must be loaded, and that ends the loop.
				boolean found=true;
				for(int k=0;k<offsets[list].length&&found==true;k++){
					if(idx>=offsets[list][k][0]&&idx<offsets[list][k][1]){
						pos[0][0]=idx-offsets[list][k][0];
						if(rk[list]==k) vector=cvector;// same as current
						else{// read new block from file
							rk[list]=k;// read index
							found=false;
						}// new index
					}// k index
				}// k
				if(!found){// load block from file
					// cvector now holds a block of this list only
					for(int j=0;j<rk.length;j++) if(j!=list) rk[j]=-1;
					if(!vopen){
						vopen=true;
						filevect=new FileVect();
						filevect.open(vfile,count+1,clear);
					}
					// Block k of a list is the k-th record in that list's slot, because update
					// appends blocks in order.
					byte[] b0=new Copy().arrayCopy(filevect.read(rk[list],list));
					ByteArrayInputStream bi =new ByteArrayInputStream(b0);
					ObjectInputStream ois =new ObjectInputStream(new BufferedInputStream(bi));
					cvector=(Vector) ois.readObject();
					ois.close();
					bi.close();
					vector=cvector;
				}
			}// non last element
		}catch(Exception e){txt.text("ListVect.getVect: "+e.toString(),true,null);e.printStackTrace();}
		return vector;
	}

	/**
	 * Opens existing data without clearing it.
	 */
	public boolean open(String file,int n){
	return open(file,n,false);
	}
	
	/**
	 * With clr, files for this name with the idx and vct extensions are removed from its directory
	 * and a fresh empty state is built. Otherwise a saved state in slot n is loaded when file_idx0
	 * exists and is non-empty, and any failure falls back to fresh lists. Returns true in every
	 * case.
	 */
	public boolean open(String file,int n,boolean clr){
	boolean create=false;
		if(clr){
			Util u=new Util();
			u.separatePath(file);
			String path=u.filePath;
			String name=u.fileName;
			String[] exts={"idx","vct"};
			new Io().clearExt(path,name,exts);
		}
		if(clr) clear();
		long[] wlock=new long[2];
		plock.getVlock(0,wlock);
		vfile=file;
		count=n;
		clear=clr;
		if(!clr){// file created, read data
			File fx=new File(file+"_idx0");
			if(fx.isFile()&&fx.length()>0){
				vopen=true;
				filevect=new FileVect();
				filevect.open(vfile,count+1,clear);
				try{
				// The save step leaves exactly one record in this slot, so any other count means
				// there is no usable state.
				if(filevect.size(n)==1){// read single vector
					byte[] b0=new Copy().arrayCopy(filevect.read(0,n));
					ByteArrayInputStream bi =new ByteArrayInputStream(b0);
					ObjectInputStream ois =new ObjectInputStream(new BufferedInputStream(bi));
					Vector vptr=(Vector) ois.readObject();
					bi.close();
						// system data
						Vector[] vc=(Vector[]) vptr.elementAt(0);
						// Elements 0 to 7 are read in the same order in which the save step in
						// process adds them.
						vectors=new Vector[vc.length];
						System.arraycopy(vc,0,vectors,0,vc.length);
						cvector=(Vector) vptr.elementAt(1);
						lvdir=(String) vptr.elementAt(2);
						offsets=new Copy().arrayCopy((int[][][]) vptr.elementAt(3));
						oi=new Copy().arrayCopy((int[]) vptr.elementAt(4));
						rk=new Copy().arrayCopy((int[]) vptr.elementAt(5));
						rk0=new Copy().arrayCopy((int[]) vptr.elementAt(6));
						rk1=new Copy().arrayCopy((int[]) vptr.elementAt(7));
				}else create=true;
				}catch(Exception e){create=true;}
				if(create){filevect.clear();filevect.open(file,n+1,true);}// drop the blocks of the lists that could not be read
			}else{// create new
				create=true;
				vopen=true;
				filevect=new FileVect();
				filevect.open(file,n+1,true);
			}
		}// !clr
		if(clr||create){// create
			vectors=new Vector[n];
			rk0=new int[n];
			rk1=new int[n];
			offsets=new int[n][][];
			oi=new int[n];
			rk=new int[n];
			// Each list starts with one open range [0,0] and no cached block.
			for(int i2=0;i2<n;i2++){
				vectors[i2]=new Vector();
				offsets[i2]=new int[1][];
				offsets[i2][0]=new int[2];
				rk[i2]=-1;
				}
		}
		plock.rmVlock(0,wlock);
		return true;
	}

	/**
	 * Runs one operation under lock 0: ops 1 to 5 append an element, 6 to 10 read one, 11 returns
	 * the size and 16 saves. Results come back as the returned long or in rb, rs0 or rs;
	 * exceptions are logged and swallowed, which leaves those defaults in place.
	 */
	private long process(int op,byte[] wb,int wbs,int wi,int ri,String[] rs,int wii,long wli,byte[][] rb,String[][] rs0){
	long[] wlock=new long[2];
	long li=0;
	plock.getVlock(0,wlock);
		try{
			// write methods
			if(op==1) update(wb,wbs,wi,1);
			if(op==2) update(rs[0],rs[0].length(),wi,2);
			if(op==3) update(rs,wbs,wi,3);
			if(op==4) update(new Integer(wii),4,wi,4);
			if(op==5) update(new Long(wli),8,wi,5);
			// read methods
			if(op==6){// read
				int[][] pos=new int[1][];
				pos[0]=new int[1];
				Vector vc=getVect(ri,wi,pos);
				// A null vector leaves rb[0] empty, so read returns an empty array.
				if(vc!=null) rb[0]=new Copy().arrayCopy((byte[]) vc.elementAt(pos[0][0]));
			}
			if(op==7){// readArray
				int[][] pos=new int[1][];
				pos[0]=new int[1];
				Vector vc=getVect(ri,wi,pos);
				if(vc!=null) rs0[0]=new Copy().arrayCopy((String[]) vc.elementAt(pos[0][0]));
			}
			if(op==8){// readInt
				// -1 is returned when getVect finds no vector.
				int ix=-1;
				int[][] pos=new int[1][];
				pos[0]=new int[1];
				Vector vc=getVect(ri,wi,pos);
				if(vc!=null) ix=(Integer) vc.elementAt(pos[0][0]);
				li=ix;
			}
			if(op==9){// readLong
				long lix=-1;
				int[][] pos=new int[1][];
				pos[0]=new int[1];
				Vector vc=getVect(ri,wi,pos);
				if(vc!=null) lix=(Long) vc.elementAt(pos[0][0]);
				li=lix;
			}
			if(op==10){// readString
				String ss="";
				int[][] pos=new int[1][];
				pos[0]=new int[1];
				Vector vc=getVect(ri,wi,pos);
				if(vc!=null) ss=(String) vc.elementAt(pos[0][0]);
				rs[0]=ss;
			}
			if(op==11){// size
				li=rk1[wi]+vectors[wi].size();
			}
			// system
			if(op==16){// save
				// Writes each list's in-memory elements out as a block first, so the saved vectors
				// are empty and the offsets cover all data.
				for(int j1=0;j1<vectors.length;j1++) update(null,0,j1,16);
				Vector vptr=new Vector();
					// system data
					vptr.addElement(vectors);
					vptr.addElement(cvector);
					vptr.addElement(lvdir);
					vptr.addElement(offsets);
					vptr.addElement(oi);
					vptr.addElement(rk);
					vptr.addElement(rk0);
					vptr.addElement(rk1);
				
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				ObjectOutputStream oos=new ObjectOutputStream(new BufferedOutputStream(bo));
				oos.writeObject(vptr);
				oos.flush();
				byte[] b0=bo.toByteArray();
				bo.close();
				// Earlier saves in slot count are deleted from the last one down and then
				// compressed, so that open finds exactly one record.
				int i0=filevect.size(count);
				if(i0>0){// remove previous elements
					while(i0>0) filevect.delete(--i0,count);
					filevect.compress(count);
				}
				filevect.write(b0,0,b0.length,count);
			}
		}catch(Exception e){txt.text("ListVect.process: "+e.toString(),true,null);}

		plock.rmVlock(0,wlock);

	return li;
	}
	
	public byte[] read(int idx,int list){
	byte[][] b={{}};
	process(6,null,0,list,idx,null,0,0,b,null);
	return new Copy().arrayCopy(b[0]);
	}

	public String[] readArray(int idx,int list){
	String[][] s={new String[0]};
	process(7,null,0,list,idx,null,0,0,null,s);
	return new Copy().arrayCopy(s[0]);
	}

	public int readInt(int idx,int list){
	return (int) process(8,null,0,list,idx,null,0,0,null,null);
	}

	public long readLong(int idx,int list){
	return process(9,null,0,list,idx,null,0,0,null,null);
	}
	
	public String readString(int idx,int list){
	String[] s={""};
	process(10,null,0,list,idx,s,0,0,null,null);
	return s[0];
	}

	public int size(int list){
	return (int) process(11,null,0,list,0,null,0,0,null,null);
	}
	
	/**
	 * Appends ob to the list's in-memory vector and extends its open range. Once rk0 passes
	 * 1024000, or on op 16, the vector is serialized as the next block of that list's slot, a new
	 * empty range starting at the old end is opened, and rk1 gains the number of elements written.
	 * Example: rk0 at 1023990 plus a 20-character string gives 1024010, which triggers the write.
	 */
	private void update(Object ob,int len,int list,int op){
		if(op==1) ob=new Copy().arrayCopy((byte[]) ob);
		if(op==3) ob=new Copy().arrayCopy((String[]) ob);
		if(op!=16){
			vectors[list].addElement(ob);
			rk0[list]+=len;// current vector size used as counter 
			offsets[list][oi[list]][1]=offsets[list][oi[list]][1]+1;
		}
		try{
			if(rk0[list]>1024000||op==16){// save trigger level in bytes 
				// save current offsets number
				int i9=offsets[list][oi[list]][1];
				// update offsets
				oi[list]++;
				int[][] offs0=new int[offsets[list].length+1][];
				for(int k=0;k<offs0.length-1;k++) offs0[k]=offsets[list][k];
				offs0[offs0.length-1]=new int[2];
				offs0[offs0.length-1][0]=i9;
				offs0[offs0.length-1][1]=i9;
				offsets[list]=offs0;
				rk1[list]+=vectors[list].size();// equivalent with offsets
				// add new vector
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				ObjectOutputStream oos=new ObjectOutputStream(new BufferedOutputStream(bo));
				oos.writeObject(vectors[list]);
				oos.flush();
				byte[] b0=bo.toByteArray();
				oos.close();
				bo.close();
				if(!vopen){
					vopen=true;
					filevect=new FileVect();
					filevect.open(vfile,count+1,clear);
				}
				filevect.write(b0,0,b0.length,list);
				vectors[list]=new Vector();
				rk0[list]=0;
			}// rk0[list]>...
		}catch(Exception e){txt.text("ListVect.update:"+e.toString(),true,null);e.printStackTrace();}
	}

	/**
	 * Counts one unit per character toward the write threshold and returns the string length.
	 */
	public int write(String s,int list){
	String[] ss=new String[1];ss[0]=s;
	// write processes
	process(2,null,0,list,0,ss,0,0,null,null);
	return s.length();
	}
	
	public int write(byte[] b,int off,int len,int list){
	int i0=-1;
	// Returns -1 without writing when b is null or off+len runs past its end; otherwise the slice
	// is stored as its own new array.
	if(b!=null&&len+off<=b.length){
		i0=len;
		byte[] b0=new byte[len];
		System.arraycopy(b,off,b0,0,len);
		// write processes
		process(1,b0,b0.length,list,0,null,0,0,null,null);
	}
	return i0;
	}

	public int writeArray(String[] s,int list){
	int i0=0;
	String[] s0=new Copy().arrayCopy(s);
	// The total character count serves both as the size counted toward the threshold and as the
	// return value.
	for(int k=0;k<s0.length;k++){
		i0+=s0[k].length();
	}
	// write processes
	process(3,null,i0,list,0,s0,0,0,null,null);
	return i0;
	}

	/**
	 * Counts 4 units toward the threshold; writeLong counts 8.
	 */
	public int writeInt(int i,int list){
	// write processes
	process(4,null,0,list,0,null,i,0,null,null);
	return 4;
	}

	public int writeLong(long l,int list){
	// write processes
	process(5,null,0,list,0,null,0,l,null,null);
	return 8;
	}

}
