package com.elnovio.pl.system.scheduler.config.tools;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * J5: the scheduler config schema generator, run through its command line for the app "xsdtest",
 * whose node classes (com.elnovio.xsdtest.system.scheduler.config, in the test sources) are the
 * input. The schema it writes must accept a document that follows the node declarations and
 * reject one that leaves out a required attribute.
 */
public class SchedulerConfigSchemaGeneratorTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void writesASchemaOfTheNodeClassesInThePackage() throws Exception {
    File xsd = new File(temp.getRoot(), "scheduler.xsd");

    SchedulerConfigSchemaGenerator.main(new String[]{xsd.getPath(), "xsdtest"});

    String text = new String(Files.readAllBytes(xsd.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("<xsd:element name=\"NightlyRun\">"));
    assertTrue(text, text.contains("<xsd:attribute name=\"enabled\" type=\"xsd:boolean\" default=\"true\"/>"));
    Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
    schema.newValidator().validate(new StreamSource(new StringReader(
        "<NightlyRun name=\"nightly\"><NightlyStep enabled=\"false\"/><NightlyStep/></NightlyRun>")));
    try {
      schema.newValidator().validate(new StreamSource(new StringReader("<NightlyRun><NightlyStep/></NightlyRun>")));
      fail("a run without its required name was accepted");
    } catch (SAXException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("name"));
    }
  }
}
