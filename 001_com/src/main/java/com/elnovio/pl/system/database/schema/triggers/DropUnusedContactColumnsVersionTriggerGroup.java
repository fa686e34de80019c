/*
 * Supplies one upgrade trigger that drops obsolete columns from the Contact table.
 * getVersionTriggers passes the group's three version numbers on to a single
 * DropColumnsVersionTrigger. That trigger also gets the Contact table name and eight column names.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

/**
 * Drops Contact columns that are no longer used
 */
public class DropUnusedContactColumnsVersionTriggerGroup extends VersionTriggerGroupBase {

  public DropUnusedContactColumnsVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    // The reserved ID names are built by suffixing a digit, so the base name plus "1" gives
    // ReservedID1, through ReservedID5. Mixed-case and lower-case names are passed exactly as
    // written.
    return new VersionTrigger[]{
        new DropColumnsVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
          CONTACT_TABLE_NAME,
          new String[] {
              IN_ADDRESS_BOOK_COLUMN_NAME,
              RESERVED_ID_COLUMN_NAME + "1",
              RESERVED_ID_COLUMN_NAME + "2",
              RESERVED_ID_COLUMN_NAME + "3",
              RESERVED_ID_COLUMN_NAME + "4",
              RESERVED_ID_COLUMN_NAME + "5",
              ADDRESS_BOOK_VERSION,
              SYNCED_VERSION
          })
    };
  }

  /**
   * Computed once, at class initialization, by passing the Contact entity type to getTableName.
   */
  private static String CONTACT_TABLE_NAME = getTableName(Contact.TYPE.get());
  private static String IN_ADDRESS_BOOK_COLUMN_NAME = "InAddressBook";
  private static String RESERVED_ID_COLUMN_NAME = "ReservedID";
  private static String ADDRESS_BOOK_VERSION = "addressbookversion";
  private static String SYNCED_VERSION = "syncedversion";
}
