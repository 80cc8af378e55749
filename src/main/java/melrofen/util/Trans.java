package melrofen.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//********************************************************************************
public class Trans {
//********************************************************************************
String trans   ="trans.lst";
char del      =',';
Util iUtil      =null;
String label1  ="tr1";
String label2  ="tr2";
Date last      =new Date(1000);
Date last2     =new Date(1000);
Hashtable tH   =null;
Vector   tV    =null;
Hashtable t2H  =null;
Vector   t2V   =null;
Vector transv;
Txt tX = new Txt();
//==================================================================
/**
* Constructor:
*/
public Trans() {
transv=null;}
//==================================================================
/**
* Constructor:
*/
public Trans(String inTrans) {
trans=inTrans;
transv=null;}
//==================================================================
/**
* Constructor:
*/
public Trans(String inTrans, char inDel) {
trans=inTrans; del=inDel;
transv=null;}
//==================================================================
/**
* Constructor:
*/
public Trans(String inTrans, String inLabel1, String inLabel2) {
trans=inTrans; label1=inLabel1; label2=inLabel2;
transv=null;}
//==================================================================
/**
* Constructor:
*/
public Trans(String inTrans, String inLabel1, String inLabel2, char inDel) {
trans=inTrans; label1=inLabel1; label2=inLabel2; del=inDel;
transv=null;}
//==================================================================
/**
* Close, erase internals.
*/
public void close() {
// Restores the constructor defaults and drops all caches; tX is kept.
trans   ="trans.lst";
del      =',';
iUtil   =null;
label1  ="tr1";
label2  ="tr2";
last    =new Date(1000);
last2   =new Date(1000);
tH      =null;
tV      =null;
t2H     =null;
t2V     =null;
transv  =null;}
//==================================================================
/**
* Return non-duplicate translations.
*
* @param      col         column indexes e.g. '{0,1,2,..N}'
* @return                 translation array like { a,b,c,..z }
*/
//==================================================================
public String[][] getList(int[] col) {
if(iUtil==null) { iUtil=new Util(); }
String[][] trans2=new String[0][0];
try {
String   sA[]=null; String[][] sA2=new String[1][];
Hashtable h=new Hashtable();
int i=0;
String value="";
//+++++++++++++++++++++++++++++++++++++++++++++++++++
//scan translations, keep non-duplicates
//+++++++++++++++++++++++++++++++++++++++++++++++++++
String mylist=getTransLst(trans,"",(String)null,(String)null);
int max=0;
// Each row is requested at max+1 columns so that the highest index in col can be read. If col is
// empty, col[0] throws and an empty array is returned.
for(i=0;i<col.length;i++) { max=(col[i]>max)?col[i]:max; }
sA=iUtil.setClistc(mylist);
for(i=0;i<sA.length;i++) {
sA2=new String[1][];
iUtil.getCsv(sA[i],sA2);
String sA3[]=new Copy().arrayCopy(sA2[0]);
String sA4[]=iUtil.setArray(sA3,max+1,false);
// Rows are told apart by the chosen columns, trimmed, uppercased and joined by '^'. With col
// {0,2}, the row "a, x , b" gives "A^B", and the first such row wins.
value=iUtil.textToUpper(sA4[col[0]].trim());
for(int j=1;j<col.length;j++) {
value=value+"^"+iUtil.textToUpper(sA4[col[j]].trim());
}
if((String[])h.get(value)==null) {
h.put(value,new Copy().arrayCopy(sA4));
}
}
sA=null;
//+++++++++++++++++++++++++++++++++++++++++++++++++++
//move to output array:
//+++++++++++++++++++++++++++++++++++++++++++++++++++
trans2=new String[h.size()][];
i=0;
// The output order follows the Hashtable's enumeration, not the order in the file.
Enumeration e=h.elements();
while(e.hasMoreElements()) {
String nEntry[]=new Copy().arrayCopy((String[])e.nextElement());
trans2[i++]=new Copy().arrayCopy(nEntry);}
}
catch(Exception ex) { }
return(new Copy().arrayCopy(trans2)); }
//==================================================================
/**
* Find a single translation, return single translation.
* Cached entries are reloaded after five minutes.
*
* @param         tag       The first column to match
* @param         matchA    The second column to match
* @return                  translation columns, empty if not found
*/
public synchronized String[] getTrans(String tag, String matchA) {
Vector transV=null; Hashtable transH=null;
Date now=new Date(); long intervalTime=300000;
// last starts at Date(1000), so the first call always builds tH and tV; this check must run before
// tH is used. After 300000 ms (five minutes) both caches are rebuilt, and clearing transv makes
// the file be read again.
if( (now.getTime()-last.getTime())>intervalTime ) {
last=now;
tH=new Hashtable();
tV=new Vector();
transv=null;
}
Integer tI =null;
// Each tag owns two adjacent slots in tV: the key hash at the stored index and the row vector
// right after it. The pair must always be added together, or the stored index points at the wrong
// type.
int marker=tV.size();
int ptr=0;
tI=(Integer)tH.get(tag);

if(tI!=null) {
ptr=tI.intValue();
transH=(Hashtable)tV.elementAt(ptr++);
transV=(Vector) tV.elementAt(ptr);
}
else {
transH=new Hashtable();
transV=new Vector();
tH.put(tag,new Integer(marker));
tV.addElement(transH);
tV.addElement(transV);
}
return(getTrans(transV,transH,trans,tag,matchA,null));
}
//==================================================================
/**
* Find a single translation, return single translation.
* Cached entries are reloaded after five minutes.
*
* @param         tag       The first column to match
* @param         matchA    The second column to match
* @param         matchB    The third column to match
* @return                  translation columns, empty if not found
*/
public synchronized String[] getTrans(String tag,String matchA,String matchB) {
Date now=new Date(); long intervalTime=300000;
if( (now.getTime()-last2.getTime())>intervalTime ) {
last2=now;
t2H=new Hashtable();
t2V=new Vector();
transv=null;
}
Integer tI =null;
Vector transV=null; Hashtable transH=null;
int marker=t2V.size();
int ptr=0;
tI=(Integer)t2H.get(tag);

if(tI!=null) {
ptr=tI.intValue(); transH=(Hashtable)t2V.elementAt(ptr++);
transV=(Vector) t2V.elementAt(ptr);
}
else {
transH=new Hashtable();
transV=new Vector();
t2H.put(tag,new Integer(marker));
t2V.addElement(transH);
t2V.addElement(transV);
}

return(getTrans(transV,transH,trans,tag,matchA,matchB));
}
//==================================================================
/**
* Find a single translation, return single translation.
* Falls back to the 'DEFAULT' entry of the tag.
*
* @param         transV    The translation vector of entries
* @param         transH    The translation hash of entries
* @param         tF        The name of the translations filename
* @param         tag       The first column to match
* @param         matchA    The second column to match
* @param         matchB    The third column to match, or null
* @return                  translation columns, empty if not found
*/
private String[] getTrans(Vector transV,Hashtable transH,String tF,String tag,
                                                      String matchA,String matchB) {
Integer tI =null;
if(iUtil==null) { iUtil=new Util(); }
String tCol=null; String rep[]=new String[0];
boolean useB=false;
if(matchB!=null) { useB=true; } //use more than 1 look cols.
// A tag's cache is filled on first use with every row of the label, keyed by its key columns. If
// the file gives no rows for it, the load is tried again on every call.
if(transV.size()==0) {
tCol=(useB)?label2:label1;
int col0[]={0,1}; int col1[]={0,1,2}; int[] cols=(useB)?col1:col0;
setProps(tF,transH,transV,tCol,del,cols,10); //get all options
}
try {
String delim=new Character(del).toString();
// The key must be built exactly like the one in setProps: trimmed, uppercased columns joined by
// del. For example, tag " lang " with matchA "de" gives "LANG,DE".
String test=iUtil.textToUpper(tag.trim())+delim+iUtil.textToUpper(matchA.trim());
if(useB) { test=test+delim+iUtil.textToUpper(matchB.trim()); }
tI=(Integer)transH.get(test);
if(tI!=null) {
int ptr=tI.intValue();
String[] tA=new Copy().arrayCopy( (String[])transV.elementAt(ptr) );
// A row is returned only if it has at least one column beyond its key columns. The result drops
// the first column only, so row {LANG,DE,Deutsch} gives {DE,Deutsch}.
if( ( (useB)&&(tA.length>3) ) || ( (!useB)&&(tA.length>2) ) ) {
rep=new String[(tA.length-1)];
for(int i=1;i<tA.length;i++) {
rep[i-1]=tA[i].trim();
}
}
}
else {
// If there is no exact row, the tag's DEFAULT row is used, e.g. "LANG,DEFAULT" or
// "LANG,DEFAULT,DEFAULT" when three columns are matched.
test=iUtil.textToUpper(tag.trim())+delim+"DEFAULT";
if(useB) { test=test+delim+"DEFAULT"; }
tI=(Integer)transH.get(test);
if(tI!=null) {
int ptr=tI.intValue();
String[] tA=new Copy().arrayCopy( (String[])transV.elementAt(ptr) );
if( ( (useB)&&(tA.length>3) ) || ( (!useB)&&(tA.length>2) ) ) {
rep=new String[(tA.length-1)];
for(int i=1;i<tA.length;i++) {
rep[i-1]=tA[i].trim();
}
}
}
}
}
catch(Exception ex) { }
return(new Copy().arrayCopy(rep)); }
//==================================================================
/**
* Return all translations.
*
* @param      tag         the first column to match
* @return                 vector of translation arrays like { a,b,c,..z }
*/
public Vector getTransLst(String tag) {
String[][] tA2=null; Vector rep=new Vector();
if(iUtil==null) { iUtil=new Util(); }
String val=getTransLst(trans,tag,(String)null,(String)null);
String[] tA=iUtil.setClistc(val);
for(int i=0;i<tA.length;i++) {
tA2=new String[1][];
iUtil.getCsv(tA[i],tA2);
rep.addElement(new Copy().arrayCopy(tA2[0])); }
return(rep); }
//==================================================================
/**
* Return all mathcing translations.
*
* @param      tF         translations filename
* @param      tag
* @param      tag1
* @param      tag2
* @return                matching rows, one per line
*/
private synchronized String getTransLst(String tF,String tag,String tag1,String tag2) {
String rep=""; String rep2="";
boolean useB=(tag2!=null);
String  tCol=(useB)?label2:label1;
int col0[]={0}; int col1[]={0,1}; int col2[]={0,1,2};
int[] col=(tag1==null)?col0:( (useB)?col2:col1 );
int limit=10;
rep=setPropsLst(tF,tCol,del,col,limit,tag,tag1,tag2,useB);
// With no second filter, the rows of both labels are returned. The label2 rows come last, with
// their second and third columns merged as "b@c".
if(tag1==null) {
rep2=setPropsLst(tF,label2,del,col,limit,tag,tag1,tag2,true);
}
return(rep+rep2); }
//==================================================================
/**
* Return matching translations.
*
* @param      tag
* @param      tag1
* @param      tag2
* @param      tA          string-array like[0]={ a,b,c,..z }
*/
public void getTransLst(String tag,String tag1,String tag2,String[][] tA) {
if(iUtil==null) { iUtil=new Util(); }
String value=getTransLst(trans,tag,tag1,tag2);
tA[0]=iUtil.setClistc(value); }
//==================================================================
/**
* Return matching translations.
*
* @param      tag
* @param      tag1
* @param      rep         translations array like[0]={ a,b,c,..z }
*/
public void getTransLst(String tag,String tag1,String[][] rep) {
if(iUtil==null) { iUtil=new Util(); }
String value=getTransLst(trans,tag,tag1,(String)null);
rep[0]=iUtil.setClistc(value); }
//==================================================================
/**
* Return all translations.
*
* @param      tag
* @param      rep         translations array like[0]={ a,b,c,..z }
*/
public synchronized void getTransLst(String tag,String[][] rep) {
if(iUtil==null) { iUtil=new Util(); }
String value="";
value=getTransLst(trans,tag,(String)null,(String)null);
rep[0]=iUtil.setClistc(value); }
//==================================================================
/**
* Return all translations.
*
* @param      tag
* @return     translation string
*/
public synchronized String getTransLstC(String tag) {
return(getTransLst(trans,tag,(String)null,(String)null)); }
//==================================================================
/**
* Return matching translations.
*
* @param      tag
* @param      tag1
* @return     translation entries
*/
public String getTransLstC(String tag,String tag1) {
return(getTransLst(trans,tag,tag1,(String)null)); }
//==================================================================
/**
* Return all translations.
*
* @param      tag
* @param      tag1
* @param      tag2
* @return                 translations entries
*/
public String getTransLstC(String tag,String tag1,String tag2) {
return(getTransLst(trans,tag,tag1,tag2)); }
//==================================================================
/**
* Private function.
*/
private void getTransLstx(String[][] rep,String tF,String tag,
                                           String tag1,String tag2) {
String tCol=null;
boolean useB=(tag2==null)?false:true;
tCol=(useB)?label2:label1;
int col0[]={0}; int col1[]={0,1}; int col2[]={0,1,2};
int[] col=(tag1==null)?col0:
          (
           (useB)?col2:col1
          );
}
//==================================================================
/**
* Fill up translation vector (tV) with entries from file (tF).
* Hashtable (h) is filled up as well.
*
* @param       tF      The translation filename
* @param       h       The hashtable of matching entries
* @param       tV      The vector of translations
* @param       label   The text label for the relevant entry
* @param       del     The delimiter in the file
* @param       col     The list of columns to include
* @param       limit   The maximum number of columns per row
*/
private void setProps(String tF,Hashtable h,Vector tV,String label,
                                   char del,int[] col,int limit) {
if(iUtil==null) { iUtil=new Util(); }
Properties melroFenProps=new Properties();
boolean okIO=melroFenProps.openPropFile(tF,"");
if(!okIO) {
melroFenProps.closePropFile();
tX.text("Failed to open properties file:" + tF,true,null);
return;
}
try {
// The parsed file is shared by all lookups and is read only while transv is null; update and cache
// expiry clear it.
if(transv==null) { transv=melroFenProps.setPairs(); }
}
catch(Exception ex) {}
melroFenProps.closePropFile();
String[] sA2=null;
String value="";    int ptr=0;
int nTrans=tV.size();
String delim=new Character(del).toString();
while(ptr<transv.size()) {
sA2=new Copy().arrayCopy( (String[])transv.elementAt(ptr++) ); //trans.lst
if(!sA2[0].equals(label)) { continue; }
//get row:
String[] sA =iUtil.stringToArray(sA2[1],del,'"',limit,true);
String first=iUtil.textToUpper(sA[col[0]].trim());
value=first;
for(int i=1;i<col.length;i++) {
value=value+delim+iUtil.textToUpper(sA[col[i]].trim());
}

// On a duplicate key the first row in the file wins. Indexes start at the vector's current size,
// so they stay valid when rows are appended to a vector that already has entries.
if( (Integer)h.get(value)==null ) {
h.put(value,new Integer(nTrans));
tV.addElement(new Copy().arrayCopy(sA));
nTrans++;
}
}
}
//==================================================================
/**
* Return matching translation rows, one per line.
*
* @param       tF      The translation filename
* @param       label   The label for the relevant entry
* @param       del     The delimiter in the file
* @param       col     The list of columns to include
* @param       limit   The maximum number of columns per row
* @param       baseKey The first column of the list, may end in '*'
* @param       filter1 Filter for the second column
* @param       filter2 Filter for the third column
* @param       tag2    merge second and third column as 'key2@key3'
* @return              matching rows
*/
//==================================================================
private String setPropsLst(String tF,String label,
                            char del,int[] col,int limit,
                            String baseKey,String filter1,String filter2,
                            boolean tag2) {

if(iUtil==null) { iUtil=new Util(); }
Properties melroFenProps=new Properties();
baseKey=iUtil.textToUpper(baseKey.trim());
filter1=(filter1!=null)?iUtil.textToUpper(filter1.trim()):"";
filter2=(filter2!=null)?iUtil.textToUpper(filter2.trim()):"";

boolean wildcard=false;
String value="";

// Everything from the first '*' on is dropped and the rest is used as a prefix, so "AB*X" matches
// any first column starting with "AB".
int star=baseKey.indexOf("*");
if(star>-1) {         //filter on 1st column
wildcard=true;
baseKey =baseKey.substring(0,star);
}

boolean okIO=melroFenProps.openPropFile(tF,"");
if(!okIO) {
melroFenProps.closePropFile();
tX.text("Failed to open properties file:" + tF,true,null);
return(value);
}

try {
if(transv==null) { transv=melroFenProps.setPairs(); }
}
catch(Exception ex) {}
melroFenProps.closePropFile();
String delim=new Character(del).toString();
String[] sA2=null;
try {
int ptr=0;
// The whole loop sits in one try, so one row that fails to parse ends the scan, and only the rows
// gathered before it are returned.
while(ptr<transv.size()) {
sA2=new Copy().arrayCopy( (String[]) transv.elementAt(ptr++) );

if(!sA2[0].equals(label)) { continue; }
//get row:
String[] sA =iUtil.stringToArray(sA2[1],del,'"',limit,true);
String first=iUtil.textToUpper(sA[col[0]].trim());
String sec="";  String third="";  String thirdA="";
String fourthA="";
boolean star1=false; boolean star2=false;
boolean doA=false;
for(int i=1;i<col.length;i++) {
String val=iUtil.textToUpper(sA[col[i]].trim());
if(i==1) { sec  =val; }
if(i==2) { third=val; }
}

//a leading '*' accepts any filter, '*_xyz' requires 'xyz' in the filter
int star3=sec.indexOf("*"); if(star3==0) { star1=true;
thirdA=""; int pos=sec.indexOf("_");
if(pos>0) { thirdA=sec.substring(pos,sec.length()); }
}
int star4=third.indexOf("*"); if(star4==0) { star2=true;
fourthA=""; star4=third.indexOf("_");
if(star4>0) { fourthA=third.substring(star4,third.length()); }
}

// Merges the second and third columns, so {a,b,c,d} becomes {a,"b@c",d} and the row gets one
// column shorter. The row must have at least three columns.
if(tag2) {
String a=sA[0]; String b=sA[1]; String c=sA[2];
sA=new Copy().arrayCopy(sA,1,sA.length-1);
sA[0]=a; sA[1]=b+"@"+c;
}
// An empty base key returns every row of the label, and both filters are ignored.
if(baseKey.length()==0) {
value=value+iUtil.setCsv(sA,delim)+"\n"; //all entities
}
else if(wildcard) {
if(first.startsWith(baseKey)) {
//do wildcard:
doA=true;
if(thirdA.length()>0) {
if(filter1.indexOf(thirdA)<0) {
doA=false; }
}
else if( filter1.length()>0 && !star1 && !filter1.equals(sec) ) {
doA=false;
}
if(fourthA.length()>0) {
if(filter2.indexOf(fourthA)<0) {
doA=false;
}
}
else if( filter2.length()>0 && !star2 && !filter2.equals(third) ) {
doA=false;
}
if(doA) {
value=value+iUtil.setCsv(sA,delim)+"\n";
}
}
}
else if(first.equals(baseKey)) { //do exact match:
doA=true;
if(thirdA.length()>0) {
if(filter1.indexOf(thirdA)<0) {
doA=false; }
}
else if( (filter1.length()>0)&&(!star1)&&(!filter1.equals(sec)) ) {
doA=false;
}
if(fourthA.length()>0) {
if(filter2.indexOf(fourthA)<0) {
doA=false;
}
}
else if( (filter2.length()>0)&&(!star2)&&(!filter2.equals(third)) ) {
doA=false;
}
if(doA) {
value=value+iUtil.setCsv(sA,delim)+"\n";
}
}
else { continue; }
}
}
catch(Exception ex) { tX.text("getTransLst.setPropsLst " + ex.toString(),true,null); }
return(value);
}
//==================================================================
/**
* Append matching translation rows to tA[0].
*
* @param       tF      The translation filename
* @param       tA      The array holder, rows are appended to tA[0]
* @param       label   The label for the relevant entry
* @param       del     The delimiter in the file
* @param       col     The list of columns to include
* @param       limit   The maximum number of columns per row
* @param       baseKey The first column of the list, may end in '*'
* @param       filter1 Filter for the second column
* @param       filter2 Filter for the third column
* @param       tag2    merge second and third column as 'key2@key3'
*/
//==================================================================
private void setPropsLstx(String tF,String[][] tA,String label,
                            char del,int[] col,int limit,
                            String baseKey,String filter1,String filter2,
                            boolean tag2) {

if(iUtil==null) { iUtil=new Util(); }
Properties melroFenProps=new Properties();
baseKey=iUtil.textToUpper(baseKey.trim());
filter1=(filter1!=null)?iUtil.textToUpper(filter1.trim()):"";
filter2=(filter2!=null)?iUtil.textToUpper(filter2.trim()):"";

boolean wildcard=false;
if(tA[0]==null) { tA[0]=new String[0]; }
int star=baseKey.indexOf("*");
if(star>-1) {         //filter on 1st column
wildcard=true;
baseKey =baseKey.substring(0,star);
}

boolean okIO=melroFenProps.openPropFile(tF,"");
if(!okIO) {
melroFenProps.closePropFile();
tX.text("Failed to open properties file:" + tF,true,null);
return;
}
try {
if(transv==null) { transv=melroFenProps.setPairs(); }
}
catch(Exception ex) {}
melroFenProps.closePropFile();
String delim=new Character(del).toString();
Vector nA=new Vector();String[] sA2=null;
try {
int ptr=0;
while(ptr<transv.size()) {

sA2=new Copy().arrayCopy( (String[]) transv.elementAt(ptr++) );

if(!sA2[0].equals(label)) { continue; }
//get row:
String[] sA =iUtil.stringToArray(sA2[1],del,'"',limit,true);
String first=iUtil.textToUpper(sA[col[0]].trim());
String sec="";  String third="";  String thirdA="";
String fourthA="";
boolean star1=false; boolean star2=false;
boolean doA=false;
for(int i=1;i<col.length;i++) {
String val=iUtil.textToUpper(sA[col[i]].trim());
if(i==1) { sec  =val; }
if(i==2) { third=val; }
}
//a leading '*' accepts any filter, '*_xyz' requires 'xyz' in the filter
int star3=sec.indexOf("*"); if(star3==0) { star1=true;
thirdA=""; int pos=sec.indexOf("_");
if(pos>0) { thirdA=sec.substring(pos,sec.length()); }
}
int star4=third.indexOf("*"); if(star4==0) { star2=true;
fourthA=""; star4=third.indexOf("_");
if(star4>0) { fourthA=third.substring(star4,third.length()); }
}

if(tag2) {
String a=sA[0]; String b=sA[1]; String c=sA[2];
sA=new Copy().arrayCopy(sA,1,sA.length-1);
sA[0]=a; sA[1]=b+"@"+c;
}
if(baseKey.length()==0) {
nA.addElement(iUtil.setCsv(sA,delim)); //all entities
}
else if(wildcard) {
if(first.startsWith(baseKey)) {

//do wildcard:
doA=true;
if(thirdA.length()>0) {
if(filter1.indexOf(thirdA)<0) {
doA=false; }
}
else if( filter1.length()>0 && !star1 && !filter1.equals(sec) ) {
doA=false;
}
if(fourthA.length()>0) {
if(filter2.indexOf(fourthA)<0) {
doA=false;
}
}
else if( filter2.length()>0 && !star2 && !filter2.equals(third) ) {
doA=false;
}
if(doA) {
nA.addElement(iUtil.setCsv(sA,delim));
}
}
}
else if(first.equals(baseKey)) { //do exact match:
doA=true;
if(thirdA.length()>0) {
if(filter1.indexOf(thirdA)<0) {
doA=false; }
}
else if( (filter1.length()>0)&&(!star1)&&(!filter1.equals(sec)) ) {
doA=false;
}
if(fourthA.length()>0) {
if(filter2.indexOf(fourthA)<0) {
doA=false;
}
}
else if( (filter2.length()>0)&&(!star2)&&(!filter2.equals(third)) ) {
doA=false;
}
if(doA) {
nA.addElement(iUtil.setCsv(sA,delim));
}
}
else { continue; }
}
}
catch(Exception ex) { tX.text("getTransLst.setPropsLst " + ex.toString(),true,null); }
try { //return:
String[] sA3=new String[nA.size()];
for(int i=0;i<nA.size();i++) {
String val=(String)nA.elementAt(i);
sA3[i]=val;
}
tA[0]=new Util().append(tA[0],sA3);
}
catch(Exception ex) { tX.text("getTransLst.setPropsLst " + ex.toString(),true,null); }
}
//==================================================================
/**
* Rewrite the translations file; the entry matching key is replaced,
* or removed when dir is set.
*
* @param       mainTable  The new first column of the entry
* @param       key        The key as 'key2' or 'key2@key3'
* @param       etc        The remaining columns of the entry
* @param       dir        remove the entry instead of replacing it
*/
public synchronized void update(String mainTable,String key,String[] etc,boolean dir) {
if(iUtil==null) { iUtil=new Util(); }
Properties melroFenProps=new Properties();

Vector vA=new Vector();
new Io().readInputFile(trans,vA);
// Both kinds of key give the same total width: mainTable plus two key columns plus 8, or mainTable
// plus one key column plus 9.
int nEtc=0; boolean tag2=(key.indexOf("@")<0)?false:true;
nEtc=(tag2)?8:9;
String tCol=(tag2)?label2:label1;
Vector vA2=new Vector();
String[] sA=null;
String[] sA2=null;
for(int i=0;i<vA.size();i++) {
String prop=(String)vA.elementAt(i);
sA=melroFenProps.setPair(prop,false,false);         //get property
// Lines that are not property pairs are written back unchanged.
if(sA.length==0) { vA2.addElement(prop); continue; } //keep comments

String delim=new Character(del).toString();
sA2=iUtil.stringToArray(sA[1],del,'"',10,true);
String compk=(tag2)?(sA2[1]+"@"+sA2[2]):(sA2[1]); //checkit:
// The key is compared as written in the file, without the uppercasing used by the lookups. Every
// matching line is replaced, or dropped when dir is set.
if(
!compk.equals(key)||
!tCol.equals(sA[0])
) { //keep other entries
// Kept entries are rewritten with every column quoted and the line comment appended, so their text
// may differ from the original line.
for(int j=0;j<sA2.length;j++) { sA2[j]="\""+sA2[j]+"\""; }
String more=iUtil.appnd(sA2,delim);
vA2.addElement(sA[0]+"="+more+"# "+sA[2]);
continue;
}
if(!dir) { //update
String[] nA=iUtil.stringToArray(key,'@',1,true);
for(int j=0;j<nA.length;j++) { nA[j]="\""+nA[j]+"\""; }
String nKey=iUtil.appnd(nA,delim);
etc=iUtil.setArray(etc,nEtc,false);
for(int j=0;j<etc.length;j++) { etc[j]="\""+etc[j]+"\""; }
String more=iUtil.appnd(etc,delim);
vA2.addElement(sA[0]+"="+"\""+mainTable+"\""+delim+nKey+delim+more+"# "+sA[2]);
}
}

new Io().writeInputFile(trans,vA2);
// Resets both timestamps so the next lookups rebuild their caches from the new file.
last=new Date(1000);
last2=new Date(1000);
transv=null;
}
//=================================================================================
}//end:class
//=================================================================================
