/*
 * Checks that an element whose children are elements becomes one quoted CSV cell. The cell names
 * the child type and lists the lower-cased field with its values, as in Phone|number[111,222].
 */
package com.elnovio.pl.system.exim;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

public class XmlToCsvTest {

  @Test
  public void readsAFieldWithElementChildrenAsAnArray() {
    String xml = "<import>\n"
        + "  <Contact public-id=\"c1\">\n"
        + "    <Phones>\n"
        + "      <Phone><Number>111</Number></Phone>\n"
        + "      <Phone><Number>222</Number></Phone>\n"
        + "    </Phones>\n"
        + "  </Contact>\n"
        + "</import>";
    assertEquals(",,entityid,phones\nContact,0,c1,\"Phone|number[111,222]\"\n",
        XmlToCsv.xmlToCsv(new StringReader(xml)));
  }
}
