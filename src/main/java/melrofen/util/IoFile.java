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
int i1=0,i9=12;
while(i1<i9&&opened==false){// retry up to 12 times
if(new java.io.File(s).isFile()){
try{
fp=new java.io.FileInputStream(s);
bp=new java.io.BufferedInputStream(fp);
di=new java.io.DataInputStream(bp);
opened=true;
if(i1>0) System.out.println("IoFile.open OK: "+Integer.toString(i1)+" "+s);
}catch(Exception e){
System.out.println("IoFile.open: "+Integer.toString(i1)+" "+e.toString());
close();
try{java.lang.Thread.sleep(60);}catch(Exception e1){}// pause before retrying
}
}// isFile
i1++;
}// i1
return opened;
}

}
