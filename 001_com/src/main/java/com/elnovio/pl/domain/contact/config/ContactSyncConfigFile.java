/*
 * Loads the contact sync XML, checks it against its schema and turns it into lookup tables used
 * when syncing contacts. While parsing, addChild gathers each entity config in document order.
 * loadAndValidate then validates all of them, and that step also indexes them by entity type. Next
 * it builds a flat set of ignored properties, then the syncable relationships per type, then the
 * ignored properties per type. Each per-type set is built for Contact and for every subtype by
 * walking from the root supertype down to the type and applying the config found at each level. A
 * supertype's rule counts only when it is marked as applying to subtypes.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ContactSyncConfigFile extends AbstractNode implements ParentNode
{

  public static ContactSyncConfigFile loadAndValidate()
  {
    // Uses the file behind the sync config resource key; the overload below does the work and also
    // serves other files.
    return loadAndValidate(PLConfigResourceKeys.CONTACT_SYNC_CONFIG_XML.getFile());
  }

  public static ContactSyncConfigFile loadAndValidate(File configFile)
  {
    ConfigParser parser = new ConfigParser();
    // The schema file comes from its own resource key, and the root element must parse to this
    // class for the cast to work.
    ContactSyncConfigFile contactSyncConfigFile = (ContactSyncConfigFile)parser.parse(configFile, PLConfigResourceKeys.CONTACT_SYNC_CONFIG_XSD.getFile(), ContactSyncConfigFile.class.getPackage().getName(), null);
    // validate also fills _contactSyncEntityConfigByType, which both per-type build steps read, so
    // it must run before them.
    List errors = contactSyncConfigFile.validate();
    if (!errors.isEmpty()){
      for ( Iterator iter = errors.iterator(); iter.hasNext();)
      {
        String error = (String) iter.next();
        getLoggerCategory().error("Error occurred while initializing " + configFile.getName() + ": " + error);
      }
      // Every error is logged before the throw, so one failed load reports all problems instead of
      // just the first.
      throw new RuntimeException("Invalid match config file. Check log for errors");
    }

    // The flat ignore set reads only _entityConfigs. The two per-type builds need the type index
    // made during validation.
    contactSyncConfigFile.buildPropertiesToIgnore();
    contactSyncConfigFile.buildSyncableRelationshipsByType();
    contactSyncConfigFile.buildIgnorePropertiesByType();

    return contactSyncConfigFile;
  }

  /**
   * Returns a collection of EntityProperties that should not be synced. Note that
   * the set returned should be considered read-only. If got properties for a specific
   * subtype then the list will include inherited properties from parent types.
   * @param forEntity the contact type, or null for the properties of all types
   * @return the set of EntityProperties (for the supertype, the subtype or the Contact supertype) on which synching should be ignored
   */
  public Set getPropertiesToIgnore(IEntityType forEntity)
  {
    // The debug check skips building the log string when debug output is off.
    if (getLoggerCategory().isDebugEnabled()) {
      getLoggerCategory().debug("getPropertiesToIgnore: forEntity=:" + forEntity + "\n");
    }
    // A non-null type returns its per-type set, which includes inherited entries. It is null for a
    // type that has no entry, meaning Contact is not among its supertypes.
    if (forEntity != null) {
     return (Set) _ignorePropertiesByType.get(forEntity);
    }
    else {
      // For null, this returns the union of every config's ignore properties, without regard to
      // type; the build step made it unmodifiable.
      return _propertiesToIgnore;
    }
  }

  public Set getSyncableRelationships(IEntityType type) {
    Set result = (Set)_syncableRelationshipsByType.get(type);
    // An unknown type gets the shared immutable empty set, never null, so callers can iterate
    // without checking.
    return result == null ? Collections.EMPTY_SET : result;
  }

  public Set getAllSyncableRelationships() {
    // The union is built into a fresh set on each call, so changing it does not touch the per-type
    // sets.
    Set result = new HashSet();

    for ( Iterator iter = _syncableRelationshipsByType.values().iterator(); iter.hasNext();)
    {
      Set syncableRelationships = (Set) iter.next();
      result.addAll(syncableRelationships);
    }
    return result;
  }
  @Override
  public void addChild( Object obj )
  {
    // Only entity config nodes are accepted as children; they are kept in parse order for
    // validation and building.
    ArgCheck.isAssignable( obj.getClass(), ContactSyncEntityConfig.class, "obj" );
    _entityConfigs.add( obj );
  }

  private List validate()
  {
    List errors = new ArrayList();
    for ( Iterator iter = _entityConfigs.iterator(); iter.hasNext();)
    {
      ContactSyncEntityConfig contactSyncEntityConfig = (ContactSyncEntityConfig) iter.next();
      // Each config adds its own messages to the shared list, so validation goes on after the
      // first bad entry.
      contactSyncEntityConfig.validate(errors);
      // The key is the entity type resolved from the config's entity name. A second config for the
      // same type replaces the first here, but both stay in _entityConfigs.
      _contactSyncEntityConfigByType.put((IEntityTypeInternal) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( contactSyncEntityConfig.getEntity())), contactSyncEntityConfig);
    }
    return errors;
  }

  private void buildPropertiesToIgnore() {
    for ( Iterator iterator = _entityConfigs.iterator(); iterator.hasNext();)
    {
      ContactSyncEntityConfig contactSyncEntityConfig = (ContactSyncEntityConfig) iterator.next();
      // Each config adds to the one shared set, so the flat set joins the properties of all types.
      contactSyncEntityConfig.addFromIgnoreProperties(_propertiesToIgnore);
    }

    // don't allow this to be changed after its built
    _propertiesToIgnore = Collections.unmodifiableSet(_propertiesToIgnore);

    if(getLoggerCategory().isDebugEnabled() ) {
      getLoggerCategory().debug("Properties to ignore when syncing:\n" + StringUtils.join( _propertiesToIgnore.iterator(), '\n'));
    }
  }

  private void buildSyncableRelationshipsByType() {
    // Contact gets an entry first, then each subtype reported by getAllSubtypes, so every type in
    // the hierarchy has a set.
    _syncableRelationshipsByType.put((IEntityType) Contact.TYPE.get(), buildSyncableRelationshipsByType( (IEntityType) Contact.TYPE.get() ));
    Collection subtypes = ((IEntityType) Contact.TYPE.get()).getAllSubtypes();
    for (Iterator iter = subtypes.iterator(); iter.hasNext();)
    {
      IEntityType subtype = (IEntityType) iter.next();
      _syncableRelationshipsByType.put(subtype, buildSyncableRelationshipsByType(subtype));
    }

    if (getLoggerCategory().isDebugEnabled()) {
      getLoggerCategory().debug("Contact relationships to include when syncing, by subtype:\n" + StringUtils.join( _syncableRelationshipsByType.entrySet().iterator(), '\n'));
    }
  }

  private Set buildSyncableRelationshipsByType(IEntityType type) {

    Set inheritedSyncableRelationships = new HashSet();
    // The starting type is passed with isSupertype false, so all of its own rules apply; the
    // recursion marks its ancestors true.
    buildSyncableRelationships(type, false, inheritedSyncableRelationships);
    return inheritedSyncableRelationships;
  }

  /**
   * Supertypes are applied before the type itself. Example: Contact includes X for subtypes and
   * includes Y only for itself, and Person excludes X. The set for Person is empty: X is added at
   * the Contact level, then removed at Person, and Y is skipped. The set for Contact is {X, Y}.
   */
  private void buildSyncableRelationships(IEntityType type, boolean isSupertype, Set inheritedSyncableRelationships) {
    IEntityType superType = (IEntityType) type.getSupertype();
    if (superType != null) {
      // recurse up the hierarchy
      buildSyncableRelationships(superType, true, inheritedSyncableRelationships);
    }

    ContactSyncEntityConfig contactSyncEntityConfig = (ContactSyncEntityConfig) _contactSyncEntityConfigByType.get(type);

    if (contactSyncEntityConfig != null) {
      // apply Excludes
      Collection excludeRelaitonships = contactSyncEntityConfig.getExcludeRelaitonships();
      // Excludes run before includes at the same level, so a code both excluded and included there
      // ends up included. Excludes can only remove codes added at higher levels.
      for (Iterator iter = excludeRelaitonships.iterator(); iter.hasNext();) {
        ExcludeRelationship excludeRelationship = (ExcludeRelationship) iter.next();
        // A rule from a supertype counts only when it applies to subtypes; rules on the type
        // itself always count.
        if (excludeRelationship.isAppliesToSubtypes() || !isSupertype) {
          inheritedSyncableRelationships.remove(excludeRelationship.getContactBidiRelCode());
        }
      }
      // apply Includes
      Collection includeRelationships = contactSyncEntityConfig.getIncludeRelationships();
      for (Iterator iter = includeRelationships.iterator(); iter.hasNext();) {
        IncludeRelationship includeRelationship = (IncludeRelationship) iter.next();
        if (includeRelationship.isAppliesToSubtypes() || !isSupertype) {
          inheritedSyncableRelationships.add(includeRelationship.getContactBidiRelCode());
        }
      }
    }
  }

  private void buildIgnorePropertiesByType() {
    // an entry is built for Contact and every subtype, with inherited properties included
    _ignorePropertiesByType.put((IEntityType) Contact.TYPE.get(), buildIgnorePropertiesByType((IEntityType) Contact.TYPE.get()));
    Collection subtypes = ((IEntityType) Contact.TYPE.get()).getAllSubtypes();
    for (Iterator iter = subtypes.iterator(); iter.hasNext();)
    {
      IEntityType subtype = (IEntityType) iter.next();
      _ignorePropertiesByType.put(subtype, buildIgnorePropertiesByType(subtype));
    }

    if (getLoggerCategory().isDebugEnabled()) {
      getLoggerCategory().debug("Properties to ignore when syncing, by subtype:\n" + StringUtils.join( _ignorePropertiesByType.entrySet().iterator(), '\n'));
    }
  }

  private Set buildIgnorePropertiesByType(IEntityType type) {

    Set inheritedIgnoreProperties = new HashSet();
    // Same top-down walk as for relationships, but ignore rules only add, so nothing inherited is
    // ever removed.
    buildIgnoreProperty(type, false, inheritedIgnoreProperties);
    return inheritedIgnoreProperties;
  }

  private void buildIgnoreProperty(IEntityType type, boolean isSupertype, Set inheritedIgnoreProperties) {
    IEntityType superType = (IEntityType) type.getSupertype();
    if (superType != null) {
      // recurse up the hierarchy
      buildIgnoreProperty(superType, true, inheritedIgnoreProperties);
    }

    ContactSyncEntityConfig contactSyncEntityConfig = (ContactSyncEntityConfig) _contactSyncEntityConfigByType.get(type);

    if (contactSyncEntityConfig != null) {
      Collection ignoreProperties = contactSyncEntityConfig.getIgnoreProperties();
      for (Iterator iter = ignoreProperties.iterator(); iter.hasNext();) {
        IgnoreProperty ignoreProperty = (IgnoreProperty) iter.next();
        // Properties from ancestors are added only when the ancestor's rule applies to subtypes;
        // the type's own rules always apply.
        if (ignoreProperty.isappliesToSubtypes() || !isSupertype) {
          inheritedIgnoreProperties.add(ignoreProperty.getProperty());
        }
      }
    }
  }

  /**
   * Static because the static loadAndValidate logs through it before any instance state exists.
   */
  private static LoggerCategory getLoggerCategory() {
    return PLLoggerCategory.APPLICATION_ADDRESSBOOK_CONFIG;
  }

  private Collection _entityConfigs = new ArrayList();
  /**
   * After buildPropertiesToIgnore this field holds an unmodifiable view of the set built here.
   */
  private Set _propertiesToIgnore = new HashSet();

  /**
   * Filled during validate, keyed by resolved entity type, and read by both per-type builders.
   */
  private Map _contactSyncEntityConfigByType = new HashMap();
  private Map _syncableRelationshipsByType = new HashMap();

    /**
     * Returns the map itself, not a copy; its keys are Contact and each subtype once loading is
     * done.
     */
    public Map getIgnorePropertiesByType() {
        return _ignorePropertiesByType;
    }

    private Map _ignorePropertiesByType = new HashMap();

  private static final String CONTACT_SYNC_CONFIG_FILENAME = "contact-sync-config.xml";

}
