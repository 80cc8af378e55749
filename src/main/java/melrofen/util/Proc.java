/*
 * Starts work in two ways: by loading classes reflectively, from the classpath or through a
 * JarLoader over given jars, and either constructing them with the argument array plus the held
 * Mt, Emsg or FileVect or calling their static main; and by spawning operating-system processes
 * whose stdout and stderr are polled byte by byte and handed on in chunks to a ListVect, a Vector
 * or the Txt log. The fields iMt and eMsg, set by the constructors, decide which constructor
 * signatures are tried first. ostyp holds the result of getO so runRcmd can choose between /bin/sh
 * -c and cmd /C. The many public run methods only build a class name, command line or argument
 * list and then funnel into a few workers: runJar, runJ, runMethod, runRcmd and runRproc.
 * Exceptions inside the workers are mostly caught and logged through Txt, and the reflective
 * workers report them as a false result.
 */
package melrofen.util;

import melrofen.client.EdiSendEMsg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

/**
 *   Process handling
 */
public class Proc {


  /**
   * Passed as the last constructor argument to loaded classes when non-null. A null iMt makes the
   * reflective workers skip every Mt signature and go straight to their fallback: main, a FileVect
   * or Emsg constructor, or the no-argument constructor.
   */
  Mt iMt = null;
  /**
   * Only set by the (EdiSendEMsg, Mt) constructor; together with a non-null iMt it reroutes the
   * public runJar to runJarEmsg.
   */
  EdiSendEMsg eMsg = null;
  /**
   * Used to tokenise command strings in the private runJar and in runRproc(String, String, String,
   * String[]); closeAll nulls it, after which those calls can no longer build their arguments.
   */
  Util iUtil = null;
  /**
   * Zero makes the first runRcmd call getO; any non-zero value is used as it is, so the (Util,
   * int) constructor can preset it and skip detection.
   */
  int ostyp = 0;  //1-Unix, 2-OS/2, 3-Win, 0-unknown

  /**
   * Presets ostyp; iUtil gets a newly created Util and the Util argument is not kept. iMt and eMsg
   * stay null, so the reflective calls use only their non-Mt forms.
   */
  public Proc(Util iUtil, int ostyp) {
    this.iUtil = new Util();
    this.ostyp = ostyp;
  } // end Process

  /**
  *   Process with Mt
  */
  public Proc(Mt iMt) {
    // With iMt set, the reflective workers first look for constructors that take the Mt; ostyp
    // stays 0 until a runRcmd call detects it.
    this.iMt = iMt;
    this.iUtil = new Util();
  } // end Process

  /**
  *   Process Emsg Mt
  */
  public Proc(EdiSendEMsg eMsg, Mt iMt) {
    // Holding both eMsg and iMt sends the public runJar through runJarEmsg, which looks for a
    // (String[], EdiSendEMsg, Mt) constructor.
    this.eMsg = eMsg;
    this.iMt = iMt;
    this.iUtil = new Util();
  }


  /**
  *   Utilities
  */
  public Proc(Util iUtil) {
    // Only iUtil is set, to a new Util; the argument is not stored, and ostyp, iMt and eMsg keep
    // their defaults.
    this.iUtil = new Util();
  }


  /**
  *  Process
  */
  public Proc() {
    iUtil = new Util();
  }


  /**
  *  Release references
  */
  public void closeAll() {
    // eMsg and ostyp are left as they are. Afterwards the calls that reach iUtil (the private
    // runJar behind runEfcBin, runLclBin and the others, and runRproc with pgmName) or iMt
    // (runMtMethod) can no longer do their work, so this belongs after the last such call.
    iMt = null;
    iUtil = null;
  }


  /**
  *  Detect the operating system type (see ostyp)
  */
  public int getO() {

    // On a system whose file separator is / the answer is Unix (1) without starting any process;
    // every other system is probed through the ver command run by cmd.
    if (File.separator.equals("/")) {
      ostyp = 1;
      return 1;
    }

    int osType = 0;
    Process p = null;
    InputStream in = null;
    ByteArrayOutputStream bufOut = null;
    String[] verCmd = {"cmd", "/C", "ver"};

    try {
      // Any failure from here on, including a system without cmd, is swallowed and leaves osType
      // at 0.
      p = Runtime.getRuntime().exec(new Copy().arrayCopy(verCmd));
      in = p.getInputStream();
      bufOut = new ByteArrayOutputStream();
      // Short pause before reading; the loop below blocks until the end of the output stream in
      // any case.
      Thread.sleep(50);
      int c1;
      // Reads byte by byte until read returns -1, the end of the process output.
      while ((c1 = in.read()) > -1) {
        bufOut.write(c1);
      }
      byte[] bufA = bufOut.toByteArray();
      bufOut.close();
      if (bufA.length > 0) {
        String ver = new String(bufA);
        // The OS/2 text is tested before the Windows text, so output containing both yields 2;
        // output containing neither leaves 0.
        if (ver.indexOf("System/2") > 0) {
          osType = 2;
        }
        else if (ver.indexOf("Windows") > 0) {
          osType = 3;
        }
      }
      // Waiting for exit only after the output has been read to its end keeps the child from
      // stalling on a full pipe.
      p.waitFor();
    } // try
    catch (Exception e1) {
    }

    // The stream, buffer and process are each closed in their own try so a failure in one close
    // does not skip the others.
    try {
      if (in != null) {
        in.close();
      }
    }
    catch (Exception ex5) {
    }

    try {
      if (bufOut != null) {
        bufOut.close();
      }
    }
    catch (Exception ex6) {
    }

    try {
      if (p != null) {
        p.destroy();
      }
    }
    catch (Exception ex7) {
    }

    for (int i = 0; i < verCmd.length; i++) {
      verCmd[i] = null;
    }

    // Stored in the field so runRcmd can reuse it; a result of 0 is stored too, which makes
    // runRcmd detect again on its next call, and 0 falls through to the cmd /C branch there.
    ostyp = osType;
    return osType;

  } // end getO


  /**
  *  Call canJar method in a Mt thread
  */
  public ProcX runMtMethod (String canJar, String args[], String canJars[],
                         String canJarSep, String canJarRoot) {

    // procX stays null if the ProcX constructor throws. If it is built but iMt.add fails, for
    // example because iMt is null, the ProcX is logged and still returned although it was never
    // handed over.
    ProcX procX = null;
    try {
      procX = new ProcX(canJar, new Copy().arrayCopy(args), new Copy().arrayCopy(canJars), canJarSep, canJarRoot, iMt);
      String[] procArgs = {""};
      iMt.add(procX, "run", "end", procArgs);

    } // try
    catch (Exception e1) {
      new Txt().text("runMtMethod:" + e1.toString(), true, null);
    } // catch

    return procX;


  } // end runMtMethod


  /**
  *  Call local class with arguments
  */
  public boolean runJ(String clsName, String cargs[]) {
    // Passes null jars, so the class comes from Class.forName, and runs through runJar's full
    // dispatch, including the switch to runJarEmsg when eMsg and iMt are both held.
    return runJar(clsName, null, new Copy().arrayCopy(cargs));
  }


  /**
  *  Call local class with arguments and FileVect
  */
  public boolean runJ(String clsName, String cargs[], FileVect fv) {

    // Unlike runJar there is no main fallback: the class needs either a (String[], FileVect, Mt)
    // constructor, tried only when iMt is set, or a (String[], FileVect) one. getConstructor
    // matches parameter types exactly, so the declared types must equal the runtime classes of fv
    // and iMt, not a supertype.
    boolean ok = true;
    Class<?> cls = null;
    Constructor construc = null;
    boolean isMt = false;
    Class cargsParmClasses[] = null;
    Object cargsObjs[] = null;
    cargs = new Copy().arrayCopy(cargs);

    try {

      cls = Class.forName(clsName);

      try {
        if (iMt != null) {
          cargsParmClasses = new Class[3];
          cargsParmClasses[0] = cargs.getClass();
          cargsParmClasses[1] = fv.getClass();
          cargsParmClasses[2] = iMt.getClass();

          construc = cls.getConstructor(cargsParmClasses);
          isMt = true;
        } // if
      } // try
      catch (Exception ex) {
        // A missing Mt constructor is only logged here; isMt stays false and the two-argument form
        // is tried below, so ok can still end true.
        new Txt().text("Proc runJ iMt ze:" + ex.toString() + " " + clsName, true, null);
      } // end try

      if (isMt) {
        cargsObjs = new Object[3];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] = fv;
        cargsObjs[2] = iMt;
        // If this constructor throws, the outer catch sets ok to false and, since isMt is already
        // true, the two-argument form is not attempted.
        construc.newInstance(cargsObjs);
      } // if

    } // try
    catch (Exception e1) {
      new Txt().text("runJ zmt clsname cargs: " + e1.toString(), true, null);
      ok = false;
    } // catch

    try {

      if (!isMt) {

        if (cargsParmClasses != null) {
          for (int i = 0; i < cargsParmClasses.length; i++) {
            cargsParmClasses[i] = null;
          }
        }
        // The Class array left from the Mt attempt is cleared and replaced with the two-element
        // signature.
        cargsParmClasses = new Class[2];
        cargsParmClasses[0] = cargs.getClass();
        cargsParmClasses[1] = fv.getClass();

        Constructor construc2 = cls.getConstructor(cargsParmClasses);

        cargsObjs = new Object[2];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] = fv;
        construc2.newInstance(cargsObjs);

      } // if
    } // try
    catch (Exception ex) {
      new Txt().text("runJ clsname cargs fv: " + ex.toString() + " " + clsName, true, null);
      ok = false;
    } // end try

    // The new instance is never kept, so any work the loaded class does has to happen inside its
    // constructor; only the argument arrays are cleared here.
    if (cargs != null) {
      for (int i = 0; i < cargs.length; i++) {
        cargs[i] = null;
      }
    }
    cargs = null;

    if (cargsParmClasses != null) {
      for (int i = 0; i < cargsParmClasses.length; i++) {
        cargsParmClasses[i] = null;
      }
    }
    cargsParmClasses = null;

    if (cargsObjs != null) {
      for (int i = 0; i < cargsObjs.length; i++) {
        cargsObjs[i] = null;
      }
    }
    cargsObjs = null;

    return ok;

  } // end runJ


  /**
  *  Call run canJar: Mt constructor or static main
  */
  public boolean runJar (String clsName, String cjars[], String cargs[]) {

    // With both eMsg and iMt held, the call goes to runJarEmsg and none of the code below runs.
    if (eMsg != null && iMt != null) {
      return runJarEmsg(clsName, cjars, cargs);
    }

    boolean ok = true;
    Class<?> cls = null;
    Object classo = null;
    Constructor construc = null;
    boolean isMt = false;
    Class cargsParmClasses[] = null;
    Object cargsObjs[] = null;
    JarLoader jarLoader = null;

    try {

      // A non-empty cjars loads the class through a JarLoader that is closed at the end; null or
      // empty jars fall back to Class.forName.
      if (cjars != null && cjars.length > 0) {
        jarLoader = new JarLoader(new Copy().arrayCopy(cjars));
        cls = jarLoader.loadClass(clsName, true);
      }
      else {
        cls = Class.forName(clsName);
      }

      // Call object sub mt method via constructor.

      try {
        // The Mt form is preferred: a public (String[], runtime class of iMt) constructor is
        // looked up, with the exact parameter types getConstructor requires.
        if (iMt != null) {
          cargsParmClasses = new Class[2];
          cargsParmClasses[0] = cargs.getClass();
          cargsParmClasses[1] = iMt.getClass();

          construc = cls.getConstructor(cargsParmClasses);
          isMt = true;

        } // if
      } // try
      catch (Exception ex) {
        // no Mt constructor, main is used below
      } // end try

      // Only the constructor is called and the instance is dropped, so the class must start its
      // work from the constructor.
      if (isMt) {
        cargsObjs = new Object[2];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] = iMt;
        construc.newInstance(cargsObjs);
      } // if

    } // try
    catch (Exception e1) {
       // Reached when the class cannot be loaded or the Mt constructor throws; ok becomes false,
       // and the main attempt below still runs unless isMt was already set.
       new Txt().text("runJar zmt clsname jars args iMt: " + e1.toString(), true, null);
       ok = false;
     } // end try

    // Call main

    try {

      if (!isMt) {

        if (cargsParmClasses != null) {
          for (int i = 0; i < cargsParmClasses.length; i++) {
            cargsParmClasses[i] = null;
          }
        }
        cargsParmClasses = new Class[1];
        cargsParmClasses[0] = cargs.getClass();
        // main has to be public and take a String[]; it is invoked with classo, which is null, so
        // it also has to be static.
        Method meth = cls.getMethod("main", cargsParmClasses);

        cargsObjs = new Object[1];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        meth.invoke(classo, cargsObjs);

      } // if
    } // try
    catch (Exception ex) {
       new Txt().text("runJar clsname jars args: " + ex.toString(), true, null);
       ok = false;
     } // end try

    // The entries of the cargs array received here are cleared, so a direct caller must not expect
    // its array back intact; runJ hands in the result of Copy.arrayCopy rather than its own
    // parameter.
    if (cargs != null) {
      for (int i = 0; i < cargs.length; i++) {
        cargs[i] = null;
      }
    }
    cargs = null;

    if (cargsParmClasses != null) {
      for (int i = 0; i < cargsParmClasses.length; i++) {
        cargsParmClasses[i] = null;
      }
    }
    cargsParmClasses = null;

    if (cargsObjs != null) {
      for (int i = 0; i < cargsObjs.length; i++) {
        cargsObjs[i] = null;
      }
    }
    cargsObjs = null;

    // jarLoader.closeAll runs only after the constructor or main has returned.
    if (jarLoader != null) {
      jarLoader.closeAll();
    }

    classo = null;
    construc = null;

    return ok;

  } //end runJar


  /**
  *  Call run canJar: Emsg Mt constructor or static main
  */
  private boolean runJarEmsg (String clsName, String cjars[], String cargs[]) {

    // Follows runJar step by step, but the preferred constructor is (String[], EdiSendEMsg runtime
    // class, Mt runtime class) with eMsg in the middle; without it the static main(String[]) is
    // used.
    boolean ok = true;
    Class<?> cls = null;
    Object classo = null;
    Constructor construc = null;
    boolean isMt = false;
    Class cargsParmClasses[] = null;
    Object cargsObjs[] = null;
    JarLoader jarLoader = null;

    try {

      if (cjars != null && cjars.length > 0) {
        jarLoader = new JarLoader(new Copy().arrayCopy(cjars));
        cls = jarLoader.loadClass(clsName, true);
      }
      else {
        cls = Class.forName(clsName);
      }

      try {
        // Only reached from runJar with eMsg and iMt both set, so this test passes there every
        // time.
        if (iMt != null) {
          cargsParmClasses = new Class[3];
          cargsParmClasses[0] = cargs.getClass();
          cargsParmClasses[1] = eMsg.getClass();
          cargsParmClasses[2] = iMt.getClass();

          construc = cls.getConstructor(cargsParmClasses);
          isMt = true;

        } // if
      } // try
      catch (Exception ex) {
        // no Emsg Mt constructor, main is used below
      } // end try

      if (isMt) {
        cargsObjs = new Object[3];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] = eMsg;
        cargsObjs[2] = iMt;
        // As in runJar, once isMt is true a throwing constructor sets ok false and main is not
        // tried afterwards.
        construc.newInstance(cargsObjs);
      } // if

    } // try
    catch (Exception e1) {
       new Txt().text("runJar zmt clsname jars args iMt eMsg: " + e1.toString(), true, null);
       ok = false;
     } // end try

    // Call main

    try {

      if (!isMt) {

        if (cargsParmClasses != null) {
          for (int i = 0; i < cargsParmClasses.length; i++) {
            cargsParmClasses[i] = null;
          }
        }
        cargsParmClasses = new Class[1];
        cargsParmClasses[0] = cargs.getClass();
        Method meth = cls.getMethod("main", cargsParmClasses);

        cargsObjs = new Object[1];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        // classo is null, so main must be static for this invocation to succeed.
        meth.invoke(classo, cargsObjs);

      } // if
    } // try
    catch (Exception ex) {
       new Txt().text("runJar clsname jars args: " + ex.toString(), true, null);
       ok = false;
     } // end try

    if (cargs != null) {
      for (int i = 0; i < cargs.length; i++) {
        cargs[i] = null;
      }
    }
    cargs = null;

    if (cargsParmClasses != null) {
      for (int i = 0; i < cargsParmClasses.length; i++) {
        cargsParmClasses[i] = null;
      }
    }
    cargsParmClasses = null;

    if (cargsObjs != null) {
      for (int i = 0; i < cargsObjs.length; i++) {
        cargsObjs[i] = null;
      }
    }
    cargsObjs = null;

    // The loader is closed only after the called code has returned.
    if (jarLoader != null) {
      jarLoader.closeAll();
    }

    classo = null;
    construc = null;

    return ok;

  } //end runJarEmsg


  /**
  *  Call run canJar from source "Channel" name
  */
  public boolean runJarEfcBin(String channel, String cjars[], String cjaro, String cjarc, Emsg emsg, boolean verbose) {
    // Builds the class name from the efclient.bin prefix, e.g. channel Foo gives efclient.bin.Foo,
    // and uses the private runJar that takes a command and a parameter string; cjaro becomes that
    // command and cjarc the parameters.
    return runJar("efclient.bin." + channel, new Copy().arrayCopy(cjars), cjaro, cjarc, emsg, verbose);
  } // end runJarEfcBin



  /**
  *  Local class call
  */
  public boolean runEfsSenderReq(String mtSender, String canJar, String cargs, Emsg emsg ) {
    // Example: mtSender X gives class efserver.sender.req.X; canJar becomes the command token,
    // cargs the parameter string, and verbose is always false.
    return runJ("efserver.sender.req." + mtSender, canJar, cargs, emsg, false);
  }



  /**
  *  Local class call
  */
  public boolean runEfcReceiverReq(String mtReceiver, String canJar, String cargs, Emsg emsg ) {
    // Same pattern with the efclient.receiver.req prefix; canJar is the command and cargs the
    // parameters.
    return runJ("efclient.receiver.req." + mtReceiver,  canJar, cargs, emsg, false);
  }



  /**
  *  Local class call
  */
  public boolean runEfcSenderReq(String mtSender, String canJar, String cargs, Emsg emsg ) {
    // Same pattern with the efclient.sender.req prefix and verbose false.
    return runJ("efclient.sender.req." + mtSender,  canJar, cargs, emsg, false);
  }


  /**
  *  Local class call
  */
  public boolean runEfcBin(String canJar, String cjaro, String cjarc, Emsg emsg, boolean verbose ) {
    // Here canJar is the class-name suffix while cjaro and cjarc are the command and parameters;
    // unlike runJarEfcBin no jars are given, so the class must be on the classpath.
    return runJ("efclient.bin." + canJar, cjaro, cjarc,  emsg, verbose);
  }


  /**
  *  Local class call
  */
  public boolean runLclBin(String canJar, String cmd, String parms,  Emsg emsg, boolean verbose ) {
    // Class taken from the melrofen.local.bin prefix plus canJar; cmd and parms are passed on
    // unchanged.
    return runJ("melrofen.local.bin." + canJar, cmd, parms,  emsg, verbose);
  }


  /**
  *  Local class call
  */
  public boolean runEfsBin(String canJar, String cmd, String parms,  Emsg emsg, boolean verbose ) {
    // Class taken from the efserver.bin prefix plus canJar; cmd and parms are passed on unchanged.
    return runJ("efserver.bin." + canJar, cmd, parms,  emsg, verbose);
  }


  /**
  *  Local class call
  */
  private boolean runJ(String canJar, String cmd, String parms,  Emsg emsg, boolean verbose ) {
    // Null jars make the worker load the class with Class.forName.
    return runJar(canJar, null, cmd, parms,  emsg, verbose);
  }


  /*
  *  Call run canJar with command arguments and Emsg
  */
  private boolean runJar(String clsName, String cjars[], String cmd, String parms,  Emsg emsg, boolean verbose) {
    // Builds the argument array from cmd and parms, then constructs the class with (String[],
    // Emsg, Mt) when iMt is set and that constructor exists, or with (String[], Emsg) otherwise;
    // there is no main fallback here.
    boolean ok = true;
    Class<?> cls = null;
    Constructor construc = null;
    boolean isMt = false;
    Class cargsParmClasses[] = null;
    Object cargsObjs[] = null;
    JarLoader jarLoader = null;

    // Spaces in the command are masked so it stays one token; cargs[0] gets the original back
    String cmd0 = cmd;
    // Example: cmd "run job" with parms "-a 1" produces "run_job -a 1" for tokenising.
    String parms1 = cmd.replace(' ', '_').concat(" ").concat(parms);

    // This runs outside any try, so a failure here reaches the caller instead of being logged; it
    // also needs iUtil, which closeAll clears.
    String cargs[] = iUtil.stringToArray(parms1, ' ', '"', 0, false);
    // Whatever the first token is, it is overwritten with the unmasked command, so the called
    // class receives cmd exactly as given, spaces included.
    cargs[0] = cmd0;

    try {

      // Object from jar
      if (cjars != null && cjars.length > 0) {
        jarLoader = new JarLoader(new Copy().arrayCopy(cjars));
        cls = jarLoader.loadClass(clsName, true);
      }
      else {
        cls = Class.forName(clsName);
      }


      try {

        if (iMt != null) {

          cargsParmClasses = new Class[3];
          cargsParmClasses[0] = cargs.getClass();
          cargsParmClasses[1] = emsg.getClass();
          cargsParmClasses[2] = iMt.getClass();

          construc = cls.getConstructor(cargsParmClasses);
          isMt = true;

        } // if
      } // try
      catch (Exception ex) {
        // no Mt constructor, the two argument constructor is used below
      } // end try


      if (isMt) {

        cargsObjs = new Object[3];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] = emsg;
        cargsObjs[2] = iMt;

        // Verbose is set on the Emsg before the constructor runs, so the new object already sees
        // the setting during construction.
        emsg.setVerbose(verbose);
        construc.newInstance(cargsObjs);

      } // if

    } // try
    catch (Exception e1) {
      new Txt().text("runJar iMt " + e1.toString(), true, null);
      ok = false;
    } // catch

    try {

      if (!isMt) {

        if (cargsParmClasses != null) {
          for (int i = 0; i < cargsParmClasses.length; i++) {
            cargsParmClasses[i] = null;
          }
        }
        cargsParmClasses = new Class[2];
        cargsParmClasses[0] = cargs.getClass();
        cargsParmClasses[1] = emsg.getClass();

        // getConstructor matches exact types, so the class must declare its second parameter as
        // the runtime class of emsg.
        Constructor construc2 = cls.getConstructor(cargsParmClasses);

        cargsObjs = new Object[2];
        cargsObjs[0] = new Copy().arrayCopy(cargs);
        cargsObjs[1] =  emsg;

        emsg.setVerbose(verbose);
        construc2.newInstance(cargsObjs);

      }

    } // try
    catch (Exception ex) {
       new Txt().text("runJar " + ex.toString(), true, null);
       ok = false;
     } // end try

    // cargs was built locally here, so clearing it touches no caller data.
    if (cargs != null) {
      for (int i = 0; i < cargs.length; i++) {
        cargs[i] = null;
      }
    }
    cargs = null;

    if (cargsParmClasses != null) {
      for (int i = 0; i < cargsParmClasses.length; i++) {
        cargsParmClasses[i] = null;
      }
    }
    cargsParmClasses = null;

    if (cargsObjs != null) {
      for (int i = 0; i < cargsObjs.length; i++) {
        cargsObjs[i] = null;
      }
    }
    cargsObjs = null;

    if (jarLoader != null) {
      jarLoader.closeAll();
    }

    construc = null;

    return ok;

  } //end runJar


  /**
  *  Call a method of a local class and return
  *  action ok and the Boolean value it returns.
  */
  public boolean[] runMethod(String canJar, String callName, String cargs[]) {

    // Delegates with null jars, so Class.forName loads the class; the two-element result is passed
    // through Copy.arrayCopy on the way out.
    return new Copy().arrayCopy(runMethod(canJar, callName, null, new Copy().arrayCopy(cargs)));

  } //end runMethod



  /**
  *  Call a method from
  *  jar (str[]) and return
  *  action ok and the Boolean value it returns.
  */
  public boolean[] runMethod(String canJar, String callName, String cjars[], String cargs[]) {

    // Starts as {true, false}: [0] turns false on any caught exception, while [1] is set only when
    // the call returns a Boolean, so a void or non-Boolean method leaves it false.
    boolean[] fromjar = {true, false};
    Class<?> cls = null;
    Constructor construc = null;
    boolean isMt = false;
    Class cargsParmClasses[] = null;
    Class isParmClasses[] = null;
    Object cargsObjs[] = null;
    Object isParmObjs[] = null;
    JarLoader jarLoader = null;

    try {

      // Get object from jar
      if (cjars != null && cjars.length > 0) {
        jarLoader = new JarLoader(new Copy().arrayCopy(cjars));
        cls = jarLoader.loadClass(canJar, true);
      }
      else {
        cls = Class.forName(canJar);
      }

      // All method parameters are Strings
      cargsParmClasses = new Class[cargs.length];
      // The method is looked up with one String.class per argument, so callName must take exactly
      // cargs.length String parameters; with cargs {"a", "b"} it must be callName(String, String).
      for(int wi = 0; wi < cargs.length; wi++) {
        cargsParmClasses[wi] = String.class;
      } // for

      cargsObjs = new Object[cargs.length];

      for(int wi = 0; wi < cargs.length; wi++) {
        cargsObjs[wi] =  cargs[wi];
      } // for


      try {

        // With iMt set, a constructor taking the runtime class of iMt is preferred; otherwise the
        // public no-argument constructor below is used.
        if (iMt != null) {

          isParmClasses = new Class[1];
          isParmClasses[0] = iMt.getClass();

          construc = cls.getConstructor(isParmClasses);
          isMt = true;

        } // if
      } // try
      catch (Exception ex) {
        // no Mt constructor, the default constructor is used below
      } // end try

      if (isMt) {

        isParmObjs = new Object[1];
        isParmObjs[0] = iMt;

        Object caller = construc.newInstance(isParmObjs);

        // A fresh instance is created on every call, and callName runs as an instance method of
        // that object.
        Object callRet = cls.getMethod(callName, cargsParmClasses).invoke(caller, cargsObjs);

        if (callRet instanceof java.lang.Boolean) {
          fromjar[1] = ((Boolean) callRet).booleanValue();
        }

      } // if

    } // try
    catch (Exception e1) {
       // Once the Mt path has been chosen, a failure here is final; the no-argument path runs only
       // while isMt is false.
       fromjar[0] = false;
       new Txt().text("runMethod zmt:" + e1.toString(), true, null);
    } // catch


    try {  // no mt

      if (!isMt) {

         if (isParmClasses != null) {
           for (int i = 0; i < isParmClasses.length; i++) {
             isParmClasses[i] = null;
           }
         }
         isParmClasses = new Class[0];

         Constructor construc2 = cls.getConstructor(isParmClasses);

         isParmObjs = new Object[0];

         Object caller = construc2.newInstance(isParmObjs);

         Object callRet = cls.getMethod(callName, cargsParmClasses).invoke(caller, cargsObjs);

         if (callRet instanceof java.lang.Boolean) {
           fromjar[1] = ((Boolean) callRet).booleanValue();
         }

      } // if
    } // try
    catch (Exception ex) {
       fromjar[0] = false;
       new Txt().text("runMethod:" + ex.toString(), true, null);
     } // end try

    if (isParmObjs != null) {
      for (int i = 0; i < isParmObjs.length; i++) {
        isParmObjs[i] = null;
      }
    }
    isParmObjs = null;

    // These loops clear the cargs array this method received; the three-argument overload hands in
    // a Copy.arrayCopy result instead of its own parameter.
    if (cargs != null) {
      for (int i = 0; i < cargs.length; i++) {
        cargs[i] = null;
      }
    }
    cargs = null;

    if (cargsParmClasses != null) {
      for (int i = 0; i < cargsParmClasses.length; i++) {
        cargsParmClasses[i] = null;
      }
    }
    cargsParmClasses = null;

    if (isParmClasses != null) {
      for (int i = 0; i < isParmClasses.length; i++) {
        isParmClasses[i] = null;
      }
    }
    isParmClasses = null;

    if (cargsObjs != null) {
      for (int i = 0; i < cargsObjs.length; i++) {
        cargsObjs[i] = null;
      }
    }
    cargsObjs = null;

    if (jarLoader != null) {
      jarLoader.closeAll();
    }

    jarLoader = null;
    construc = null;

    // Return booleans
    //         [0] action ok (false if exception)
    //         [1] Boolean returned by the called method

    return new Copy().arrayCopy(fromjar);

  } //end runMethod



 /**
 *  Run a command in the system shell; cmdWait: destroy the process when done
 */
 public void runRcmd(String cmd, ListVect targetProcOutF, boolean cmdWait, int timeOut) {

   runRcmd(cmd, null, targetProcOutF, cmdWait, timeOut);
 }


 /**
 *  Run a command in the system shell; cmdWait: destroy the process when done.
 *  timeOut: idle limit, roughly in seconds (at least 5)
 */
 public void runRcmd(String cmd, String[] env, ListVect targetProcOutF, boolean cmdWait, int timeOut) {

   // targetProcOutShort is fixed at true, so in this method output is always collected and the
   // start and end marker lines are always written.
   boolean targetProcOutShort = true;
   String rcmd[] = new String[3];

   // Detection runs only while ostyp is 0.
   if (ostyp == 0) {
     ostyp = getO();
   }
   // Unix runs the whole string through /bin/sh -c; every other value, an unknown 0 included, uses
   // cmd /C. Either way the command is one argument, so splitting and quoting are left to the
   // shell.
   if (ostyp == 1) {
     rcmd[0] = "/bin/sh";
     rcmd[1] = "-c";
     rcmd[2] = cmd;
   }
   else if (ostyp == 2) {
     rcmd[0] = "cmd";
     rcmd[1] = "/C";
     rcmd[2] = cmd;
   }
   else {
     rcmd[0] = "cmd";
     rcmd[1] = "/C";
     rcmd[2] = cmd;
   }

   Process p = null;
   boolean pDefined = true;
   env = new Copy().arrayCopy(env);

   try {
     try {
       // An empty env is treated like null: exec is called without an environment and the child
       // inherits this process's one. A non-empty env replaces that environment entirely.
       if (env != null && env.length > 0) {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(rcmd), new Copy().arrayCopy(env));
       }
       else {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(rcmd));
       }
     } // try
     catch (Exception e1) {
       new Txt().text("runRcmd exec:" + e1.toString(), true, null);
       // When the process cannot start, only a log line is written and everything under pDefined
       // is skipped.
       pDefined = false;
       p = null;
     } // catch

     if (pDefined) {
       InputStream in = null;
       InputStream err = null;
       BufferedInputStream bufin = null;
       BufferedInputStream buferr = null;
       ByteArrayOutputStream bufOut = null;

       boolean procOut = targetProcOutShort;
       boolean prend = false;
       boolean is13 = false;
       boolean targetIsVect = false;
       boolean targetIsFile = false;
       FileVect fout = null;

       byte[] bufA = null;
       String javaV = System.getProperty("java.version");

       // The 1.1 and 1.3 path does one blocking read to end of stream; later versions poll
       // available(). A version such as 11.0.2 does not match, because its second character is 1
       // rather than a dot.
       if (javaV.startsWith("1.3") || javaV.startsWith("1.1") ) {
         is13 = true;
       }
       // A non-null targetProcOutF receives the output; without it each stage writes to the Txt
       // log with its own letter tag, A to F.
       if (targetProcOutF != null) {
         targetIsVect = true;
       }

       bufOut = null;
       if (procOut) {
          bufOut = new ByteArrayOutputStream();
        }

       // A failure obtaining the streams here sets prend, so the read loops below treat the
       // process as already finished.
       try {

         in = p.getInputStream();
         err = p.getErrorStream();

         if (!is13) {
           bufin = new BufferedInputStream(in);
           buferr = new BufferedInputStream(err);
         }

       } // try
       catch (Exception e1) {
         prend = true;
       } // catch

       // Run command
       bufOut = null;
       if (procOut) {
          bufOut = new ByteArrayOutputStream();
       }

       // The streams are fetched and wrapped again; these are the ones read below and closed at
       // the end.
       try {

         in = p.getInputStream();
         err = p.getErrorStream();

         if (!is13) {  // javaV >= 1.4.0
           bufin = new BufferedInputStream(in);
           buferr = new BufferedInputStream(err);
         }

         Io io = new Io();
         int iac = 0;
         int cntRead = 0;
         // fsynsec (256) and fsyncc drive chunked delivery: a newline sets fsyncc to 256 so the
         // very next test flushes, while without newlines the flush comes on the 257th byte,
         // because the test reads fsyncc before incrementing it and a flush resets it to 0.
         int fsynsec = 256;
         int fsyncc = 0;
         int nl = (byte) '\n';

         // timeOut below 5 is raised to 5. Each idle pass sleeps 51 ms, so maxIdle = timeOut * 19
         // gives roughly timeOut seconds of silence: 5 gives 95 passes, about 4.8 s; 60 gives 1140
         // passes, about 58 s, plus read time.
         if (timeOut < 5) {
           timeOut = 5;
         }
         int maxIdle = timeOut * 19;
         byte[] work = null;

         if (procOut) {

           // The start marker, with the Java version and current date, is delivered before any
           // process output.
           bufA = ("Proc.runRcmd start java version " + javaV + " " + new Date().toString()).getBytes();
           if (targetIsVect) {
             targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
           }
           else if (targetIsFile) {
             fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
           }
           else {
             new Txt().text("runRcmd A:" + new String(bufA), true, null);
           }

         }

         Thread.sleep(50);  // give proc a chance

         if (!is13) {
           try {
             boolean reading = true;
             int idle = 0;
             while (reading) {

               // Each pass reads at most one byte from stdout and then one from stderr, so both
               // pipes keep draining and their bytes are merged into bufOut in arrival order.
               boolean anyRead = false;
               if (bufin.available() > 0) {
                 anyRead = true;
                 idle = 0;
                 int intIn = bufin.read();

                 if (procOut) {
                   bufOut.write(intIn);
                 }

                 // Flush on end of line or every 256 bytes
                 cntRead++;
                 if (intIn == nl) {
                   fsyncc = fsynsec;
                 } // if
                 if (procOut && fsyncc++ > fsynsec-1 ) {
                   fsyncc = 0;
                   // Once more than 1000 bytes have been read since the last pause, the next flush
                   // first sleeps 50 ms and resets the counter.
                   if (cntRead > 1000) {
                     cntRead = 0;
                     Thread.sleep(50);
                   } // if
                   bufA = bufOut.toByteArray();

                   if (bufA != null) {

                     // The trimEol result is what gets delivered; bufOut is reset afterwards so
                     // each chunk is sent once.
                     work = io.trimEol(new Copy().arrayCopy(bufA));

                     if (targetIsVect) {
                       targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else if (targetIsFile) {
                       fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else {
                       new Txt().text("runRcmd B:" + new String(work), true, null);
                     } // else
                   } // if
                   bufOut.reset();
                   // iac counts quiet passes while data is pending; every flush starts it again.
                   iac = 0;

                 } // fsyn

               } // if

               // stderr shares fsyncc, cntRead and bufOut with stdout, so a newline on either
               // stream flushes whatever both have buffered.
               if (buferr.available() > 0) {
                 anyRead = true;
                 idle = 0;
                 int intEr = buferr.read();

                 if (procOut) {
                   bufOut.write(intEr);
                 }

                 cntRead++;
                 if (intEr == nl) {
                   fsyncc = fsynsec;
                 }
                 if (procOut && fsyncc++ > fsynsec-1 ) {
                   fsyncc = 0;
                   if (cntRead > 1000) {
                     cntRead = 0;
                     Thread.sleep(50);
                   } // if
                   bufA = bufOut.toByteArray();
                   if (bufA != null) {

                     work = io.trimEol(new Copy().arrayCopy(bufA));

                     if (targetIsVect) {
                       targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else if (targetIsFile) {
                       fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else {
                       new Txt().text("runRcmd B:" + new String(work), true, null);
                     } // else
                   } // if
                   bufOut.reset();
                   iac = 0;

                 } // fsyn

               } // available bufferr

               // Check if process ended
               if (!anyRead) {

                  // The exit test runs only on a pass where neither stream had a byte, so it is
                  // not checked while output is still arriving.
                  try {
                    p.exitValue();  // throws while the process is running
                    prend = true;
                  }
                  catch (Exception ex1) {
                  }
                  if (!prend) {
                    // idle counts consecutive empty passes while the process runs and is reset by
                    // any byte; going past maxIdle ends reading even though the process may still
                    // be alive.
                    if (++idle > maxIdle) {
                      reading = false;
                    }
                    Thread.sleep(51);  // give proc a chance

                    // A partial line left in bufOut is delivered once iac exceeds 20, on the 22nd
                    // quiet pass, about 1.1 s at 51 ms each.
                    if (procOut && bufOut.size() > 0 && iac++ > 20) {
                      bufA = bufOut.toByteArray();
                      if (bufA != null) {

                        work = io.trimEol(new Copy().arrayCopy(bufA));

                        if (targetIsVect) {
                          targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                        }
                        else if (targetIsFile) {
                          fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                        }
                        else {
                          new Txt().text("runRcmd C:" + new String(work), true, null);
                        } // else
                      } // if
                      bufOut.reset();
                      iac = 0;
                    }
                  }
               } //

               // Reading stops once the process has exited and both streams are empty on two
               // checks 30 ms apart, which catches output still in the pipe.
               if (bufin.available() < 1 && buferr.available() < 1 && prend) {
                 Thread.sleep(30);  // give proc a chance
                 if (bufin.available() < 1 && buferr.available() < 1) {
                   reading = false;
                 }
               } // end if
             } // while
           } // try
           catch (Exception ex42) {
             // An exception ends the loop, but the remaining buffer and the end marker are still
             // delivered below.
             new Txt().text("Proc.runRcmd run e1:"+ex42.toString(), true, null);
           }  // catch

         } // end if
         else {
           try {
             int c1;
             // Reads stdout to its end; stderr is not read on this path. The collected bytes are
             // then split into lines by Io.readInput, and each line goes through trimEol before
             // delivery.
             while (!prend && (c1 = in.read()) > -1) {
               bufOut.write(c1);
             } //end while

             Vector ola = new Vector();
             (new Io()).readInput(bufOut.toByteArray(), ola);
             for (int ix = 0; ix < ola.size(); ix++) {
               String olan = io.trimEol((String) ola.elementAt(ix));
               bufA = olan.getBytes();
               if (targetIsVect) {
                 targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else if (targetIsFile) {
                 fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else {
                 new Txt().text("runRcmd D:" + olan, true, null);
               } // else
             } // for

             bufOut.reset();

           } // try
           catch (Exception ex42) {
             new Txt().text("Proc$O.runRcmd run e2:"+ex42.toString(), true, null);
           }  // catch
        } //end else 1.3


        try {
          // Whatever is still buffered is delivered without trimEol, then the end marker with the
          // date follows.
          if (procOut && bufOut.size() > 0) {
            bufA = bufOut.toByteArray();
            if (bufA != null) {

              if (targetIsVect) {
                targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
              }
              else if (targetIsFile) {
                fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
              }
              else {
                 new Txt().text("runRcmd E:" + new String(bufA), true, null);
              }
            }
          }  // end if

          if (procOut) {
            bufA = ("Proc.runRcmd end " + new Date().toString()).getBytes();
            if (targetIsVect) {
              targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
            } // if
            else if (targetIsFile) {
              fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
            }
            else {
               new Txt().text("runRcmd F:" + new String(bufA), true, null);
            }
          } // if

        } // try
        catch (Exception ex32) {
          new Txt().text("PrunRcmd e3:"+ex32.toString(), true, null);
        }  // catch

      } // try
      catch (Exception e5) {

        new Txt().text("runRcmd ex:" + e5.toString(), true, null);

      } // catch

      // Each close sits in its own try so one failure cannot skip the rest.
      try {
        if (bufin != null) {
          bufin.close();
        }
      } // try
      catch (Exception ex5) {
      }

      try {
        if (buferr != null) {
          buferr.close();
        }
      } // try
      catch (Exception ex6) {
      }

      try {
        if (in != null) {
          in.close();
        }
      } // try
      catch (Exception ex7) {
      }

      try {
        if (err != null) {
          err.close();
        }
      } // try
      catch (Exception ex8) {
      }

      try {
        if (bufOut != null) {
          bufOut.close();
        }
      } // try
      catch (Exception ex9) {
      }

      try {
        // cmdWait destroys the process once reading is over, also after an idle timeout; without
        // it a process still running is left alive.
        if (cmdWait) {
          p.destroy();
        }
      } // try
      catch (Exception ex12) {
      }


    } // if pDefined
   } // try

   catch (Exception  e) {
       // Any unexpected exception forces cmdWait so that the process is destroyed below.
       cmdWait = true;
       new Txt().text("runRcmd G:" + e.toString(), targetProcOutShort, null);
   } // catch

   // Covers the outer-catch path; on the normal path with cmdWait set the process has already been
   // destroyed above.
   if (cmdWait && (p != null)) {
     try {
       p.destroy();
     } // try
     catch (Exception ex12) {
     }
   } // if

   for (int i = 0; i < rcmd.length; i++) {
     rcmd[i] = null;
   }
   if (env != null) {
     for (int i = 0; i < env.length; i++) {
       env[i] = null;
     }
   }
   rcmd = null;
   env = null;

 } //end runRcmd



 /**
 *  Run a command in the system shell; cmdWait: destroy the process when done
 */
 public void runRcmd(String cmd[], ListVect targetProcOutF, boolean cmdWait, int timeOut) {
    runRcmd(cmd, null, targetProcOutF, cmdWait, timeOut);
 }


 /**
 *  Run a command in the system shell; cmdWait: destroy the process when done.
 *  timeOut: idle limit, roughly in seconds (at least 5)
 */
 public void runRcmd(String cmd[], String[] env, ListVect targetProcOutF, boolean cmdWait, int timeOut) {

   // Same flow as the single-string runRcmd, including the always-true targetProcOutShort; only
   // the building of the command array differs.
   boolean targetProcOutShort = true;
   // Slots 0 and 1 are kept for the shell words and cmd is copied from slot 2 on. A null cmd
   // throws here, before any try.
   String rcmd[] = new String[cmd.length + 2];

   for (int q1 = 0; q1 < cmd.length; q1++) {
      rcmd[q1 + 2] = cmd[q1];
   }

   if (ostyp == 0) {
     ostyp = getO();
   }
   if (ostyp == 1) {
     // On Unix the array is rebuilt with the elements joined by single spaces into one -c
     // argument: {ls, -l} becomes /bin/sh -c "ls -l". Elsewhere the elements follow cmd /C
     // separately: cmd, /C, ls, -l.
     rcmd = new String[] {"/bin/sh", "-c", String.join(" ", cmd)};
   }
   else if (ostyp == 2) {
     rcmd[0] = "cmd";
     rcmd[1] = "/C";
   }
   else {
     rcmd[0] = "cmd";
     rcmd[1] = "/C";
   }

   Process p = null;
   boolean pDefined = true;
   env = new Copy().arrayCopy(env);

   try {
     try {
       if (env != null && env.length > 0) {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(rcmd), new Copy().arrayCopy(env));
       }
       else {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(rcmd));
       }
     } // try
     catch (Exception e1) {
       new Txt().text("runRcmd exec:" + e1.toString(), true, null);
       pDefined = false;
       p = null;
     } // catch

     if (pDefined) {
       InputStream in = null;
       InputStream err = null;
       BufferedInputStream bufin = null;
       BufferedInputStream buferr = null;
       ByteArrayOutputStream bufOut = null;

       boolean procOut = targetProcOutShort;
       boolean prend = false;
       boolean is13 = false;
       boolean targetIsVect = false;
       boolean targetIsFile = false;
       FileVect fout = null;

       byte[] bufA = null;
       String javaV = System.getProperty("java.version");

       if (javaV.startsWith("1.3") || javaV.startsWith("1.1") ) {
         is13 = true;
       }
       if (targetProcOutF != null) {
         targetIsVect = true;
       }

       bufOut = null;
       if (procOut) {
          bufOut = new ByteArrayOutputStream();
        }

       try {

         in = p.getInputStream();
         err = p.getErrorStream();

         if (!is13) {
           bufin = new BufferedInputStream(in);
           buferr = new BufferedInputStream(err);
         }

       } // try
       catch (Exception e1) {
         prend = true;
       } // catch

       // Run command
       bufOut = null;
       if (procOut) {
          bufOut = new ByteArrayOutputStream();
       }

       try {

         in = p.getInputStream();
         err = p.getErrorStream();

         if (!is13) {  // javaV >= 1.4.0
           bufin = new BufferedInputStream(in);
           buferr = new BufferedInputStream(err);
         }

         Io io = new Io();
         int iac = 0;
         int cntRead = 0;
         int fsynsec = 256;
         int fsyncc = 0;
         int nl = (byte) '\n';

         // Same idle rule as above: a timeOut under 5 is raised to 5, and maxIdle is timeOut * 19
         // passes of 51 ms.
         if (timeOut < 5) {
           timeOut = 5;
         }
         int maxIdle = timeOut * 19;
         byte[] work = null;

         if (procOut) {

           bufA = ("Proc.runRcmd start java version " + javaV + " " + new Date().toString()).getBytes();
           if (targetIsVect) {
             targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
           }
           else if (targetIsFile) {
             fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
           }
           else {
             new Txt().text("runRcmd A:" + new String(bufA), true, null);
           }

         }

         Thread.sleep(50);  // give proc a chance

         if (!is13) {
           try {
             boolean reading = true;
             int idle = 0;
             while (reading) {

               boolean anyRead = false;
               if (bufin.available() > 0) {
                 anyRead = true;
                 idle = 0;
                 int intIn = bufin.read();

                 if (procOut) {
                   bufOut.write(intIn);
                 }

                 // Flush on end of line or every 256 bytes
                 cntRead++;
                 if (intIn == nl) {
                   fsyncc = fsynsec;
                 } // if
                 if (procOut && fsyncc++ > fsynsec-1 ) {
                   fsyncc = 0;
                   if (cntRead > 1000) {
                     cntRead = 0;
                     Thread.sleep(50);
                   } // if
                   bufA = bufOut.toByteArray();

                   if (bufA != null) {

                     work = io.trimEol(new Copy().arrayCopy(bufA));

                     if (targetIsVect) {
                       targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else if (targetIsFile) {
                       fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else {
                       new Txt().text("runRcmd B:" + new String(work), true, null);
                     } // else
                   } // if
                   bufOut.reset();
                   iac = 0;

                 } // fsyn

               } // if

               // stderr bytes join the same buffer and counters as stdout, so their output is
               // interleaved.
               if (buferr.available() > 0) {
                 anyRead = true;
                 idle = 0;
                 int intEr = buferr.read();

                 if (procOut) {
                   bufOut.write(intEr);
                 }

                 cntRead++;
                 if (intEr == nl) {
                   fsyncc = fsynsec;
                 }
                 if (procOut && fsyncc++ > fsynsec-1 ) {
                   fsyncc = 0;
                   if (cntRead > 1000) {
                     cntRead = 0;
                     Thread.sleep(50);
                   } // if
                   bufA = bufOut.toByteArray();
                   if (bufA != null) {

                     work = io.trimEol(new Copy().arrayCopy(bufA));

                     if (targetIsVect) {
                       targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else if (targetIsFile) {
                       fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else {
                       new Txt().text("runRcmd B:" + new String(work), true, null);
                     } // else
                   } // if
                   bufOut.reset();
                   iac = 0;

                 } // fsyn

               } // available bufferr

               // Check if process ended
               if (!anyRead) {

                  try {
                    p.exitValue();  // throws while the process is running
                    prend = true;
                  }
                  catch (Exception ex1) {
                  }
                  // An exceeded idle limit ends reading while the process may still run; only
                  // cmdWait destroys it afterwards.
                  if (!prend) {
                    if (++idle > maxIdle) {
                      reading = false;
                    }
                    Thread.sleep(51);  // give proc a chance

                    if (procOut && bufOut.size() > 0 && iac++ > 20) {
                      bufA = bufOut.toByteArray();
                      if (bufA != null) {

                        work = io.trimEol(new Copy().arrayCopy(bufA));

                        if (targetIsVect) {
                          targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                        }
                        else if (targetIsFile) {
                          fout.write(new Copy().arrayCopy(work), 0, work.length, 0);
                        }
                        else {
                          new Txt().text("runRcmd C:" + new String(work), true, null);
                        } // else
                      } // if
                      bufOut.reset();
                      iac = 0;
                    }
                  }
               } //

               // Two empty checks 30 ms apart after exit end the loop.
               if (bufin.available() < 1 && buferr.available() < 1 && prend) {
                 Thread.sleep(30);  // give proc a chance
                 if (bufin.available() < 1 && buferr.available() < 1) {
                   reading = false;
                 }
               } // end if
             } // while
           } // try
           catch (Exception ex42) {
             new Txt().text("Proc.runRcmd run e1:"+ex42.toString(), true, null);
           }  // catch

         } // end if
         else {
           try {
             int c1;
             while (!prend && (c1 = in.read()) > -1) {
               bufOut.write(c1);
             } //end while

             Vector ola = new Vector();
             (new Io()).readInput(bufOut.toByteArray(), ola);
             for (int ix = 0; ix < ola.size(); ix++) {
               String olan = io.trimEol((String) ola.elementAt(ix));
               bufA = olan.getBytes();
               if (targetIsVect) {
                 targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else if (targetIsFile) {
                 fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else {
                 new Txt().text("runRcmd D:" + olan, true, null);
               } // else
             } // for

             bufOut.reset();

           } // try
           catch (Exception ex42) {
             new Txt().text("Proc$O.runRcmd run e2:"+ex42.toString(), true, null);
           }  // catch
        } //end else 1.3


        try {
          if (procOut && bufOut.size() > 0) {
            bufA = bufOut.toByteArray();
            if (bufA != null) {

              if (targetIsVect) {
                targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
              }
              else if (targetIsFile) {
                fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
              }
              else {
                 new Txt().text("runRcmd E:" + new String(bufA), true, null);
              }
            }
          }  // end if

          if (procOut) {
            bufA = ("Proc.runRcmd end " + new Date().toString()).getBytes();
            if (targetIsVect) {
              targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
            } // if
            else if (targetIsFile) {
              fout.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
            }
            else {
               new Txt().text("runRcmd F:" + new String(bufA), true, null);
            }
          } // if

        } // try
        catch (Exception ex32) {
          new Txt().text("PrunRcmd e3:"+ex32.toString(), true, null);
        }  // catch

      } // try
      catch (Exception e5) {

        new Txt().text("runRcmd ex:" + e5.toString(), true, null);

      } // catch

      try {
        if (bufin != null) {
          bufin.close();
        }
      } // try
      catch (Exception ex5) {
      }

      try {
        if (buferr != null) {
          buferr.close();
        }
      } // try
      catch (Exception ex6) {
      }

      try {
        if (in != null) {
          in.close();
        }
      } // try
      catch (Exception ex7) {
      }

      try {
        if (err != null) {
          err.close();
        }
      } // try
      catch (Exception ex8) {
      }

      try {
        if (bufOut != null) {
          bufOut.close();
        }
      } // try
      catch (Exception ex9) {
      }

      try {
        // With cmdWait false the process may outlive this call.
        if (cmdWait) {
          p.destroy();
        }
      } // try
      catch (Exception ex12) {
      }


    } // if pDefined
   } // try

   catch (Exception  e) {
       cmdWait = true;
       new Txt().text("runRcmd G:" + e.toString(), targetProcOutShort, null);
   } // catch

   if (cmdWait && (p != null)) {
     try {
       p.destroy();
     } // try
     catch (Exception ex12) {
     }
   } // if

   for (int i = 0; i < rcmd.length; i++) {
     rcmd[i] = null;
   }
   if (env != null) {
     for (int i = 0; i < env.length; i++) {
       env[i] = null;
     }
   }
   rcmd = null;
   env = null;

 } //end runRcmd


 /**
 *  Run in a system process
 */
 public void runRproc (String pgmName, String inURI) {

   // An empty cmds string is passed on, so the command line is just pgmName followed by inURI.
   runRproc(pgmName, inURI, "");

 }


 /**
 *  Run in a system process
 */
 public void runRproc (String pgmName, String inURI, String cmds) {

   runRproc(pgmName, inURI, cmds, null);

 }


 /**
 *  Run in a system process; inURI replaces FILE in the command or is appended
 */
 public void runRproc (String pgmName, String inURI, String cmds, String[] env) {

   // inURI replaces the first FILE anywhere in pgmName plus cmds, pgmName included, or is appended
   // after a space; the result is tokenised by iUtil.stringToArray.
   String cmdsPara = setParamFileSub(pgmName + " " + cmds, inURI);
   String cmdsA[] = iUtil.stringToArray(cmdsPara, ' ', '"', 0, false);
   // targetProcOut false means output is read but neither kept nor logged; wait true destroys the
   // process afterwards, and 900 allows about 14.5 minutes of silence (17100 passes at 51 ms).
   runRproc(new Copy().arrayCopy(cmdsA), false, new Copy().arrayCopy(env), null, true, 900, null);

 }

 /**
 *  Run in a system process
 */
 public void runRproc (String[] cmds, boolean targetProcOut) {

   // targetProcOut true with no targets sends the collected output to the Txt log.
   runRproc(new Copy().arrayCopy(cmds), targetProcOut, null, null, true, 900, null);

 }

 /**
 *  Run in a system process
 */
 public void runRproc (String cmd, boolean targetProcOut) {

  // The whole string becomes the single program element of the exec array and is not split at
  // spaces, so commands with arguments need the String[] overloads.
  String rcmds[] = new String[1];
  rcmds[0] = cmd;

  runRproc(new Copy().arrayCopy(rcmds), targetProcOut);

 }

 /**
 *  Run in a system process
 */
 public void runRproc (String[] cmds, boolean targetProcOut, Vector targetVect) {

   // A non-null targetVect takes precedence over the log; its elements will be byte arrays,
   // because the chain continues with isByteArray true.
   runRproc(new Copy().arrayCopy(cmds), targetProcOut, null, null, true, 900, targetVect);

 }


 /**
 *  Run in a system process
 */
 public void runRproc (String[] cmds, boolean targetProcOut, String[] env, ListVect targetProcOutF) {

   // Uses 60 instead of 900, about 58 s of silence (1140 passes).
   runRproc(new Copy().arrayCopy(cmds), targetProcOut, new Copy().arrayCopy(env), targetProcOutF, true, 60, null);

 }


 /**
 *  Run in a system process
 */
 public void runRproc (String[] cmds, boolean targetProcOut, String[] env, ListVect targetProcOutF, boolean wait, int timeOut, Vector targetVect) {

   // isByteArray true: targetVect receives byte[] elements.
   runRproc(new Copy().arrayCopy(cmds), targetProcOut, new Copy().arrayCopy(env), targetProcOutF, wait, timeOut, targetVect, true);

 }


 /**
 *  Run in a system process; wait: destroy the process when done.
 *  timeOut: idle limit, roughly in seconds (at least 5).
 *  Output goes to targetVect (byte[] or String), targetProcOutF or the log.
 */
 public void runRproc (String[] cmds, boolean targetProcOut, String[] env, ListVect targetProcOutF, boolean wait, int timeOut, Vector targetVect, boolean isByteArray) {

   // Unlike runRcmd, cmds goes to exec as it is, without a shell, so cmds[0] must name the program
   // and shell syntax such as pipes or redirection is not interpreted.
   Process p = null;
   boolean pDefined = true;

   try {
     try {
       if (env != null && env.length > 0) {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(cmds), new Copy().arrayCopy(env));
       }
       else {
         p = Runtime.getRuntime().exec(new Copy().arrayCopy(cmds));
       }
     } // try
     catch (Exception e1) {
       new Txt().text("runRproc exec:" + e1.toString(), true, null);
       pDefined = false;
       p = null;
     } // catch

     if (pDefined) {
       InputStream in = null;
       BufferedInputStream bufin = null;
       ByteArrayOutputStream bufOut = null;

       // With targetProcOut false, bufOut stays null, nothing is delivered and both markers are
       // skipped; the polling loop still reads stdout so the process does not stall on a full
       // pipe.
       boolean procOut = targetProcOut;
       boolean prend = false;
       boolean is13 = false;
       boolean targetIsVect = false;
       boolean targetIsAl = false;

       byte[] bufA = null;
       String javaV = System.getProperty("java.version");

       if (javaV.startsWith("1.3") || javaV.startsWith("1.1") ) {
         is13 = true;
       }

       // Delivery order is targetVect first, then targetProcOutF, then the Txt log; each chunk
       // goes to only one of them.
       if (targetVect != null) {
         targetIsAl = true;
       }
       if (targetProcOutF != null) {
         targetIsVect = true;
       }

       bufOut = null;
       if (procOut) {
         bufOut = new ByteArrayOutputStream();
       }

       try {

         in = p.getInputStream();

         if (!is13) {
           bufin = new BufferedInputStream(in);
         }

       } // try
       catch (Exception e1) {
         prend = true;
       } // catch

       bufOut = null;
       if (procOut) {
         bufOut = new ByteArrayOutputStream();
       }

       try {

         in = p.getInputStream();

         if (!is13) {  // javaV >= 1.4.0
           bufin = new BufferedInputStream(in);
         }

         Io io = new Io();
         int iac = 0;
         int cntRead = 0;
         int fsynsec = 256;
         int fsyncc = 0;
         int nl = (byte) '\n';

         if (timeOut < 5) {
           timeOut = 5;
         }
         int maxIdle = timeOut * 19;
         byte[] work = null;

         if (procOut) {

           bufA = ("Proc.runRproc start java version " + javaV + " " + new Date().toString()).getBytes();
           if (targetIsAl) {
             if (!isByteArray) {
               targetVect.addElement(new String(bufA));
             }
             else {
               targetVect.addElement(new Copy().arrayCopy(bufA));
             }
           }
           else if (targetIsVect) {
             targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
           }
           else {
             new Txt().text("runRproc A:" + new String(bufA), true, null);
           }

         }

         Thread.sleep(200);  // give proc a chance

         if (!is13) {
           try {
             boolean reading = true;
             int idle = 0;
             while (reading) {

               // the error output is not kept, but read so that the process cannot block on it
               p.getErrorStream().read(new byte[p.getErrorStream().available()]);
               // The stderr read above uses an array sized by available(), so with nothing pending
               // it is zero length and returns at once. stderr bytes never reach bufOut here,
               // unlike in runRcmd.
               if (bufin.available() > 0) {
                 idle = 0;
                 int intIn = bufin.read();

                 if (procOut) {
                   bufOut.write(intIn);
                 } // getroot

                 // Flush on end of line or every 256 bytes
                 cntRead++;
                 if (intIn == nl) {
                   fsyncc = fsynsec;
                 } // if
                 if (procOut && fsyncc++ > fsynsec-1 ) {
                   fsyncc = 0;
                   if (cntRead > 1000) {
                     cntRead = 0;
                     Thread.sleep(50);
                   } // if
                   bufA = bufOut.toByteArray();
                   if (bufA != null) {

                     work = io.trimEol(new Copy().arrayCopy(bufA));

                     if (targetIsAl) {
                       if (!isByteArray) {
                         targetVect.addElement(new String(work));
                       }
                       else {
                         targetVect.addElement(new Copy().arrayCopy(work));
                       }
                     }
                     else if (targetIsVect) {
                       targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                     }
                     else {
                       new Txt().text("runRproc B:" + new String(work), true, null);
                     } // else
                   } // if
                   bufOut.reset();
                   iac = 0;

                 } // fsyn

               } // if
               else {
                 // Check if process ended
                 try {
                   p.exitValue();  // throws while the process is running
                   prend = true;
                 }
                 catch (Exception ex1) {
                 }
                 if (!prend) {
                   // As in runRcmd, idle counts empty passes, and exceeding maxIdle stops reading
                   // with the process possibly still running.
                   if (++idle > maxIdle) {
                     reading = false;
                   }
                   Thread.sleep(51);  // give proc a chance

                   // A partial line is flushed on the 22nd quiet pass, about 1.1 s.
                   if (procOut && bufOut.size() > 0 && iac++ > 20) { //flush
                     bufA = bufOut.toByteArray();
                     if (bufA != null) {

                       work = io.trimEol(new Copy().arrayCopy(bufA));

                       if (targetIsAl) {
                         if (!isByteArray) {
                           targetVect.addElement(new String(work));
                         }
                         else {
                           targetVect.addElement(new Copy().arrayCopy(work));
                         }
                       }
                       else if (targetIsVect) {
                         targetProcOutF.write(new Copy().arrayCopy(work), 0, work.length, 0);
                       }
                       else {
                         new Txt().text("runRproc C:" + new String(work), true, null);
                       } // else
                     } // if
                     bufOut.reset();
                     iac = 0;
                   } // if procOut
                 } // prend
               } // not read

               // The end check looks only at stdout, so bytes left in the stderr pipe do not keep
               // the loop running.
               if (bufin.available() < 1 && prend) {
                 Thread.sleep(30);  // give proc a chance
                 if (bufin.available() < 1 ) {
                   reading = false;
                 }
               } // if available

             } // while
           } // try
           catch (Exception ex42) {
             new Txt().text("Proc.runRproc run e1:"+ex42.toString(), true, null);
           }  // catch

         } // end if
         else {
           try {
             int c1;
             // This path never reads stderr.
             while (!prend && (c1 = in.read()) > -1) {
               bufOut.write(c1);
             } //end while

             Vector ola = new Vector();
             (new Io()).readInput(bufOut.toByteArray(), ola);
             for (int ix = 0; ix < ola.size(); ix++) {

               String olan = io.trimEol((String) ola.elementAt(ix));
               bufA = olan.getBytes();
               if (targetIsAl) {
                 if (!isByteArray) {
                   targetVect.addElement(new String(bufA));
                 }
                 else {
                   targetVect.addElement(new Copy().arrayCopy(bufA));
                 }
               }
               else if (targetIsVect) {
                 targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else {
                 new Txt().text("runRproc D:" + olan, true, null);
               } // else
             } // for

             bufOut.reset();

           } // try
           catch (Exception ex42) {
             new Txt().text("Proc$O.runRproc run e2:"+ex42.toString(), true, null);
           }  // catch

         } // end if


         try {
           // Leftover bytes are delivered without trimEol, followed by the end marker.
           if (procOut && bufOut.size() > 0) {
             bufA = bufOut.toByteArray();
             if (bufA != null) {
               if (targetIsAl) {
                 if (!isByteArray) {
                   targetVect.addElement(new String(bufA));
                 }
                 else {
                   targetVect.addElement(new Copy().arrayCopy(bufA));
                 }
               }
               else if (targetIsVect) {
                 targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
               }
               else {
                 new Txt().text("runRproc E:" + new String(bufA), true, null);
               }
             }
           }  // end if

           if (procOut) {
             bufA = ("Proc.runRproc end " + new Date().toString()).getBytes();
             if (targetIsAl) {
               if (!isByteArray) {
                 targetVect.addElement(new String(bufA));
               }
               else {
                 targetVect.addElement(new Copy().arrayCopy(bufA));
               }
             }
             else if (targetIsVect) {
               targetProcOutF.write(new Copy().arrayCopy(bufA), 0, bufA.length, 0);
             }
             else {
               new Txt().text("runRproc F:" + new String(bufA), true, null);
             }
           } // if

         } // try
         catch (Exception ex32) {
           new Txt().text("PrunRproc e3:"+ex32.toString(), true, null);
         }  // catch

         Thread.sleep(100);

       } // try
       catch (Exception e5) {
         new Txt().text("runRproc ex:" + e5.toString(), true, null);
       } // catch

      try {
       if (bufin != null) {
         bufin.close();
       }
      } // try
      catch (Exception ex5) {
      }

      try {
        if (in != null) {
          in.close();
        }
      } // try
      catch (Exception ex6) {
      }

      try {
        if (bufOut != null) {
          bufOut.close();
        }
      } // try
      catch (Exception ex9) {
      }

      try {
        // wait plays the part cmdWait has in runRcmd: true destroys the process after reading,
        // including after an idle timeout.
        if (wait) {
          p.destroy();
        }
      } // try
      catch (Exception ex12) {
      }

     } // if pDefined
  } // try

  catch (Exception  e) {
      wait = true;
      new Txt().text("runRproc G:" + e.toString(), targetProcOut, null);

  } // catch

  if (wait && (p != null)) {
    try {
      p.destroy();
    } // try
    catch (Exception ex12) {
    }
  } // if

  // The cmds and env arrays received here are cleared; each overload above hands in a
  // Copy.arrayCopy result rather than its caller's array.
  if (cmds != null) {
    for (int i = 0; i < cmds.length; i++) {
      cmds[i] = null;
    }
  }
  if (env != null) {
    for (int i = 0; i < env.length; i++) {
      env[i] = null;
    }
  }
  cmds = null;
  env = null;

 } //end runRproc


  /**
  *  Replace the first FILE in cmdsPara with inURI, or append inURI
  */
  public String setParamFileSub(String cmdsPara, String inURI) {
     // Only the first FILE is replaced: "cp FILE FILE.bak" with inURI a.txt gives "cp a.txt
     // FILE.bak". Matching is case-sensitive and also hits FILE inside longer words such as
     // PROFILE.
     int fils = 0;
     String liTxt = null;
     String liTxtR = null;
     fils = cmdsPara.indexOf("FILE");
     if (fils > -1) {
       liTxt = cmdsPara.substring(0, fils);
       // liTxt.length() equals fils, so the tail starts just past the four letters: for "gzip -d
       // FILE" fils is 8, the tail is empty and the result is "gzip -d " followed by inURI.
       liTxtR = cmdsPara.substring(0 + liTxt.length() + 4, cmdsPara.length());
       cmdsPara = liTxt + inURI + liTxtR;
     } // if
     else {
       // Without FILE, inURI is appended after one space.
       cmdsPara = cmdsPara + " " + inURI;
     } // else
     return cmdsPara;

  } //end setParamFileSub


} // end Process
