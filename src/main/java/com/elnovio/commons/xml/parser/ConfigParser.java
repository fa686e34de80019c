package com.elnovio.commons.xml.parser;

import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.util.Throw;

import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.ConfigParserContext;
import gw.xml.parser2.ConfigParserException;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

/**
 * This class parses config file elements into PL objects.
 */

public class ConfigParser
    extends AbstractLogEnabled
    implements ConfigParserContext {

  // static fields
  private static final Class[] NO_PARAMETER_TYPES = new Class[0];
  private static final Object[] NO_PARAMETERS = new Object[0];
  private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
  private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  // element name -> no-arg constructor of the element class
  private HashMap _constructorMap = new HashMap();
  private File _file;
  String _elementPackage;
  private ConfigHandler _configHandler = null;
  private SAXParser _saxParser;
  // the factory that makes the SAX parser; null means SAXParserFactory.newInstance()
  private SAXParserFactory _saxParserFactory;

  public ConfigParser() {
  }

  public ConfigParser(SAXParserFactory factory) {
    _saxParserFactory = factory;
  }

  protected void setFile(File file) {
    _file = file;
  }

  public File getFile() {
    return _file;
  }

  /**
   * a map of constructors that has element name as key. This means that attribute name cn not be specified for handling
   * 'overloaded' constructors.
   *
   * @return HashMap
   */
  protected HashMap getConstructorMap() {
    return _constructorMap;
  }

  public String getFileName() {
    return _file == null ? null : _file.getName();
  }

  public void handleUnknownColumn(BaseAbstractNode baseAbstractNode, String name, String valueToSet) {
    getConfigHandler().handleUnknownColumn(baseAbstractNode, name, valueToSet);
  }

  public void error(String message, Throwable e) {
    getLogger().error(message, e);
  }

  public void warn(String message) {
    getLogger().warn(message);
  }

  //------------------------------------------------------------------------
  //PUBLIC INTERFACE
  //------------------------------------------------------------------------

  /**
   * For parsing an XML file with optional XMLSchema
   */
  public Object parse(File xmlFilePath, File xsdFile, String elementPackage, ConfigErrorContext errorContext) {
    Throw.unless(errorContext == null,
        "errorContext parameter should not be called; it's only there to facilitate the Bedrock merge");
    // A named XSD file must exist. A null XSD means no schema validation.
    if (xsdFile != null && !xsdFile.exists()) {
      throw new IllegalArgumentException("XSD file " + xsdFile + " does not exist");
    }
    return doParse(xmlFilePath, xsdFile, elementPackage, xmlFilePath);
  }

  /**
   * For parsing an XML stream with optional XMLSchema
   */
  public Object parse(InputStream xmlStream, InputStream xsdStream, String elementPackage,
                      String fileName, ConfigErrorContext errorContext) {
    Throw.unless(errorContext == null,
        "errorContext parameter should not be called; it's only there to facilitate the Bedrock merge");
    return doParse(xmlStream, xsdStream, elementPackage, fileName == null ? null : new File(fileName));
  }

  /**
   * For parsing an XML reader with optional XMLSchema
   */
  public Object parse(Reader xmlStream, InputStream xsdStream, String elementPackage,
                      String fileName, ConfigErrorContext errorContext) {
    Throw.unless(errorContext == null,
        "errorContext parameter should not be called; it's only there to facilitate the Bedrock merge");
    return doParse(xmlStream, xsdStream, elementPackage, fileName == null ? null : new File(fileName));
  }

  /**
   * creates the child construct for a particular name, instantiating the element class through its cached no-arg
   * constructor.
   */
  public BaseAbstractNode makeChildElement(String qName) {
    // Constructors are cached per element name, so each class is looked up only once.
    // getConstructor finds only a public no-arg constructor; if the lookup fails, an
    // IllegalArgumentException is thrown.
    Constructor cons = (Constructor) _constructorMap.get(qName);
    if (cons == null) {
      try {
        Class clazz = elementToClass(qName);
        cons = clazz.getConstructor(NO_PARAMETER_TYPES);
        _constructorMap.put(qName, cons);
      } catch (Exception e) {
        getLogger().warn("Exception in ConfigParser.startConfigElement", e);
        throw new IllegalArgumentException("No constructor found for type " + qName);
      }
    }
    try {
      // Any failure while constructing the element is rethrown as an IllegalArgumentException.
      return (BaseAbstractNode) cons.newInstance(NO_PARAMETERS);
    } catch (Exception e) {
      e.printStackTrace();
      getLogger().error("Error in constructor for type " + qName, e);
      throw new IllegalArgumentException("Error in constructor for type " + qName);
    }
  }

  //------------------------------------------------------------------------
  //IMPLEMENTATION
  //-------------------------------------------------------------------------

  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    // Only the first letter is upper-cased: "myElement" in package "a.b" resolves to
    // "a.b.MyElement". An empty name fails at charAt(0).
    if (Character.isLowerCase(elementName.charAt(0))) {
      elementName = Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1);
    }
    return Class.forName(_elementPackage + "." + elementName);
  }

  /**
   * This method makes the handler for this driver
   */
  protected ConfigHandler makeConfigHandler() {
    // Parse errors are logged rather than thrown, and unknown columns produce a warning.
    return new ExceptionHandlingConfigHandler(this, true, true);
  }

  /**
   * Gets/inits a config handler
   */
  protected ConfigHandler getConfigHandler() {
    // Created lazily, once per parser. getRoot after a parse reads from this same handler.
    if (_configHandler == null) {
      _configHandler = makeConfigHandler();
    }
    return _configHandler;
  }

  /**
   * Parses an xml file, handles DTD and xsd
   *
   * @param xmlStream an input stream representation of the xml file
   */
  private void parseWithDefault(Object xmlStream, Object xsdStream, String fileName) {
    try {
      SAXParser saxParser = makeSAXParser(xsdStream);
      parseWithDefault(saxParser, xmlStream, fileName);
    } catch (Exception e) {
      throw new ConfigParserException("Could not parse XML file " + fileName, unwrapException(e));
    }
  }

  private void parseWithDefault(SAXParser saxParser, Object xmlStream, String fileName) {
    try {
      if (xmlStream instanceof InputStream) {
        saxParser.parse((InputStream) xmlStream, getConfigHandler());
      } else if (xmlStream instanceof Reader) {
        saxParser.parse(new InputSource((Reader) xmlStream), getConfigHandler());
      } else {
        // Any source that is neither an InputStream nor a Reader is cast to File. Any other type
        // fails here and is reported as a ConfigParserException.
        saxParser.parse((File) xmlStream, getConfigHandler());
      }
    } catch (Exception e) {
      throw new ConfigParserException("Could not parse XML file " + fileName, unwrapException(e));
    }
  }

  private Throwable unwrapException(Throwable e) {
    // Walks down through reflection and SAX wrappers toward the innermost exception, so the
    // ConfigParserException carries the underlying cause.
    while (isUnwrappable(e)) {
      if (e instanceof InvocationTargetException) {
        e = ((InvocationTargetException) e).getTargetException();
        continue;
      }
      if (e instanceof SAXException) {
        e = ((SAXException) e).getException();
        continue;
      }
      e = e.getCause();
    }
    return e;
  }

  private boolean isUnwrappable(Throwable t) {
    return t.getCause() != null
        || t instanceof InvocationTargetException
        || t instanceof SAXException && ((SAXException) t).getException() != null;
  }

  private SAXParser makeSAXParser(Object xsdFile) throws ParserConfigurationException, SAXException {
    // The parser is built once and cached, so the XSD passed on the first call is used for every
    // later parse until init or a public parse clears it.
    if (_saxParser == null) {
      SAXParserFactory
          factory = _saxParserFactory != null ? _saxParserFactory : SAXParserFactory.newInstance();
      if (xsdFile != null) {
        factory.setNamespaceAware(true);
        factory.setValidating(true);
      }

      SAXParser saxParser = factory.newSAXParser();
      if (xsdFile != null) {
        try {
          saxParser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
          // Schema validation is set up only when an XSD is given; XSD validation needs the
          // namespace-aware factory set above. If the parser rejects a property, the exception is
          // swallowed and parsing goes on without these settings.
          saxParser.setProperty(JAXP_SCHEMA_SOURCE, xsdFile);
          saxParser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", new XMLGrammarPoolImpl());
        } catch (SAXNotRecognizedException e) {
          //can't set SAX property, parser must not be SAX2 compliant. Move on.
        }

      }
      _saxParser = saxParser;
    }
    return _saxParser;
  }

  private Object doParse(Object xmlStream, Object xsdStream, String elementPackage, File fileName) {
    // The element package must be set before parsing, because makeChildElement resolves classes
    // from it while the SAX callbacks run.
    _elementPackage = elementPackage;
    _file = fileName;
    // Clearing the cache forces a new parser built with this call's XSD.
    _saxParser = null;
    parseWithDefault(xmlStream, xsdStream, fileName == null ? null : fileName.getName());
    return getConfigHandler().getRoot();
  }

  /**
   * Reuses the parser and element package set up by init.
   */
  protected Object doParse(Object xmlStream, String fileName) {
    parseWithDefault(_saxParser, xmlStream, fileName);
    return getConfigHandler().getRoot();
  }

  protected void init(String elementPackage, Object xsdStream) {
    // Clearing the cache forces a new parser built with this XSD.
    _saxParser = null;
    try {
      _elementPackage = elementPackage;
      makeSAXParser(xsdStream);
    } catch (SAXException e) {
      throw new RuntimeException(e);
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

}
