package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.contact.TmpContactAddressLink;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.triggers.CreateAllIndexesVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreatePrimaryKeyVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.CreateTable;
import com.elnovio.pl.system.database.schema.triggers.SetColumnToNullVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.TruncateTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.UpdateStatisticsOnBaseTableVersionTrigger;
import typekey.SQLStatementType;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Iterates through all of the Contacts and their linked addresses, creating
 * new copies of all of the shared, unique addresses attached to these contacts.
 */
public class EnforceAddressUniquenessVersionTriggerGroup extends VersionTriggerGroupBase {
  /**
   *  Temporary link table
   */
  protected DBTable _tmpCALink = getDBTable(TmpContactAddressLink.TYPE.get());

  /**
   * True if this trigger group is running in AB, false otherwise.
   */
  protected boolean _inAB;

  /**
   * True if the AB contact tables should be used.
   */
  protected boolean _useABTables;

  /**
   * If this flag is set to true then only the primary address part of the trigger group
   * will be executed and the contact address part will be ignored.
   */
  private boolean _forPrimaryAddressOnly;

  /**
   * The constructor.
   */
  public EnforceAddressUniquenessVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                     int dataModelSchemaVersion) {
    // _forPrimaryAddressOnly is not set here, so it stays false and all three passes stay eligible
    // unless the AB constructor changes it.
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _inAB = false;
    _useABTables = false;
    setApplicableToPlatform(true);
  }

  /**
   * The constructor that's used by AB.
   */
  public EnforceAddressUniquenessVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                     int dataModelSchemaVersion, boolean inAB, boolean useABTables,
                                                     boolean justForPrimaryAddressIndex) {
    // Delegates first so the platform flag is still set, then overrides the defaults. When
    // justForPrimaryAddressIndex is true, the two contact address checks are never queried.
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _inAB = inAB;
    _useABTables = useABTables;
    _forPrimaryAddressOnly = justForPrimaryAddressIndex;
  }

  /**
   * check if there is a primary address/contact duplication.
   */
  static boolean checkPrimAddrDups(String contactTable) {
    // Finds any primary address shared by two or more contacts. For example, primaryaddressid
    // values 7, 7 and 9 give a group for 7 with a count of 2, so a row is found. Null primary
    // addresses are excluded, so contacts without one never count as sharing.
    return rowFound(" FROM (SELECT count(*) cnt FROM "
        + contactTable
        + " WHERE primaryaddressid IS NOT NULL"
        + " GROUP BY primaryaddressid HAVING COUNT(*) > 1) a");
  }

  /**
   * check if there is a contactaddress/address duplication.
   */
  static boolean checkContAddrDups(String contactAddressTable) {
    // Finds any address referenced by two or more contact address rows. Null addressid values are
    // excluded.
    return rowFound(" FROM (SELECT count(*) cnt FROM "
        + contactAddressTable
        + " WHERE addressid IS NOT NULL"
        + " GROUP BY addressid HAVING COUNT(*) > 1) a");
  }

  /**
   * check if there is a primary address/contactaddress duplication.
   */
  static boolean checkPrimAddrContAddrDup(String contactTable, String contactAddressTable) {
    // The join matches on address id alone. An address counts as soon as it is both some contact's
    // primary address and some contact address row's address, whichever contact owns that row.
    return rowFound(" FROM "
        + contactTable
        + " cc, "
        + contactAddressTable
        + " coa "
        + " WHERE coa.addressid = cc.primaryaddressid");
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    // AB contact tables are named directly. Otherwise the names come from the data model.
    String contTbl = null;
    String contAddrTbl = null;
    if (_useABTables == true) {
      contTbl = "ab_abcontact";
      contAddrTbl = "ab_abcontactaddress";
    } else {
      contTbl = getTableName(Contact.TYPE.get());
      contAddrTbl = getTableName(ContactAddress.TYPE.get());
    }

    // see what if any version triggers are actually necessary
    final boolean doPrimAddr = checkPrimAddrDups(contTbl);
    final boolean doContAddr = _forPrimaryAddressOnly ? false : checkContAddrDups(contAddrTbl);
    final boolean doPrimAddrContAddr = _forPrimaryAddressOnly ? false : checkPrimAddrContAddrDup(contTbl, contAddrTbl);

    // With no sharing of any kind, nothing is returned and neither the temporary table nor the
    // temporary column is created.
    if (doPrimAddrContAddr || doContAddr || doPrimAddr) {
      // create temporary map table. This will be used to relink addresses
      List<VersionTrigger> allTriggers = new ArrayList<VersionTrigger>();
      // The link table and the temporary column are created once and shared by every pass. Each
      // pass truncates the table when done, and later passes null the column before starting.
      createTemporaryTable(allTriggers);
      allTriggers.add(new AddTempColumn(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion));

      // Passes run in a fixed order: primary addresses, then contact addresses, then the overlap
      // between the two.
      if (doPrimAddr == true) {
        uniqueifyContactPrimaryAddress(allTriggers, contTbl, contAddrTbl);
      }

      if (doContAddr == true) {
        if (doPrimAddr == true) {
          // The temporary column added to the address table by AddTempColumn above may still hold
          // values from the previous step. Set the current contents to null because they're false positives
          SetColumnToNullVersionTrigger trigger = new SetColumnToNullVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
              _dataModelSchemaVersion, getTableName(AddressBase.TYPE.get()), ContactAddressUniquenessVersionTriggerBase.TMP_CONTACT_ID);

          trigger.setApplicableToPlatform(true);
          allTriggers.add(trigger);
        }

        uniqueifyContactAddressAddress(allTriggers, contTbl, contAddrTbl);
      }
      if (doPrimAddrContAddr == true) {
        // Nulling is needed only if an earlier pass ran. Otherwise the column still holds only
        // what it held after AddTempColumn.
        if (doPrimAddr == true || doContAddr == true) {
          // The temporary column added to the address table by AddTempColumn above may still hold
          // values from the previous steps. Set the current contents to null because they're false positives
          SetColumnToNullVersionTrigger trigger = new SetColumnToNullVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
              _dataModelSchemaVersion, getTableName(AddressBase.TYPE.get()), ContactAddressUniquenessVersionTriggerBase.TMP_CONTACT_ID);

          trigger.setApplicableToPlatform(true);
          allTriggers.add(trigger);
        }
        uniqueifyContactAddressContactPrimaryAddress(allTriggers, contTbl, contAddrTbl);
      }

      // finally, drop the temporary column added by AddTempColumn above
      allTriggers.add(new DropTempColumn(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion));
      return allTriggers.toArray(new VersionTrigger[allTriggers.size()]);
    }
    return new VersionTrigger[0];
  }

  /**
   * Order matters here: the primary key and indexes can only be built after the table exists.
   */
  private void createTemporaryTable(List<VersionTrigger> allTriggers) {
    // Create temporary table for storing "duplicate" addresses
    CreateTable createTableTrigger = new CreateTable(
        _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, TmpContactAddressLink.TYPE.get());
    createTableTrigger.setApplicableToPlatform(true);
    allTriggers.add(createTableTrigger);

    // Add primary key
    CreatePrimaryKeyVersionTrigger createPKTrigger = new CreatePrimaryKeyVersionTrigger(
        _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _tmpCALink);
    createPKTrigger.setApplicableToPlatform(true);
    allTriggers.add(createPKTrigger);

    // Add all the indexes
    CreateAllIndexesVersionTrigger createIndexesTrigger = new CreateAllIndexesVersionTrigger(
        _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, _tmpCALink);
    createIndexesTrigger.setApplicableToPlatform(true);
    allTriggers.add(createIndexesTrigger);
  }

  /**
   * Each pass follows the same sequence. First duplicate the shared addresses. Then copy the rows
   * with TMP_CONTACT_ID set into the link table and refresh its statistics. Next repoint the
   * owning rows at the copies. Finally empty the link table.
   */
  void uniqueifyContactPrimaryAddress(List triggers, String contactTable, String contactAddressTable) {
    // Duplicate Address entities that are reused as primary address by more than one contact
        triggers.add(new DuplicateReusedContactPrimaryAddressAddresses(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));

    // Populate the temporary link table
    triggers.add(new PopulateTmpContactAddressLinkTable(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion));

    // Update statistics on the base table
    UpdateStatisticsOnBaseTableVersionTrigger updateStatisticsTrigger = new UpdateStatisticsOnBaseTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, _tmpCALink, true);
    updateStatisticsTrigger.setApplicableToPlatform(true);
    triggers.add(updateStatisticsTrigger);

    // Re-link newly created addresses to contact
    triggers.add(new ReLinkDuplicatedContactPrimaryAddressAddresses(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));

    // Now truncate the temporary table since it's no longer needed
    TruncateTableVersionTrigger truncateTableTrigger = new TruncateTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, _tmpCALink, true);
    truncateTableTrigger.setApplicableToPlatform(true);
    triggers.add(truncateTableTrigger);
  }

  /**
   * Same sequence as the primary address pass, but contact address rows are repointed.
   */
  void uniqueifyContactAddressAddress(List triggers, String contactTable, String contactAddressTable) {
    // Find all Address entities that are referenced by more than one contact address instance
    triggers.add(new DuplicateReusedContactAddressAddresses(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));
    triggers.add(new PopulateTmpContactAddressLinkTable(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion));
    UpdateStatisticsOnBaseTableVersionTrigger updateStatisticsOnBaseTableVersionTrigger = new UpdateStatisticsOnBaseTableVersionTrigger(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, _tmpCALink, true);
    updateStatisticsOnBaseTableVersionTrigger.setApplicableToPlatform(true);
    triggers.add(updateStatisticsOnBaseTableVersionTrigger);
    triggers.add(new ReLinkDuplicatedContactAddressAddresses(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));
    TruncateTableVersionTrigger truncateTableVersionTrigger = new TruncateTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, _tmpCALink, true);
    truncateTableVersionTrigger.setApplicableToPlatform(true);
    triggers.add(truncateTableVersionTrigger);
  }

  /**
   * Here the contact address side is relinked, through ReLinkDuplicatedContactAddressAddresses.
   * Primary addresses keep the address they already point at.
   */
  void uniqueifyContactAddressContactPrimaryAddress(List<VersionTrigger> triggers, String contactTable, String contactAddressTable) {
    // Find all Address entities that are referenced both by a contact address and a contact's primary address
    triggers.add(new DuplicateReusedContactAddressContactPrimaryAddresses(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));
    triggers.add(new PopulateTmpContactAddressLinkTable(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion));
    UpdateStatisticsOnBaseTableVersionTrigger updateStatisticsOnBaseTableVersionTrigger = new UpdateStatisticsOnBaseTableVersionTrigger(_schemaMajorVersion,
        _platformDataModelSchemaVersion, _dataModelSchemaVersion, _tmpCALink, true);
    updateStatisticsOnBaseTableVersionTrigger.setApplicableToPlatform(true);
    triggers.add(updateStatisticsOnBaseTableVersionTrigger);
    triggers.add(new ReLinkDuplicatedContactAddressAddresses(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, contactTable, contactAddressTable, _inAB));
    TruncateTableVersionTrigger truncateTableVersionTrigger = new TruncateTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
        _dataModelSchemaVersion, _tmpCALink, true);
    truncateTableVersionTrigger.setApplicableToPlatform(true);
    triggers.add(truncateTableVersionTrigger);
  }

  /**
   * Adds a temporary column named TMP_CONTACT_ID, with an index, to the address table.
   */
  public static class AddTempColumn extends ContactAddressUniquenessVersionTriggerBase {
    /**
     * The constructor.
     */
    public AddTempColumn(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
      // The contact table names are not needed, since only _addressTable is used.
      super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, "", "");
    }

    @Override
    public String getDescription() {
      return "Adds a temporary column named \"" + TMP_CONTACT_ID + "\" to " + _addressTable
          + " and an index on that column named \"" + TMP_CONTACT_ID + "\".";
    }

    @Override
    public boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
      // The column is skipped if it already exists, so a rerun does not fail on the add.
      return !columnExists(_addressTable, TMP_CONTACT_ID);
    }

    @Override
    public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>();
      // The add may take several statements, and each one is wrapped separately.
      String[] addColumnSQL = getDatabase().getDBCatalogSupport().getAddColumnSQL(_addressTable, TMP_CONTACT_ID + " integer");
      for (int i = 0; i < addColumnSQL.length; i++) {
        statements.add(new WrappedSQLStatement(addColumnSQL[i],
            "Ensure Address entities are not re-used between Contacts", SQLStatementType.TC_ADDCOLUMN, _addressTable));
      }
      // The index is placed in the address table's tablespace. It is named after the column, which
      // is the name DropTempColumn drops.
      String tableSpaceName = getDatabase().getDataModel().getDBTable(AddressBase.TYPE.get()).getTableSpaceName();
      String createIndexSQL = getDBCatalogSupport().getCreateColumnBasedIndexSQL(
          _addressTable, false, false, TMP_CONTACT_ID, new String[] {TMP_CONTACT_ID},
          new boolean[] {true}, new boolean[] {false}, tableSpaceName, false, false);
      statements.add(new WrappedSQLStatement(createIndexSQL, "Ensure Address entities are not re-used between Contacts",
          SQLStatementType.TC_CREATEINDEX, _addressTable));
      return statements.toArray(new WrappedSQLStatement[statements.size()]);
    }
  }

  /**
   * Drops the temporary TMP_CONTACT_ID column and its index from the address table.
   */
  public static class DropTempColumn extends ContactAddressUniquenessVersionTriggerBase {
    /**
     * The constructor.
     */
    public DropTempColumn(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, "", "");
    }

    @Override
    public boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
      // Nothing is dropped when the column is already gone.
      return columnExists(_addressTable, TMP_CONTACT_ID);
    }

    @Override
    public String getDescription() {
      return "Drops the temporary column " + TMP_CONTACT_ID + "from " + _addressTable + " that is used during this upgrade group";
    }

    @Override
    public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>();
      // The index is dropped first, while the column it covers still exists.
      statements.add(new WrappedSQLStatement(getDatabase().getDBCatalogSupport().getDropIndexSQL(_addressTable, TMP_CONTACT_ID),
          "Ensure Address entities are not re-used between Contacts", SQLStatementType.TC_DROPINDEX, _addressTable));
      String[] dropColumnSQL = getDatabase().getDBCatalogSupport().getDropColumnSQL(_addressTable, TMP_CONTACT_ID);
      for (int i = 0; i < dropColumnSQL.length; i++) {
        statements.add(new WrappedSQLStatement(dropColumnSQL[i],
            "Ensure Address entities are not re-used between Contacts", SQLStatementType.TC_DROPCOLUMN, _addressTable));
      }
      return statements.toArray(new WrappedSQLStatement[statements.size()]);
    }
  }

  private DBTable getDBTable(IEntityType eit){
    return getDatabase().getDataModel().getDBTable(eit);
  }
}
