/*
 * Builds a jar holding one compiled class once for the class, then calls Start.main in this JVM
 * with System.out captured and checks what it prints. The cases cover running a class's main with
 * arguments, and running a method named after '!' with a printed line for its Boolean.FALSE
 * result. They also cover printing usage for an unknown class, and a child JVM whose class path
 * holds the temp folder, so the class is found there although the named jar does not exist.
 */
package melrofen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
  @TempDir static File dir;
  static String jar;

  @BeforeAll
  static void makeJar() throws Exception {
    File src = new File(dir, "demo/Hello.java");
    src.getParentFile().mkdirs();
    Files.writeString(src.toPath(), "package demo; public class Hello {"
        + " public static void main(String[] a) { System.out.println(\"hello \" + String.join(\" \", a)); }"
        + " public Boolean greet(String s) { System.out.println(\"greet \" + s); return Boolean.FALSE; } }");
    // Compiles in place, so Hello.class lands beside its source in dir/demo, where the jar entry
    // is read from and where the child JVM's class path finds it.
    ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath());
    jar = new File(dir, "hello.jar").getPath();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("demo/Hello.class"));
      out.write(Files.readAllBytes(new File(dir, "demo/Hello.class").toPath()));
    }
  }

  static String start(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush is on so all output reaches buf before System.out is restored in the finally
    // block.
    System.setOut(new PrintStream(buf, true));
    try {
      Start.main(args);
    } finally {
      System.setOut(old);
    }
    return buf.toString();
  }

  @Test
  void runsMainAndMethodFromJar() throws Exception {
    assertTrue(start(jar, "demo.Hello", "a", "b").contains("hello a b"));
    String out = start(jar, "demo.Hello!greet", "x");
    assertTrue(out.contains("greet x") && out.contains("Returned negative response."), out);
  }

  @Test
  void runsClassPathClassWithoutJarAndShowsUsageForUnknownClass() throws Exception {
    // Stderr is merged into stdout so the assertion sees everything the child prints; none.jar is
    // never created.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path") + File.pathSeparator + dir,
        "melrofen.Start", new File(dir, "none.jar").getPath(), "demo.Hello", "c").redirectErrorStream(true).start();
    assertTrue(new String(p.getInputStream().readAllBytes()).contains("hello c"));
    String out = start(jar, "demo.Nothing");
    assertTrue(out.contains("usage: java melrofen.Start"), out);
  }
}
