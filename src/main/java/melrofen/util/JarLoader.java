package melrofen.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over a list of jar files; the parent is asked first, so the
 * caller's own classes (Mt, EdiSendEMsg, ...) are shared with the jar classes.
 */
public class JarLoader extends URLClassLoader
{
  public JarLoader(String[] jarPaths)
  {
    super(urls(jarPaths), JarLoader.class.getClassLoader());
  }

  static URL[] urls(String[] jarPaths)
  {
    URL[] u = new URL[jarPaths.length];
    try {
      for (int i = 0; i < jarPaths.length; i++)
        u[i] = new File(jarPaths[i]).toURI().toURL();
    } catch (Exception e) {
      new Txt().text("JarLoader: " + e.toString(), true, null);
    }
    return u;
  }

  public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    return super.loadClass(name, resolve);
  }

  /**
   * Release the jar files.
   */
  public void closeAll()
  {
    try {
      close();
    } catch (Exception e) {
      new Txt().text("JarLoader closeAll: " + e.toString(), true, null);
    }
  }
}
