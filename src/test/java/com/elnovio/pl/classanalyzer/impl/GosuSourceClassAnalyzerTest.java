/*
 * Writes a small Gosu source file into a temporary folder and parses it with the Gosu source
 * analyzer. The file's package and uses lines end in semicolons. The test checks that the
 * qualified class name and the method's parametrized return type come out as they would without
 * the semicolons.
 */
package com.elnovio.pl.classanalyzer.impl;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.classanalyzer.api.ClassAnalyzers;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.ParametrizedTypeDescriptor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GosuSourceClassAnalyzerTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  /**
   * Gosu allows a semicolon after the package and uses statements.
   */
  @Test
  public void readsClassWhosePackageAndUsesEndWithSemicolons() throws Exception {
    Path file = _temp.newFile("OrderLines.gs").toPath();
    Files.write(file, ("package shop.orders;\n"
        + "uses java.util.List;\n"
        + "class OrderLines {\n"
        + "  function lines() : List<String> {\n"
        + "    return null\n"
        + "  }\n"
        + "}\n").getBytes(StandardCharsets.UTF_8));

    ClassDescriptor descriptor = ClassAnalyzers.newGosuSourceAnalyzer(new LinkedHashMap<>()).parseClass(file);

    assertEquals("shop.orders.OrderLines", descriptor.getName());
    // The class declares one method, so the iterator's first element is lines().
    MethodDescriptor method = descriptor.getMethods().iterator().next();
    // The return type List<String> must resolve to java.util.List through the uses line; the
    // generic argument is what makes the return type a parametrized type, so the cast holds.
    assertEquals("java.util.List", ((ParametrizedTypeDescriptor) method.getReturnType()).getRawType().toString());
  }
}
