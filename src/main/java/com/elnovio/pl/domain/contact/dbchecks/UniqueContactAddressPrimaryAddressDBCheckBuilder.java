/*
 * Builds checks on how ContactAddress rows relate to contacts' primary addresses, for both the
 * live tables and the loader staging tables. Both phases check for addresses referenced by more
 * than one contact-address row. They also check for a contact-address row whose address is also
 * some contact's primary address. Consistency checks go straight into the list as hand-coded
 * no-match checks, while loader checks are collected as SQLCheck objects and passed together to
 * buildIntegrityChecks.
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
import entity.ContactAddress;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

import typekey.LoadErrorType;

/**
 * Builds and returns a SQL query that checks for a set of anomalies relating to primary addresses on
 * contacts.
 */
public class UniqueContactAddressPrimaryAddressDBCheckBuilder extends DBCheckBuilderBase
{
  /**
   * Table names come from StandardCheckerSQLBuilder because these checks run against the live
   * schema rather than staging.
   */
  public void buildConsistencyChecks(ConsistencyCheckList ccList)
  {
    String contactTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(Contact.TYPE.get());
    String contactAddressTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(ContactAddress.TYPE.get());

    HandCodedNoMatchConsistencyCheck cc;

    cc = new HandCodedNoMatchConsistencyCheck(buildCoACheckString(contactTableName, contactAddressTableName),
    DisplayKey.get("Java.Web.ConsistencyCheck.MultContactAddressPrimaryAddress"), ContactAddress.TYPE.get(), null, false, null);
    ccList.add(cc);
    // The same duplicate-address SQL is reused in the loader checks, only against the staging
    // table name.
    cc = new HandCodedNoMatchConsistencyCheck(buildCADuplicateString(contactAddressTableName), DisplayKey.get("Java.Web.ConsistencyCheck.MultContactAddressAddress"),
                                                                          ContactAddress.TYPE.get(), null, false, null);
    ccList.add(cc);
  }

  /**
   * stagingTable and lvcc are not read; both checks always target the contact and contact-address
   * staging tables.
   */
  public void buildLoaderIntegrityChecks(DBStagingTable stagingTable, List<LoaderSQLIntegrityCheck> list, LoaderIntegrityCheckContainerContext lvcc)
  {
    String contactStagingTableName = getStagingTableName(Contact.TYPE.get());
    String contactAddressStagingTableName = getStagingTableName(ContactAddress.TYPE.get());

    List<SQLCheck> sqlList = new ArrayList<SQLCheck>();

    // Both loader descriptions use the same display key, so the "CADuplicate" and "CoAIC" prefixes
    // are what tell the two messages apart.
    sqlList.add(new SQLCheck(buildCADuplicateString(contactAddressStagingTableName),
     "CADuplicate" + DisplayKey.get("Java.Web.ConsistencyCheck.MultContactAddressPrimaryAddress"), true, false, null, LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), ContactAddress.TYPE.get(), null));
    sqlList.add(new SQLCheck(buildCoAIC(contactStagingTableName, contactAddressStagingTableName),
    "CoAIC" + DisplayKey.get("Java.Web.ConsistencyCheck.MultContactAddressPrimaryAddress"), false, false, null, LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), Contact.TYPE.get(), null));

    buildIntegrityChecks(list, sqlList);
  }

  // Contact addresses that point at some contact's primary address
  private String buildCoACheckString(String contactTableName, String contactAddressTableName)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT coa.publicid ").append("FROM ").append(contactTableName).append(" cc, ").append(contactAddressTableName).append(" coa ").
          append("WHERE coa.addressid = cc.primaryaddressid");
    return sb.toString();
  }


  // Contacts whose primary address is also referenced by a contact address
  private String buildCoAIC(String contactTableName, String contactAddressTableName)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("FROM ").append(contactTableName).append(" WHERE ").append(getColumnName(Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()))).
                       append(" IN ").append("(SELECT cc.").append(getColumnName(Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()))).
                       append(" FROM ").append(contactTableName).append(" cc, ").append(contactAddressTableName).append(" coa ").
                       append("WHERE coa.").append(getColumnName(ContactAddress.ADDRESS_PROP.get())).append(" = cc.").
                       append(getColumnName(Contact.PRIMARYADDRESS_PROP.get())).append(")");
    return sb.toString();
  }

    /**
     * Reports each addressid used by two or more contact-address rows, for example two rows both
     * pointing at address 4.
     */
    private String buildCADuplicateString(String contactAddressTableName)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT addressid ").append("FROM ").append(contactAddressTableName).append(" GROUP BY addressid HAVING COUNT(*) > 1");
    return sb.toString();
  }
}
