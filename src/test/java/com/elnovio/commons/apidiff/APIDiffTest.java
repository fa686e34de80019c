/*
 * Checks APIDiff.compareDumps on XML dumps built in memory. One test compares two dumps that
 * differ in five ways and checks the change type and first feature of each reported change. The
 * other checks that an exceptions file holding only comment lines, when compared against an
 * identical dump, reports nothing.
 */
package com.elnovio.commons.apidiff;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The API diff of two API dumps made for the test: a removed property, a newly deprecated
 * method, an added type, a changed display key text and a changed PCF file.
 */
public class APIDiffTest {

  @Test
  public void reportsTheChangesBetweenTwoDumps() throws Exception {
    // The pcf content attribute holds escaped XML, so the file body travels as a string attribute.
    // Only the Page id differs between the dumps, a to b.
    String oldDump = "<api>"
        + "<type name=\"a.Foo\" deprecated=\"false\" scriptable=\"true\">"
        + "<property name=\"Bar\" type=\"java.lang.String\" deprecated=\"false\" scriptable=\"true\"/>"
        + "<method name=\"baz\" deprecated=\"false\" scriptable=\"true\"><parameter type=\"java.lang.String\"/></method>"
        + "</type>"
        + "<displaykey name=\"Web.Title\" value=\"Home\"/>"
        + "<pcf filename=\"Page.pcf\" content=\"&lt;PCF&gt;&lt;Page id='a'/&gt;&lt;/PCF&gt;\"/>"
        + "</api>";
    // Compared with oldDump, property Bar is gone, baz becomes deprecated, type a.Qux is new and
    // Web.Title changes from Home to Start.
    String newDump = "<api>"
        + "<type name=\"a.Foo\" deprecated=\"false\" scriptable=\"true\">"
        + "<method name=\"baz\" deprecated=\"true\" scriptable=\"true\"><parameter type=\"java.lang.String\"/></method>"
        + "</type>"
        + "<type name=\"a.Qux\" deprecated=\"false\" scriptable=\"true\"/>"
        + "<displaykey name=\"Web.Title\" value=\"Start\"/>"
        + "<pcf filename=\"Page.pcf\" content=\"&lt;PCF&gt;&lt;Page id='b'/&gt;&lt;/PCF&gt;\"/>"
        + "</api>";

    List<String> changes = new ArrayList<String>();
    for (APIChange change : APIDiff.compareDumps(in(oldDump), in(newDump), null)) {
      changes.add(change.getChangeType() + " " + change.getFeatures()[0]);
    }

    // The expected list follows change type alphabetically, not dump order, and the string is
    // built in iteration order. Members appear as Type:member, a method carries its parameter
    // types, and the pcf file gains a pcf/ prefix.
    assertEquals("[add a.Qux, deprecated a.Foo:baz(java.lang.String), displaykey Web.Title, pcf pcf/Page.pcf, remove a.Foo:Bar]",
        changes.toString());
  }

  @Test
  public void acceptsAnExceptionsFileOfOnlyComments() throws Exception {
    String dump = "<api><type name=\"a.Foo\" deprecated=\"false\" scriptable=\"true\"/></api>";
    // Both lines start with #, and the test expects them to be read as comments.
    List<ExceptionRecord> exceptions = ExceptionsFileParser.parseExceptions(new StringReader("# Expected API changes\n# none yet"));

    // A dump compared with itself must give an empty list, shown as "[]".
    assertEquals("[]", APIDiff.compareDumps(in(dump), in(dump), exceptions).toString());
  }

  /**
   * The charset is fixed to UTF-8, so the bytes do not depend on the platform default.
   */
  private static InputStream in(String xml) {
    return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
  }
}
