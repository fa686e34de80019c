/*
 * Parses an archived XML document with SAX into in-memory entity rows and typekey rows keyed by
 * ID, and exposes them as a Graph. The root archive element carries five version numbers that must
 * equal those of the supplied schema, or parsing stops with an exception. Attributes ending in
 * "_Encrypted" are set aside while parsing and decrypted only when the root element closes, by
 * which point any encryption element has produced the decryption provider. Lookups by entity or
 * typelist name are served from lazily built lists that every add or remove of a row clears.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.internal.properties2.MetadataVersionsPrinter;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;

import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.importing.ImportingUtil;
import gw.api.importing.graph.CrossGraphInfo;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.util.Pair;
import gw.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ArchivedDocumentData extends MetadataVersionProviderBase implements Graph {

  /** Prefix for ID strings of entity rows and typekey rows when auto-generated */
  private static final String GENERATED_ID_PREFIX = "upg";

  /**
   * Matched against SAX qualified names, so the document must use exactly these prefixes; the
   * default branch's substring(2) relies on the domain prefix being two characters.
   */
  private static final String ARCHIVE_QNAME = "ar:archive";
  private static final String DOMAIN_NAMESPACE_PREFIX = "d:";

  private static final String ID_ATTRIBUTE_NAME = "id";
  /**
   * The same attribute name "type" carries the entity type on referenced entities and the typelist
   * name on typekeys.
   */
  private static final String ENTITY_TYPE_NAME_ATTRIBUTE_NAME = "type";

  private static final String TYPEKEY_TYPE_CODE_ATTRIBUTE_NAME = "code";
  private static final String TYPEKEY_TYPELIST_NAME_ATTRIBUTE_NAME = "type";
  private static final String TYPEKEY_DISPLAY_NAME_ATTRIBUTE_NAME = "display-name";

  /** SAX Parser helper -- XML reference ("upgNNN") for auto-generated entity rows and typekey rows */
  private int _lastID = 1;
  /**
   * These five values stay zero until the root archive element is parsed.
   */
  private int _platformMajorVersion;
  private int _platformMinorVersion;
  private int _applicationMajorVersion;
  private int _applicationMinorVersion;
  private int _extensionVersion;

  /**
   * Supplies entity type definitions during parsing and is also returned as the graph's
   * cross-graph info.
   */
  private final ArchivedDocumentSchema _documentSchema;
  /**
   * Insertion order is kept, so search, findAllEntityRows and getElementIds list entity rows in
   * document order.
   */
  private final Map<String, ArchivedEntityImpl> _entityRowsById;
  /**
   * Cache from a requested entity name to its rows including subtypes; emptied whenever entity
   * rows are added or removed.
   */
  private final Map<String, ArrayList<ArchivedEntityImpl>> _entityRowsByEntityName;
  private final Map<String, ArchivedTypekeyImpl> _typekeyRowsById;
  /**
   * Cache from typelist name to its typekey rows; emptied whenever typekey rows are added or
   * removed.
   */
  private final Map<String, ArrayList<ArchivedTypekeyImpl>> _typekeyRowsByTypekeyName;


  /**
   * Builds an empty instance, streams SAX events into the handler below, and returns the filled
   * instance; any SAX, parser-setup or IO failure is rethrown as an unchecked RuntimeException.
   */
  public static ArchivedDocumentData parse(final ArchivedDocumentSchema documentSchema, final InputStream documentInputStream) {
    final ArchivedDocumentData documentData = new ArchivedDocumentData(documentSchema);
    final DefaultHandler handler = new DefaultHandler() {

      // Maps each entity row to (property name without the suffix, still-encrypted value) pairs; a
      // multimap lets one row hold several encrypted properties.
      private Multimap<ArchivedEntityImpl, Pair<String, String>> _todoEncrypted = HashMultimap.create();
      // Non-null only between the start and end of the encryption element, which is how characters
      // decides whether text is allowed.
      private StringBuilder _decryptText;
      private String _encryptionIdentifier;
      private ImportingUtil.DecryptProvider _decrypt;

      @Override
      public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        String id;

        switch (qName) {
          case "i:encryption":
            // collect the encryption text; the decrypt provider is built when the element ends
            _decryptText = new StringBuilder();
            for (int i = 0; i != attributes.getLength(); i++) {
              String attribQName = attributes.getQName(i);
              if (attribQName.equals("identifier")) {
                _encryptionIdentifier = attributes.getValue(i);
              }
            }
            break;
          // Referenced entities are flagged true and have their type created in the schema if it
          // is not known yet.
          case "i:referenced-entity":
            id = attributes.getValue(ID_ATTRIBUTE_NAME);
            String entityNameAttribute = attributes.getValue(ENTITY_TYPE_NAME_ATTRIBUTE_NAME);
            assert entityNameAttribute.startsWith("entity.");
            String relativeEntityName = EntityUtil.getEntityName(entityNameAttribute);

            ArchivedEntityImpl entityRow = new ArchivedEntityImpl(documentData, relativeEntityName, id, true);
            ArchivedDocumentEntityType entityType = documentSchema.getOrCreateEntityType(entityRow.getEntityName(), Boolean.FALSE);
//initialize the property values to null
            for (String property : entityType.getProperties().keySet()) {
              entityRow.updatePropertyValueInternal(property, null);
            }

            // Every attribute except id and type is stored as its raw string value.
            for (int i = 0; i != attributes.getLength(); i++) {
              String attributeName = attributes.getQName(i);
              if (! ID_ATTRIBUTE_NAME.equals(attributeName) && !ENTITY_TYPE_NAME_ATTRIBUTE_NAME.equals(attributeName)) {
                entityRow.updatePropertyValueInternal(attributeName, attributes.getValue(i));
              }
            }
            documentData.addEntityRow(entityRow);
            break;
          case "i:typekey":
            id = attributes.getValue(ID_ATTRIBUTE_NAME);
            String typeCode = attributes.getValue(TYPEKEY_TYPE_CODE_ATTRIBUTE_NAME);
            String typelistName = attributes.getValue(TYPEKEY_TYPELIST_NAME_ATTRIBUTE_NAME);
            String typecodeDisplayName = attributes.getValue(TYPEKEY_DISPLAY_NAME_ATTRIBUTE_NAME);
            assert typelistName.startsWith(TypelistTypeFactory.TYPELIST_PREFIX);
            // The typelist prefix is cut off by its length, so only the typelist's own name is
            // stored on the row.
            ArchivedTypekeyImpl typekeyRow = new ArchivedTypekeyImpl(documentData,
             typelistName.substring(TypelistTypeFactory.TYPELIST_PREFIX.length()), id, typeCode, typecodeDisplayName);
            documentData.addTypekeyRow(typekeyRow);
            break;
          // Version attributes are parsed with Integer.parseInt, so a missing or non-numeric
          // attribute raises NumberFormatException. Any difference from the schema in one of the
          // five numbers aborts parsing.
          case ARCHIVE_QNAME:
                    documentData.setPlatformMajorVersion(Integer.parseInt(attributes.getValue("platform-major")));
                    documentData.setPlatformMinorVersion(Integer.parseInt(attributes.getValue("platform-minor")));
                    documentData.setApplicationMajorVersion(Integer.parseInt(attributes.getValue("application-major")));
                    documentData.setApplicationMinorVersion(Integer.parseInt(attributes.getValue("application-minor")));
                    documentData.setExtensionsVersion(Integer.parseInt(attributes.getValue("extension")));
                    if (
                     (documentSchema.getPlatformMajorVersion() != documentData.getPlatformMajorVersion())
                      || (documentSchema.getPlatformMinorVersion() != documentData.getPlatformMinorVersion())
                      || (documentSchema.getApplicationMajorVersion() != documentData.getApplicationMajorVersion())
                      || (documentSchema.getApplicationMinorVersion() != documentData.getApplicationMinorVersion())
                      || (documentSchema.getExtensionsVersion() != documentData.getExtensionsVersion())
                     ) {
                      throw new IllegalStateException("Datamodel versions for schema and document do not match: " + MetadataVersionsPrinter.print(documentSchema) + " vs " + MetadataVersionsPrinter.print(documentData));
                    }
            break;
          default:
            assert qName.startsWith(DOMAIN_NAMESPACE_PREFIX);
            id = attributes.getValue(ID_ATTRIBUTE_NAME);

            // Strips the two-character domain prefix, e.g. "d:Address" becomes the entity name
            // "Address".
            relativeEntityName = qName.substring(2);
            entityRow = new ArchivedEntityImpl(documentData, relativeEntityName, id, false);
            entityType = documentSchema.getEntityType(entityRow.getEntityName());
            assert entityType != null : "Cannot find type for entity: " + entityRow.getEntityName();
//initialize the property values of the type and all its supertypes to null
            while (entityType != null) {
              for (String property : entityType.getProperties().keySet()) {
                entityRow.updatePropertyValueInternal(property, null);
              }
              entityType = entityType.getSupertype();
            }

            for (int i = 0; i != attributes.getLength(); i++) {
              String attributeName = attributes.getQName(i);
              // A "TaxID_Encrypted" attribute becomes property "TaxID" with its value deferred
              // until the archive element ends; until then the row keeps the null set above.
              if (attributeName.endsWith("_Encrypted")) {
                attributeName = attributeName.substring(0, attributeName.length() - "_Encrypted".length());
                _todoEncrypted.put(entityRow, new Pair<String, String>(attributeName, attributes.getValue(i)));
              }
              else if (! ID_ATTRIBUTE_NAME.equals(attributeName)) {
                entityRow.updatePropertyValueInternal(attributeName, attributes.getValue(i));
              }
            }
            documentData.addEntityRow(entityRow);
            break;
        }
      }

      @Override
      public void characters(char[] ch, int start, int length) throws SAXException {
          if (_decryptText != null) {
              _decryptText.append(ch, start, length);
          } else {
              // nothing but whitespace is allowed outside the encryption element
              String text = new String(ch, start, length);
              String trim = text.trim();
              if (trim.length() > 0) {
                  throw new RuntimeException("found text in xml '" + trim + "'");
              }
          }
      }

      @Override
      public void endElement(String uri, String localName, String qName) throws SAXException {
          // The provider is built from the collected text and identifier once the encryption
          // element ends, and the buffer is dropped so later text is checked again.
          if ("i:encryption".equals(qName)){
              _decrypt = ImportingUtil.getDecryption(_decryptText.toString(), _encryptionIdentifier);
              _decryptText = null;
          } else if (ARCHIVE_QNAME.equals(qName)) {
              // With no encryption element in the document, a provider is still obtained by
              // passing nulls, so the deferred values are decrypted either way.
              if (_decrypt == null) {
                  _decrypt = ImportingUtil.getDecryption(null, null);
              }

              // Decryption happens here because the encryption element may appear after the entity
              // elements that use it.
              for (ArchivedEntityImpl entity : _todoEncrypted.keySet()) {
                  for (Pair<String, String> attr : _todoEncrypted.get(entity)) {
                      entity.updatePropertyValueInternal(attr.getFirst(), _decrypt.decryptValue(attr.getSecond()));
                  }
              }
          }

      }
    };

    try {
      doParse(documentInputStream, handler);
    } catch (SAXException | ParserConfigurationException | IOException e) {
      throw new RuntimeException("Unable to parse schema for import: " + e.getMessage(), e);
    }
    return documentData;
  }

  private static void doParse(final InputStream schemaInputStream, final DefaultHandler handler)
      throws SAXException, IOException, ParserConfigurationException {

    ImportingUtil.getSaxParser().parse(new InputSource(schemaInputStream), handler);
  }


  private ArchivedDocumentData(final ArchivedDocumentSchema documentSchema) {
    _documentSchema = documentSchema;
    _entityRowsById = new LinkedHashMap<>();
    _entityRowsByEntityName = new HashMap<>();
    _typekeyRowsById = new HashMap<>();
    _typekeyRowsByTypekeyName = new HashMap<>();
  }

  /**
   * Returns "upg1" on the first call, then "upg2" and so on; the counter is per instance.
   */
  String generateNextID() {
    return GENERATED_ID_PREFIX + (_lastID++);
  }

  @Override public int getPlatformMajorVersion() {
      return _platformMajorVersion;
  }

  @Override public Integer getPlatformMajorVersionInteger() {
      return _platformMajorVersion;
  }

  private void setPlatformMajorVersion(int platformMajorVersion) {
      _platformMajorVersion = platformMajorVersion;
  }

  @Override public int getPlatformMinorVersion() {
      return _platformMinorVersion;
  }

  private void setPlatformMinorVersion(int platformMinorVersion) {
      _platformMinorVersion = platformMinorVersion;
  }

  @Override public int getApplicationMajorVersion() {
      return _applicationMajorVersion;
  }

  private void setApplicationMajorVersion(int applicationMajorVersion) {
      _applicationMajorVersion = applicationMajorVersion;
  }

  @Override public int getApplicationMinorVersion() {
      return _applicationMinorVersion;
  }

  private void setApplicationMinorVersion(int applicationMinorVersion) {
      _applicationMinorVersion = applicationMinorVersion;
  }

  @Override public int getExtensionsVersion() {
      return _extensionVersion;
  }

  private void setExtensionsVersion(int extensionVersion) {
      _extensionVersion = extensionVersion;
  }

  public ArchivedDocumentSchema getDocumentSchema() {
    return _documentSchema;
  }

  /**
   * Returns the live map, so changes made through it skip the name-cache clearing done by
   * addEntityRow and removeEntityRow.
   */
  Map<String, ArchivedEntityImpl> getEntityRowsById() {
    return _entityRowsById;
  }

  Map<String, ArchivedTypekeyImpl> getTypekeyRowsById() {
    return _typekeyRowsById;
  }

  /**
   * A duplicate ID is caught only when assertions are enabled; otherwise put replaces the earlier
   * row. The name cache is cleared because its lists would no longer match.
   */
  void addEntityRow(final ArchivedEntityImpl entityRow) {
    String id = entityRow.getId();
    assert !_entityRowsById.containsKey(id) : "Duplicate entity ID: " + id;
    _entityRowsById.put(id, entityRow);
    clearEntityRowCache();
  }

  /**
   * Throws when the ID is unknown rather than ignoring it.
   */
  public void removeEntityRow(final String id) {
    final ArchivedEntityImpl oldEntityRow = _entityRowsById.remove(id);
    if (oldEntityRow == null) {
      throw new IllegalArgumentException("No entity found with ID: " + id);
    }
    clearEntityRowCache();
  }

  void clearEntityRowCache() {
    _entityRowsByEntityName.clear();
  }

  /**
   * Unknown IDs throw instead of returning null.
   */
  public ArchivedEntityImpl getEntityRow(final String id) {
    ArchivedEntityImpl entityRow = _entityRowsById.get(id);
    if (entityRow == null) {
      throw new IllegalArgumentException("IArchivedEntity not found by ID: " + id);
    }
    return entityRow;
  }

  /**
   * Builds and caches the list on first request for a name, and returns the cached list itself to
   * every caller. Asking for a type whose subtypes appear in the document returns rows of the type
   * and of each subtype. A name the schema does not know yields an empty list, which is cached
   * too.
   */
  ArrayList<ArchivedEntityImpl> findAllEntityRows(final String entityName) {
    ArrayList<ArchivedEntityImpl> list = _entityRowsByEntityName.get(entityName);
    if (list == null) {
      list = new ArrayList<>();
//rows of subtypes are included
      ArchivedDocumentEntityType entityType = _documentSchema.getEntityType(entityName);
      if (entityType != null) {
        Set<String> entityNames = entityType.getSetOfSubtypeNamesIncludingSelf();
        for (final ArchivedEntityImpl entityRow : _entityRowsById.values()) {
          if (entityNames.contains(entityRow.getEntityName())) {
            list.add(entityRow);
          }
        }
      } //otherwise it is an unknown type and the list stays empty
      _entityRowsByEntityName.put(entityName, list);
    }
    return list;
  }


  /**
   * Scans every entity row in document order on each call with no caching; typekey rows are never
   * included.
   */
  public List<IArchivedEntity> search(Predicate<IArchivedEntity> predicate) {
      final List<IArchivedEntity> result = new ArrayList<>();
      for (final ArchivedEntityImpl entityRow : _entityRowsById.values()) {
          if (predicate.evaluate(entityRow)) {
              result.add(entityRow);
          }
      }
      return result;
  }

  /**
   * Duplicate IDs are caught only when assertions are enabled; the name cache is cleared because
   * its lists would no longer match.
   */
  void addTypekeyRow(final ArchivedTypekeyImpl typekeyRow) {
    String id = typekeyRow.getId();
    assert !_typekeyRowsById.containsKey(id) : "Duplicate IArchivedTypekey ID: " + id;
    _typekeyRowsById.put(id, typekeyRow);
    _typekeyRowsByTypekeyName.clear();
  }

  public void removeTypekeyRow(final String id) {
    final ArchivedTypekeyImpl oldTypekeyRow = _typekeyRowsById.remove(id);
    if (oldTypekeyRow == null) {
      throw new IllegalArgumentException("No typekey found with ID: " + id);
    }
    _typekeyRowsByTypekeyName.clear();
  }

  public ArchivedTypekeyImpl getTypekeyRow(final String id) {
    ArchivedTypekeyImpl typekeyRow = _typekeyRowsById.get(id);
    if (typekeyRow == null) {
      throw new IllegalArgumentException("IArchivedTypekey not found by ID: " + id);
    }
    return typekeyRow;
  }

  /**
   * Matches the typelist name exactly, with no hierarchy, and caches the result including an empty
   * list. Row order follows the HashMap's iteration and is not document order.
   */
  ArrayList<ArchivedTypekeyImpl> findAllTypekeyRows(final String typelistName) {
    ArrayList<ArchivedTypekeyImpl> list = _typekeyRowsByTypekeyName.get(typelistName);
    if (list == null) {
      list = new ArrayList<>();
      for (ArchivedTypekeyImpl typekeyRow : _typekeyRowsById.values()) {
        if (typelistName.equals(typekeyRow.getTypelistName())) {
          list.add(typekeyRow);
        }
      }
      _typekeyRowsByTypekeyName.put(typelistName, list);
    }
    return list;
  }

  void clearTypekeyRowCache() {
    _typekeyRowsByTypekeyName.clear();
  }

// Graph Interface methods

  @Override
  public int getExtensionVersion() {
    return getExtensionsVersion();
  }

  @Override
  public String getDisplayName() {
    return "Archived document";
  }

  @Override
  public Collection<String> getElementIds() {
      // Typekey IDs come first, then entity IDs in document order; an ID present in both maps is
      // listed twice.
      List<String> results = new ArrayList<>(_typekeyRowsById.size() + _entityRowsById.size());
      results.addAll(_typekeyRowsById.keySet());
      results.addAll(_entityRowsById.keySet());
      return results;
  }

  @Override
  public Element getElement(String id) {
      ArchivedTypekeyImpl typeKey = _typekeyRowsById.get(id);
      if (typeKey == null) {
          ArchivedEntityImpl entity = _entityRowsById.get(id);
          if (entity == null) {
              throw new IllegalArgumentException("No entity or typekey found for id: " + id);
          }
          return entity;
      }
      return typeKey;
  }

  @Override
  public CrossGraphInfo getCrossGraphInfo() {
      return _documentSchema;
  }
}
