package melrofen.client;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stand-in server (stubs/seim) in a JVM of its own for the client tests, and the files it holds. */
class Seim {
  static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  static final String CP = System.getProperty("java.class.path");

  /** Start the server on a free port with its store and log in store; {process, port}. */
  static Object[] start(Path store) throws Exception {
    int port;
    // Port 0 has the system choose a free port; the socket is closed again so the server can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    Process server = new ProcessBuilder(JAVA, "-cp", CP, "seim.SeimServer", Integer.toString(port), store.toString())
        .redirectErrorStream(true).redirectOutput(store.resolve("server.log").toFile()).start();
    // Up to 100 tries 100 ms apart, about 10 seconds, until the server accepts a connection.
    for (int i = 0; i < 100; i++) {
      try (Socket c = new Socket("127.0.0.1", port)) {
        return new Object[] {server, port};
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("stand-in server did not start");
  }

  /** The files waiting on the server for ibox (<store>/<ibox>/<queue id>/<name>), oldest first. */
  static List<Path> stored(Path store, String ibox) {
    List<Path> l = new ArrayList<Path>();
    // list() gives null when the ibox has no directory yet, and the result is then empty.
    String[] q = store.resolve(ibox).toFile().list();
    if (q != null) {
      // Queue directories are taken in name order; files within one queue keep the order listFiles
      // gives.
      Arrays.sort(q);
      for (int i = 0; i < q.length; i++) {
        File[] f = store.resolve(ibox).resolve(q[i]).toFile().listFiles();
        for (int j = 0; f != null && j < f.length; j++) {
          l.add(f[j].toPath());
        }
      }
    }
    return l;
  }
}
