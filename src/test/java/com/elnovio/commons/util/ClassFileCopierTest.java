/*
 * Checks the class-file copier through its command line. Given a class name, a source class folder
 * and a target folder, it copies that class's file and the files of its nested classes (the name
 * followed by $) into the same package path under the target. A class whose name only starts the
 * same is left behind.
 */
package com.elnovio.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The class-file copier, run through its command line on a class folder made for the test.
 */
public class ClassFileCopierTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void copiesTheClassAndItsNestedClassesOnly() throws Exception {
    File from = temp.newFolder("from");
    File to = temp.newFolder("to");
    File pkg = new File(from, "a/b");
    pkg.mkdirs();
    // These three bytes are not a whole class file, so the byte-for-byte comparison below shows
    // that the content is copied unchanged.
    byte[] outer = {(byte) 0xCA, (byte) 0xFE, 1};
    Files.write(new File(pkg, "Foo.class").toPath(), outer);
    Files.write(new File(pkg, "Foo$Inner.class").toPath(), new byte[] {2});
    // FooBar shares the prefix Foo but has no $ after it, so it must not be copied.
    Files.write(new File(pkg, "FooBar.class").toPath(), new byte[] {3});

    ClassFileCopier.main(new String[] {"a.b.Foo", from.getPath(), to.getPath()});

    assertArrayEquals(outer, Files.readAllBytes(new File(to, "a/b/Foo.class").toPath()));
    assertTrue(new File(to, "a/b/Foo$Inner.class").isFile());
    assertFalse(new File(to, "a/b/FooBar.class").exists());
  }
}
