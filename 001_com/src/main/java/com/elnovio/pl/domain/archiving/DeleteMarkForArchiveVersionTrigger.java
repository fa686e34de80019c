/*
 * Builds the schema-upgrade DELETE statements that purge rows tied to the MarkForArchive batch
 * process type. Each target table is checked for existence first, so each statement is added only
 * when its table is present. Rows are matched by a subquery on the batch process type table's type
 * code column, and the task-table delete nests one more subquery through the worker table. The
 * statements come back in the order they were added: worker tasks, workers, then process history.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.domain.workqueue.InstrumentedWorker;
import com.elnovio.pl.domain.workqueue.InstrumentedWorkerTask;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the InstrumentedWorkerTask, InstrumentedWorker and ProcessHistory rows that reference
 * the defunct MarkForArchive batch process type.
 */

public class DeleteMarkForArchiveVersionTrigger extends AbstractDMLVersionTrigger
{
  public DeleteMarkForArchiveVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion )
  {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
    // Marks the trigger as applying to the platform data model as well.
    setApplicableToPlatform( true );
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements( Upgrader upgrader )
  {
    // The type list table and type code column names come from the data model, so the SQL uses
    // whatever names the schema defines.
    DBTypeListTable batchProcessTypeTypeList = getDatabase().getDataModel().getDBTypeListTable( BatchProcessType.TYPE.get() );
    String batchProcessTypeTable = batchProcessTypeTypeList.getName();
    String typeCodeColumn = batchProcessTypeTypeList.getTypeCodeColumn().getName();

    List<WrappedSQLStatement> statements = new ArrayList<WrappedSQLStatement>( 2 );

    // Task rows reference worker rows, so they are deleted first
    if( tableExists( getTableName( InstrumentedWorkerTask.TYPE.get() ) ) )
    {
      // The worker's WORKQUEUEID column is passed as the referencing column, so the inner subquery
      // selects workers whose work queue id matches a MarkForArchive type row.
      statements.add( generateStatementForDeletingFromIWT( batchProcessTypeTable, typeCodeColumn, getColumnName( InstrumentedWorker.WORKQUEUEID_PROP.get() ) ) );
    }
    // Each block is guarded by tableExists, so a missing table is skipped; if none exist, an empty
    // array is returned.
    if( tableExists( getTableName( InstrumentedWorker.TYPE.get() ) ) )
    {
      statements.add( generateStatement( batchProcessTypeTable, typeCodeColumn, getTableName( InstrumentedWorker.TYPE.get() ), getColumnName( InstrumentedWorker.WORKQUEUEID_PROP.get() ) ) );
    }
    if( tableExists( getTableName( ProcessHistory.TYPE.get() ) ) )
    {
      // Process history rows are matched through their PROCESSTYPE column rather than a work queue
      // id.
      statements.add( generateStatement( batchProcessTypeTable, typeCodeColumn, getTableName( ProcessHistory.TYPE.get() ), getColumnName( ProcessHistory.PROCESSTYPE_PROP.get() ) ) );
    }

    return statements.toArray( new WrappedSQLStatement[statements.size()] );
  }

  private WrappedSQLStatement generateStatementForDeletingFromIWT( String batchProcessTypeTable, String typeCodeColumn, String referencingColumn )
  {
    // DELETE FROM INSTRUMENTEDWORKERTASK
    // WHERE INSTRUMENTEDWORKERTASK.INSTRUMENTEDWORKER
    //   IN (
    //    SELECT ID FROM INSTRUMENTEDWORKER
    //    WHERE INSTRUMENTEDWORKER.WORKQUEUEID IN (
    //      SELECT ID FROM BATCHPROCESSTYPE
    //      WHERE TYPECODE = 'MarkForArchive'
    //    )
    //   )
    StringBuilder sb = new StringBuilder();
    sb.append( "DELETE FROM " ).append( getTableName( InstrumentedWorkerTask.TYPE.get() ) );
    // The outer IN selects task rows whose worker link is among the worker IDs chosen by the
    // nested subquery.
    sb.append( " WHERE " ).append( getColumnName( InstrumentedWorkerTask.INSTRUMENTEDWORKER_PROP.get() ) );
    sb.append( " IN (SELECT " ).append( getColumnName( InstrumentedWorker.ID_PROP.get() ) );
    sb.append( " FROM " ).append( getTableName( InstrumentedWorker.TYPE.get() ) );
    appendWhereForSelectingBatchProcessType( sb, batchProcessTypeTable, typeCodeColumn, referencingColumn );
    // Closes the outer IN opened above; the appended WHERE clause closes only its own inner
    // parenthesis.
    sb.append( ")" );

    // The statement is tagged as a delete against the task table, with this trigger's description.
    return new WrappedSQLStatement( sb.toString(), getDescription(), SQLStatementType.TC_DELETE, getTableName( InstrumentedWorkerTask.TYPE.get() ) );
  }

  private WrappedSQLStatement generateStatement( String batchProcessTypeTable, String typeCodeColumn, String referencingTable, String referencingColumn )
  {
    // DELETE FROM INSTRUMENTEDWORKER
    // WHERE INSTRUMENTEDWORKER.WORKQUEUEID IN (
    //   SELECT ID FROM BATCHPROCESSTYPE
    //   WHERE TYPECODE = 'MarkForArchive'
    // )
    StringBuilder sb = new StringBuilder();
    sb.append( "DELETE FROM " );
    sb.append( referencingTable );
    appendWhereForSelectingBatchProcessType( sb, batchProcessTypeTable, typeCodeColumn, referencingColumn );

    return new WrappedSQLStatement( sb.toString(), getDescription(), SQLStatementType.TC_DELETE, referencingTable );
  }

  /**
   * Appends "WHERE col IN (SELECT ID FROM typeTable WHERE typeCode = 'MarkForArchive')", opening
   * and closing its own parenthesis so callers can nest it.
   */
  private void appendWhereForSelectingBatchProcessType( StringBuilder sb, String batchProcessTypeTable, String typeCodeColumn, String referencingColumn )
  {
    sb.append( " WHERE " );
    sb.append( referencingColumn );
    sb.append( " IN (SELECT ID FROM " );
    sb.append( batchProcessTypeTable );
    sb.append( " WHERE " );
    sb.append( typeCodeColumn ).append( " = 'MarkForArchive'" );
    sb.append( ")" );
  }


  @Override
  public String getDescription()
  {
    // Also used as the description of every generated statement.
    return "Delete all references to the defunct MarkForArchive batch process type";
  }
}
