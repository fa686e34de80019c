/*
 * Builds an in-memory model of an archived document's XML schema by SAX-parsing it. Each complex
 * type becomes an entity type, its extension sets the supertype, and each attribute becomes a
 * property. Attributes with a cross-domain public ID are recorded as cross-graph links on both the
 * owning type and the target type. The target namespace supplies the platform, application and
 * extension version numbers that the version provider methods report. Types live in one map by
 * name and are created on first mention, so a type named as a supertype or link target before its
 * own definition is reused when that definition arrives.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.util.ArgCheck;

import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.importing.ImportingUtil;
import gw.api.importing.graph.CrossGraphInfo;
import gw.api.importing.graph.CrossGraphLinkInfo;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ArchivedDocumentSchema extends MetadataVersionProviderBase implements CrossGraphInfo {
  private static final ProfilerTag PARSE_SCHEMA = new ProfilerTag("ParseSchema");
  
  private static final String SCHEMA_QNAME = "xs:schema";
  private static final String TYPE_QNAME = "xs:complexType";
  private static final String EXTENSION_QNAME = "xs:extension";
  private static final String ATTRIBUTE_QNAME = "xs:attribute";
  /**
   * Prefix carried by supertype names in the extension base attribute; it is stripped before
   * lookup.
   */
  private static final String REFERENCE_TYPE_PREFIX = "d:";
  private static final String TYPE_NAME_ATTRIBUTE = "name";
  private static final String SUPERTYPE_NAME_ATTRIBUTE = "base";
  private static final String PROPERTY_NAME_ATTRIBUTE = "name";
  private static final String PROPERTY_TYPE_ATTRIBUTE = "type";
  private static final String TARGET_NAMESPACE_ATTRIBUTE = "targetNamespace";
  private static final String USE_ATTRIBUTE = ImportingUtil.USE_ATTRIB.getLocalPart();
  private static final String PROHIBITED_USE_VALUE = "prohibited";
  private static final String REQUIRED_USE_VALUE = "required";
  /**
   * Built in prefix:local form because the handler reads attributes by qualified name.
   */
  private static final String DEFAULT_VALUE_ATTRIBUTE = ImportingUtil.DEFAULT_VALUE_ATTRIB.getPrefix() + ":" + ImportingUtil.DEFAULT_VALUE_ATTRIB.getLocalPart();
  private static final String IDREF_VALUE = "xs:IDREF";
  private static final String GW_INTERNAL_TYPE_ATTRIBUTE = "gw:itype";
  private static final String DOMAIN_TYPE_ATTRIBUTE = ImportingUtil.DOMAIN_TYPE_ATTRIB.getPrefix() + ":" + ImportingUtil.DOMAIN_TYPE_ATTRIB.getLocalPart();
  private static final String CROSS_DOMAIN_PUBLICID_ATTRIBUTE = ImportingUtil.CROSS_DOMAIN_PUBLICID_ATTRIB.getPrefix() + ":" + ImportingUtil.CROSS_DOMAIN_PUBLICID_ATTRIB.getLocalPart();
  private static final String ENTITY_PREFIX = "entity.";
  /**
   * Base name that marks a root type. getOrCreateEntityType returns null for it, so such types get
   * no supertype.
   */
  private static final String ROOT_ENTITY_SUPERTYPE_NAME = "i:entity";
  /**
   * Five numeric groups: platform major and minor after p, application major and minor after a,
   * then extensions. For a namespace ending in "/p8_0_a9_1_3/domain" the versions are 8, 0, 9, 1
   * and 3.
   */
  private static final String TARGET_NAMESPACE_PATTERN = "^http://.*/p(\\d+)_(\\d+)_a(\\d+)_(\\d+)_(\\d+)/domain$";
  private static final String TYPEKEY_PREFIX = TypelistTypeFactory.TYPELIST_PREFIX;

  /**
   * All five stay zero until a schema element's namespace is parsed.
   */
  private int _platformMajorVersion;
  private int _platformMinorVersion;
  private int _applicationMajorVersion;
  private int _applicationMinorVersion;
  private int _extensionsVersion;
  /**
   * Keyed by entity name. It also holds types created only as supertypes or link targets.
   */
  private final Map<String, ArchivedDocumentEntityType> _allTypesByName;

  /**
   * Returns a schema built in the order elements appear in the stream. The three checked parsing
   * exceptions are rethrown wrapped in RuntimeException.
   */
  public static ArchivedDocumentSchema parse(InputStream schemaInputStream) {
    // Parse the stream to create the schema
    final ArchivedDocumentSchema schema = new ArchivedDocumentSchema();
    // The complex type most recently started. Extension and attribute elements are applied to it,
    // which relies on SAX delivering them inside their type element.
    final MutableReference<ArchivedDocumentEntityType> currentEntityType = new MutableReference<ArchivedDocumentEntityType>();
    
    DefaultHandler handler = new DefaultHandler() {
      @Override
      public void startElement(String uri, String localpart, String qName, Attributes attributes) {
        if (TYPE_QNAME.equals(qName)) {
          String entityTypeName = attributes.getValue(TYPE_NAME_ATTRIBUTE);
          // i:domain-type is "domain" or "reference"; a schema without it leaves the type unknown.
          String domainType = attributes.getValue(DOMAIN_TYPE_ATTRIBUTE);
          // "domain" gives TRUE, "reference" gives FALSE, and any other value or a missing
          // attribute gives null.
          Boolean isInDomain = "domain".equals(domainType) ? Boolean.TRUE : "reference".equals(domainType) ? Boolean.FALSE : null;
          ArchivedDocumentEntityType entityType = schema.getOrCreateEntityType(entityTypeName, isInDomain);
          // Needed when the type already exists from an earlier mention as a supertype or link
          // target, because getOrCreateEntityType keeps an existing type's domain flag.
          entityType.setInDomain(isInDomain);
          currentEntityType.set(entityType);
        } else if (EXTENSION_QNAME.equals(qName)) {
          // This is the supertype of the current entity type
          String superEntityTypeName = attributes.getValue(SUPERTYPE_NAME_ATTRIBUTE);
          assert ROOT_ENTITY_SUPERTYPE_NAME.equals(superEntityTypeName) || superEntityTypeName.startsWith(REFERENCE_TYPE_PREFIX) :
              superEntityTypeName + " is not " + ROOT_ENTITY_SUPERTYPE_NAME + " and does not start with " + REFERENCE_TYPE_PREFIX;
          if (superEntityTypeName.startsWith(REFERENCE_TYPE_PREFIX)) {
            superEntityTypeName = superEntityTypeName.substring(REFERENCE_TYPE_PREFIX.length());
          }
          // A supertype first seen here is created as in the domain; its own complex type element
          // later sets the real flag. For the root base name the lookup yields null, and
          // setSupertype(null) leaves the type as a root.
          currentEntityType.get().setSupertype(schema.getOrCreateEntityType(superEntityTypeName, true));
        } else if (ATTRIBUTE_QNAME.equals(qName)) {
          // This is a property of the current entity type
          String propertyName = attributes.getValue(PROPERTY_NAME_ATTRIBUTE);
          String propertyType = attributes.getValue(PROPERTY_TYPE_ATTRIBUTE);
          String useValue = attributes.getValue(USE_ATTRIBUTE);
          String defaultValue = attributes.getValue(DEFAULT_VALUE_ATTRIBUTE);
          Object defaultValueObj = defaultValue;
          String gwIType = null;
          ArchivedPropertyType propertyTypeEnum;
          // IDREF attributes are links. The gw:itype value tells typekeys, which start with the
          // typelist prefix, apart from entity references.
          if (propertyType.equals(IDREF_VALUE)) {
            gwIType = attributes.getValue(GW_INTERNAL_TYPE_ATTRIBUTE);
            assert gwIType != null : "Internal type is null for: " + currentEntityType.get().getEntityName();
            propertyTypeEnum = gwIType.startsWith(TYPEKEY_PREFIX) ? gw.api.archiving.upgrade.ArchivedPropertyType.TYPEKEY : gw.api.archiving.upgrade.ArchivedPropertyType.REFERENCE;
            // Example: an itype made of the typelist prefix plus Status, with default "open",
            // stores the pair (Status, open). PropertyInfo later resolves that pair into a typekey
            // during an upgrade.
            if ((propertyTypeEnum == gw.api.archiving.upgrade.ArchivedPropertyType.TYPEKEY) && (defaultValue != null)) {
              // A typekey, so keep the typelist name together with the default value
              defaultValueObj = new Pair<String, String>(gwIType.substring(TYPEKEY_PREFIX.length()), defaultValue);
            }
          } else {
            propertyTypeEnum = gw.api.archiving.upgrade.ArchivedPropertyType.REGULAR;
          }
          // A prohibited attribute adds no property at all. "required" makes the property
          // non-nullable, and any other or missing use value leaves it nullable.
          boolean isProhibited = (useValue != null) && PROHIBITED_USE_VALUE.equals(useValue);
          if (!isProhibited) {
            boolean isRequired = (useValue != null) && (useValue.equals(REQUIRED_USE_VALUE));
            currentEntityType.get().addPropertyInternal(propertyName, propertyTypeEnum, !isRequired, defaultValueObj, gwIType);
            // A link with i:cross-domain-publicid points into another graph, found again through
            // the named public ID field.
            String publicIDFieldName = attributes.getValue(CROSS_DOMAIN_PUBLICID_ATTRIBUTE);
            // The link is stored twice: on the owner under its public ID field, and on the target
            // type as (owner, public ID field, link field). The target is created with a null
            // domain flag if it has not appeared yet.
            if (publicIDFieldName != null && gwIType.startsWith(ENTITY_PREFIX)) {
              currentEntityType.get().addCrossGraphPairByOwnerInternal(publicIDFieldName, propertyName);
              schema.getOrCreateEntityType(gwIType.substring(ENTITY_PREFIX.length()), null)
                  .addCrossGraphPairByTargetInternal(currentEntityType.get().getEntityName(), publicIDFieldName, propertyName);
            }
          }
        } else if (SCHEMA_QNAME.equals(qName)) {
          String targetNamespace = attributes.getValue(TARGET_NAMESPACE_ATTRIBUTE);
          assert targetNamespace != null;
          // Fills the five version fields; a namespace that does not match the pattern throws
          // IllegalArgumentException.
          schema.parseNamespaceForVersionNumbers(targetNamespace);
        }
      }
    };
    
    try {
      doParse(schemaInputStream, handler);
    } catch (SAXException e) {
      throw new RuntimeException("Unable to parse schema for import: " + e.getMessage(), e);
    } catch (IOException e) {
      throw new RuntimeException("Unable to parse schema for import: " + e.getMessage(), e);
    } catch (ParserConfigurationException e) {
      throw new RuntimeException("Unable to parse schema for import: " + e.getMessage(), e);
    }
    
    return schema;
  }

  private static void doParse(InputStream schemaInputStream, DefaultHandler handler) throws SAXException, IOException, ParserConfigurationException {
    // The frame is popped in finally, so the profiler stack stays balanced even when parsing
    // throws.
    ProfilerFrame profilerFrame = Profiler.push(PARSE_SCHEMA);
    try {
      // Parse the stream to create the schema
      ImportingUtil.getSaxParser().parse(new InputSource(schemaInputStream), handler);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  static ArchivedDocumentSchema copy(ArchivedDocumentSchema original) {
    return new ArchivedDocumentSchema(original);
  }

  private ArchivedDocumentSchema() {
    _allTypesByName = new HashMap<String, ArchivedDocumentEntityType>();
  }

  /**
   * Copies the version numbers, then every entity type. copyEntries passes this new schema, so the
   * copied types link to each other and not back to the original.
   */
  private ArchivedDocumentSchema(final ArchivedDocumentSchema original) {
    _platformMajorVersion = original._platformMajorVersion;
    _platformMinorVersion = original._platformMinorVersion;
    _applicationMajorVersion = original._applicationMajorVersion;
    _applicationMinorVersion = original._applicationMinorVersion;
    _extensionsVersion = original._extensionsVersion;
    _allTypesByName = new HashMap<String, ArchivedDocumentEntityType>(original._allTypesByName.size());
    copyEntries(original._allTypesByName, _allTypesByName);
  }

  /**
   * A type may already exist in the new map from a relative's copy before its own entry is
   * reached; copy reuses that instance and put stores it again.
   */
  private void copyEntries(Map<String, ArchivedDocumentEntityType> from, Map<String, ArchivedDocumentEntityType> to) {
    for (Map.Entry<String, ArchivedDocumentEntityType> entry : from.entrySet()) {
      to.put(entry.getKey(), ArchivedDocumentEntityType.copy(this, entry.getValue()));
    }
  }
  
  private void parseNamespaceForVersionNumbers(String targetNamespace) {
    Pattern pattern = Pattern.compile(TARGET_NAMESPACE_PATTERN);
    Matcher matcher = pattern.matcher(targetNamespace);
    // matches() requires the whole namespace to fit the pattern; group numbers follow the
    // parenthesised digit runs in order.
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Target namespace of " + targetNamespace + " does not match pattern of " + TARGET_NAMESPACE_PATTERN);
    }
    
    _platformMajorVersion = Integer.parseInt(matcher.group(1));
    _platformMinorVersion = Integer.parseInt(matcher.group(2));
    _applicationMajorVersion = Integer.parseInt(matcher.group(3));
    _applicationMinorVersion = Integer.parseInt(matcher.group(4));
    _extensionsVersion = Integer.parseInt(matcher.group(5));
  }

  @Override
  public int getPlatformMajorVersion() {
    return _platformMajorVersion;
  }

  /**
   * Boxes the same int, so the result is never null.
   */
  @Override
  public Integer getPlatformMajorVersionInteger() {
    return _platformMajorVersion;
  }

  @Override
  public int getPlatformMinorVersion() {
    return _platformMinorVersion;
  }

  @Override
  public int getApplicationMajorVersion() {
    return _applicationMajorVersion;
  }

  @Override
  public int getApplicationMinorVersion() {
    return _applicationMinorVersion;
  }

  @Override
  public int getExtensionsVersion() {
    return _extensionsVersion;
  }

  /**
   * null when no type of that name exists; unlike getOrCreateEntityType, it never creates one.
   */
  public ArchivedDocumentEntityType getEntityType(String entityName) {
    return _allTypesByName.get(entityName);
  }

  /**
   * Returns an existing type unchanged and ignores isInDomain, so a caller that knows the flag
   * must set it afterwards. A new type starts with nullable regular public-id and display-name
   * properties and no defaults. The root base name maps to null instead of a type.
   */
  ArchivedDocumentEntityType getOrCreateEntityType(String entityName, Boolean isInDomain) {
    if (ROOT_ENTITY_SUPERTYPE_NAME.equals(entityName)) {
      return null;
    }

    ArchivedDocumentEntityType entityType = _allTypesByName.get(entityName);
    if (entityType == null) {
      entityType = new ArchivedDocumentEntityType(entityName, isInDomain);
      if (!entityType.hasProperty("public-id")) {
        entityType.addPropertyInternal("public-id", ArchivedPropertyType.REGULAR, true, null);
      }
      if (!entityType.hasProperty("display-name")) {
        entityType.addPropertyInternal("display-name", ArchivedPropertyType.REGULAR, true, null);
      }
      _allTypesByName.put(entityName, entityType);
    }
    
    return entityType;
  }
  
  /**
   * Removes the type and its whole subtype tree, depth first, from the map, then unlinks the type
   * from its supertype's subtype list.
   */
  void deleteEntity(String entityName) {
    ArchivedDocumentEntityType entityType = _allTypesByName.remove(entityName);
    if (entityType != null) {
      // Iterates a copy because each recursive call removes that subtype from this type's live
      // subtype list.
      List<ArchivedDocumentEntityType> subtypes = new ArrayList<ArchivedDocumentEntityType>(entityType.getSubtypes());
      for (ArchivedDocumentEntityType subtype : subtypes) {
        deleteEntity(subtype.getEntityName());
      }

      ArchivedDocumentEntityType supertype = entityType.getSupertype();
      if (supertype != null) {
        supertype._subtypes.remove(entityType);
      }
    }
  }

  /**
   * A live view of the map values, so it reflects later additions and deletions.
   */
  public Collection<ArchivedDocumentEntityType> getAllEntityTypes() {
    return _allTypesByName.values();
  }

  /**
   * Keeps the same instance, so supertype and subtype links held by other types still hold; only
   * the map key and the stored name change. The old name must be present.
   */
  void renameType(String oldEntityName, String newEntityName) {
    ArgCheck.nonNull(oldEntityName, "oldEntityName");
    ArgCheck.nonNull(newEntityName, "newEntityName");
    
    ArchivedDocumentEntityType oldEntityType = _allTypesByName.remove(oldEntityName);
    oldEntityType.setEntityName(newEntityName);
    _allTypesByName.put(newEntityName, oldEntityType);
  }

  /**
   * True for types whose base was the root name or that never got a supertype.
   */
  public boolean isRootType(ArchivedDocumentEntityType entityType) {
    return entityType.getSupertype() == null;
  }
  
  //
  // CrossGraphInfo
  //

  @Override
  public boolean hasCrossGraphLinks() {
    // Checks only the owner-side maps; parse fills the target side at the same time.
    for (ArchivedDocumentEntityType entityType : _allTypesByName.values()) {
      if (!entityType.getCrossGraphPairsByOwner().isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Keyed by public ID field name; each value is the link field name and the target entity name.
   * An unknown entity name gives an empty map.
   */
  @Override
  public Map<String, gw.util.Pair<String, String>> getCrossGraphLinksByOwner(String owningElementId) {
    ArchivedDocumentEntityType entityType = _allTypesByName.get(owningElementId);
    // The view is read-only but live, so later changes on the type show through.
    return entityType == null ? Collections.<String, gw.util.Pair<String, String>>emptyMap() : Collections.unmodifiableMap(entityType.getCrossGraphPairsByOwner());
  }

  @Override
  public List<CrossGraphLinkInfo> getCrossGraphLinkInfoByOwner(String owningElementId) {
    List<CrossGraphLinkInfo> result = new ArrayList<CrossGraphLinkInfo>();
    // Builds each info in the order owner, link field, public ID field, target. For owner A with
    // entry pid mapped to (link, B), this gives (A, link, pid, B).
    for (Map.Entry<String, gw.util.Pair<String, String>> entry : getCrossGraphLinksByOwner(owningElementId).entrySet()) {
      result.add(new CrossGraphLinkInfoImpl(owningElementId, entry.getValue().getFirst(), entry.getKey(), entry.getValue().getSecond()));
    }
    return result;
  }

  /**
   * Each element is the owner entity name with the public ID field name and the link field name.
   * An unknown entity name gives an empty list.
   */
  @Override
  public List<gw.util.Pair<String, gw.util.Pair<String, String>>> getCrossGraphLinksByTarget(String targetElementId) {
    ArchivedDocumentEntityType entityType = _allTypesByName.get(targetElementId);
    return entityType == null ? Collections.<gw.util.Pair<String, gw.util.Pair<String, String>>>emptyList() : Collections.unmodifiableList(entityType.getCrossGraphPairsByTarget());
  }

  @Override
  public List<CrossGraphLinkInfo> getCrossGraphLinkInfoByTarget(String targetElementId) {
    List<CrossGraphLinkInfo> result = new ArrayList<CrossGraphLinkInfo>();
    for (gw.util.Pair<String, gw.util.Pair<String, String>> pair : getCrossGraphLinksByTarget(targetElementId)) {
      // Uses the same argument order as the owner-side builder, taking the owner and both field
      // names from the pair and the target from the argument.
      result.add(new CrossGraphLinkInfoImpl(pair.getFirst(), pair.getSecond().getSecond(), pair.getSecond().getFirst(), targetElementId));
    }
    return result;
  }

  @Override
  public String toString() {
    // Delegates to the version string from the version provider base class.
    return getVersionString();
  }
}
