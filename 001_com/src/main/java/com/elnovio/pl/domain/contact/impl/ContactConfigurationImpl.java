/*
 * Holds the contact relationship configuration and the contact sync configuration and answers
 * which relationships are syncable for a contact type, split by direction. init registers an empty
 * instance with PLDependencies, and both config fields stay null until start loads and validates
 * them. The getters and relationship queries therefore depend on start having run first. A
 * package-level constructor loads both configs at once, reading the sync config from a given file.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactConfigurationImpl implements ContactConfiguration
{
  /* ***************************************************
   *
   *     Constructors
   *
   * ***************************************************/

  /**
   * Registers a new contact configuration with the system dependencies. The configuration files
   * are loaded and validated when {@link #start()} is called.
   * 
   */
  public static void init()
  {
    PLDependencies.setContactConfiguration(new ContactConfigurationImpl());
  }

  /* ***************************************************
   *
   *     Getters & Setters
   *
   * ***************************************************/

  @Override
  public ContactRelationshipConfigFile getContactRelationshipConfigFile()
  {
    return _contactRelationshipConfigFile;
  }

  @Override
  public ContactSyncConfigFile getContactSyncConfigFile()
  {
    return _contactSyncConfigFile;
  }

  /* ***************************************************
   *
   *     Extension Methods
   *
   * ***************************************************/

  @Override
  public List getSyncableSourceRelationships(IEntityType contactType)
  {
    Set syncableRelationships;

    // A null contact type asks for syncable relationships across all contact types instead of one.
    if (contactType == null) {
      syncableRelationships = _contactSyncConfigFile.getAllSyncableRelationships();
    } else {
      syncableRelationships = _contactSyncConfigFile.getSyncableRelationships(contactType);
    }

    List sourceRelationships = new ArrayList();
    Iterator iter = syncableRelationships.iterator();
    while (iter.hasNext()) {
      ContactBidiRel  contactBidiRel = (ContactBidiRel)iter.next();
      // Each syncable bidirectional relationship is looked up in the relationship config to get
      // its accessor, whose direction decides which list it belongs to.
      ContactRelationshipAccessor accessor = _contactRelationshipConfigFile.getAccessor(contactBidiRel);

      // Only non-forward accessors count as source relationships; getSyncableTargetRelationships
      // keeps the forward ones, so for the same contact type each syncable relationship lands in
      // exactly one of the two lists.
      if (!accessor.isForward()) {
        sourceRelationships.add(accessor.getContactRel());
      }
    }
    
    return sourceRelationships;
  }

  @Override
  public List getSyncableTargetRelationships(IEntityType contactType)
  {
    Set syncableRelationships;

    if (contactType == null) {
      syncableRelationships = _contactSyncConfigFile.getAllSyncableRelationships();
    } else {
      syncableRelationships = _contactSyncConfigFile.getSyncableRelationships(contactType);
    }

    List targetRelationships = new ArrayList();
    Iterator iter = syncableRelationships.iterator();
    while (iter.hasNext()) {
      ContactBidiRel  contactBidiRel = (ContactBidiRel)iter.next();
      ContactRelationshipAccessor accessor = _contactRelationshipConfigFile.getAccessor(contactBidiRel);

      // Mirror of the source query: only forward accessors are kept.
      if (accessor.isForward()) {
        targetRelationships.add(accessor.getContactRel());
      }
    }

    return targetRelationships;
  }

  /* ***************************************************
   *
   *     Internal Helpers
   *
   * ***************************************************/

  ContactConfigurationImpl(File contactSycnConfigFile)
  {
    // Loads the relationship config just as start does, but takes the sync config from the given
    // file rather than the no-argument loader.
    _contactRelationshipConfigFile = ContactRelationshipConfigFile.loadAndValidateContactConfig();
    _contactSyncConfigFile = ContactSyncConfigFile.loadAndValidate(contactSycnConfigFile);
  }

  /**
   * Leaves both configs null; start fills them.
   */
  private ContactConfigurationImpl()
  {
  }

  @Override
  public void start() throws Exception
  {
    _contactRelationshipConfigFile = ContactRelationshipConfigFile.loadAndValidateContactConfig();
    _contactSyncConfigFile = ContactSyncConfigFile.loadAndValidate();
  }

  /**
   * Nothing is released, so the loaded configs stay in place after stop.
   */
  @Override
  public void stop() throws Exception
  {
  }

  /* ***************************************************
   *
   *     Member Variables
   *
   * ***************************************************/
  private ContactRelationshipConfigFile _contactRelationshipConfigFile;
  private ContactSyncConfigFile _contactSyncConfigFile;
}
