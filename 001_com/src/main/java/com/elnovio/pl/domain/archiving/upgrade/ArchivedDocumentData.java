/*
 * Holds the entity and typekey rows read from one archived XML document and exposes them to
 * importing code as a Graph. parse builds an instance against an ArchivedDocumentSchema with a SAX
 * handler. Each i:referenced-entity or d:-prefixed element becomes an entity row, each i:typekey
 * element becomes a typekey row, and ar:archive supplies five datamodel version numbers that must
 * equal the schema's. Rows live in id-keyed maps, and lookups by entity or typelist name are
 * cached in side maps that each add or remove clears. generateNextID hands out sequential ids with
 * the "upg" prefix.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;

import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.importing.ImportingUtil;
import gw.api.importing.graph.Element;
import gw.api.importing.graph.Graph;
import gw.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * getVersionString, used in the version-mismatch message in parse, is reached through
 * MetadataVersionProviderBase, which takes its numbers from the version getters below.
 */
final class ArchivedDocumentData extends MetadataVersionProviderBase implements Graph
{
    /**
     * generateNextID joins this prefix with _lastID, so the first call yields "upg1" and the
     * second "upg2".
     */
    private static final String GENERATED_ID_PREFIX = "upg";
    
    /**
     * Elements are matched on their qualified name, so these checks depend on the literal prefixes
     * "ar", "i" and "d" used in the document.
     */
    private static final String ARCHIVE_QNAME = "ar:archive";
    
    /**
     * Stripped from a domain element's qualified name to get the entity name; for example "d:Foo"
     * becomes "Foo".
     */
    private static final String DOMAIN_NAMESPACE_PREFIX = "d:";
    
    private static final String ID_ATTRIBUTE_NAME = "id";

    private static final String ENTITY_TYPE_NAME_ATTRIBUTE_NAME = "type";

    private static final String TYPEKEY_TYPE_CODE_ATTRIBUTE_NAME = "code";

    /**
     * Typekey elements reuse the same "type" attribute name that referenced entities use for their
     * entity type, but here it carries the typelist name.
     */
    private static final String TYPEKEY_TYPELIST_NAME_ATTRIBUTE_NAME = "type";

    private static final String TYPEKEY_DISPLAY_NAME_ATTRIBUTE_NAME = "display-name";
    
    /**
     * Returns a fully populated instance. A datamodel version mismatch throws
     * IllegalStateException, and SAX, I/O and parser-setup errors are rethrown as
     * RuntimeException.
     */
    public static ArchivedDocumentData parse(final ArchivedDocumentSchema documentSchema, InputStream documentInputStream)
    {
        final ArchivedDocumentData documentData = new ArchivedDocumentData(documentSchema);
        DefaultHandler handler = new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                // A referenced entity carries its id and a prefixed entity type in the "type"
                // attribute; all its other attributes are property values.
                if ("i:referenced-entity".equals(qName))
                {
                    String id = attributes.getValue(ID_ATTRIBUTE_NAME);
                    String entityNameAttribute = attributes.getValue(ENTITY_TYPE_NAME_ATTRIBUTE_NAME);
                    // The prefix is checked only when assertions are enabled; the substring below
                    // drops that many leading characters either way.
                    assert entityNameAttribute.startsWith(CarbonEntityTypeLoader.ENTITY_PREFIX);
                    String relativeEntityName = entityNameAttribute.substring(CarbonEntityTypeLoader.ENTITY_PREFIX.length());
                    // Referenced entities pass true for the last argument, while domain elements
                    // below pass false.
                    ArchivedEntityImpl entityRow = new ArchivedEntityImpl(documentData, relativeEntityName, id, true);
                    
                    // Unlike the domain-element branch, this may create the type in the schema if
                    // it is missing, and only the properties of this type itself (not of its
                    // supertypes) are pre-filled.
                    ArchivedDocumentEntityType entityType = documentSchema.getOrCreateEntityType(entityRow.getEntityName(), false);
                    // Each declared property first gets a null value, so properties that the
                    // element leaves out still have an entry; the attribute loop below overwrites
                    // the ones that are present.
                    for (String property : entityType.getProperties().keySet())
                    {
                        entityRow.updatePropertyValueInternal(property, null);
                    }
                    
                    // Copies every attribute except id and type as a raw string property value;
                    // attributes the schema does not declare are stored as well.
                    for (int i = 0; i != attributes.getLength(); ++i)
                    {
                        String attributeName = attributes.getQName(i);
                        if (!ID_ATTRIBUTE_NAME.equals(attributeName) && !ENTITY_TYPE_NAME_ATTRIBUTE_NAME.equals(attributeName))
                        {
                            entityRow.updatePropertyValueInternal(attributeName, attributes.getValue(i));
                        }
                    }
                    
                    documentData.addEntityRow(entityRow);
                }
                else if ("i:typekey".equals(qName))
                {
                    String id = attributes.getValue(ID_ATTRIBUTE_NAME);
                    String typeCode = attributes.getValue(TYPEKEY_TYPE_CODE_ATTRIBUTE_NAME);
                    String typelistName = attributes.getValue(TYPEKEY_TYPELIST_NAME_ATTRIBUTE_NAME);
                    String typecodeDisplayName = attributes.getValue(TYPEKEY_DISPLAY_NAME_ATTRIBUTE_NAME);
                    // The prefix is asserted only when assertions are enabled; the typekey row
                    // keeps the typelist name without it.
                    assert typelistName.startsWith(TypelistTypeLoader.TYPELIST_PREFIX);
                    ArchivedTypekeyImpl typekeyRow = new ArchivedTypekeyImpl(documentData,
                            typelistName.substring(TypelistTypeLoader.TYPELIST_PREFIX.length()), id, typeCode, typecodeDisplayName);
                    documentData.addTypekeyRow(typekeyRow);
                }
                else if (ARCHIVE_QNAME.equals(qName))
                {
                    // A missing or non-numeric version attribute makes Integer.parseInt throw
                    // NumberFormatException.
                    documentData.setPlatformMajorVersion(Integer.parseInt(attributes.getValue("platform-major")));
                    documentData.setPlatformMinorVersion(Integer.parseInt(attributes.getValue("platform-minor")));
                    documentData.setApplicationMajorVersion(Integer.parseInt(attributes.getValue("application-major")));
                    documentData.setApplicationMinorVersion(Integer.parseInt(attributes.getValue("application-minor")));
                    documentData.setExtensionsVersion(Integer.parseInt(attributes.getValue("extension")));
                    // All five numbers must match exactly. For example, a schema at minor version
                    // 0 and a document at minor version 1 abort the parse here.
                    if (documentSchema.getPlatformMajorVersion() != documentData.getPlatformMajorVersion()
                            || documentSchema.getPlatformMinorVersion() != documentData.getPlatformMinorVersion()
                            || documentSchema.getApplicationMajorVersion() != documentData.getApplicationMajorVersion()
                            || documentSchema.getApplicationMinorVersion() != documentData.getApplicationMinorVersion()
                            || documentSchema.getExtensionsVersion() != documentData.getExtensionsVersion())
                    {
                        throw new IllegalStateException("Datamodel versions for schema and document do not match: "
                                + documentSchema.getVersionString() + " vs " + documentData.getVersionString());
                    }
                }
                else
                {
                    // Any element that is not one of the three names above is treated as a domain
                    // entity; other prefixes are caught only by this assertion.
                    assert qName.startsWith(DOMAIN_NAMESPACE_PREFIX);
                    String id = attributes.getValue(ID_ATTRIBUTE_NAME);
                    String relativeEntityName = qName.substring(DOMAIN_NAMESPACE_PREFIX.length());
                    ArchivedEntityImpl entityRow = new ArchivedEntityImpl(documentData, relativeEntityName, id, false);
                    
                    // Unlike the referenced-entity branch, this looks the type up without creating
                    // it. A null type is only asserted, so with assertions off the loop below does
                    // nothing.
                    ArchivedDocumentEntityType entityType = documentSchema.getEntityType(entityRow.getEntityName());
                    assert entityType != null : "Cannot find type for entity: " + entityRow.getEntityName();
                    // Fill in nulls for the properties of the type and all of its supertypes
                    for (; entityType != null; entityType = entityType.getSupertype())
                    {
                        for (String property : entityType.getProperties().keySet())
                        {
                            entityRow.updatePropertyValueInternal(property, null);
                        }
                    }
                    
                    for (int i = 0; i != attributes.getLength(); ++i)
                    {
                        String attributeName = attributes.getQName(i);
                        // Only id is skipped here, so a "type" attribute on a domain element is
                        // kept as a property.
                        if (!ID_ATTRIBUTE_NAME.equals(attributeName))
                        {
                            entityRow.updatePropertyValueInternal(attributeName, attributes.getValue(i));
                        }
                    }
                    
                    // A duplicate id is caught only by the assertion in addEntityRow; otherwise
                    // the later row replaces the earlier one.
                    documentData.addEntityRow(entityRow);
                }
            }
            
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException
            {
               // Whitespace between elements is allowed, but any other text content fails the
               // parse. Each chunk that SAX delivers is checked on its own.
               String text = new String(ch, start, length);
               String trim = text.trim();
               if ( trim.length() > 0 )
                 throw new RuntimeException( "found text in xml '" + trim + "'" );
            }
        };
        
        // All three checked exceptions are wrapped the same way, with the cause kept.
        try
        {
            doParse(documentInputStream, handler);
        }
        catch (SAXException e)
        {
            throw new RuntimeException("Unable to parse schema for import: "+e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to parse schema for import: "+e.getMessage(), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new RuntimeException("Unable to parse schema for import: "+e.getMessage(), e);
        }

        return documentData;
    }

    
    private static void doParse(InputStream schemaInputStream, DefaultHandler handler) 
    throws SAXException, IOException, ParserConfigurationException
    {
        // The SAX parser comes from ImportingUtil, and the handler receives the callbacks above.
        ImportingUtil.getSaxParser().parse(new InputSource(schemaInputStream), handler);
    }
    
    /**
     * Per-instance counter that starts at 1, so ids are unique only within this document's
     * generated sequence.
     */
    private int _lastID = 1;
    /**
     * The five version fields are set only by the ar:archive element; they stay 0 if it never
     * appears.
     */
    private int _platformMajorVersion;
    private int _platformMinorVersion;
    private int _applicationMajorVersion;
    private int _applicationMinorVersion;
    private int _extensionVersion;
    private final ArchivedDocumentSchema _documentSchema;
    /**
     * The two id maps are the primary store; the two name-keyed maps below are caches rebuilt on
     * demand.
     */
    private final Map<String, ArchivedEntityImpl> _entityRowsById; 
    /**
     * Cached lists keyed by the requested entity name; each list also holds rows of that type's
     * subtypes.
     */
    private final Map<String, ArrayList<ArchivedEntityImpl>> _entityRowsByEntityName;
    private final Map<String, ArchivedTypekeyImpl> _typekeyRowsById;
    private final Map<String, ArrayList<ArchivedTypekeyImpl>> _typekeyRowsByTypekeyName;
    
    private ArchivedDocumentData(ArchivedDocumentSchema documentSchema)
    {
        _documentSchema = documentSchema;
        _entityRowsById = new HashMap<String, ArchivedEntityImpl>();
        _entityRowsByEntityName = new HashMap<String, ArrayList<ArchivedEntityImpl>>();
        _typekeyRowsById = new HashMap<String, ArchivedTypekeyImpl>();
        _typekeyRowsByTypekeyName = new HashMap<String, ArrayList<ArchivedTypekeyImpl>>();
    }

    /**
     * Returns the next available ID for the new, generated instance that has a form "upg<<number>>".
     */
    String generateNextID()
    {
        // Post-increment returns the current counter before advancing it. The result is not
        // checked against ids already parsed from the document.
        return GENERATED_ID_PREFIX + _lastID++;
    }
    
    @Override
    public int getPlatformMajorVersion()
    {
        return _platformMajorVersion;
    }
    
    private void setPlatformMajorVersion(int platformMajorVersion)
    {
        _platformMajorVersion = platformMajorVersion;
    }

    @Override
    public int getPlatformMinorVersion()
    {
        return _platformMinorVersion;
    }

    private void setPlatformMinorVersion(int platformMinorVersion)
    {
        _platformMinorVersion = platformMinorVersion;
    }

    @Override
    public int getApplicationMajorVersion()
    {
        return _applicationMajorVersion;
    }

    private void setApplicationMajorVersion(int applicationMajorVersion)
    {
        _applicationMajorVersion = applicationMajorVersion;
    }

    @Override
    public int getApplicationMinorVersion()
    {
        return _applicationMinorVersion;
    }

    private void setApplicationMinorVersion(int applicationMinorVersion)
    {
        _applicationMinorVersion = applicationMinorVersion;
    }
    
    @Override
    public int getExtensionsVersion()
    {
        return _extensionVersion;
    }

    private void setExtensionsVersion(int extensionVersion)
    {
        _extensionVersion = extensionVersion;
    }

    /**
     * Returns the internal representation of the schema, within which the document entities were created.
     */
    public ArchivedDocumentSchema getDocumentSchema()
    {
        return _documentSchema;
    }
    
    Map<String, ArchivedEntityImpl> getEntityRowsById()
    {
        // Returns the backing map itself, so changes made through it do not clear the name cache.
        return _entityRowsById;
    }

    Map<String, ArchivedTypekeyImpl> getTypekeyRowsById()
    {
        return _typekeyRowsById;
    }

    void addEntityRow(ArchivedEntityImpl entityRow)
    {
        String id = entityRow.getId();
        // Checked only when assertions are enabled; without them put replaces the existing row.
        assert !_entityRowsById.containsKey(id) : "Duplicate entity ID: " + id;
        _entityRowsById.put(id, entityRow);
        // A cached per-name list could now be missing this row, so every cached list is dropped.
        clearEntityRowCache();
    }

    public void removeEntityRow(String id)
    {
        // An unknown id throws rather than being ignored, and the cache is cleared only after a
        // real removal.
        ArchivedEntityImpl oldEntityRow = _entityRowsById.remove(id);
        if(oldEntityRow == null)
        {
          throw new IllegalArgumentException("No entity found with ID: " + id);
        }
        
        clearEntityRowCache();
    }

    void clearEntityRowCache()
    {
        // Drops every cached per-name list; the next findAllEntityRows call rebuilds its list from
        // _entityRowsById.
        _entityRowsByEntityName.clear();
    }
    
    public ArchivedEntityImpl getEntityRow(String id)
    {
        // Throws IllegalArgumentException instead of returning null for an unknown id.
        ArchivedEntityImpl entityRow = _entityRowsById.get(id);
        if(entityRow == null)
        {
            throw new IllegalArgumentException("IArchivedEntity not found by ID: " + id);
        }
        return entityRow;
    }

    ArrayList<ArchivedEntityImpl> findAllEntityRows(String entityName)
    {
        // Returns the cached list itself, so a caller that changes it also changes what later
        // calls for the same name see.
        ArrayList<ArchivedEntityImpl> list = _entityRowsByEntityName.get(entityName);
        if (list == null)
        {
            list = new ArrayList<ArchivedEntityImpl>();
            // An entity name the schema does not know gives an empty list, and that empty list is
            // cached too.
            ArchivedDocumentEntityType entityType = _documentSchema.getEntityType(entityName);
            if (entityType != null)
            {
                // Asking for a supertype returns rows of the type and of all its subtypes. Row
                // order follows HashMap iteration and is not defined.
                Set<String> entityNames = entityType.getSetOfSubtypeNamesIncludingSelf();
                for (ArchivedEntityImpl entityRow : _entityRowsById.values())
                {
                    if (entityNames.contains(entityRow.getEntityName()))
                    {
                        list.add(entityRow);
                    }
                }
            }
            _entityRowsByEntityName.put(entityName, list);
        }
        return list;
    }
    
    /**
     * Returns all entity rows that match the given predicate.
     */
    public List<IArchivedEntity> search(Predicate<IArchivedEntity> predicate)
    {
        // A linear scan over entity rows only; typekey rows are never tested. The order of the
        // results is not defined.
        List<IArchivedEntity> result = new ArrayList<IArchivedEntity>();
        for (ArchivedEntityImpl entityRow : _entityRowsById.values())
        {
            if (predicate.evaluate(entityRow))
            {
                result.add(entityRow);
            }
        }
        return result;
    }

    void addTypekeyRow(ArchivedTypekeyImpl typekeyRow)
    {
        String id = typekeyRow.getId();
        assert !_typekeyRowsById.containsKey(id) : "Duplicate IArchivedTypekey ID: " + id;
        _typekeyRowsById.put(id, typekeyRow);
        // Adding a typekey makes every cached typelist list possibly incomplete, so all of them
        // are dropped.
        _typekeyRowsByTypekeyName.clear();
    }

    public void removeTypekeyRow(String id)
    {
        // An unknown id throws; otherwise the typelist cache is cleared.
        ArchivedTypekeyImpl oldTypekeyRow = _typekeyRowsById.remove(id);
        if(oldTypekeyRow == null)
        {
          throw new IllegalArgumentException("No typekey found with ID: " + id);
        }
        
        _typekeyRowsByTypekeyName.clear();
    }
    
    public ArchivedTypekeyImpl getTypekeyRow(String id)
    {
        ArchivedTypekeyImpl typekeyRow = _typekeyRowsById.get(id);
        if(typekeyRow == null)
        {
            // Throws IllegalArgumentException instead of returning null for an unknown id.
            throw new IllegalArgumentException("IArchivedTypekey not found by ID: " + id);
        }
        return typekeyRow;
    }

    ArrayList<ArchivedTypekeyImpl> findAllTypekeyRows(String typelistName)
    {
        // Matches the typelist name exactly, with no expansion to other typelists. An unknown name
        // yields an empty list that is cached, and callers get the cached list itself.
        ArrayList<ArchivedTypekeyImpl> list = _typekeyRowsByTypekeyName.get(typelistName);
        if (list == null)
        {
            list = new ArrayList<ArchivedTypekeyImpl>();
            for (ArchivedTypekeyImpl typekeyRow : _typekeyRowsById.values())
            {
                if (typelistName.equals(typekeyRow.getTypelistName()))
                {
                    list.add(typekeyRow);
                }
            }
            _typekeyRowsByTypekeyName.put(typelistName, list);
        }
        return list;
    }

    void clearTypekeyRowCache()
    {
        // Same effect as the clears done in addTypekeyRow and removeTypekeyRow.
        _typekeyRowsByTypekeyName.clear();
    }

    //----------------------------------------------------------------------
    // Implementation of Graph interface
    //----------------------------------------------------------------------
    
    @Override
    public int getExtensionVersion()
    {
        // The Graph interface uses the singular name; the value is the one read from the
        // ar:archive element.
        return getExtensionsVersion();
    }
    
    @Override
    public String getDisplayName()
    {
        // Fixed label, the same for every document.
        return "Archived document";
    }
    
    @Override
    public Collection<String> getElementIds()
    {
        // Sized to the total row count, with typekey ids listed before entity ids. An id present
        // in both maps appears twice.
        List<String> results = new ArrayList<String>(_typekeyRowsById.size() + _entityRowsById.size());
        results.addAll(_typekeyRowsById.keySet());
        results.addAll(_entityRowsById.keySet());
        return results;
    }
    
    @Override
    public Element getElement(String id)
    {
        // Typekeys are checked first, so an id present in both maps resolves to the typekey row;
        // an id in neither throws.
        ArchivedTypekeyImpl typeKey = _typekeyRowsById.get(id);
        if (typeKey == null)
        {
            ArchivedEntityImpl entity = _entityRowsById.get(id);
            if (entity == null)
            {
                throw new IllegalArgumentException("No entity or typekey found for id: " + id);
            }
            else
            {
                return entity;
            }
        }
        else
        {
            return typeKey;
        }
    }
}
