/*
 * Checks that makeLegalShortName turns a dotted JSON name into an identifier by replacing the dot
 * with an underscore.
 */
package com.elnovio.pl.json.codegen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdentifierUtilTest {

  @Test
  public void aDotInAJsonNameBecomesAnUnderscore() {
    assertEquals("address_line1", IdentifierUtil.makeLegalShortName("address.line1"));
  }
}
