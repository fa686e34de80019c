package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

import java.util.List;

/**
 * The contact relationship and contact sync configuration, held in PLDependencies and loaded when
 * InitTab starts it.
 */
public interface ContactConfiguration extends Startable {
  ContactRelationshipConfigFile getContactRelationshipConfigFile();

  ContactSyncConfigFile getContactSyncConfigFile();

  List getSyncableSourceRelationships( IEntityType contactType );

  List getSyncableTargetRelationships( IEntityType contactType );
}
