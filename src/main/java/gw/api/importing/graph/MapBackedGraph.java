/*
 * Reads an XML import stream with SAX into memory as a map from element id to a sorted map of that
 * element's attributes, keeping document order. The first XML element is taken as the envelope and
 * gives the five version numbers. Every later element becomes one entry, with typekeys and
 * referenced entities reduced to a few fixed keys. Attributes ending in "_Encrypted" are set aside
 * and decrypted when the closing i:import tag arrives, using the decryptor built from the
 * i:encryption element's text. Each getElement call wraps the stored map in a view that hides the
 * internal marker keys.
 */
package gw.api.importing.graph;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import gw.api.importing.ImportingUtil;
import gw.util.Pair;

import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A MapBackedGraph is an implementation of the "Graph" interface used by the import/export framework. It reads
 * an import file and stores it in memory.
 */
public class MapBackedGraph implements Graph, CrossGraphInfo {
  /**
   * Key under which every parsed element's map stores its entity type name; the element wrapper
   * hides it from its attribute names.
   */
  public static final String ENTITY_TYPE_ATTRIB = "##EntityType##";
  /**
   * Key holding the XML element name, set only for typekey and referenced-entity elements;
   * isTypeKey and isReference compare against it.
   */
  public static final String EL_TYPE_ATTRIB = "##ElementType##";

  /**
   * Element id to attribute map; a repeated id replaces the earlier map but keeps the earlier
   * position in iteration order.
   */
  private final Map<String, Map<String, String>> _allElements;
  /**
   * Slots 0 to 4 hold platform major, platform minor, application major, application minor and
   * extension, in the order the getters read them.
   */
  private final int[] _version;
  private final String _label;

  ////////////////////////////////////////////////////////////////////////////
  // CrossGraphInfo

  public boolean hasCrossGraphLinks() {
    // TODO: Unimplemented
    return false;
  }

  public Map<String, Pair<String, String>> getCrossGraphLinksByOwner(final String owningElementId) {
    // TODO: Unimplemented
    return null;
  }

  public List<Pair<String, Pair<String, String>>> getCrossGraphLinksByTarget(final String targetElementId) {
    // TODO: Unimplemented
    return null;
  }

  @Override
  public List<CrossGraphLinkInfo> getCrossGraphLinkInfoByOwner(String ownerName) {
    // TODO: Unimplemented
    return null;
  }

  @Override
  public List<CrossGraphLinkInfo> getCrossGraphLinkInfoByTarget(String targetName) {
    //TODO: Unimplemented
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Element implementation

  private static class MyElementWrapper implements Element {
    /**
     * The graph's own stored map, so removeAttribute changes the element for every later
     * getElement call.
     */
    private final Map<String, String> _el;
    /**
     * Sorted snapshot of the keys, taken once in the constructor.
     */
    private final Set<String> _names = new TreeSet<>();

    public MyElementWrapper(Map<String, String> el) {
      _el = el;
      // Only plain attributes are exposed as names; internal markers and special attributes are left out.
      _names.addAll(_el.keySet());
      _names.remove(ENTITY_TYPE_ATTRIB);
      _names.remove(EL_TYPE_ATTRIB);
      _names.remove("public-id");
      _names.remove("retired");
      _names.remove("display-name");
    }

    public Collection<String> getAttributeNames() {
      return _names;
    }

    public String getAttribute(String name) {
      return _el.get(name);
    }

    /**
     * Falls back from "display-name" to "name" to the empty string, so an element with only
     * name="Main" shows "Main".
     */
    public String getDisplayName() {
      String dn = _el.get("display-name");
      if (dn == null) {
        dn = _el.get("name");
      }
      if (dn == null) {
        dn = "";
      }
      return dn;
    }

    public String getEntityTypeName() {
      return _el.get(ENTITY_TYPE_ATTRIB);
    }

    public String getPublicId() {
      return _el.get("public-id");
    }

    public boolean isTypeKey() {
      return "i:typekey".equals(_el.get(EL_TYPE_ATTRIB));
    }

    public boolean isReference() {
      return "i:referenced-entity".equals(_el.get(EL_TYPE_ATTRIB));
    }

    public void removeAttribute(String name) {
      _el.remove(name);
    }

  }

  ////////////////////////////////////////////////////////////////////////////
  // MapBackedGraph implementation

  public MapBackedGraph(String label, InputStream importStream) {
    // Insertion order keeps elements in the order they appear in the stream.
    this._allElements = new LinkedHashMap<>();
    this._version = new int[5];
    _label = label;
    // Must run last, since the SAX handler writes into _allElements and _version, which are
    // assigned above.
    parse(importStream);
  }


  /**
   * Uses the given map as is, and takes the versions from the running installation instead of from
   * an envelope.
   */
  protected MapBackedGraph(final String label, final Map<String, Map<String, String>> allElements) {
    _allElements = allElements;
    _version = new int[5];
    _version[0] = ImportingUtil.getPlatformMajorVersion();
    _version[1] = ImportingUtil.getPlatformMinorVersion();
    _version[2] = ImportingUtil.getApplicationMajorVersion();
    _version[3] = ImportingUtil.getApplicationMinorVersion();
    _version[4] = ImportingUtil.getExtensionVersion();
    _label = label;
  }

  protected Map<String, Map<String, String>> getAllElementsForTest() {
    return _allElements;
  }


  public String getDisplayName() {
    return _label + ": " + ImportingUtil.formatVersionString(_version[0], _version[1], _version[2], _version[3], _version[4]);
  }

  public String toString() {
    return getDisplayName();
  }

  public Collection<String> getElementIds() {
    // Live key view, in parse order for stream-built graphs.
    return _allElements.keySet();
  }

  public Element getElement(String id) {
    // A fresh wrapper each call; an id not in the graph makes the wrapper constructor throw
    // NullPointerException on the null map.
    return new MyElementWrapper(_allElements.get(id));
  }

  public CrossGraphInfo getCrossGraphInfo() {
    return this;
  }

  public int getApplicationMajorVersion() {
    return _version[2];
  }

  public int getApplicationMinorVersion() {
    return _version[3];
  }

  public int getPlatformMajorVersion() {
    return _version[0];
  }

  public int getPlatformMinorVersion() {
    return _version[1];
  }

  public int getExtensionVersion() {
    return _version[4];
  }


  private void parse(final InputStream exportIS) {
    try {
      DefaultHandler handler = new DefaultHandler() {
        // False until the first startElement, which reads only version attributes and stores no
        // element.
        private boolean _skippedEnvelope = false;
        private StringBuilder _decryptText;
        // Element id to (attribute name, encrypted text) pairs, held back until the decryptor is
        // known at the end of the import.
        private Multimap<String, Pair<String, String>> _todoEncrypted = HashMultimap.create();
        private String _encryptionIdentifier = null;
        // Stays NO_ENCRYPTION unless an i:encryption element closes before i:import does.
        private ImportingUtil.DecryptProvider _decrypt = ImportingUtil.NO_ENCRYPTION;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes parsedAttributes) {
          if (!_skippedEnvelope) {
            // A missing or non-numeric version attribute throws here and surfaces as the
            // RuntimeException from parse.
            _version[0] = Integer.valueOf(parsedAttributes.getValue("platform-major"));
            _version[1] = Integer.valueOf(parsedAttributes.getValue("platform-minor"));
            _version[2] = Integer.valueOf(parsedAttributes.getValue("application-major"));
            _version[3] = Integer.valueOf(parsedAttributes.getValue("application-minor"));
            _version[4] = Integer.valueOf(parsedAttributes.getValue("extension"));
            _skippedEnvelope = true;
          } else if ("i:referenced-entity".equals(qName)) {
            String entityType = parsedAttributes.getValue("type");
            Map<String, String> attribMap = new TreeMap<>();
            attribMap.put("public-id", parsedAttributes.getValue("public-id"));
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            attribMap.put(EL_TYPE_ATTRIB, "i:referenced-entity");
            _allElements.put(parsedAttributes.getValue("id"), attribMap);
          } else if ("i:typekey".equals(qName)) {
            String entityType = parsedAttributes.getValue("type");
            Map<String, String> attribMap = new TreeMap<>();
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            attribMap.put(EL_TYPE_ATTRIB, "i:typekey");
            attribMap.put("code", parsedAttributes.getValue("code"));
            _allElements.put(parsedAttributes.getValue("id"), attribMap);
          } else if ("i:encryption".equals(qName)) {
            // A non-null builder switches on text collection in characters until the matching end
            // tag.
            _decryptText = new StringBuilder();
            for (int i = 0; i != parsedAttributes.getLength(); i++) {
              String attribQName = parsedAttributes.getQName(i);
              if (attribQName.equals("identifier")) {
                _encryptionIdentifier = parsedAttributes.getValue(i);
              }
            }
          } else {
            // Drops the two-character prefix, so "i:Address" gives "entity.Address".
            String entityType = "entity." + qName.substring(2);
            String id = parsedAttributes.getValue("id");
            Map<String, String> attribMap = new TreeMap<>();
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            for (int i = 0; i != parsedAttributes.getLength(); i++) {
              String name = parsedAttributes.getQName(i);
              // For example "TaxID_Encrypted" is queued under "TaxID" and never stored in plain
              // form at this point.
              if (name.endsWith("_Encrypted")) {
                String attribName = name.substring(0, name.length() - "_Encrypted".length());
                _todoEncrypted.put(id, new Pair<>(attribName, parsedAttributes.getValue(i)));
              } else if (!"id".equals(name))
                attribMap.put(name, parsedAttributes.getValue(i));
            }
            // The "id" attribute is used only as this key, not stored in the map.
            _allElements.put(id, attribMap);
          }
        }

        public void characters(final char[] ch, final int start, final int length) throws SAXException {
          // Text outside an i:encryption element is ignored.
          if (_decryptText != null) {
            _decryptText.append(ch, start, length);
          }
        }

        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
          if ("i:encryption".equals(qName)) {
            // Clearing the builder afterwards stops later character data from being collected.
            _decrypt = ImportingUtil.getDecryption(_decryptText.toString(), _encryptionIdentifier);
            _decryptText = null;
          } else if ("i:import".equals(qName)) {
            // Runs at the close of i:import, after every element has been stored, so each queued
            // id has a map to write into.
            for (String id : _todoEncrypted.keySet()) {
              Map<String, String> entity = _allElements.get(id);
              for (Pair<String, String> attrib : _todoEncrypted.get(id)) {
                entity.put(attrib.getFirst(), _decrypt.decryptValue(attrib.getSecond()));
              }
            }
          }
        }
      };
      ImportingUtil.getSaxParser().parse(new InputSource(exportIS), handler);
    }
    catch (Throwable e) {
      // Any failure, including SAX and decryption errors, is rethrown unchecked, leaving the graph
      // partly filled.
      throw new RuntimeException(e);
    }
  }
}
