/*
 * Launches either a file-based run or a direct class run through a Proc. The choice depends on
 * whether the first listed file exists. main and run(String[]) split a raw command line into a
 * file list, a class or method name and arguments. The three-argument run then reads the -v/-vd
 * flags, swaps in any pending "_new" files, builds the Proc and dispatches to runJar, runMethod or
 * runJ. Failures and negative responses are printed with a timestamp, followed by a five-second
 * pause.
 */
package melrofen;

import melrofen.client.EdiSendEMsg;
import melrofen.util.Copy;
import melrofen.util.Mt;
import melrofen.util.Proc;
import melrofen.util.Txt;
import melrofen.util.Util;

import java.io.File;
import java.util.Date;

/**
 * class purpose : Start internal routines
 * Method : 
        public void run(String clsname, String[] files, String[] cargs)
        public void run(String[] lines)
 
*/
public class Start
{
  
  /**
   * Kept across calls on the same instance; once true, the flag scan in run is skipped entirely
   * and each dispatch step prints diagnostics.
   */
  boolean debug = false;
  Mt            iMt = null;
  EdiSendEMsg eMsg = null;
  /**
   * Set when any argument starts with "-v", which includes "-vd".
   */
  boolean verbose = false;
  Util    iUtil        = new Util();
  Txt     tX           = new Txt();
  
  public Start() {
  }
  
  public Start(EdiSendEMsg eMsg, Mt mt) {
    this.eMsg = eMsg;
    iMt = mt;
  }
  
  public Start(Mt mt) {
    iMt = mt;
  }

  public static void main(String[] cmdargs) {
     Start thisStart = new Start();
     thisStart.run(cmdargs);
  }

  /**
   * Both lists are turned into arrays by iUtil.stringToArray with '^' as the separator argument,
   * so "a.jar^b.jar" is meant to become two file entries.
   */
  public void run(String methodName, String filelist, String arglist) {
    String[] files = iUtil.stringToArray(filelist,'^',0,false);
    String[] cargs =    iUtil.stringToArray(arglist,'^',0,false);
    run(methodName,new Copy().arrayCopy(files), new Copy().arrayCopy(cargs));
  }
  
  /**
   * Method run
   * @param methodName includes jarclass!method name
   * @param files source files
   * @param args arguments passed on to the executable
   */
    public void run(String methodName, String[] files, String[] args) {
      try {
        int zi = 0;
        String idstr = "";
        boolean runj = true;
        boolean keepgoing = true;
        // indexOf(...) == 0 tests for a prefix, so "-vd" matches both checks and sets verbose and
        // debug together; the loop stops right after the first argument that sets debug.
        for(zi = 0; zi < args.length && !debug; ++zi) {
          int pos0 = args[zi].indexOf("-v");
          int pos1  = args[zi].indexOf("-vd");
          if(pos0 == 0) {
            verbose = true;
          }
          if(pos1 == 0) {
            debug = true;
          } 
        }
        for(zi = 0; zi < files.length; ++zi) {
          // A file whose "_new" sibling exists (e.g. lib.jar_new beside lib.jar) has that sibling
          // renamed onto it before anything runs.
          files[zi] = iUtil.setPath(files[zi]);
          File fh = new File(files[zi]+"_new");
          if(fh.isFile()) {
            iUtil.renameFile(fh, files[zi]);   
          }
        }
        if(debug) {
          tX.text("Start clsname :"+methodName,true,null);
        }
        Proc ps = null;
        // The Proc gets eMsg only when the (EdiSendEMsg, Mt) constructor supplied one.
        if(eMsg != null) {
          ps = new Proc(eMsg, iMt);
        } else {
          ps = new Proc(iMt);
        }
       // Only an existing regular file in position 0 selects the file path; otherwise runJ is
       // called with the arguments alone and the file list is not passed on.
       if(files.length > 0 && new File(files[0]).isFile()) {
         idstr = "runJar";
         // The code reads method[1], so the split on '!' must yield at least two entries:
         // "app.Main!doIt" gives "app.Main" and "doIt", while a name without '!' is expected to
         // leave method[1] empty.
         String[] method = new Copy().arrayCopy(
           iUtil.stringToArray(methodName,'!',2,true));
         if(debug) {
           tX.text("Start files :"+iUtil.appnd(files, "^"),true,null);
           tX.text("Start method :"+iUtil.appnd(method, "^"),true,null);
           tX.text("Start cargs :"+iUtil.appnd(args, "^"),true,null);
         }
         // With no method part, the full unsplit methodName goes to runJar.
         if(method[1].length() == 0) {
           if(debug) {
             tX.text("Start runJar",true,null);
           }
           runj = ps.runJar(methodName,new Copy().arrayCopy(files),
             new Copy().arrayCopy(args));
         } else {
           if(debug) {
             tX.text("Start runMethod",true,null);
           }
           // runMethod answers with a pair: element 0 is whether the run succeeded, element 1
           // whether to keep going.
           boolean[] resp = new Copy().arrayCopy(
             ps.runMethod(method[0],method[1],new Copy().arrayCopy(files),
               new Copy().arrayCopy(args)));
           runj = resp[0];
           keepgoing = resp[1];
         }
       } else {
         idstr = "runJ";
         if(debug) {
           tX.text("Start RunJ cargs: "+iUtil.appnd(args, "^"),true,null);
         }
         runj = ps.runJ(methodName,new Copy().arrayCopy(args));
       }
       // The failure and negative-response reports are independent, so both can print and the call
       // can pause for up to ten seconds in total.
       if(!runj) {
         tX.text(idstr+" clsname:"+methodName,true,null);
         tX.text(" files:"+iUtil.appnd(files, "~"),true,null);
         tX.text(" cargs:"+iUtil.appnd(args, "~"),true,null);
         tX.text("usage: java melrofen.Start jarfile[,jarfile2,...] "+
           "classfile arguments",true,null);
       tX.text((new Date()).toString(),true,null);
         Thread.sleep(5000);
       }
       if(!keepgoing) {
         tX.text(idstr+" clsname:"+methodName,true,null);
         tX.text(" files:"+iUtil.appnd(files, "~"),true,null);
         tX.text(" cargs:"+iUtil.appnd(args, "~"),true,null);
         tX.text("Returned negative response.", true,null);
       tX.text((new Date()).toString(),true,null);
         Thread.sleep(5000);
       }
      } catch( Exception e ) {
        // Every exception, including indexing and sleep interruptions, ends here as one printed
        // line; callers get no return value or rethrow.
        tX.text("Start:"+e.toString(),true,null);
      }
    return;
  }
 
  /**
   * Needs at least two entries: {"a.jar b.jar", "app.Main", "-v", "x"} gives files {a.jar, b.jar},
   * class "app.Main" and arguments {-v, x}.
   */
  public void run( String[] cmdline )
  { int idx     =  0;
    if( cmdline.length < 2 ) {
      tX.text("usage: java melrofen.Start jarfile[,jarfile2,...] classfile arguments",true,null);
      return;
    }
    // Splits the first entry on spaces with '"' passed as the quote character, so a quoted path
    // containing spaces is meant to remain one file.
    String[] file = iUtil.stringToArray(cmdline[0],' ','"',0,false);
    String   clst = cmdline[1];
    String[] carg = new String[ cmdline.length-2 ];
    for( idx=0; idx<carg.length; idx++ ) carg[idx] = cmdline[idx+2];
    run(clst,new Copy().arrayCopy(file),new Copy().arrayCopy(carg));
    return;
  }
  
}
