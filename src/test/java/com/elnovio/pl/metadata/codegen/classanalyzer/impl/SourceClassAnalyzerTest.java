/*
 * Writes a one-line Java interface under a temporary root and checks that SourceClassAnalyzer,
 * reading that source, describes its type parameter with both bounds.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceClassAnalyzerTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  /**
   * A type parameter with two bounds keeps its name and both bounds.
   */
  @Test
  public void readsTypeParameterWithTwoBounds() throws Exception {
    Path base = _temp.getRoot().toPath();
    Files.createDirectories(base.resolve("shop"));
    Files.write(base.resolve("shop/Ranked.java"),
        "package shop; public interface Ranked<T extends Comparable<T> & java.io.Serializable> { }".getBytes(StandardCharsets.UTF_8));

    // The analyzer is rooted at base, so shop.Ranked is looked up in shop/Ranked.java.
    ClassDescriptor descriptor = new SourceClassAnalyzer(base).getClass("shop.Ranked");

    // The simple name Comparable is qualified to java.lang.Comparable, and the two bounds are
    // joined by '&' with no spaces.
    assertEquals("T extends java.lang.Comparable<T>&java.io.Serializable", descriptor.getTypeParameters().get(0).toString());
  }
}
