/*
 * Runs the generator's main with a fresh, empty temporary directory as its only argument and reads
 * back the two schema files it is expected to write there. The data-model schema must declare the
 * entity and array-association elements, and both files must compile as W3C XML schemas. The
 * typelist schema must then accept a typelist whose typecode has a numeric priority and reject the
 * same document with a word as the priority.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.generator;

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
 * The data-model XSD generator, run through its main on an empty directory.
 */
public class MetadataSchemaGeneratorTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void writesSchemasThatValidateTypelists() throws Exception {
    File dir = temp.newFolder("xsd");

    MetadataSchemaGenerator.main(new String[] {dir.getPath()});

    File datamodel = new File(dir, "datamodel.xsd");
    File typelists = new File(dir, "typelists.xsd");
    String datamodelText = new String(Files.readAllBytes(datamodel.toPath()), StandardCharsets.UTF_8);
    assertTrue(datamodelText.contains("<xs:element name=\"entity\">"));
    assertTrue(datamodelText.contains("<xs:element name=\"array-association\">"));

    SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    // Compiling the data-model schema is its only check beyond the text search; a malformed schema
    // throws SAXException and fails the test.
    factory.newSchema(datamodel);
    Schema typelistSchema = factory.newSchema(typelists);

    // Both instance documents declare this as their default namespace, so they validate only if
    // the typelist schema's target namespace matches it.
    String ns = "http://schemas.example/typelists";
    typelistSchema.newValidator().validate(new StreamSource(new StringReader(
        "<typelist xmlns='" + ns + "' name='Color' desc='Colors'>"
        + "<typecode code='red' name='Red' desc='Red' priority='1'/></typelist>")));
    try {
      typelistSchema.newValidator().validate(new StreamSource(new StringReader(
          "<typelist xmlns='" + ns + "' name='Color' desc='Colors'>"
          + "<typecode code='red' name='Red' desc='Red' priority='high'/></typelist>")));
      // Reached only when validate returned normally, that is, when the word priority was
      // accepted.
      fail("a non-numeric priority must not validate");
    } catch (SAXException expected) {
    }
  }
}
