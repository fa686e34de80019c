/*
 * Builds one check that no two contacts share a non-null primary address id. It is registered both
 * as a consistency check on the live contact table and as a loader integrity check on the contact
 * staging table. Both forms run the same query from buildCheckSQL and differ only in the table
 * name passed in.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * This checker ensures that the Contact.PrimaryAddressID column remains unique within the Contact table.
 * Null values are ignored.
 */
public class UniqueContactPrimaryAddressDBCheckBuilder extends DBCheckBuilderBase {
  
  /**  No Contact.PrimaryAddressID shared with another Contact.PrimaryAddressID */
  static final String MULT_PRIMARY_ADDRESSES =
      "Ensure that no Contact.PrimaryAddressID is shared with any Contact.PrimaryAddressID";

  /**
   * Build the consistency checks
   */
  public void buildConsistencyChecks(final ConsistencyCheckList ccList) {
    final String contactTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(Contact.TYPE.get());
    // Same SQL as the load path, pointed at the live contact table instead of the staging one.
    final String ccString = buildCheckSQL(contactTableName);
    
    final HandCodedNoMatchConsistencyCheck cc = new HandCodedNoMatchConsistencyCheck(
        ccString, MULT_PRIMARY_ADDRESSES, Contact.TYPE.get(), null, false, null);
    ccList.add(cc);
  }

  /**
   * Build the loader integrity checks
   */
  public void buildLoaderIntegrityChecks(final DBStagingTable stagingTable, final List<LoaderSQLIntegrityCheck> list,
      final LoaderIntegrityCheckContainerContext context) {
    // Staging table name, so duplicates among incoming contacts are caught at load time.
    final String contactStagingTableName = getStagingTableName(Contact.TYPE.get());
    
    final String icString = buildCheckSQL(contactStagingTableName);
    
    final List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    // Reported under the Contact type with the same load error type the contact-address checks
    // use.
    sqlList.add(new SQLCheck(icString, MULT_PRIMARY_ADDRESSES, true, false, null,
        LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), Contact.TYPE.get(), null));

    buildIntegrityChecks(list, sqlList);
  }

  private String buildCheckSQL(final String contactTableName) {
    final StringBuffer sb = new StringBuffer();
    sb.append("SELECT primaryaddressid ")
    .append("FROM ").append(contactTableName)
    .append(" WHERE primaryaddressid IS NOT NULL")
    .append(" GROUP BY primaryaddressid HAVING COUNT(*) > 1");
    return sb.toString();
  }
}
