package melrofen.util;

import java.io.File;

/**
 * Mt task that runs a class from jar files through Proc.runJar in its own thread.
 * Jar names that are not absolute are taken below jarRoot, joined with jarSep.
 */
public class ProcX
{
  String cls = null;
  String[] args = null;
  String[] jars = null;
  Mt iMt = null;
  boolean ok = false;

  public ProcX(String cls, String[] args, String[] jars, String jarSep, String jarRoot, Mt mt)
  {
    this.cls = cls;
    this.args = new Copy().arrayCopy(args);
    this.jars = new Copy().arrayCopy(jars);
    for (int i = 0; i < this.jars.length; i++)
      if (jarRoot != null && jarRoot.length() > 0 && !new File(this.jars[i]).isAbsolute())
        this.jars[i] = jarRoot + jarSep + this.jars[i];
    iMt = mt;
  }

  public boolean run(String id)
  {
    ok = new Proc(iMt).runJar(cls, new Copy().arrayCopy(jars), new Copy().arrayCopy(args));
    return ok;
  }

  public boolean end()
  {
    return ok;
  }
}
