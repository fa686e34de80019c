/*
 * Unmarshals an XML stream into an instance of the given JAXB root class, validating it against an
 * XSD stream, all inside the constructor. The stream reader is created with DTD support and
 * external entities turned off. On a schema, binding or stream error, it logs the config path with
 * the stack trace instead of throwing, and getRootElement then returns null, so callers must check
 * for null.
 */
package com.elnovio.pl.system.server.config.manager.verifier.config;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.StringUtil;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class XmlConfigReader<T> {

  /**
   * Stays null when the constructor logged a read failure.
   */
  private T rootElement;

  public XmlConfigReader(InputStream configSchema,
      InputStream config,
      String configPathString,
      Class<T> rootElementClass) {
    try {
      SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // Read the config without DTDs or external entities
      XMLInputFactory xif = XMLInputFactory.newFactory();
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
      // The schema is compiled first and attached to the unmarshaller, so invalid content fails
      // the unmarshal call.
      rootElement = rootElementClass.cast(getUnmarshaller(rootElementClass, sf.newSchema(new StreamSource(configSchema)))
          .unmarshal(xif.createXMLStreamReader(config)));
    } catch (SAXException | JAXBException | XMLStreamException e) {
      PLLoggerCategory.CONFIG.error("Unable to read config from {}. Error: {} ", configPathString,
          StringUtil.stackTraceToString(e));
    }
  }

  /**
   * Creates a new JAXBContext on each call. With the schema set, validation errors surface as
   * JAXBException, which the constructor catches.
   */
  private Unmarshaller getUnmarshaller(Class<T> rootElementClass, Schema schema) throws JAXBException {
    JAXBContext context = JAXBContext.newInstance(rootElementClass);
    Unmarshaller unmarshaller = context.createUnmarshaller();
    unmarshaller.setSchema(schema);
    return unmarshaller;
  }

  public T getRootElement() {
    return rootElement;
  }
}
