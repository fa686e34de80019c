/*
 * Checks before an upgrade that no two ActivityPattern rows share a code, ignoring retired rows
 * when the entity type is retireable. shouldExecute runs the check only when both the table and
 * its code column exist. verifyUpgradibilityCore builds a GROUP BY ... HAVING COUNT(*) > 1 query
 * listing the duplicated codes and wraps it in an outer count. When that count is positive, it
 * records a problem, including the inner query's text, with the upgrader context.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

/**
 * Runs a version check to make sure that the ActivityPattern code column is unique and does not contain duplicates.
 */
public class ActivityPatternCodeUniquenessVersionCheck extends AbstractVersionCheck {
  /**
   * Both names are resolved from entity metadata once per instance, when the field initialisers
   * run during construction.
   */
  private String _activityPatternTableName = getTableName(ActivityPatternBase.TYPE.get());
  private String _activityPatternCodeColumnName = getColumnName(ActivityPatternBase.CODE_PROP.get());

  public ActivityPatternCodeUniquenessVersionCheck( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion ) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion );
    setApplicableToPlatform(true);
  }

  public boolean shouldExecute( Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion ) {
    // The && short-circuits, so the column is looked up only when the table exists; together they
    // stop the duplicate query from running against a schema that lacks either one.
    return super.shouldExecute(upgrader, oldVersion, upgradingToVersion) && tableExists(_activityPatternTableName) &&
            columnExists( _activityPatternTableName, _activityPatternCodeColumnName );
  }

  public void verifyUpgradibilityCore(Upgrader upgrader) {
    Database db = getDatabase();
    StringBuilder problemSB = new StringBuilder();

    StringBuilder queryForDuplicates = new StringBuilder()
            .append("SELECT ")
            .append(_activityPatternCodeColumnName)
            .append(" FROM ")
            .append(_activityPatternTableName);

    // For retireable types only active rows are grouped, so a retired pattern may reuse the code
    // of an active one without being reported.
    if (ActivityPatternBase.TYPE.get().isRetireable()) {
      queryForDuplicates.append(" WHERE ")
              .append(EditableRetireable.RETIRED_DYNPROP.getColumnName()).append(" = 0");
    }

    queryForDuplicates.append(" GROUP BY ")
            .append(_activityPatternCodeColumnName)
            .append(" HAVING COUNT(*) > 1");

    // The outer count is the number of distinct duplicated codes, not of rows: codes A, A, B, B, B
    // give inner groups A and B, so the result is 2.
    String validationSQL = "SELECT COUNT(*) FROM (" + queryForDuplicates + " ) a";

    Integer results = db.selectInteger( validationSQL );
    if ( results > 0 ) {
      problemSB.append( results.intValue() ).append( " row(s) in the " ).append( _activityPatternTableName ).append( " table have " )
              .append( _activityPatternCodeColumnName ).append(" columns that are duplicated. They must be unique.")
              .append(" The SQL query to find the offending values of ")
              .append(_activityPatternCodeColumnName).append( " is :\n\t" ).append( queryForDuplicates ).append( "\n" );
    }

    // A problem is added only when the duplicate check wrote a message; otherwise the context is
    // left untouched.
    if ( problemSB.length() > 0 ) {
      upgrader.getUpgraderContext().addVersionCheckProblem( problemSB.toString());
    }
  }
}
