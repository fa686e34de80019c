/*
 * Repoints contact address rows at the new address copies recorded in the temporary link table.
 * The trigger group queues it after the link table is populated and its statistics are updated,
 * and before the table is truncated, so the join sees only the current step's rows. The group uses
 * it for both the contact-address and the contact-address-versus-primary-address steps.
 */
package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

public class ReLinkDuplicatedContactAddressAddresses extends ContactAddressUniquenessVersionTriggerBase {
  public ReLinkDuplicatedContactAddressAddresses(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                 int dataModelSchemaVersion, String contactTable, String contactAddressTable) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
        contactTable, contactAddressTable);
  }

  /**
   * This is the variant taking the AB flag, which is the one the trigger group constructs.
   */
  public ReLinkDuplicatedContactAddressAddresses(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                 int dataModelSchemaVersion, String contactTable,
                                                 String contactAddressTable, boolean inAB) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion,
        contactTable, contactAddressTable, inAB);
  }

  @Override
  public String getDescription() {
    return "Link new addresses to " + _contactAddressTable + ".addressid";
  }

  @Override
  public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    return linkContactAddressAddressToNewAddresses();
  }

  /**
   * Update the contact address table's AddressID column to point to the newly duplicated address
   * recorded in the temporary link table.
   */
  WrappedSQLStatement[] linkContactAddressAddressToNewAddresses() {
    // The join matches tmp.ID against the contact address row's id, so each link row's id, copied
    // from TMP_CONTACT_ID, must be a contact address ID. The inequality leaves rows that already
    // point at the new address untouched. For example, a link row (id 7, TempAddressID 42) moves
    // contact address 7 from address 10 to 42.
    String sql = DatabaseDependencies.getDatabase().getDBSupport().getUpdateJoinSQL(
        _contactAddressTable, _tempLinkingTable, 
        new SourceTargetPair[]{new SourceTargetPair("TempAddressID", "AddressID")},
        "ID", "tmp",
        "tmp.ID  = " + _contactAddressTable + ".id AND TempAddressID <> AddressID",
        null, null);   
    // A single update statement is returned, recorded against the contact address table.
    return new WrappedSQLStatement[]{new WrappedSQLStatement(sql,
        "Link new addresses to " + _contactAddressTable + ".addressid",
        SQLStatementType.TC_UPDATE, _contactAddressTable)};
  }
}
