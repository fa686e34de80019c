/*
 * Adds a datetime CreationTime column to the message base table and fills it for existing rows.
 * The group returns two triggers in order: a source-table column add, then the nested DML trigger,
 * which sets the column to the database's current timestamp. The DML trigger decides for itself
 * whether to run, and does so only when the column exists and at least one row still has a null
 * value.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AddSourceTableColumnVersionTrigger;
import com.elnovio.pl.system.messaging.MessageBase;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds new CreationTime column to Message base table as a source column.
 */
public class MessageCreationTimeVersionTriggerGroup extends VersionTriggerGroupBase {

  public MessageCreationTimeVersionTriggerGroup(int schemaMajorVersion, 
                                                int platformDataModelSchemaVersion, 
                                                int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    setApplicableToPlatform(true);
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {

    List<VersionTrigger> vts = new ArrayList<VersionTrigger>();

    // The column add comes first so the column exists before the initializing update checks for it
    // and writes it.
    vts.add(
        new AddSourceTableColumnVersionTrigger(_schemaMajorVersion, 
                                         _platformDataModelSchemaVersion, 
                                         _dataModelSchemaVersion,
                                         getTableName(MessageBase.TYPE.get()),
                                         MessageBase.CREATIONTIME_PROP.getColumnName(),
                                         PLDataTypes.datetime()));
    
    vts.add(
        new InitializeCreationTimeVersionTrigger(_schemaMajorVersion, 
                                                 _platformDataModelSchemaVersion, 
                                                 _dataModelSchemaVersion));    

    return (VersionTrigger[]) vts.toArray(new VersionTrigger[vts.size()]);
  }

  /**
   * Initialize the CreationTime column on the Message base table to the current timestamp.
   */
  public static class InitializeCreationTimeVersionTrigger extends AbstractDMLVersionTrigger {

    public InitializeCreationTimeVersionTrigger(int schemaMajorVersion, 
                                                int platformDataModelSchemaVersion, 
                                                int dataModelSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
      setApplicableToPlatform(true);
    }

    @Override
    public String getDescription() {
      return "Initialize CreationTime column of Message table to current time";
    }

    @Override
    public WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      // The table name is resolved from the MessageBase type on each call rather than being
      // stored.
      String messageTableName = getTableName(MessageBase.TYPE.get());
      // The UPDATE has no WHERE clause, so every row gets the current timestamp, including rows
      // whose value was already set. The timestamp expression comes from the database support
      // object, so its SQL varies by database.
      return new WrappedSQLStatement[] {
        new WrappedSQLStatement("UPDATE " + 
                                messageTableName + 
                                " SET " + MessageBase.CREATIONTIME_PROP.getColumnName() + 
                                " = " + getDBSupport().getCurrentTimestampExpressionSQL(),
                                "Initialize Message.CreationTime to current timestamp", 
                                SQLStatementType.TC_UPDATE, 
                                messageTableName)
      };
    }

    @Override
    protected boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
      // This builds only the fragment "FROM <table> WHERE <column> IS NULL ", which rowFound
      // receives together with the table name.
      StringBuffer sql = new StringBuffer("FROM ");

      sql.append(getTableName(MessageBase.TYPE.get())).append(" WHERE ").append(MessageBase.CREATIONTIME_PROP.getColumnName()).append(" IS NULL ");

      // Because && short-circuits, the row query runs only when the column already exists. If the
      // column is missing, or no row has a null CreationTime, the DML is skipped.
      return columnExists(getTableName(MessageBase.TYPE.get()), MessageBase.CREATIONTIME_PROP.getColumnName()) 
           && rowFound(upgrader.getUpgraderContext().getInstrumentation(), sql.toString(), getTableName(MessageBase.TYPE.get()));
    }
  }
}
