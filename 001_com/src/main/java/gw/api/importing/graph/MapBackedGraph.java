/*
 * Builds an in-memory graph of imported elements, either by SAX-parsing an export stream or by
 * wrapping a ready map, keyed by element id with each element held as a sorted map of attribute
 * names to string values. When parsing, the first XML element supplies five version numbers and
 * every later start tag becomes one entry. getElement wraps an entry, on each call, in a view that
 * hides the bookkeeping keys from its attribute names.
 */
package gw.api.importing.graph;

import gw.api.importing.ImportingUtil;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.Reference;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class MapBackedGraph implements Graph {
  /**
   * Bookkeeping keys kept beside real attributes; the '##' marks keep them apart from names read
   * from the XML.
   */
  public static final String ENTITY_TYPE_ATTRIB = "##EntityType##";
  public static final String EL_TYPE_ATTRIB = "##ElementType##";

  private static class MyElementWrapper implements Element {
    private final Map<String, String> _el;
    /**
     * Sorted copy of the key set taken once at construction, so keys added to the map later do not
     * appear here.
     */
    private final Set<String> _names = new TreeSet<String>();
    public MyElementWrapper(Map<String, String> el) {
      _el = el;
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
     * Falls back from "display-name" to "name" and then to "", so the result is never null.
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
  }

  private final Map<String, Map<String, String>> _allElements;
  /**
   * Indexes: 0 platform major, 1 platform minor, 2 application major, 3 application minor, 4
   * extension.
   */
  private final int[] _version;
  private final String _label;


  /**
   * The parse fills _allElements and _version before the constructor returns, and any parse
   * failure escapes as a RuntimeException.
   */
  public MapBackedGraph(String label, InputStream importStream) {
    _allElements = new TreeMap<String, Map<String, String>>();
    _version = new int[5];
    _label = label;
    parse(importStream);
  }

  /**
   * Keeps the given map itself rather than a copy and takes the version numbers from
   * ImportingUtil's current values.
   */
  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  public MapBackedGraph(String label, Map<String, Map<String, String>> allElements) {
    _allElements = allElements;
    _version = new int[5];
    _version[0] = ImportingUtil.getPlatformMajorVersion();
    _version[1] = ImportingUtil.getPlatformMinorVersion();
    _version[2] = ImportingUtil.getApplicationMajorVersion();
    _version[3] = ImportingUtil.getApplicationMinorVersion();
    _version[4] = ImportingUtil.getExtensionVersion();
    _label = label;
  }

  @Scriptable(value = ScriptabilityModifier.HIDDEN)
  public Map<String, Map<String, String>> getAllElementsForTest() {
    return _allElements;
  }

  public String getDisplayName() {
    return _label + ": " + ImportingUtil.formatVersionString(_version[0], _version[1], _version[2], _version[3], _version[4]);
  }

  public String toString() {
    return getDisplayName();
  }

  public Collection<String> getElementIds() {
    return _allElements.keySet();
  }

  /**
   * The id must be one of getElementIds; an unknown id gives a null map, and the wrapper
   * constructor then fails on keySet().
   */
  public Element getElement(String id) {
    return new MyElementWrapper(_allElements.get(id));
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

  private void parse(InputStream exportIS) {
    try {
      // A mutable holder, because the anonymous handler cannot reassign a local flag.
      final Reference<Boolean> skippedEnvelope = new Reference<Boolean>();
      skippedEnvelope.set(Boolean.FALSE);
      DefaultHandler handler = new DefaultHandler() {
        public void startElement(final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes)
        {
          // the first element is the envelope carrying the version information
          if(!skippedEnvelope.get()) {
            // Missing or non-numeric version attributes make Integer.valueOf throw, which the
            // outer catch wraps.
            _version[0] = Integer.valueOf(attributes.getValue("platform-major"));
            _version[1] = Integer.valueOf(attributes.getValue("platform-minor"));
            _version[2] = Integer.valueOf(attributes.getValue("application-major"));
            _version[3] = Integer.valueOf(attributes.getValue("application-minor"));
            _version[4] = Integer.valueOf(attributes.getValue("extension"));
            skippedEnvelope.set(Boolean.TRUE);
          }
          else if ("i:referenced-entity".equals(qName)) {
            // A reference records only its public id, type and marker, with no other attributes.
            final String entityType = attributes.getValue("type");
            final Map<String, String> attribMap = new TreeMap<String, String>();
            attribMap.put("public-id", attributes.getValue("public-id"));
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            attribMap.put(EL_TYPE_ATTRIB, "i:referenced-entity");
            _allElements.put(attributes.getValue("id"), attribMap);
          }
          else if ("i:typekey".equals(qName)) {
            final String entityType = attributes.getValue("type");
            final Map<String, String> attribMap = new TreeMap<String, String>();
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            attribMap.put(EL_TYPE_ATTRIB, "i:typekey");
            attribMap.put("code", attributes.getValue("code"));
            _allElements.put(attributes.getValue("id"), attribMap);
          }
          else {
            // Drops a two-character prefix, so "i:Contact" becomes "entity.Contact"; each start
            // tag is handled here, nested ones included.
            final String entityType = "entity." + qName.substring(2);
            final Map<String, String> attribMap = new TreeMap<String, String>();
            attribMap.put(ENTITY_TYPE_ATTRIB, entityType);
            for (int i = 0; i != attributes.getLength(); ++i) {
              final String name = attributes.getQName(i);
              // The id becomes the map key rather than an attribute.
              if (!"id".equals(name)) {
                attribMap.put(name, attributes.getValue(i));
              }
            }
            // A repeated id replaces the earlier entry, and a missing id puts the entry under a
            // null key.
            _allElements.put(attributes.getValue("id"), attribMap);
          }
        }

      };
      // Only start tags are handled, so element text content is ignored.
      ImportingUtil.getSaxParser().parse(new InputSource(exportIS), handler);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }
}
