package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;

import gw.entity.IEntityType;

import java.util.List;

/**
 * The contact relationship and contact sync configuration, held in PLDependencies.
 */
public interface ContactConfiguration {
  ContactRelationshipConfigFile getContactRelationshipConfigFile();

  ContactSyncConfigFile getContactSyncConfigFile();

  List getSyncableSourceRelationships( IEntityType contactType );

  List getSyncableTargetRelationships( IEntityType contactType );
}
