// Stand-in for the scripting-language runtime's gw.xml.xsd.XSDSource (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Where a schema is read from; it gives the schema that XML is validated against.
 */
public abstract class XSDSource {

  /** A name for messages (the schema's location). */
  public abstract String getDescription();

  public abstract InputStream getInputStream() throws IOException;

  /** The schema, for validating documents against it. */
  public Schema getSchema() {
    try (InputStream in = getInputStream()) {
      StreamSource source = new StreamSource(in, getDescription());
      return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(source);
    }
    catch (IOException | SAXException e) {
      throw new IllegalStateException("Cannot read schema " + getDescription(), e);
    }
  }
}
