package com.elnovio.pl.system.database.support;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The H2 scratch main, run as is: it loads the three JDBC drivers and runs its statements on a
 * private in-memory H2 database.
 */
public class H2SQLTestTest {
  @Test
  public void runsStatementsOnInMemoryH2() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      H2SQLTest.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertEquals("H2:", new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim());
  }
}
