/*
 * Holds the loaded contact relationship and contact sync configurations and derives from them
 * which relationships to sync for a contact type. init registers an instance whose fields are
 * still null as the global contact configuration. start must then run to load both files; until it
 * does, the getters return null and the syncable-relationship queries fail. A package-private
 * constructor loads both at once, reading the sync config from a given file.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.domain.contact.config.ContactRelationshipAccessor;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.ContactBidiRel;

public class ContactConfigurationImpl implements ContactConfiguration {
  private ContactRelationshipConfigFile _contactRelationshipConfigFile;
  private ContactSyncConfigFile _contactSyncConfigFile;

  public static void init() {
    PLDependencies.setContactConfiguration( new ContactConfigurationImpl() );
  }

  public ContactRelationshipConfigFile getContactRelationshipConfigFile() {
    return _contactRelationshipConfigFile;
  }

  public ContactSyncConfigFile getContactSyncConfigFile() {
    return _contactSyncConfigFile;
  }

  /**
   * Resolves each syncable bidirectional relationship through the relationship config's accessor
   * and keeps the ContactRel of those whose accessor is not forward. A null type means the
   * syncable relationships of all types.
   */
  public List getSyncableSourceRelationships( IEntityType contactType ) {
    Set syncableRelationships;
    if ( contactType == null ) {
      syncableRelationships = _contactSyncConfigFile.getAllSyncableRelationships();
    } else {
      syncableRelationships = _contactSyncConfigFile.getSyncableRelationships( contactType );
    }
    List sourceRelationships = new ArrayList();
    for(Iterator iter = syncableRelationships.iterator(); iter.hasNext();) {
      ContactBidiRel contactBidiRel = (ContactBidiRel)iter.next();
      ContactRelationshipAccessor accessor = _contactRelationshipConfigFile.getAccessor( contactBidiRel );
      // Assumes the relationship config has an accessor for every syncable relationship.
      if ( !accessor.isForward() ) {
        sourceRelationships.add( accessor.getContactRel() );
      }
    }
    return sourceRelationships;
  }

  /**
   * Mirror of the source query: keeps only accessors that are forward. For example, if the sync
   * config lists three relationships whose accessors are forward, forward and reverse, this
   * returns two ContactRel values and the source query returns one.
   */
  public List getSyncableTargetRelationships( IEntityType contactType ) {
    Set syncableRelationships;
    if ( contactType == null ) {
      syncableRelationships = _contactSyncConfigFile.getAllSyncableRelationships();
    } else {
      syncableRelationships = _contactSyncConfigFile.getSyncableRelationships( contactType );
    }
    List targetRelationships = new ArrayList();
    for(Iterator iter = syncableRelationships.iterator(); iter.hasNext();) {
      ContactBidiRel contactBidiRel = (ContactBidiRel)iter.next();
      ContactRelationshipAccessor accessor = _contactRelationshipConfigFile.getAccessor( contactBidiRel );
      if ( accessor.isForward() ) {
        targetRelationships.add( accessor.getContactRel() );
      }
    }
    return targetRelationships;
  }

  /**
   * Constructs an object that loads the contact sync config from the given file.
   *
   * @param contactSycnConfigFile The contact sync config file used
   */
  ContactConfigurationImpl( File contactSycnConfigFile ) {
    _contactRelationshipConfigFile = ContactRelationshipConfigFile.loadAndValidateContactConfig();
    _contactSyncConfigFile = ContactSyncConfigFile.loadAndValidate( contactSycnConfigFile );
  }

  /**
   * Leaves both config fields null until start runs.
   */
  private ContactConfigurationImpl() {
  }

  /**
   * Loads the sync config from its default source, unlike the package-private constructor, which
   * takes an explicit file; a later call reloads and replaces both configs.
   */
  public void start() throws Exception {
    _contactRelationshipConfigFile = ContactRelationshipConfigFile.loadAndValidateContactConfig();
    _contactSyncConfigFile = ContactSyncConfigFile.loadAndValidate();
  }

  /**
   * Releases nothing; the loaded configs stay in place after stopping.
   */
  public void stop() throws Exception {

  }

}
