/*
 * Builds DELETE statements that remove rows pointing at chosen BatchProcessType typecodes during a
 * schema upgrade. The constructor stores the codes. getDMLStatements checks which of two
 * referencing tables exist and asks constructDeleteStmt for one statement per existing table. Both
 * that builder and getDescription walk the same code set, so the SQL and its label list the codes
 * in the same iteration order. The statements are scheduled before schema inspection.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger extends AbstractDMLVersionTrigger {
  /**
   * Typecode strings whose references get deleted; the set is held as passed rather than copied,
   * and is read by both the SQL builder and getDescription.
   */
  private Set<String> _typeKeyCodes;

  public DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger(int schemaMajorVersion,
                                                                   int platformDataModelSchemaVersion, 
                                                                   int dataModelSchemaVersion, 
                                                                   Set<String> typeKeyCodes) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _typeKeyCodes = typeKeyCodes;
  }

  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    List<WrappedSQLStatement> sqlStmts = new ArrayList<WrappedSQLStatement>();
    // Each referencing table is checked first, so a missing table yields no statement, and with
    // neither table present the result is an empty array. Process history rows are matched on
    // their process type column, worker rows on their work queue id column.
    if (tableExists(getTableName(ProcessHistory.TYPE.get()))) {
      sqlStmts.add(constructDeleteStmt(getTableName(ProcessHistory.TYPE.get()),
          getColumnName(ProcessHistory.PROCESSTYPE_PROP.get())));
    }
    if (tableExists(getTableName(InstrumentedWorker.TYPE.get()))) {
      sqlStmts.add(constructDeleteStmt(getTableName(InstrumentedWorker.TYPE.get()),
          getColumnName(InstrumentedWorker.WORKQUEUEID_PROP.get())));
    }
    return sqlStmts.toArray(new WrappedSQLStatement[sqlStmts.size()]);
  }

  /**
   * Builds a subquery delete that removes rows of referencingTable whose referencingColumn holds
   * the ID of a BatchProcessType row with a listed typecode. For table T, column C and codes {a,
   * b} the text reads DELETE FROM T WHERE C IN (SELECT ID FROM <typelist table> WHERE <typecode
   * column> in ('a', 'b')).
   */
  private WrappedSQLStatement constructDeleteStmt(String referencingTable,
                                                  String referencingColumn) {
    // The typelist table and its typecode column names are looked up from the data model on every
    // call.
    DBTypeListTable batchProcessTypeList = getDatabase().getDataModel().getDBTypeListTable(BatchProcessType.TYPE.get());
    String batchProcessTypeTable = batchProcessTypeList.getName();
    String typeCodeColumn = batchProcessTypeList.getTypeCodeColumn().getName();
    StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM ");
    sb.append(referencingTable);
    sb.append(" WHERE ");
    sb.append(referencingColumn);
    sb.append(" IN (SELECT ID FROM ");
    sb.append(batchProcessTypeTable);
    sb.append(" WHERE ");
    sb.append(typeCodeColumn);
    sb.append(" in (");
    // Each code is wrapped in single quotes exactly as stored, and a separator is added only while
    // more codes follow, so there is no trailing comma.
    for (Iterator iter = _typeKeyCodes.iterator(); iter.hasNext(); ) {
      String code = (String) iter.next();
      sb.append("'").append(code).append("'");
      if (iter.hasNext())
        sb.append(", ");
    }
    // Closes the inner in list and then the outer subquery.
    sb.append("))");
    // The statement is tagged as a delete against the referencing table and carries the same
    // description text as the trigger.
    return new WrappedSQLStatement(sb.toString(),
                                   getDescription(),
                                   SQLStatementType.TC_DELETE,
                                   referencingTable);
  }

  public String getDescription() {
    StringBuffer desc = new StringBuffer("Delete references to the typekeys (");
    for (Iterator iter = _typeKeyCodes.iterator(); iter.hasNext();) {
      String code = (String) iter.next();
      desc.append(code);
      if (iter.hasNext()) {
        desc.append(", ");
      }
    }
    desc.append(") from the typelist: BatchProcessType.");
    return desc.toString();
  }

  @Override
  protected ExecutionTime getExecuteTime() {
    // Requests that these deletes run before the upgrader inspects the schema.
    return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
  }
}
