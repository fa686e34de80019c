/*
 * Loads a contact relationship XML file into an in-memory registry of relationship pairs and their
 * two accessors. The nested parser checks the file against the schema and builds node objects,
 * handing each pair to addChild. addChild indexes the pair by its ContactRel code and each of its
 * accessors by its ContactBidiRel code. Lookups, property generation and the search for
 * relationships allowed between two contact types all read these maps, and search results are
 * cached per pair of types. The loadAndValidate variants also log a warning for each typekey the
 * file leaves unmapped.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import typekey.ContactBidiRel;
import typekey.ContactRel;

public class ContactRelationshipConfigFile extends AbstractNode implements ParentNode {

  /**
   * A two-level cache that maps a primary contact type to a map from secondary contact type to the
   * array of matching ContactBidiRel codes.
   */
  private Map _cachePossibleBidiRelsBetweenTwoContacts = new HashMap();
  /**
   * Maps each ContactBidiRel code to the accessor that carries it; each pair contributes both its
   * forward and its reverse accessor.
   */
  private Map _accessorByContactBidiRel = new HashMap();
  private Map _contactRelationshipPairByContactRel = new HashMap();
  private Logger _logger = PLLoggerCategory.CONFIG;

  public static ContactRelationshipConfigFile loadContactConfig() {
    return load(PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XML);
  }

  public static ContactRelationshipConfigFile loadABContactConfig() {
    return load(PLConfigResourceKeys.ABCONTACT_RELATIONSHIP_CONFIG_XML);
  }

  /**
   * Validation only logs warnings, so an incomplete file is still loaded and returned.
   */
  public static ContactRelationshipConfigFile loadAndValidateContactConfig() {
    ContactRelationshipConfigFile configFile = loadContactConfig();
    configFile.validate(PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XML);
    return configFile;
  }

  public static ContactRelationshipConfigFile loadAndValidateABContactConfig() {
    ContactRelationshipConfigFile configFile = loadABContactConfig();
    configFile.validate(PLConfigResourceKeys.ABCONTACT_RELATIONSHIP_CONFIG_XML);
    return configFile;
  }

  private static ContactRelationshipConfigFile load(SingleFileKey key) {
    return ContactRelationshipConfigParser.parse(key.getFile());
  }

  // ParentNode
  public void addChild(Object obj) {
    ArgCheck.isAssignable(obj.getClass(), ContactRelationshipPair.class, "obj");

    ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) obj;
    ContactRelationshipAccessor primaryAccessor = contactRelationshipPair.getForwardAccessor();
    ContactRelationshipAccessor inverseAccessor = contactRelationshipPair.getReverseAccessor();

    // put returns the earlier value for the key, so a non-null result means the code appeared
    // twice and an exception is thrown. The same check covers both accessor codes, so a pair whose
    // two sides share one ContactBidiRel code also fails.
    Object prev = _contactRelationshipPairByContactRel.put(contactRelationshipPair.getContactRelCode(), contactRelationshipPair);
    if (prev != null) {
      throw new IllegalArgumentException("ContactRel \"" + contactRelationshipPair.getContactRelCode() + "\" referenced more than once in contact relationship config file.");
    }
    prev = _accessorByContactBidiRel.put(primaryAccessor.getContactBidiRelCode(), primaryAccessor);
    if (prev != null) {
      throw new IllegalArgumentException("ContactBidiRel \"" + primaryAccessor.getContactBidiRelCode() + "\" referenced more than once in contact relationship config file.");
    }
    prev = _accessorByContactBidiRel.put(inverseAccessor.getContactBidiRelCode(), inverseAccessor);
    if (prev != null) {
      throw new IllegalArgumentException("ContactBidiRel \"" + inverseAccessor.getContactBidiRelCode() + "\" referenced more than once in contact relationship config file.");
    }
  }//addChild

  /**
   * An unmapped relationship is ignored here and no property is added, whereas getAccessor throws
   * for the same input.
   */
  public void addField(EntityNodeBase sourceObjectData, Collection<PropertyInfoBuilder> fields, ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor =
            (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);
    if (accessor != null) {
      accessor.addField(fields, sourceObjectData);
    }
  }

  /**
   * Maps one direction to the other, because the accessor's inverse carries the opposite code; the
   * result is null when the code has no accessor.
   */
  public ContactBidiRel getInverseRelationship(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor =
            (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);
    ContactBidiRel reverseRelationship;
    if (accessor != null) {
      ContactRelationshipAccessor inverseAccessor = accessor.getInverse();
      reverseRelationship = inverseAccessor.getContactBidiRelCode();
    } else {
      reverseRelationship = null;
    }
    return reverseRelationship;
  }

  public ContactRelationshipAccessor getAccessor(ContactBidiRel relationship) {
    ContactRelationshipAccessor accessor = (ContactRelationshipAccessor) _accessorByContactBidiRel.get(relationship);
    if (accessor == null) {
      throw new IllegalArgumentException("ContactBidiRel=\"" + relationship + "\" is not mapped in a ContactRelationshipPair");
    }
    return accessor;
  }

  public ContactRelationshipPair getContactRelationshipPair(ContactRel relationship) {
    ArgCheck.nonNull(relationship, "relationship");
    ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) _contactRelationshipPairByContactRel.get(relationship);
    if (contactRelationshipPair == null) {
      throw new IllegalArgumentException("ContactRel=\"" + relationship + "\" is not mapped to a ContactRelationshipPair");
    }
    return contactRelationshipPair;
  }

  public Iterator iterateContactRelationshipPairs() {
    return _contactRelationshipPairByContactRel.values().iterator();
  }

  /**
   * Checks every ContactRel and ContactBidiRel typekey by calling the getters that throw. Each
   * IllegalArgumentException becomes a warning prefixed with the file path, so every gap is
   * reported rather than only the first.
   */
  private void validate(SingleFileKey key) {
    List contactRelTypekeys = ContactRel.getAllTypeKeys();
    File configFile = key.getFile();
    for (Iterator typekeyIter = contactRelTypekeys.iterator(); typekeyIter.hasNext();) {
      ContactRel typekey = (ContactRel) typekeyIter.next();
      try {
        getContactRelationshipPair(typekey);
      } catch (IllegalArgumentException e) {
        _logger.warn(configFile.getPath() + ": " + e.getMessage());
      }
    }

    List contactBidiRelTypekeys = ContactBidiRel.getAllTypeKeys();
    for (Iterator typekeyIter = contactBidiRelTypekeys.iterator(); typekeyIter.hasNext();) {
      ContactBidiRel typekey = (ContactBidiRel) typekeyIter.next();
      try {
        getAccessor(typekey);
      } catch (IllegalArgumentException e) {
        _logger.warn(configFile.getPath() + ": " + e.getMessage());
      }
    }
  }

  private static class ContactRelationshipConfigParser extends ConfigParser {
    /**
     * Both load paths parse against the contact relationship XSD and pass this class's package
     * name to the parser.
     */
    static ContactRelationshipConfigFile parse(File configFile) {
      return (ContactRelationshipConfigFile) (new ContactRelationshipConfigParser()).parse(configFile, PLConfigResourceKeys.CONTACT_RELATIONSHIP_CONFIG_XSD.getFile(), ContactRelationshipConfigFile.class.getPackage().getName(), null);
    }

    // Map "Primary" and "Inverse" elements to the class: ContactRelationshipAccessor
    protected Class elementToClass(String elementName) throws ClassNotFoundException {
      // Primary and Inverse elements both become ContactRelationshipAccessor nodes; which side a
      // node ends up on depends only on the order in which ContactRelationshipPair.addChild
      // receives them.
      if ("Primary".equals(elementName) || "Inverse".equals(elementName)) {
        elementName = "ContactRelationshipAccessor";
      }
      return super.elementToClass(elementName);
    }
  }


  /**
   * Synchronized because both levels of the cache are plain HashMaps that are filled lazily. Each
   * primary/secondary combination is computed once, and later calls return the same array
   * instance. A null secondary type is a valid key and means any target.
   */
  public synchronized ContactBidiRel[] getPossibleBidiRelsBetweenTwoContacts(IEntityType primaryContact, IEntityType secondaryContact) {
    ContactBidiRel[] relations;
    Map secondaryContact2relationsMap = (Map) _cachePossibleBidiRelsBetweenTwoContacts.get(primaryContact);
    if (secondaryContact2relationsMap == null) {
      secondaryContact2relationsMap = new HashMap();
      _cachePossibleBidiRelsBetweenTwoContacts.put(primaryContact, secondaryContact2relationsMap);
    }
    relations = (ContactBidiRel[]) secondaryContact2relationsMap.get(secondaryContact);
    if (relations == null) {
      relations = findPossibleBidiRelsBetweenTwoContacts(primaryContact, secondaryContact);
      secondaryContact2relationsMap.put(secondaryContact, relations);
    }
    return relations;
  }

  /**
   * A side of a pair is included when its source entity is unset or fits the primary type. In
   * addition, the secondary type must be null, the side's target must be unset, or the secondary
   * type must fit the target. Within a pair the forward code comes before the reverse code, and
   * the pairs follow the HashMap's iteration order. For example, a forward side with source X and
   * no target, queried with primary X, adds its code whatever the secondary type is.
   */
  private ContactBidiRel[] findPossibleBidiRelsBetweenTwoContacts(IEntityType primaryContact, IEntityType secondaryContact) {
    ArrayList relations = new ArrayList();
    // loop over all the relationships looking for a match
    for (Iterator iterator = iterateContactRelationshipPairs(); iterator.hasNext();) {
      ContactRelationshipPair contactRelationshipPair = (ContactRelationshipPair) iterator.next();
      ContactRelationshipAccessor primaryAccessor = contactRelationshipPair.getForwardAccessor();
      ContactRelationshipAccessor inverseAccessor = contactRelationshipPair.getReverseAccessor();

      if ((primaryAccessor.getSourceEntity() == null || gw.api.util.TypeUtil.isNominallyOrStructurallyAssignable((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primaryAccessor.getSourceEntity())), primaryContact)) &&
              (secondaryContact == null || primaryAccessor.getTargetEntity() == null || gw.api.util.TypeUtil.isNominallyOrStructurallyAssignable((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(primaryAccessor.getTargetEntity())), secondaryContact))) {
        relations.add(primaryAccessor.getContactBidiRelCode());
      }
      if ((inverseAccessor.getSourceEntity() == null || gw.api.util.TypeUtil.isNominallyOrStructurallyAssignable((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverseAccessor.getSourceEntity())), primaryContact)) &&
              (secondaryContact == null || inverseAccessor.getTargetEntity() == null || gw.api.util.TypeUtil.isNominallyOrStructurallyAssignable((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(inverseAccessor.getTargetEntity())), secondaryContact))) {
        relations.add(inverseAccessor.getContactBidiRelCode());
      }
    }
    return (ContactBidiRel[]) relations.toArray(new ContactBidiRel[relations.size()]);
  }
}
