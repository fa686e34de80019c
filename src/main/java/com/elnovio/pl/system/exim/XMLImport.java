package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.io.CharStreams;
import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermCheck;

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.api.webservice.importTools.ImportBundle;
import gw.entity.IEntityType;
import gw.internal.xml.util.StreamUtil;
import gw.logging.LogLevel;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWSAXParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.DOMException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Entry points for admin-data XML import. Each document is parsed twice: once to collect public
 * IDs, then once to import against beans bulk-loaded for those IDs.
 */
public class XMLImport {
  /**
   * public API for importing an XML file into the database
   *
   * @param bundle       the bundle to commit changes to database to
   * @param reader       files to read - can be System.in
   * @param publicIdFinder Finder that can be used to resolve public IDs in the importing XML file.  This finder is
   *                     used only for objects in the original database.
   * @return returns an ImportResults object which contains a list of the
   * results from the import phase of the operation, or null if the import element is not found.
   */
  public static ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder) {
    ImportManager importManager = new ImportManagerBuilder()
            .bundle(bundle)
            .finder(publicIdFinder)
            .build();
    return importXML(importManager, reader);
  }

  /**
   * public API for importing an XML file into the database - this API allows to keep a single SAXParser around
   * between multiple invocations
   *
   * @param bundle       the bundle to commit changes to database to
   * @param reader       files to read - can be System.in
   * @param publicIdFinder Finder that can be used to resolve public IDs in the importing XML file.  This finder is
   *                     used only for objects in the original database.
   * @param parser       SAXParser to reuse
   * @return returns an ImportResults object which contains a list of the
   * results from the import phase of the operation, or null if the import element is not found.
   */
  public static ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder, SAXParser parser) {
    ImportManager importManager = new ImportManagerBuilder()
            .bundle(bundle)
            .finder(publicIdFinder)
            .build();
    return importXML(importManager, reader, parser);
  }

  public static ImportResults importXMLNew(EntityBundleImpl bundle,
                                           Reader reader,
                                           PublicIdFinder publicIdFinder) {
    ImportManager importManager = new ImportManagerBuilder()
            .bundle(bundle)
            .finder(publicIdFinder)
            .build();
    // This is the only difference from the three-argument importXML.
    importManager.setTryToLoadBeansBeforeCreate(false);
    return importXML(importManager, reader);
  }

  /**
   * public API for importing an XML file into the database.  This parses the passed-in XML
   * file with the parser obtained from {@link #getSAXParser()}.
   *
   * @param manager      the manager to use for the import
   * @param reader       the file to read
   * @return returns null if the import element is not found
   */
  public static ImportResults importXML(ImportManager manager, Reader reader) {
    try {
      SAXParser parser = getSAXParser();
      return importXML(manager, reader, parser);
    } catch (Throwable t) {
      // Rethrows the root cause unchecked, so callers see the underlying exception rather than a
      // wrapper.
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(t));

      // Never reached; it only lets the compiler see that every path leaves the method.
      throw new AssertionError("ExceptionUtil.throwUnchecked always throws", t); // not to confuse the compiler
    }
  }

  /**
   * Compress the XML stream, as the document is parsed more than once and is kept in memory
   * in between.
   *
   * @param xmlStream the uncompressed xml doc
   * @return the compressed xml byte array
   */
  private static byte[] compressedXml(Readable xmlStream) {
    // BEST_COMPRESSION spends CPU to keep the in-memory copy small, since it lives across both
    // parse passes. IOException is rethrown unchecked.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (DeflaterOutputStream dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION));
         Writer xmlWriter = StreamUtil.getOutputStreamWriter(dos)) {
      CharStreams.copy(xmlStream, xmlWriter);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return baos.toByteArray();
  }

  /**
   * First pass, which only collects IDs. The finder records every requested public ID and returns
   * an empty table, so nothing is found. The throwaway bundle exists only for this pass and is
   * discarded.
   */
  private static ImmutableSetMultimap<IEntityType, String> publicIdsByType(SAXParser parser, byte[] compressedXml) {
    ImmutableSetMultimap.Builder<IEntityType, String> publicIdsByType = ImmutableSetMultimap.builder();
    PublicIdFinder publicIdFinder = newPublicIdsByType -> {
      publicIdsByType.putAll(newPublicIdsByType);
      return ImmutableTable.of();
    };
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);
    ImportManager importMgr = new ImportManager(bundle, publicIdFinder, 0);
    DefaultHandler handler = new ImportHandler(importMgr);
    parse(parser, handler, compressedXml);
    return publicIdsByType.build();
  }

  /**
   * public API for importing an XML file into the database.  This parses the passed-in XML file with the parser passed
   * in.  It is not necessary to create this parser with any namespace-aware flags or validation,
   * so this parser can be created by {@link #getSAXParser()}.
   *
   * @param manager the manager to use for the import
   * @param reader  the file to read
   * @param parser  SAXParser to reuse
   * @return returns null if the import element is not found
   */
  public static ImportResults importXML(ImportManager manager, Reader reader, SAXParser parser) {
    // The reader is drained here and cannot be rewound, so both passes read this compressed copy.
    byte[] compressedXml = compressedXml(reader);

    // the document is parsed twice, so it is kept compressed in memory.
    // The public IDs referenced in the document are bulk loaded up front and the public ID finder is
    // temporarily replaced with one using this pre-loaded data, instead of constantly calling into findByPublicId
    ImmutableSetMultimap<IEntityType, String> publicIdsByType = publicIdsByType(parser, compressedXml);

    // The caller's finder is restored in the finally block even if the import throws, so the
    // manager can be reused.
    PublicIdFinder oldFinder = manager._publicIdFinder;
    try {
      // One bulk lookup on the original finder covers every public ID seen in the first pass. The
      // second pass then never queries it per ID.
      manager._publicIdFinder = finderUsingBulkLoad(oldFinder.findByPublicId(publicIdsByType));
      DefaultHandler handler = new ImportHandler(manager);
      parse(parser, handler, compressedXml);
      // These run only after the second pass has handed every top-level element to the manager.
      manager.retireBeans();
      manager.checkForeignKeys();

      ImportHandler ourHandler = (ImportHandler) handler;
      // No import element means no results object is built, even though retireBeans and
      // checkForeignKeys have already run.
      if (!ourHandler.isFoundImportElement()) {
        return null;
      }

      List<String> logAsList = manager.getLog().getMessages();
      String[] logAsStrings = logAsList.toArray(new String[logAsList.size()]);
      return new ImportResults(logAsStrings, manager.getBundle(), manager.isSuccessful());
    } finally {
      manager._publicIdFinder = oldFinder;
    }
  }

  /**
   * Answers lookups only from the preloaded table. A type/ID pair not loaded up front gives null
   * from the single-ID lookup.
   */
  private static PublicIdFinder finderUsingBulkLoad(ImmutableTable<IEntityType, String, KeyableBean> bulkLoadedBeans) {
    return new PublicIdFinder() {
      @Override
      public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType) {
        ImmutableTable.Builder<IEntityType, String, KeyableBean> result = ImmutableTable.builder();
        for (Map.Entry<IEntityType, String> entry : publicIdsByType.entries()) {
          result.put(entry.getKey(), entry.getValue(), bulkLoadedBeans.get(entry.getKey(), entry.getValue()));
        }
        return result.build();
      }

      @Override
      public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
        return bulkLoadedBeans.get(beanClass, publicId);
      }
    };
  }

  /**
   * Inflates on the fly, so the uncompressed document never sits in memory. A parse error becomes
   * a generic localized message without its position; any other failure is rethrown as its root
   * cause.
   */
  private static void parse(SAXParser parser, DefaultHandler handler, byte[] compressedXml) {
    try (ByteArrayInputStream bais = new ByteArrayInputStream(compressedXml);
         InflaterInputStream stream = new InflaterInputStream(bais)) {
      parser.parse(new InputSource(stream), handler);
    } catch (SAXParseException e) {
      throw new RuntimeException(gw.api.locale.DisplayKey.get(new DisplayKey("Java.Admin.ImportResults.ParserError").getTag()));
    } catch (Throwable e) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(e));
    }
  }

  /**
   * Import a bundle of data defined by an admin data XML blob.
   *
   * @param xmlBlob the admin data XML blob to import
   * @return the import results, or null if the import element is not found
   */
  public static ImportResults importXmlBlob(String xmlBlob) {
    return importXmlBlob(xmlBlob, new ImportManagerBuilder());
  }

  /**
   * Same as {@link #importXmlBlob(String)} except that the import is config-service sourced and
   * a missing import element is turned into an error result. This method will never return null.
   *
   * @param xmlBlob the admin data XML blob to import
   * @return the import results
   * @see #importXmlBlob(String)
   */
  public static ImportResults importXmlBlobFromConfigService(String xmlBlob) {
    ImportResults importResults = importXmlBlob(xmlBlob, new ImportManagerBuilder().configServiceSourced(true));
    if (importResults == null) {
      String error = JsonMessageLog.serializeError(LogLevel.ERROR, "ExportImport.General.ImportElementNotFound", null);
      importResults = new ImportResults(new String[]{error}, null, false);
    }
    return importResults;
  }

  /**
   * Same as {@link #importXmlBlob(String)} except that it allows a pre-constructed {@link ImportManagerBuilder}
   * to be provided.
   *
   * @param xmlBlob              the admin data XML blob to import
   * @param importManagerBuilder a pre-built {@link ImportManagerBuilder}
   * @return the import results, or null if the import element is not found
   * @see #importXmlBlob(String)
   */
  public static ImportResults importXmlBlob(String xmlBlob, ImportManagerBuilder importManagerBuilder) {
    // The permission is set and checked before any work, and cleared in the finally block on every
    // path.
    PermCheck.setAndCheck(null, UserPermKeys.SOAPADMIN);

    try {
      // Marks the bundle as an ImportBundle and turns off message generation for its commits.
      class ImportToolsImplBundle extends EntityBundleImpl implements ImportBundle {
        public ImportToolsImplBundle() {
          getCommitOptions().setIgnoreMessageGeneration(true);
        }
      }

      // built the bundle and the reader
      EntityBundleImpl bundle = new ImportToolsImplBundle();
      bundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);
      // Bundle validation is skipped entirely, while pre-update rules still run.
      bundle.getCommitOptions().setValidationOption(
          BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
      bundle.getCommitOptions().setIgnorePreUpdateRules(false); // don't skip pre-update rules
      StringReader in = new StringReader(xmlBlob);

      // do the import
      ImportManager importManager = importManagerBuilder.bundle(bundle).build();
      ImportResults importResults = XMLImport.importXML(importManager, in);

      // Runs whether or not the import element was found. It moves key generators past numeric
      // public IDs that were inserted.
      bumpIDsAsNecessary(bundle);

      return importResults;

    } finally {
      PermCheck.clear();
    }
  }


  /**
   * Inserted beans with public IDs of the form "<PublicIDPrefix>:<integer>" give a per-type
   * maximum. With prefix "ab", IDs "ab:7" and "ab:12" on one type give 12. Null IDs, other
   * prefixes and non-integer or out-of-int-range suffixes are skipped.
   */
  private static void bumpIDsAsNecessary(Bundle bundle) {
    Map<IEntityType, Integer> _mapTypeToMaxID = new HashMap<>();

    String pubIDPrefix = PLConfigParameters.PublicIDPrefix.getValue() + ":";

    for (KeyableBean bean : bundle.getInsertedBeans()) {
      String pubID = bean.getPublicID();
      if (pubID != null) {
        if (pubID.startsWith(pubIDPrefix)) {
          try {
            Integer id = Integer.valueOf(pubID.substring(pubIDPrefix.length()));
            addToMaxIDMap(bean.getIntrinsicType(), id, _mapTypeToMaxID);
          } catch (NumberFormatException nfe) {
            // ignore erroneous public IDs
          }
        }
      }
    }

    for (Map.Entry<IEntityType, Integer> entry : _mapTypeToMaxID.entrySet()) {
      bumpIDs(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Keeps the largest ID per type; the first ID seen for a type is always stored.
   */
  private static void addToMaxIDMap(IEntityType bc, Integer id, Map<IEntityType, Integer> _mapTypeToMaxID) {
    Integer maxID = _mapTypeToMaxID.get(bc);
    if (maxID == null || id > maxID) {
      _mapTypeToMaxID.put(bc, id);
    }
  }

  /**
   * Draws and discards IDs until the generator passes maxID. It always consumes at least one ID
   * and makes one call per ID below maxID, so a maximum of 12 from position 1 takes 12 calls.
   */
  private static void bumpIDs(IEntityType bc, int maxID) {
    long id;
    do {
      id = DatabaseDependencies.getKeyGenerator().getNextID(bc).getValue();
    } while (id <= maxID);
  }

  /**
   * Implements an abstraction of {@link org.w3c.dom.Node} to be used by {@link XMLClassData#xmlImportBeanNode(ImportNode,
   * ImportManager, String)}, or any other code that needs to simulate the Dom API {@link org.w3c.dom.Node}.
   * <p/>
   * Nodes of this type come in 2 different flavors:
   * <p/>
   * - XML Elements encountered by the SAX parser
   * - Text Nodes are automatically created for an XML Element, if there is text in it.
   */
  public static class ImportNode {
    /**
     * Sibling links are set as element children are added. The text child is appended last in
     * endNode and is never linked as a sibling.
     */
    private final List<ImportNode> _children;
    private String _nodeName;
    private Attributes _attributes;
    private StringBuilder _text;
    private String _value;
    private ImportNode _sibling;

    public ImportNode() {
      _children = new ArrayList<>();
    }

    public ImportNode(String nodeName, Attributes attributes) {
      this();
      _nodeName = nodeName;
      // Copied because a SAX parser may reuse the Attributes object after startElement returns.
      _attributes = new AttributesImpl(attributes);
    }

    public void addChild(ImportNode child) {
      if (_children.size() > 0) {
        _children.get(_children.size() - 1).setSibling(child);
      }
      _children.add(child);
    }

    /**
     * All character data of the element, including whitespace between child elements, becomes one
     * "#TEXT" child. An element with no character events gets none.
     */
    public void endNode() {
      if (_text != null) {
        ImportNode child = new ImportNode();
        child._nodeName = "#TEXT";
        child._value = _text.toString();
        _children.add(child);
      }
      _text = null;
    }

    public void appendCharacters(char[] ch, int start, int length) {
      if (_text == null) {
        _text = new StringBuilder();
      }
      _text.append(ch, start, length);
    }

    public void setSibling(ImportNode sibling) {
      _sibling = sibling;
    }


    /**
     * Returns the node name of this XML element
     */
    public String getNodeName() {
      return _nodeName;
    }

    /**
     * Returns all the child nodes of this XML element
     */
    public List<ImportNode> getChildNodes() {
      return _children;
    }

    /**
     * Returns the attribute value for this XML element for the given attribute name.
     * If the attribute name could not be found, it returns null
     */
    public String getAttribute(String name) {
      // Only element nodes have attributes; text nodes and no-arg nodes throw here.
      return _attributes.getValue(name);
    }

    /**
     * Return true if this element has child nodes
     */
    public boolean hasChildNodes() {
      return _children.size() > 0;
    }

    /**
     * Returns the first child of this element
     */
    public ImportNode getFirstChild() {
      // Throws on a node without children; check hasChildNodes first.
      return _children.get(0);
    }

    /**
     * Returns the text value for this XML element
     */
    public String getNodeValue() throws DOMException {
      return _value;
    }

    /**
     * Returns the next sibling of this element
     */
    public ImportNode getNextSibling() {
      return _sibling;
    }

  }

  public static SAXParser getSAXParser() throws SAXException, ParserConfigurationException {
    return GWSAXParserFactory.getNonValidatingSaxParserFactory().newSAXParser();
  }

  /**
   * Builds node trees only for elements inside "import", matched by qualified name, and ignores
   * everything outside it. Each top-level element under import goes to xmlImportBeanNode as soon
   * as its end tag is seen.
   */
  private static class ImportHandler extends DefaultHandler {
    private final ImportManager _manager;
    private final Deque<ImportNode> _elementStack;
    private boolean _enableParsing = false;
    private boolean _foundImportElement;

    public ImportHandler(ImportManager manager) {
      _manager = manager;
      _elementStack = new ArrayDeque<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // Text with no open element, e.g. directly inside import, is dropped.
      if (_enableParsing) {
        if (!_elementStack.isEmpty()) {
          ImportNode elem = _elementStack.peek();
          elem.appendCharacters(ch, start, length);
        }
      }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // the import element itself is not turned into a node
      if (qName.equals("import")) {
        _enableParsing = true;
        _foundImportElement = true;
        // The version and the import event are applied before any child element is processed. If
        // the versions are rejected, the whole content is skipped but the element still counts as
        // found, so a non-null result with nothing imported comes back.
        if (_manager instanceof ConfigServiceImportManager) {
          String oldAdminDataVersion = attributes.getValue("old-version");
          String newAdminDataVersion = attributes.getValue("new-version");
          if (((ConfigServiceImportManager) _manager).isAdminDataVersionValid(oldAdminDataVersion, newAdminDataVersion)) {
            PLDependencies.getConfigService().setAdminDataVersion(newAdminDataVersion, _manager.getBundle());
            // immediately after setting the version, fire off this event on the config service
            PLDependencies.getConfigService().onAdminDataImport(_manager.getBundle());
          } else {
            _enableParsing = false;
          }
        }
      } else if (_enableParsing) {
        ImportNode node = new ImportNode(qName, attributes);
        _elementStack.push(node);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (qName.equals("import")) {
        _enableParsing = false;
      } else if (_enableParsing) {
        ImportNode child = _elementStack.pop();
        child.endNode();
        // An empty stack means this element sits directly under import.
        if (_elementStack.isEmpty()) {
          XMLClassData.xmlImportBeanNode(child, _manager, null);
        } else {
          ImportNode parent = _elementStack.peek();
          parent.addChild(child);
        }
      }
    }

    public boolean isFoundImportElement() {
      return _foundImportElement;
    }
  }

}
