package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Root node of a parsed contact relationship file. Every ContactRel maps to exactly one pair, and
 * every ContactBidiRel maps to exactly one accessor. Both directions of each pair are registered,
 * so the forward and inverse codes share one namespace.
 */
public class ContactRelationshipConfigFile extends AbstractNode implements ParentNode
{

  public static ContactRelationshipConfigFile loadContactConfig()
  {
    return load(PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XML);
  }

  public static ContactRelationshipConfigFile loadABContactConfig()
  {
    return load(PLConfigResourceKeys.ABCONTACT_RELATIONSHIP_CONFIG_XML);
  }

  public static ContactRelationshipConfigFile loadAndValidateContactConfig()
  {
    ContactRelationshipConfigFile configFile = loadContactConfig();
    configFile.validate(PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XML);
    return configFile;
  }

  public static ContactRelationshipConfigFile loadAndValidateABContactConfig()
  {
    ContactRelationshipConfigFile configFile = loadABContactConfig();
    configFile.validate(PLConfigResourceKeys.ABCONTACT_RELATIONSHIP_CONFIG_XML);
    return configFile;
  }

  private static ContactRelationshipConfigFile load(SingleFileKey key)
  {
    return ContactRelationshipConfigParser.parse(key.getFile());
  }

  @Override
  public void addChild(Object obj) {
    // Only ContactRelationshipPair children are accepted; any other element type fails the
    // argument check.
    ArgCheck.isAssignable(obj.getClass(), ContactRelationshipPair.class, "obj");
    ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) obj;

    ContactRelationshipAccessor primaryAccessor = contactRelationshipPair.getForwardAccessor();
    ContactRelationshipAccessor inverseAccessor = contactRelationshipPair.getReverseAccessor();

    // The put runs before the check, so when the exception is thrown the map already holds the
    // later pair.
    Object prev = _contactRelationshipPairByContactRel.put(contactRelationshipPair.getContactRelCode(), contactRelationshipPair);
    if (prev != null) {
      throw new IllegalArgumentException("ContactRel \"" + contactRelationshipPair.getContactRelCode() +
                                         "\" referenced more than once in contact relationship config file.");
    }

    prev = _accessorByContactBidiRel.put(primaryAccessor.getContactBidiRelCode(), primaryAccessor);
    if (prev != null) {
      throw new IllegalArgumentException("ContactBidiRel \"" + primaryAccessor.getContactBidiRelCode() +
                                         "\" referenced more than once in contact relationship config file.");
    }

    // A pair whose two accessors name the same ContactBidiRel fails here, because both codes share
    // one map. The pair must supply both accessors; the reverse one is null when the pair had only
    // one child element.
    prev = _accessorByContactBidiRel.put(inverseAccessor.getContactBidiRelCode(), inverseAccessor);
    if (prev != null) {
      throw new IllegalArgumentException("ContactBidiRel \"" + inverseAccessor.getContactBidiRelCode() +
                                         "\" referenced more than once in contact relationship config file.");
    }
  }

  /**
   * Create and add an appropriate field (if any) to the given <code>fields</code> collection
   * for a source object of the type represented by <code>sourceObjectData</code>.
   * @param sourceObjectData the entity metadata for the source object
   * @param fields the collection of current fields on the object
   * @param relationship the relationship of the given source object whose field should be added
   */
  public void addField(EntityNodeBase sourceObjectData,
                       Collection<PropertyInfoBuilder> fields,
                       ContactBidiRel relationship) {
    // Unmapped relationships add no field.
    ContactRelationshipAccessor accessor = (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);

    // accessor is null here if the relationship has no mapping; nothing is added then
    if (accessor != null) {
      accessor.addField(fields, sourceObjectData);
    }
  }

  /**
   * For the given relationship, return the inverse relationship.
   * @param relationship the relationship to invert
   * @return the inverted relationship or null if the given relationship has not been mapped
   */
  public ContactBidiRel getInverseRelationship(ContactBidiRel relationship) {
    // Returns null for an unmapped code instead of throwing.
    ContactRelationshipAccessor accessor = (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);
    ContactBidiRel reverseRelationship;

    if (accessor != null) {
      ContactRelationshipAccessor inverseAccessor = accessor.getInverse();
      reverseRelationship = inverseAccessor.getContactBidiRelCode();
    }
    else {
      reverseRelationship = null;
    }
    return reverseRelationship;
  }


  /**
   * Get the accessor for the given relationship type. Throw an exception if none has been configured.
   * @param relationship the relationship whose accessor we want
   * @return the matching accessor.
   */
  public ContactRelationshipAccessor getAccessor(ContactBidiRel relationship) {
    // Throws rather than returning null, unlike getInverseRelationship; validate depends on this
    // exception.
    ContactRelationshipAccessor accessor = (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);
    if (accessor == null) {
      throw new IllegalArgumentException("ContactBidiRel=\"" + relationship + "\" is not mapped in a ContactRelationshipPair");
    }
    return accessor;
  }

  /**
   * Finds the matching ContactRelationshipPair for a given ContactRel
   * @param relationship the ContactRel to look up; must not be null
   * @return a ContactRelationshipPair
   */
  public ContactRelationshipPair getContactRelationshipPair(ContactRel relationship) {
    // Null is rejected before the lookup, so validate never passes null here.
    ArgCheck.nonNull(relationship, "relationship");
    ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) _contactRelationshipPairByContactRel.get(relationship);

    if (contactRelationshipPair == null) {
      throw new IllegalArgumentException("ContactRel=\"" + relationship + "\" is not mapped to a ContactRelationshipPair");
    }

    return contactRelationshipPair;
  }

  /**
   * Raw iterator over pairs in hash order, with no defined sequence.
   */
  public Iterator iterateContactRelationshipPairs() {
    return _contactRelationshipPairByContactRel.values().iterator();
  }

  private static class ContactRelationshipConfigParser extends ConfigParser
  {

    static ContactRelationshipConfigFile parse(File configFile)
    {
      // Both the contact and address book files are checked against the same contact relationship
      // XSD. Element classes are looked up in this package.
      return (ContactRelationshipConfigFile) new ContactRelationshipConfigParser()
          .parse(configFile, PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XSD.getFile(),
                 ContactRelationshipConfigFile.class.getPackage().getName(), null);
    }

    /**
     * Primary and Inverse elements both build a ContactRelationshipAccessor; all other names use
     * the default mapping.
     */
    @Override
    protected Class elementToClass(String elementName) throws ClassNotFoundException {
      // both accessor elements map to the same class
      if ("Primary".equals(elementName) || "Inverse".equals(elementName)) {
        elementName = "ContactRelationshipAccessor";
      }
      return super.elementToClass(elementName);
    }

  }

  /**
   * Determine the set of valid ContactBidiRel relationships from any entity assignable from primaryContact.
   * The primaryContact should be an entity type that extends contact. The secondary contact should also extend
   * contact or be null. If it is null then any contact type will match.
   *
   * @param primaryContact the base contact type for the primary contact entity. Only contact types that are assignable from
   *                       the base contact type will be considered.
   * @param secondaryContact the secondary contact type.
   * @return the matching relationships, cached per pair of contact types
   */
  public synchronized ContactBidiRel[] getPossibleBidiRelsBetweenTwoContacts(IEntityType primaryContact, IEntityType secondaryContact)
  {

    // Results are cached per primary type, then per secondary type, and never invalidated. Pairs
    // added after the first call for a type combination are not reflected. A null secondary type
    // is its own key, cached apart from concrete types. Callers share the returned array, so
    // changing it changes later results.
    Map secondaryContact2relationsMap = (Map) _cachePossibleBidiRelsBetweenTwoContacts.get(primaryContact);

    if (secondaryContact2relationsMap == null) {
      secondaryContact2relationsMap = new HashMap();
      _cachePossibleBidiRelsBetweenTwoContacts.put(primaryContact, secondaryContact2relationsMap);
    }

    ContactBidiRel[] relations = (ContactBidiRel[]) secondaryContact2relationsMap.get(secondaryContact);

    // An empty array is non-null, so an empty result is cached too and not recomputed.
    if (relations == null) {
      relations = findPossibleBidiRelsBetweenTwoContacts(primaryContact, secondaryContact);
      secondaryContact2relationsMap.put(secondaryContact, relations);
    }

    return relations;
  }

  private ContactBidiRel[] findPossibleBidiRelsBetweenTwoContacts(IEntityType primaryContact, IEntityType secondaryContact)
  {
    ArrayList relations = new ArrayList();

    // Each pair is tested in both directions. An accessor matches when its source entity is the
    // same type as, or a supertype of, primaryContact. Its target must likewise cover
    // secondaryContact, unless secondaryContact is null. For example, an accessor with source
    // Contact matches any Contact subtype passed as primaryContact.
    for (Iterator iterator = iterateContactRelationshipPairs(); iterator.hasNext();) {
      ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) iterator.next();

      ContactRelationshipAccessor primaryAccessor = contactRelationshipPair.getForwardAccessor();
      ContactRelationshipAccessor inverseAccessor = contactRelationshipPair.getReverseAccessor();

      if (primaryAccessor.getSourceEntity() == null || ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primaryAccessor.getSourceEntity()))).isAssignableFrom(primaryContact)) {
        if ((secondaryContact == null) || primaryAccessor.getTargetEntity() == null
            || ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primaryAccessor.getTargetEntity()))).isAssignableFrom(secondaryContact)) {
          relations.add(primaryAccessor.getContactBidiRelCode());
        }
      }

      if (inverseAccessor.getSourceEntity() == null || ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverseAccessor.getSourceEntity()))).isAssignableFrom(primaryContact)) {
        if ((secondaryContact == null) || inverseAccessor.getTargetEntity() == null
            || ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverseAccessor.getTargetEntity()))).isAssignableFrom(secondaryContact)) {
          relations.add(inverseAccessor.getContactBidiRelCode());
        }
      }
    }

    // Order follows map iteration over pairs, with the forward code before the inverse code within
    // a pair.
    return (ContactBidiRel[]) relations.toArray(new ContactBidiRel[relations.size()]);
  }

  /**
   * Only logs a warning for each ContactRel or ContactBidiRel typekey with no mapping; it never
   * throws, so a partial file still loads.
   */
  private void validate(SingleFileKey key)
  {

    List contactRelTypekeys = ContactRel.getAllTypeKeys();

    // Iterate over all the ContactRels and verify that they are in the config file
    File configFile = key.getFile();

    Iterator typekeyIter = contactRelTypekeys.iterator();
    while (typekeyIter.hasNext()) {
      ContactRel typekey = (ContactRel) typekeyIter.next();
      try {
        // Relies on the exception thrown for an unmapped code to detect the gap.
        getContactRelationshipPair(typekey);
      }
      catch (IllegalArgumentException e) {
        _logger.warn(configFile.getPath() + ": " + e.getMessage());
      }
    }

    List contactBidiRelTypekeys = ContactBidiRel.getAllTypeKeys();

    // Iterate over all the ContactBidiRels and verify that they are in the config file
    Iterator typekeyIter1 = contactBidiRelTypekeys.iterator();
    while (typekeyIter1.hasNext()) {
      ContactBidiRel typekey = (ContactBidiRel) typekeyIter1.next();
      try {
        getAccessor(typekey);
      }
      catch (IllegalArgumentException e) {
        _logger.warn(configFile.getPath() + ": " + e.getMessage());
      }
    }

  }

  private Map _cachePossibleBidiRelsBetweenTwoContacts = new HashMap();
  private Map _accessorByContactBidiRel = new HashMap();
  private Map _contactRelationshipPairByContactRel = new HashMap();
  private LoggerCategory _logger = PLLoggerCategory.CONFIG;
}
