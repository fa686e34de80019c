/*
 * Clears every non-null AddressBookFingerprint in the contact table with a single UPDATE, run
 * through the AbstractDMLVersionTrigger execution path. Both shouldExecute and isApplicable return
 * true, so the trigger never skips itself on version grounds or through isDMLNecessary.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import typekey.SQLStatementType;

/**
 * Nulls out the AddressBookFingerprint column of the contact table, so that stale values and metadata changes
 * that would invalidate the field are not carried over.
 */
public class AddressBookFingerprintVersionTrigger extends AbstractDMLVersionTrigger {
  /**
   * Resolved once, when the class is initialised, from the Contact entity metadata.
   */
  private static String CONTACT_TABLE_NAME = getTableName(Contact.TYPE.get());
  /**
   * The column name is a fixed literal rather than one read from the data model.
   */
  private static String ADDRESS_BOOK_FINGERPRINT = "AddressBookFingerprint";
  public AddressBookFingerprintVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // The IS NOT NULL filter makes the reported row count equal the fingerprints actually cleared;
    // a second run updates 0 rows.
    WrappedSQLStatement[] statements = {new WrappedSQLStatement(
        "UPDATE " + CONTACT_TABLE_NAME + " SET " + ADDRESS_BOOK_FINGERPRINT + " = null " +
        "WHERE " + ADDRESS_BOOK_FINGERPRINT + " IS NOT NULL"
        , getDescription(), SQLStatementType.TC_UPDATE, CONTACT_TABLE_NAME) };
    return statements;
  }

  public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    // This replaces the inherited gate, which would have checked the versions and then called
    // isDMLNecessary.
    return true;
  }

  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    return true;
  }

  /**
   * This text also serves as the instrumentation description of the UPDATE statement.
   */
  public String getDescription() {
    return "Null out the contact AddressBookFingerprint to account for any metadata changes that would invalidate the field.";
  }
}
