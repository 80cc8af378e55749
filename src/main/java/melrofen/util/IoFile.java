/*
 * Stacks a DataInputStream over buffered file input, retrying failed opens, and exposes it through
 * di or getDi until close releases all three streams.
 */
package melrofen.util;

public class IoFile{

java.io.FileInputStream fp=null;
java.io.BufferedInputStream bp=null;
public java.io.DataInputStream di=null;

public IoFile(){}

public void close(){
try{if(di!=null) di.close();}catch(Exception e){}
try{if(bp!=null) bp.close();}catch(Exception e){}
try{if(fp!=null) fp.close();}catch(Exception e){}
}

public java.io.DataInputStream getDi(){
return di;
}

public boolean open(String s){
boolean opened=false;
int iTry=0,iMax=12;
while(iTry<iMax&&opened==false){// retry up to 12 times
// A path that is not a regular file is rechecked with no pause, so open returns false after 12
// checks.
if(new java.io.File(s).isFile()){
try{
fp=new java.io.FileInputStream(s);
bp=new java.io.BufferedInputStream(fp);
di=new java.io.DataInputStream(bp);
opened=true;
if(iTry>0) System.out.println("IoFile.open OK: "+Integer.toString(iTry)+" "+s);
}catch(Exception e){
System.out.println("IoFile.open: "+Integer.toString(iTry)+" "+e.toString());
close();
try{java.lang.Thread.sleep(60);}catch(Exception e1){}// pause before retrying
}
}// isFile
iTry++;
}// iTry
return opened;
}

}
