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
 * A trigger to find all <code>primaryaddressid</code> values in Contact that are shared by more
 * than one Contact. For each such Contact, the non-retired Address is duplicated in the
 * <code>Address</code> table, and the Contact id is recorded in the temporary contact ID column.
 */
public class DuplicateReusedContactPrimaryAddressAddresses extends ContactAddressUniquenessVersionTriggerBase {
  /**
   * This is the only constructor, so callers must always say whether the trigger runs in AB mode.
   */
  public DuplicateReusedContactPrimaryAddressAddresses(final int schemaMajorVersion,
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
    // Clearing runs first, so afterwards the temporary column holds only Contact ids from the
    // insert below.
    nullifyTempColumn(statements);
    duplicateAddressesFromPrimaryAddress(statements);
    return statements.toArray(new WrappedSQLStatement[statements.size()]);
  }

  /**
   * Duplicate all Addresses that are used as <code>primaryaddress</code> by more than one Contact.
   *
   * @param statements A list of {@link com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement} objects to add the executed SQL statement to.
   */
  protected void duplicateAddressesFromPrimaryAddress(final List<WrappedSQLStatement> statements) {
    // This yields one copy per Contact whose primaryaddressid is shared by two or more Contacts,
    // and it records the Contact id rather than a ContactAddress id. For example, an address that
    // is primary for 2 contacts gets 2 copies. Contacts with a null primaryaddressid never match
    // the IN test, and retired addresses are skipped.
    String sql =
        "INSERT INTO " + _addressTable + " (id, " + TMP_CONTACT_ID + ", <data_columns_dest>, <base_fields_list>)\n"
            + "  SELECT (<generated_id>), co.id, <data_columns_source>, <base_fields_data>\n"
            + "  FROM " + _contactTable + " co, " + _addressTable + " ca\n"
            + "  WHERE co.primaryaddressid IN (\n"
            + "    SELECT primaryaddressid\n"
            + "    FROM " + _contactTable + "\n"
            + "    GROUP BY primaryaddressid\n"
            + "    HAVING COUNT(*) > 1)\n"
            + "  AND ca.id = co.primaryaddressid"
            + "  AND ca.retired = 0";
    // The same start value drives id, public ID and LinkID, so each copy's three values share one
    // sequence number.
    final Key id = getNextID(AddressBase.TYPE.get());
    sql = sql.replaceAll("<generated_id>",
        getSQLForGeneratedID(id.getValue(), "ca"));
    sql = sql.replaceAll("<data_columns_dest>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), null));
    sql = sql.replaceAll("<data_columns_source>",
        getCommaSeparatedDataColumns(AddressBase.TYPE.get(), "ca", id.getValue()));
    sql = sql.replaceAll("<base_fields_list>",
        getBaseFieldsList(_addressTable));
    sql = sql.replaceAll("<base_fields_data>",
        getBaseFieldsData(AddressBase.TYPE.get(), "ca", id.getValue()));
    statements.add(new WrappedContiguousIDGeneratingSQLStatement(sql,
        "Generate new Address rows for duplicates appearing in " + _contactTable + ".primaryaddress",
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
    return "Generate new Address rows for duplicates appearing in " + _contactTable + ".primaryaddress";
  }
}
