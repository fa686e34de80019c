/*
 * Defines an upgrade step for the given major version, built with the fixed numbers 380 and 0 and
 * limited to platform schemas. It adds the NotificationSent bit column to the ProcessHistory table
 * and then sets that column to true on the rows already there. getVersionTriggers builds two
 * triggers in a fixed order: first the column addition, then a DML trigger that issues a single
 * UPDATE. Both triggers are also marked platform-only, matching the group.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AddSourceTableColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import typekey.SQLStatementType;

import gw.datatype.GWJdbcType;

//Adds ProcessHistory.NotificationSent and back fills existing rows with true
public class AddNotificationSentVersionTriggerGroup extends VersionTriggerGroupBase
{
  public AddNotificationSentVersionTriggerGroup(int majorVersion) {
    super(majorVersion, 380, 0);
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    // Physical table and column names come from the entity type and property metadata, so the SQL
    // matches the deployed schema.
    final String tableName = getTableName(ProcessHistory.TYPE.get());
    final String columnName = getColumnName(ProcessHistory.NOTIFICATIONSENT_PROP.get());
    // Order matters: the column must exist before the UPDATE runs, so index 0 adds it and index 1
    // fills it.
    VersionTrigger[] vts= new VersionTrigger[2];
    VersionTrigger versionTrigger = new AddSourceTableColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, tableName, columnName, PLDataTypes.bit());
    vts[0] = versionTrigger;
    vts[1] = new AbstractDMLVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion) {
      @Override
      protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
        // The true literal is rendered by the database support for BIT, so the text fits the
        // active database. With no WHERE clause, every row present at upgrade time gets true.
        return new WrappedSQLStatement[]{
                new WrappedSQLStatement("UPDATE " + tableName + " SET " + columnName + " = " + DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(true, GWJdbcType.BIT),
                        "Update NotificationSent to true",
                        SQLStatementType.TC_UPDATE,
                        tableName)
        };
      }
      @Override
      public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion)
      {
        // Only delegates to the base rule for whether this DML runs; it changes nothing.
        return super.shouldExecute(upgrader, oldVersion, upgradingToVersion);
      }
      @Override
      public String getDescription() {
        return "Set the default value of ProcessHistory.NotificationSent for existing rows to be TRUE so we don't resend.";
      }
    };
    // The cast requires each element built above to be an AbstractVersionTrigger, which carries
    // the platform flags.
    for (VersionTrigger vt : vts) {
      AbstractVersionTrigger trigger = (AbstractVersionTrigger) vt;
      trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
    }
    return vts;
  }
}
