package com.elnovio.pl.system;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The JVM's class path as the property java.class.path gives it to code that hands it on (Jetty's --lib).
 */
public class ClasspathHelper {

  /**
   * A launcher that shortens a long class path into a jar whose manifest lists it (java -cp pathing.jar) leaves
   * java.class.path naming that jar alone, while the JVM loads from the entries its Class-Path names. Puts those
   * entries, where they exist, back into java.class.path after the jar that lists them.
   */
  public static void restoreJavaClassPath() {
    Set<String> entries = new LinkedHashSet<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      entries.add(entry);
      File file = new File(entry);
      if (!file.isFile()) {
        continue;
      }
      try (JarFile jar = new JarFile(file)) {
        Manifest manifest = jar.getManifest();
        String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        if (classPath != null) {
          for (String relative : classPath.trim().split("\\s+")) {
            File listed = new File(new URL(file.toURI().toURL(), relative).toURI());
            if (listed.exists()) {
              entries.add(listed.getPath());
            }
          }
        }
      } catch (IOException | URISyntaxException | IllegalArgumentException e) {
        throw new IllegalStateException("Cannot read the class path that " + file + " lists", e);
      }
    }
    System.setProperty("java.class.path", String.join(File.pathSeparator, entries));
  }
}
