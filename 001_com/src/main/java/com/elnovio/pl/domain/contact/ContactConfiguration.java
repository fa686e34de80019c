package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

import java.util.List;

/**
 * The contact relationship and contact sync configuration, loaded when the server starts it.
 */
public interface ContactConfiguration extends Startable
{
  ContactRelationshipConfigFile getContactRelationshipConfigFile();

  ContactSyncConfigFile getContactSyncConfigFile();

  /**
   * @param contactType a contact type, or null for every contact type
   * @return the contact relationships, seen from the source side, that are synchronized for the type
   */
  List getSyncableSourceRelationships(IEntityType contactType);

  /**
   * @param contactType a contact type, or null for every contact type
   * @return the contact relationships, seen from the target side, that are synchronized for the type
   */
  List getSyncableTargetRelationships(IEntityType contactType);
}
