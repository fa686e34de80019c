/*
 * Checks that no primary address is shared by more than one contact, both on the live contact
 * table and on the contact staging table. The consistency check returns the shared
 * primaryaddressid values. The loader check is a FROM ... WHERE clause that picks out every
 * contact row holding such an address and is passed as a SQLCheck to buildIntegrityChecks.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.DBCheckBuilderBase;
import com.elnovio.pl.system.database.checker.HandCodedNoMatchConsistencyCheck;
import com.elnovio.pl.system.database.checker.SQLCheck;
import com.elnovio.pl.system.database.checker.StandardCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import entity.Contact;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadErrorType;

/**
 * Builds and returns a SQL query that checks for a set of anomalies relating to primary addresses on
 * contacts.
 */
public class UniqueContactPrimaryAddressDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Any primaryaddressid value returned by the check SQL is treated as a consistency violation.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList)
  {
    String contactTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(Contact.TYPE.get());
    String ccString = buildCheckSQL(contactTableName);

    HandCodedNoMatchConsistencyCheck cc =
    new HandCodedNoMatchConsistencyCheck(ccString, DisplayKey.get("Java.Web.ConsistencyCheck.MultPrimaryAddresses"),
                                                      Contact.TYPE.get(), null, false, null);
    ccList.add(cc);
  }

  /**
   * stagingTable and lvcc are not read; the check always uses the contact staging table.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc)
  {
    String contactStagingTableName = getStagingTableName(Contact.TYPE.get());
    String icString = buildIC(contactStagingTableName);
    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    sqlList.add(new SQLCheck(icString, DisplayKey.get("Java.Web.ConsistencyCheck.MultPrimaryAddresses"), false, false, null, LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), Contact.TYPE.get(), null));
    buildIntegrityChecks(list, sqlList);
  }

  // Primary addresses shared by more than one contact
  private String buildCheckSQL(String contactTableName)
  {
 	StringBuilder sb = new StringBuilder();
    sb.append("SELECT primaryaddressid ").append("FROM ").append(contactTableName).
            append(" WHERE primaryaddressid IS NOT NULL").
    append(" GROUP BY primaryaddressid HAVING COUNT(*) > 1");
    return sb.toString();
  }

  /**
   * Uses the column name from the property metadata. The IN subquery repeats the grouping above,
   * so both contacts A and B from that example match, not just the shared address ID.
   */
  private String buildIC(String contactTableName)
  {
    StringBuilder sb = new StringBuilder();
    String primaryAddressID = getColumnName(Contact.PRIMARYADDRESS_PROP.get());
    sb.append("FROM ").append(contactTableName).append(" WHERE ").append(primaryAddressID).append(" IN (SELECT ").
                       append(primaryAddressID).append(" FROM ").append(contactTableName).
                       append(" WHERE ").append(primaryAddressID).append(" IS NOT NULL").
                       append(" GROUP BY ").append(primaryAddressID).append(" HAVING COUNT(*) > 1)");
    return sb.toString();
  }
}
