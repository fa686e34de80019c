package gw.api.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The schemas the web services' index lists, on a running server: each link answers a schema, the module's schemas
 * compile (the archiving schema with the importing schema it extends), and the domain schema generated from the data
 * model types every column (a varchar as an encoded string, a foreign key as a reference to its entity).
 */
public class PublishedSchemasTest {

  @Test
  public void eachSchemaTheIndexListsIsServed() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      Set<String> paths = new TreeSet<>();
      Matcher link = Pattern.compile("<a href=\"/ab/ws/([^\"]*\\.xsd)\"").matcher(server.get("/ws/"));
      while (link.find()) {
        paths.add(link.group(1));
      }
      assertEquals("[generate.archive.domain.xsd, gw/api/importing/importing.xsd, gw/document/DocumentDTO.xsd, "
          + "gw/plugin/archiving/archiving.xsd, gw/xsd/elnovio/soapheaders.xsd]", paths.toString());
      DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
      parser.setNamespaceAware(true);
      for (String path : paths) {
        String schema = server.get("/ws/" + path);
        Element root = parser.newDocumentBuilder().parse(new ByteArrayInputStream(schema.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals(path, XMLConstants.W3C_XML_SCHEMA_NS_URI + " schema", root.getNamespaceURI() + " " + root.getLocalName());
        if (path.startsWith("gw/")) {
          SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(server.url("/ws/" + path).toString()));
        }
        else {
          assertTrue(schema, schema.contains("<xs:attribute name=\"LUWID\" type=\"gw:encoded-string\"/>"));
          assertTrue(schema, schema.contains("<xs:attribute name=\"UpgradeInstance\" type=\"xs:IDREF\" gw:itype=\"entity.UpgradeInstance\"/>"));
        }
      }
    }
  }
}
