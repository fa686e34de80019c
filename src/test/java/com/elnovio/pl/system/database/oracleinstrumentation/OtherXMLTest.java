/*
 * Checks that the info elements of an AWR other_xml block are read by their type, giving dynamic
 * sampling level 2 and an adaptive plan once getText has run.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OtherXMLTest {

  @Test
  public void infoWithANoteAttributeGivesItsValue() {
    OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_AWR);
    otherXML.addLine("<other_xml><info type=\"dynamic_sampling\" note=\"y\">2</info>"
        + "<info type=\"adaptive_plan\" note=\"y\">yes</info></other_xml>");
    otherXML.getText(); // runs the analysis

    assertEquals("2", otherXML.getDynamicSamplingLevel());
    assertTrue(otherXML.isAdaptivePlan());
  }
}
