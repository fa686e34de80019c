/*
 * Copies the compiled SamplePlugin class file from the test class path into a fresh temporary
 * directory and builds a PluginContainer over that directory, with a filter whose delegateLoad
 * answers false only for SamplePlugin's own name. The container's newInstance must then give an
 * object whose class loader is the container itself, and an unknown class name must come back as a
 * PluginException.
 */
package com.elnovio.pl.system.integration.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A plugin container builds a plugin's implementation from the plugin's own class directory.
 */
public class PluginContainerTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private PluginContainer containerOver(Path classesDir, final String delegatedPrefix) throws Exception {
    PluginClassFilter filter = new PluginClassFilter() {
      public boolean delegateLoad(String className) {
        // Answers false only for names that start with the prefix; with SamplePlugin's full name
        // as the prefix, that is SamplePlugin and any name it is a prefix of.
        return !className.startsWith(delegatedPrefix);
      }

      public void addDelegatePrefix(String prefix) {
      }
    };
    // The class directory goes in as a file URL string, and the test's own class loader is passed
    // last.
    return new PluginContainer("test", new String[] {classesDir.toUri().toURL().toString()}, filter, getClass().getClassLoader());
  }

  private Path classesDirWithSamplePlugin() throws Exception {
    Path classesDir = _tmp.newFolder("classes").toPath();
    // Turns the binary name into the resource path of its class file, so the package dots become
    // directories and ".class" is appended, the layout a class directory uses.
    String classFile = SamplePlugin.class.getName().replace('.', '/') + ".class";
    Path target = classesDir.resolve(classFile);
    Files.createDirectories(target.getParent());
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(classFile)) {
      // Files.copy fails if the target exists; the TemporaryFolder rule gives each test a fresh
      // "classes" folder.
      Files.copy(in, target);
    }
    return classesDir;
  }

  @Test
  public void buildsThePluginFromItsOwnClasses() throws Exception {
    PluginContainer container = containerOver(classesDirWithSamplePlugin(), SamplePlugin.class.getName());

    Object plugin = container.newInstance(SamplePlugin.class.getName());

    // The same loader shows the class was defined from the copied file, not taken from the test
    // class path.
    assertSame(container, plugin.getClass().getClassLoader());
    assertEquals("sample", plugin.toString());
  }

  @Test
  public void unknownImplementationIsAPluginException() throws Exception {
    PluginContainer container = containerOver(classesDirWithSamplePlugin(), SamplePlugin.class.getName());
    try {
      container.newInstance("com.elnovio.pl.system.integration.plugins.NoSuchPlugin");
      fail();
    }
    catch (PluginException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("class not found"));
    }
  }
}

class SamplePlugin {
  /**
   * With only a private constructor, the first test shows newInstance can build a class that has
   * no public constructor.
   */
  private SamplePlugin() {
  }

  public String toString() {
    return "sample";
  }
}
