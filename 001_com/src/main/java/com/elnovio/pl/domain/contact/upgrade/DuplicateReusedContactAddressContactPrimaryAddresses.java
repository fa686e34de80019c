package com.elnovio.pl.domain.contact.upgrade;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.database.instrumentation.WrappedContiguousIDGeneratingSQLStatement;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DuplicateReusedContactAddressContactPrimaryAddresses} takes a similar approach as {@link DuplicateReusedContactAddressAddresses}
 * by copying the address row if it is referenced both by a <code>ContactAddress</code>
 * and by the <code>primaryaddress</code> field of a <code>Contact</code>.
 */
public class DuplicateReusedContactAddressContactPrimaryAddresses extends ContactAddressUniquenessVersionTriggerBase {
  public DuplicateReusedContactAddressContactPrimaryAddresses(final int schemaMajorVersion,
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

  public DuplicateReusedContactAddressContactPrimaryAddresses(final int schemaMajorVersion,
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

    // Clearing runs first, so only the rows inserted next hold a temporary contact ID.
    nullifyTempColumn(statements);
    duplicateAddressesFromContactAddressContactPrimaryAddress(statements);
    return statements.toArray(new WrappedSQLStatement[statements.size()]);
  }

  /**
   * Duplicate Addresses from <code>ContactAddress</code> entries when
   * <code>Contact.primaryaddress</code> points to the same Address.
   *
   * @param statements A list of {@link com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement} objects to add the executed SQL statement to.
   */
  protected void duplicateAddressesFromContactAddressContactPrimaryAddress(final List<WrappedSQLStatement> statements) {
    // This yields one new Address per pair of a ContactAddress row and a Contact whose
    // primaryaddressid equals that row's addressid. If an address is primary for 2 contacts and
    // referenced by 1 ContactAddress row, it is copied twice, and both copies carry the same
    // coa.id. Like the sibling triggers, this query skips retired addresses.
    String sql =
        "INSERT INTO " + _addressTable + " (id, " + TMP_CONTACT_ID + ", <data_columns_dest>, <base_fields_list>)\n"
            + "  SELECT (<generated_id>), coa.id, <data_columns_source>, <base_fields_data>\n"
            + "  FROM " + _contactAddressTable + " coa, " + _contactTable + " cc, " + _addressTable + " ca\n"
            + "  WHERE coa.addressid = cc.primaryaddressid\n"
            + "  AND cc.primaryaddressid = ca.id\n"
            + "  AND ca.retired = 0";
    // All copies take contiguous ids from this start value through the row number on "ca".
    final Key id = getNextID(AddressBase.TYPE.get());
    sql = sql.replaceAll("<generated_id>",
        getSQLForGeneratedID(id.getValue(), "ca"));
    // Destination and source columns come from the same ordered column scan, so each value lands
    // in its matching column.
    sql = sql.replaceAll("<data_columns_dest>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), null));
    sql = sql.replaceAll("<data_columns_source>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), "ca", id.getValue()));
    sql = sql.replaceAll("<base_fields_list>",
        getBaseFieldsList(_addressTable));
    sql = sql.replaceAll("<base_fields_data>",
        getBaseFieldsData(AddressBase.TYPE.get(), "ca", id.getValue()));
    // The description passed here is the same text that getDescription returns.
    statements.add(new WrappedContiguousIDGeneratingSQLStatement(sql,
        "Generate new Address rows for shared addresses appearing in " + _contactAddressTable + ".addressid &"
            + " " + _contactTable + ".primaryaddressid",
        SQLStatementType.TC_INSERT,
        AddressBase.TYPE.get()));
    // Looks up the temporary contact ID column in the address table metadata.
    TableMetadata.getTableMetadata(AddressBase.TYPE.get()).getColumnByName(TMP_CONTACT_ID);
  }

  /**
   * A short description of the trigger.
   *
   * @return a string describing what the trigger does.
   */
  @Override
  public String getDescription() {
    return "Generate new Address rows for shared addresses appearing in "
        + _contactAddressTable + ".addressid &" + " " + _contactTable + ".primaryaddressid";
  }
}
