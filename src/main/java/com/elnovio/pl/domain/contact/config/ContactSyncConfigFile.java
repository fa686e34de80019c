/*
 * Loads the contact sync configuration XML, checks it against its schema and its own rules, and
 * precomputes lookup tables for syncing. The parser builds one entity config per entity element
 * and passes each one in through addChild. loadAndValidate then runs validate, which also indexes
 * those configs by entity type, and then the three build steps, which read that index. For Contact
 * and each of its subtypes, the build steps work out which relationships to sync and which
 * properties to ignore. A subtype inherits these from its supertypes unless an entry opts out.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import entity.Contact;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.ContactBidiRel;

public class ContactSyncConfigFile
extends AbstractNode
implements ParentNode
{
  /**
   * Entity configs in the order the parser delivered them through addChild; every later step
   * iterates this list.
   */
  private Collection<ContactSyncEntityConfig> _entityConfigs = new ArrayList<ContactSyncEntityConfig>();
  /**
   * Union of the ignore properties of every entity config, whatever their appliesToSubtypes flag;
   * it is wrapped as unmodifiable once filled.
   */
  private Set<IEntityPropertyInfo> _propertiesToIgnore = new HashSet<IEntityPropertyInfo>();
  /**
   * Filled as a side effect of validate; when two configs name the same entity type, the later one
   * replaces the earlier one.
   */
  private Map<IEntityType,ContactSyncEntityConfig> _contactSyncEntityConfigByType = new HashMap<IEntityType,ContactSyncEntityConfig>();
  /**
   * Effective relationships per type, holding entries only for Contact and its subtypes.
   */
  private Map<IEntityType, Set<ContactBidiRel>> _syncableRelationshipsByType = new HashMap<IEntityType, Set<ContactBidiRel>>();
  private Map<IEntityType, Set<IEntityPropertyInfo>> _ignorePropertiesByType = new HashMap<IEntityType, Set<IEntityPropertyInfo>>();

  /**
   * Uses the configured default resource file.
   */
  public static ContactSyncConfigFile loadAndValidate() {
    return loadAndValidate(PLConfigResourceKeys.CONTACT_SYNC_CONFIG_XML.getFile());
  }

  public static ContactSyncConfigFile loadAndValidate(File configFile)
  {
    ConfigParser parser = new ConfigParser();
    // The parse result is cast to this class, so the root element of the file must map to it.
    ContactSyncConfigFile contactSyncConfigFile =
        (ContactSyncConfigFile) parser.parse(configFile,
            PLConfigResourceKeys.CONTACT_SYNC_CONFIG_XSD.getFile(),
            ContactSyncConfigFile.class.getPackage().getName(),
            null);

    // Validation must come before the build steps, because it fills the type index those steps
    // look up.
    List<String> errors = contactSyncConfigFile.validate();
    if(!errors.isEmpty()) {
      for(String error : errors) {
        getAppLogger().error("Error occurred while initializing " +configFile.getName()+": " + error);
      }
      // Every error is logged first, so a single failed load reports all problems at once.
      throw new RuntimeException("Invalid match config file. Check log for errors");
    }

    // The build steps run only after validation passes, and each runs once per loaded file.
    contactSyncConfigFile.buildPropertiesToIgnore();
    contactSyncConfigFile.buildSyncableRelationshipsByType();
    contactSyncConfigFile.buildIgnorePropertiesByType();

    return contactSyncConfigFile;
  }

  /**
   * A null type returns the global set; any other type returns its inherited set, or null when it
   * is not Contact or a Contact subtype.
   */
  public Set<IEntityPropertyInfo> getPropertiesToIgnore(IEntityType forEntity) {
    if(getAppLogger().isDebugEnabled()) {
      getAppLogger().debug("getPropertiesToIgnore: forEntity=:" + forEntity + "\n");
    }

    if(forEntity != null) {
      return _ignorePropertiesByType.get(forEntity);
    } else {
      return _propertiesToIgnore;
    }
  }

  /**
   * Types with no entry yield an empty set rather than null.
   */
  public Set<ContactBidiRel> getSyncableRelationships(IEntityType type)
  {
    Set<ContactBidiRel> result = _syncableRelationshipsByType.get(type);

    return result != null ? result : Collections.<ContactBidiRel>emptySet();
  }

  /**
   * Returns a new mutable set on each call, so changing it leaves the per-type sets unchanged.
   */
  public Set<ContactBidiRel> getAllSyncableRelationships()
  {
    Set<ContactBidiRel> result = new HashSet<ContactBidiRel>();

    for(Set<ContactBidiRel> syncableRelationships : _syncableRelationshipsByType.values()) {
      result.addAll(syncableRelationships);
    }

    return result;
  }

  public void addChild(Object obj) {
    // Any other child type is rejected; a null child throws NullPointerException at getClass.
    ArgCheck.isAssignable(obj.getClass(), ContactSyncEntityConfig.class, "obj");
    _entityConfigs.add((ContactSyncEntityConfig) obj);
  }

  private List<String> validate()
  {
    List<String> errors = new ArrayList<String>();

    for(ContactSyncEntityConfig contactSyncEntityConfig : _entityConfigs) {
      contactSyncEntityConfig.validate(errors);

      // The key comes from the same name lookup that validate used to check the entity, so it is
      // null only when validate has already reported an error.
      _contactSyncEntityConfigByType.put(
          (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(contactSyncEntityConfig.getEntity())),
          contactSyncEntityConfig);
    }

    return errors;
  }

  private void buildPropertiesToIgnore()
  {
    for(ContactSyncEntityConfig contactSyncEntityConfig : _entityConfigs) {
      contactSyncEntityConfig.addFromIgnoreProperties(_propertiesToIgnore);
    }
    // From here on, any attempt to add to the set throws UnsupportedOperationException.
    _propertiesToIgnore = Collections.unmodifiableSet(_propertiesToIgnore);

    if(getAppLogger().isDebugEnabled()) {
      getAppLogger().debug("Properties to ignore when syncing:\n" +
          StringUtils.join(_propertiesToIgnore.iterator(), '\n'));
    }
  }

  private void buildSyncableRelationshipsByType()
  {
    // Only Contact and the subtypes returned by getAllSubtypes get entries; other types fall back
    // to the empty set in getSyncableRelationships.
    _syncableRelationshipsByType.put(Contact.TYPE.get(), buildSyncableRelationshipsByType(Contact.TYPE.get()));

    List<IEntityType> subtypes = Contact.TYPE.get().getAllSubtypes();

    for(IEntityType subtype : subtypes) {
      _syncableRelationshipsByType.put(subtype, buildSyncableRelationshipsByType(subtype));
    }

    if(getAppLogger().isDebugEnabled()) {
      getAppLogger().debug("Contact relationships to include when syncing, by subtype:\n" +
          StringUtils.join(_syncableRelationshipsByType.entrySet().iterator(), '\n'));
    }
  }

  private Set<ContactBidiRel> buildSyncableRelationshipsByType(IEntityType type)
  {
    Set<ContactBidiRel> inheritedSyncableRelationships = new HashSet<ContactBidiRel>();

    // The requested type is processed as non-supertype, so all of its own entries apply regardless
    // of their flags.
    buildSyncableRelationships(type, false, inheritedSyncableRelationships);

    return inheritedSyncableRelationships;
  }

  /**
   * Walks to the root supertype first, then applies entries from the root down to the requested
   * type. Example: Contact includes R with appliesToSubtypes false. For Person, Contact is visited
   * with isSupertype true, so R is skipped and Person's set lacks R, while Contact's own set
   * contains R.
   */
  private void buildSyncableRelationships(IEntityType type, boolean isSupertype, Set<ContactBidiRel> inheritedSyncableRelationships)
  {
    // Recursively process the supertypes first, so that include/exclude relationships on a supertype
    // can be inherited by the specific type.
    // Recursive on supertypes always occurs before any other additions, so it's safe to make this assumption

    IEntityType superType = type.getSupertype_Entity();

    if(superType != null) {
      buildSyncableRelationships(superType, true, inheritedSyncableRelationships);
    }

    ContactSyncEntityConfig contactSyncEntityConfig = _contactSyncEntityConfigByType.get(type);

    if(contactSyncEntityConfig != null) {
      Collection excludeRelationships = contactSyncEntityConfig.getExcludeRelaitonships();
      for(Object o : excludeRelationships) {
        ExcludeRelationship excludeRelationship = (ExcludeRelationship) o;
        // Within one level, exclusions are applied before inclusions, so if a type both excludes
        // and includes the same code, the include wins at that level; a lower level can still
        // remove it.
        if(excludeRelationship.isAppliesToSubtypes() || !isSupertype) {
          inheritedSyncableRelationships.remove(excludeRelationship.getContactBidiRelCode());
        }
      }

      Collection includeRelationships = contactSyncEntityConfig.getIncludeRelationships();
      for(Object o : includeRelationships) {
        IncludeRelationship includeRelationship = (IncludeRelationship) o;

        if(includeRelationship.isAppliesToSubtypes() || !isSupertype) {
          inheritedSyncableRelationships.add(includeRelationship.getContactBidiRelCode());
        }
      }
    }
  }

  /**
   * Mirrors the relationship build, but only ever adds entries.
   */
  private void buildIgnorePropertiesByType()
  {
    // Contact itself gets an entry here, so getPropertiesToIgnore(Contact) is non-null.
    _ignorePropertiesByType.put(Contact.TYPE.get(), buildIgnorePropertiesByType(Contact.TYPE.get()));

    List<IEntityType> subtypes = Contact.TYPE.get().getAllSubtypes();

    for(IEntityType subtype : subtypes) {
      _ignorePropertiesByType.put(subtype, buildIgnorePropertiesByType(subtype));
    }

    if(getAppLogger().isDebugEnabled()) {
      getAppLogger().debug("Contact relationships to include when syncing, by subtype:\n" +
          StringUtils.join(_syncableRelationshipsByType.entrySet().iterator(), '\n'));
    }
  }

  private Set<IEntityPropertyInfo> buildIgnorePropertiesByType(IEntityType type)
  {
    Set<IEntityPropertyInfo> inheritedIgnoreProperties = new HashSet<IEntityPropertyInfo>();

    buildIgnoreProperty(type, false, inheritedIgnoreProperties);

    return inheritedIgnoreProperties;
  }

  /**
   * Unlike relationships, there is no exclusion step, so a subtype cannot un-ignore a property
   * that a supertype ignores for its subtypes.
   */
  private void buildIgnoreProperty(IEntityType type, boolean isSupertype, Set<IEntityPropertyInfo> inheritedIgnoreProperties)
  {
    // Recursively process the supertypes first, so that ignore properties on a supertype
    // can be inherited by the specific type.

    IEntityType superType = type.getSupertype_Entity();

    if(superType != null) {
      buildIgnoreProperty(superType, true, inheritedIgnoreProperties);
    }

    ContactSyncEntityConfig contactSyncEntityConfig = _contactSyncEntityConfigByType.get(type);

    if(contactSyncEntityConfig != null) {
      Collection ignoreProperties = contactSyncEntityConfig.getIgnoreProperties();
      for(Object o : ignoreProperties) {
        IgnoreProperty ignoreProperty = (IgnoreProperty) o;
        // A supertype's property is inherited only when its flag is set; the requested type's own
        // properties always apply.
        if(ignoreProperty.isappliesToSubtypes() || !isSupertype) {
          inheritedIgnoreProperties.add(ignoreProperty.getProperty());
        }
      }
    }
  }

  private static Logger getAppLogger()
  {
    return PLLoggerCategory.APPLICATION_ADDRESSBOOK_CONFIG;
  }

  /**
   * Returns the live internal map, not a copy.
   */
  public Map<IEntityType, Set<IEntityPropertyInfo>> getIgnorePropertiesByType(){
    return _ignorePropertiesByType;
  }

}
