package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.database.instrumentation.WrappedContiguousIDGeneratingSQLStatement;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>DuplicateReusedContactAddressAddresses</code> trigger takes existing, non-retired
 * Addresses pointed to by more than one ContactAddress row and inserts a copy of the Address for
 * each such ContactAddress, recording the ContactAddress id in the temporary contact ID column.
 */
public class DuplicateReusedContactAddressAddresses extends ContactAddressUniquenessVersionTriggerBase {
  public DuplicateReusedContactAddressAddresses(final int schemaMajorVersion,
                                                final int platformDataModelSchemaVersion,
                                                final int dataModelSchemaVersion,
                                                final String contactTable,
                                                final String contactAddressTable) {
    super(schemaMajorVersion,
        platformDataModelSchemaVersion,
        dataModelSchemaVersion,
        contactTable,
        contactAddressTable);
  }

  public DuplicateReusedContactAddressAddresses(final int schemaMajorVersion,
                                                final int platformDataModelSchemaVersion,
                                                final int dataModelSchemaVersion,
                                                final String contactTable,
                                                final String contactAddressTable,
                                                final boolean inAB) {
    super(schemaMajorVersion,
        platformDataModelSchemaVersion,
        dataModelSchemaVersion,
        contactTable,
        contactAddressTable,
        inAB);
  }

  /**
   * Retrieves the DML statements for the trigger.
   *
   * @param upgrader the upgrader object with which the trigger is running.
   * @return the DML statements to be executed by the trigger.
   */
  @Override
  public WrappedSQLStatement[] getDMLStatements(final Upgrader upgrader) {
    final List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>();

    // The column must be cleared before the insert. In the reverse order, the ContactAddress ids
    // just recorded would be wiped.
    nullifyTempColumn(statements);
    duplicateAddressesFromContactAddressAddress(statements);
    return statements.toArray(new WrappedSQLStatement[statements.size()]);
  }

  /**
   * Duplicate Addresses that are referenced by more than one ContactAddress.
   *
   * @param statements A list of {@link com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement} objects to add the executed SQL statement to.
   */
  protected void duplicateAddressesFromContactAddressAddress(final List<WrappedSQLStatement> statements) {
    // This yields one new Address per ContactAddress row whose addressid is shared by two or more
    // ContactAddress rows. For example, an address used by 3 rows gets 3 copies, each holding one
    // coa.id. The original address stays, and retired addresses are never copied.
    String sql =
        "INSERT INTO " + _addressTable + " (id, " + TMP_CONTACT_ID + ", <data_columns_dest>, <base_fields_list>)\n"
            + "  SELECT (<generated_id>), coa.id, <data_columns_source>, <base_fields_data>\n"
            + "  FROM " + _contactAddressTable + " coa, " + _addressTable + " ca\n"
            + "  WHERE coa.addressid IN (\n"
            + "    SELECT addressid\n"
            + "    FROM " + _contactAddressTable + "\n"
            + "    GROUP BY addressid\n"
            + "    HAVING COUNT(*) > 1)\n"
            + "  AND ca.id = coa.addressid\n"
            + "  AND ca.retired = 0";

    // One start value feeds the id, the public ID and the LinkID expressions, so all three stay in
    // step for each inserted row.
    final Key id = getNextID(AddressBase.TYPE.get());
    sql = sql.replaceAll("<generated_id>",
        getSQLForGeneratedID(id.getValue(), "ca"));
    // The destination list is unqualified and the source list is qualified with "ca". Both come
    // from the same column iteration, so they line up by position.
    sql = sql.replaceAll("<data_columns_dest>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), null));
    sql = sql.replaceAll("<data_columns_source>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), "ca", id.getValue()));
    sql = sql.replaceAll("<base_fields_list>",
        getBaseFieldsList(_addressTable));
    sql = sql.replaceAll("<base_fields_data>",
        getBaseFieldsData(AddressBase.TYPE.get(), "ca", id.getValue()));
    statements.add(new WrappedContiguousIDGeneratingSQLStatement(sql,
        "Generate new Address rows for duplicates appearing in " + _contactAddressTable + ".addressid",
        SQLStatementType.TC_INSERT,
        AddressBase.TYPE.get()));
  }

  /**
   * A short description of the trigger.
   *
   * @return a string describing what the trigger does.
   */
  @Override
  public String getDescription() {
    return "Generate new Address rows for duplicates appearing in " + _contactAddressTable + ".addressid";
  }
}
