package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * The UpdateBySelectQuery models a SQL direct update statement that is reading image from an select query to set the
 * value. Here is existing syntax support
 * <p/>
 * For example: Assume that we have three tables:
 * PolicyPeriod
 * ID Number isCancel
 * 1 1 Y
 * 2 2 N
 * Transaction
 * ID Amount PolicyPeriodID
 * 3 100 1
 * 4 200 2
 * 5 80 1
 * TransactionRateVersion
 * ID Rate TransactionID
 * 6 50% 3
 * 7 40% 3
 * 8 40% 5
 * We want to update table TransactionRateVersion, to set field Rate to 0 for rate belong to policyperiod which has
 * isCancel 'Y'. Here is the syntax: (Oracle run on this form)
 * update table ( select rate,TransactionRateVersion.id as id from TransactionRateVersion,Transaction,policyperiod where
 * TransactionRateVersion.TransactionID = Transaction.ID and Transaction.PolicyPeriodID = Policyperiod.ID and Policyperiod.isCancel = 'Y') s
 * set rate = 0
 * where s.id = id
 * The problem of the syntax above is the "where id = id" condition which is not valid semantically on the condition
 * (update table (select ...)) T1 where T1.column
 * we have to remove the "where" clause to make this work, while we are still force to add "where s.id = 0" on the select clause
 * inside.
 * <p/>
 * The query above can be translated to following sql on different database:
 * SQLServer:
 * UPDATE access_Transaction
 * SET RATE = 0
 * FROM
 * (
 * SELECT
 * access_TransactionRateVersion.id as id,
 * access_TransactionRateVersion.Rate AS RATE
 * FROM
 * access_TransactionRateVersion access_TransactionRateVersion
 * INNER JOIN access_TransactionRateVersion access_TransactionRateVersion
 * ON access_TransactionRateVersion.transactionID = access_TransactionRateVersion.id
 * INNER JOIN PolicyPeriod PolicyPeriod
 * ON access_TransactionRateVersion.PolicyPeriodID= access_TransactionRateVersion.id
 * WHERE (PolicyPeriod.isCancel_stg = 'Y')
 * ) s
 * WHERE s.id = access_Transaction.id;
 * <p/>
 * Oracle:
 * UPDATE
 * (
 * SELECT
 * access_TransactionRateVersion.id as id,
 * (COALESCE(0,access_TransactionRateVersion.Rate)) AS RATE
 * FROM
 * access_TransactionRateVersion access_TransactionRateVersion, access_Transaction access_Transaction
 * WHERE
 * access_TransactionRateVersion.transactionID = access_Transaction.id
 * INNER JOIN PolicyPeriod PolicyPeriod
 * ON access_Transaction.PolicyPeriodID= PolicyPeriod.id
 * (PolicyPeriod.isCancel = 'Y')
 * WHERE s.id = access_TransactionRateVersion.id
 * ) s
 * SET RATE = s.RATE
 * WHERE s.id = access_Transaction.id;
 * <p/>
 * DB2:
 * UPDATE APPSCHEMA.access_TransactionRateVersion
 * SET Rate =
 * (SELECT 0
 * FROM APPSCHEMA.access_TransactionRateVersion T3
 * INNER JOIN APPSCHEMA.access_Transaction T2
 * ON T3.TransactionID = T2.id
 * INNER JOIN PolicyPeriodID T1 ON T2.PolicyPeriodID = T1.id
 * WHERE (T1.isCancel = 'Y')
 * AND(APPSCHEMA.access_TransactionRateVersion.id = T3.id))
 * WHERE EXISTS (SELECT 0
 * FROM APPSCHEMA.access_TransactionRateVersion T1
 * INNER JOIN APPSCHEMA.access_Transaction T0
 * ON T1.TransactionID = T0.id
 * INNER JOIN APPSCHEMA.access_PolicyPeriod T2 ON T1.PolicyPeriodID = T2.id
 * WHERE(T2.isCancel = 'Y')
 * AND(APPSCHEMA.access_TransactionRateVersion.id = T1.id));
 * <p/>
 *
 */
public interface UpdateBySelectQuery extends SelectQueryItem
{
  /**
   * The table whose rows are updated. In the examples above, the select query picks the rows and
   * values, and each selected row is matched back to this table by its id column.
   */
  public String getTableName();
  /**
   * Supplies the matching rows and any computed source values. It must expose the id so the outer
   * statement can pair each selected row with the table row it updates; its WHERE filter limits
   * which rows change.
   */
  public SelectQuery getSelectQuery();
  /**
   * One assignment per column. Each target names a column of the table being updated, and each
   * source may be a constant such as 0 or a column of the select.
   */
  public List<SetClause> getSetClauses();
}
