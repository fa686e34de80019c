/*
 * Checks that startXMLNode turns each double quote of an attribute value into &quot; once, never
 * into &amp;quot;, and writes only the start tag when its flag is false.
 */
package com.elnovio.pl.system.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class XMLStringBuilderTest {
  @Test
  public void attributeValueWithAQuoteIsEscapedOnce() {
    XMLStringBuilder sb = new XMLStringBuilder();
    sb.startXMLNode("a", Collections.singletonMap("title", "say \"hi\""), false);
    assertEquals("<a title=\"say &quot;hi&quot;\">", sb.toString());
  }
}
