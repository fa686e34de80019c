/*
 * Registers two duplicate-address checks for the contact tables. They run once as consistency
 * checks on the live tables and once as loader integrity checks on the staging tables. Both entry
 * points pass table names into the same two private SQL builders, so each rule is written once and
 * only the tables it reads change. One query finds contact-address rows whose address id is also
 * some contact's primary address id. The other finds address ids that occur on more than one
 * contact-address row.
 */
package com.elnovio.pl.domain.contact.dbchecks;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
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
 * This checker ensures that the ContactAddress.AddressID column remains unique within the ContactAddress table
 * and that no ContactAddress.AddressID is shared with any Contact.PrimaryAddressID column.
 */
public class UniqueContactAddressPrimaryAddressDBCheckBuilder extends DBCheckBuilderBase {

  /**  No ContactAddress.AddressID shared with any Contact.PrimaryAddressID */
  private final String MULT_CONTACT_ADDRESS_PRIMARY_ADDRESS = "Ensure that no ContactAddress.AddressID is shared with any Contact.PrimaryAddressID";
  
  /**  No ContactAddress.AddressID shared with any other ContactAddress.AddressID */
  private final String MULT_CONTACT_ADDRESS_ADDRESS = "Ensure that no ContactAddress.AddressID is shared with any ContactAddress.AddressID";

  /**
   * Build the consistency checks
   */
  public void buildConsistencyChecks(final ConsistencyCheckList ccList) {
    // Physical table names come from the shared SQL builder, so these hand-written queries name
    // the same live tables the standard checks read.
    final String contactTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(Contact.TYPE.get());
    final String contactAddressTableName = StandardCheckerSQLBuilder.INSTANCE.getTableName(ContactAddress.TYPE.get());

    // The description constant doubles as the check's message, and both consistency checks here
    // are filed under the ContactAddress type.
    HandCodedNoMatchConsistencyCheck cc = new HandCodedNoMatchConsistencyCheck(
          buildCoACheckString(contactTableName, contactAddressTableName),
          MULT_CONTACT_ADDRESS_PRIMARY_ADDRESS,
          ContactAddress.TYPE.get(), null, false, null);
    ccList.add(cc);
    
    cc = new HandCodedNoMatchConsistencyCheck(
        buildCADuplicateString(contactAddressTableName),
          MULT_CONTACT_ADDRESS_ADDRESS,
          ContactAddress.TYPE.get(), null, false, null);
      ccList.add(cc);
  }

  /**
   * Build the loader integrity checks
   */
  public void buildLoaderIntegrityChecks(final DBStagingTable stagingTable, final List<LoaderSQLIntegrityCheck> list,
                                         final LoaderIntegrityCheckContainerContext context) {
    // The load path swaps in staging table names, so the same two queries run against incoming
    // rows rather than the live tables.
    final String contactStagingTableName = getStagingTableName(Contact.TYPE.get());
    final String contactAddressStagingTableName = getStagingTableName(ContactAddress.TYPE.get());

    final List<SQLCheck> sqlList = new ArrayList<SQLCheck>();
    sqlList.add(new SQLCheck(buildCoACheckString(contactStagingTableName, contactAddressStagingTableName),
            MULT_CONTACT_ADDRESS_PRIMARY_ADDRESS, true, false, null,
            LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), Contact.TYPE.get(), null));
    
    // Both load-time checks carry the same load error type.
    sqlList.add(new SQLCheck(buildCADuplicateString(contactAddressStagingTableName),
        MULT_CONTACT_ADDRESS_ADDRESS, true, false, null,
        LoadErrorType.TC_REFTOEXISTINGREFFEDROW.get(), ContactAddress.TYPE.get(), null));

    // The collected SQL checks go to the base class together with the caller's list.
    buildIntegrityChecks(list, sqlList);
  }

  private String buildCoACheckString(final String contactTableName, final String contactAddressTableName) {
    final StringBuffer sb = new StringBuffer();
    // A cross join filtered on the shared id. A contact with primaryaddressid 7 and a
    // contact-address row with addressid 7 yield that row's publicid. One row comes back per
    // matching pair, so if two contacts both use id 7, the same publicid appears twice.
    sb.append("SELECT coa.publicid ")
      .append("FROM ").append(contactTableName).append(" cc, ")
            .append(contactAddressTableName).append(" coa ")
            .append("WHERE coa.addressid = cc.primaryaddressid");
    return sb.toString();
  }
  
  private String buildCADuplicateString(final String contactAddressTableName) {
    final StringBuffer sb = new StringBuffer();
    // Returns each address id used by two or more contact-address rows, once per id; for addressid
    // values 3, 3, 4 only 3 is returned.
    sb.append("SELECT addressid ")
      .append("FROM ").append(contactAddressTableName)
      .append(" GROUP BY addressid HAVING COUNT(*) > 1");
    return sb.toString();
  }
}
