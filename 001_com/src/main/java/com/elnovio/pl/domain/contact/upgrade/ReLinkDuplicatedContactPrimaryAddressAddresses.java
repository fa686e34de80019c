/*
 * Repoints each contact's primary address column at the new address copy recorded in the temporary
 * link table. The trigger group runs it after the primary-address duplication, the link table
 * population and the statistics update, and before the link table is truncated, so only that
 * step's link rows are read.
 */
package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

public class ReLinkDuplicatedContactPrimaryAddressAddresses extends ContactAddressUniquenessVersionTriggerBase {

  public ReLinkDuplicatedContactPrimaryAddressAddresses(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                        int dataModelSchemaVersion, String contactTable,
                                                        String contactAddressTable) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
        contactTable, contactAddressTable);
  }

  /**
   * This is the variant taking the AB flag, which is the one the trigger group constructs.
   */
  public ReLinkDuplicatedContactPrimaryAddressAddresses(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                        int dataModelSchemaVersion, String contactTable,
                                                        String contactAddressTable, boolean inAB) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, contactTable,
        contactAddressTable, inAB);
  }

  @Override
  public String getDescription() {
    return "Link new addresses to the appropriate" + _contactTable + ".primaryaddress";
  }

  @Override
  public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    return linkPrimaryAddressToNewAddresses();
  }

  /**
   * Update the contact table's PrimaryAddressID column to point to the newly duplicated address
   * recorded in the temporary link table.
   */
  WrappedSQLStatement[] linkPrimaryAddressToNewAddresses() {
    // The join matches tmp.ID against the contact row's id, so each link row's id, copied from
    // TMP_CONTACT_ID, must be a contact ID. For example, a link row (id 3, TempAddressID 55) moves
    // contact 3's primary address from 20 to 55, while a contact already on 55 fails the
    // inequality and is left alone.
    String sql = DatabaseDependencies.getDatabase().getDBSupport().getUpdateJoinSQL(
        _contactTable,
        _tempLinkingTable, 
        new SourceTargetPair[]{new SourceTargetPair("TempAddressID", "PrimaryAddressID")},
        "ID", "tmp",
        "tmp.ID = " + _contactTable + ".id AND " + "PrimaryAddressID <> " + "TempAddressID", null, null);   
    // A single update statement is returned, recorded against the contact table.
    return new WrappedSQLStatement[]{new WrappedSQLStatement(sql,
        "Link new addresses to the appropriate" + _contactTable + ".primaryaddress",
        SQLStatementType.TC_UPDATE, _contactTable)};
  }
}
