/*
 * Copies each address row flagged in its temporary TMP_CONTACT_ID column into the temporary link
 * table, which the relink triggers then join against. The trigger group runs it after a duplicate
 * step and before the statistics update and relink.
 */
package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

public class PopulateTmpContactAddressLinkTable extends ContactAddressUniquenessVersionTriggerBase {
  public PopulateTmpContactAddressLinkTable(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, "","");
  }

  WrappedSQLStatement[] copyContactAddressLinkingInformationIntoTempTable(){
    // Each flagged address gives one link row: id takes the TMP_CONTACT_ID value, while
    // TempAddressID and PublicID both take the address's own ID. Rows whose TMP_CONTACT_ID is null
    // are skipped.
    String sql = "INSERT INTO " + _tempLinkingTable + " (id, TempAddressID, PublicID)\n" +
        "  SELECT " +
        TMP_CONTACT_ID +
        ", ca.ID, ca.ID\n" +
        "  FROM " +
        _addressTable +
        " ca\n" +
        "  WHERE " +
        TMP_CONTACT_ID +
        " IS NOT NULL";

    return new WrappedSQLStatement[]{new WrappedSQLStatement(sql, "Copy Address & Contact linking information into temporary table " + _tempLinkingTable,
        SQLStatementType.TC_INSERT, _tempLinkingTable)};
  }


  @Override
  public String getDescription() {
    return "Copy new address rows into " + _tempLinkingTable + " in preparation for updates";
  }

  @Override
  public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    return copyContactAddressLinkingInformationIntoTempTable();
  }

}
