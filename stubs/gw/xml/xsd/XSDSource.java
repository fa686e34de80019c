// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDSource (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

import gw.xml.xsd.schema.XSDSchema;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Where a schema is read from: its bytes, the schema that XML is validated against, and the schema as nodes.
 */
public interface XSDSource {

  /** A name for messages (the schema's location). */
  String getDescription();

  /** The schema document. */
  byte[] getXSDBytes();

  default InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(getXSDBytes());
  }

  /** The schema document read as nodes. */
  default XSDSchema getXSDSchema() {
    try (InputStream in = getInputStream()) {
      return (XSDSchema) new XSDParser().parseXSD(in, getDescription());
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read schema " + getDescription(), e);
    }
  }

  /** The schema, for validating documents against it. */
  default Schema getSchema() {
    try (InputStream in = getInputStream()) {
      StreamSource source = new StreamSource(in, getDescription());
      return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(source);
    }
    catch (IOException | SAXException e) {
      throw new IllegalStateException("Cannot read schema " + getDescription(), e);
    }
  }
}
