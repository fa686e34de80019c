/*
 * Checks that QLBuilder writes a child node's name and fields inside its parent's braces, with the
 * whole query wrapped in one more pair of braces.
 */
package com.elnovio.pl.json.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QLBuilderTest {

  @Test
  public void aChildNodeIsSelectedInsideItsParent() {
    QLBuilder.QueryNode query = QLBuilder.queryBuilder().withName("Claim").withField("id")
      .withChild(QLBuilder.queryBuilder().withName("Policy").withField("number"))
      .build();
    assertEquals("{ Claim { id Policy { number } } }", query.qlquery());
  }
}
