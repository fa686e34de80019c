/*
 * Upgrade step group that gives OfficialID rows a subtype value. getVersionTriggers returns two
 * triggers: the first adds the subtype column to the OfficialID table as a typekey column, and the
 * second, SubtypeVersionTrigger, fills that column. The second trigger asks for DML only when the
 * table exists and the column is either absent or holds at least one null. Its single UPDATE sets
 * the column to the typekey ID of TC_OFFICIALID, through the inherited update-statement builder.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.gen.OfficialIDIntSubtype;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import typekey.SQLStatementType;

/**
 * A trigger group to properly subtype all OfficialIDs to TC_OFFICIALID.
 */
public class OfficialIDSubtypeVersionTriggerGroup extends VersionTriggerGroupBase {
  
  /**
   * Resolved once, when the class loads, from the OfficialID entity metadata; both triggers and
   * the null-check clause use these names.
   */
  private final static String OFFICIALID_TABLE_NAME = getTableName( OfficialID.TYPE.get() );
  private final static String SUBTYPE_COLUMN_NAME = getColumnName( OfficialID.SUBTYPE_DYNPROP.get( OfficialID.TYPE.get() ) );

  public OfficialIDSubtypeVersionTriggerGroup( int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion ) {
    super( schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion );
  }

  public VersionTrigger[] getVersionTriggers( Upgrader upgrader ){
    // The column-adding trigger is listed before the trigger that fills the column, so the column
    // the UPDATE writes to is defined first in the returned array.
    return new VersionTrigger[] { new AddSourceTableColumnVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion, OfficialIDSubtypeVersionTriggerGroup.OFFICIALID_TABLE_NAME, OfficialIDSubtypeVersionTriggerGroup.SUBTYPE_COLUMN_NAME, PLDataTypes.typekey() ), new OfficialIDSubtypeVersionTriggerGroup.SubtypeVersionTrigger( _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion )};

  }
  
  static class SubtypeVersionTrigger extends UpdateSubtypeVersionTrigger {

    public SubtypeVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion ) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion, OFFICIALID_TABLE_NAME);
    }

    public String getDescription() {
      return "Populate OfficialID Subtypes";
    }

    /**
     * Short-circuit order: if there is no table, returns false; if there is a table without the
     * column, returns true; otherwise returns true only if some row has a null subtype. For
     * example, a table whose column holds 3 null rows out of 50 returns true.
     */
    public boolean isDMLNecessary(Upgrader upgrader, SQLInstrumentor sqlInstrumentor) {
      String columnName = SUBTYPE_COLUMN_NAME;
      return tableExists(OFFICIALID_TABLE_NAME)
              && (!columnExists(OFFICIALID_TABLE_NAME, columnName)
                || rowFound(sqlInstrumentor, columnNullFromClause(columnName), OFFICIALID_TABLE_NAME));
    }

    /**
     * Gets the statements to populate subtypes.
     */
    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      // The TC_OFFICIALID typekey ID is looked up through the resolver each time the statements
      // are built, not when the class loads.
      StringBuilder sb = new StringBuilder().append(getUpdateSubTypeStatement(SUBTYPE_COLUMN_NAME,
              DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(OfficialIDIntSubtype.TC_OFFICIALID.get())));

      WrappedSQLStatement statement = new WrappedSQLStatement(sb.toString(), getDescription(),
              SQLStatementType.TC_UPDATE, OFFICIALID_TABLE_NAME);
      return new WrappedSQLStatement[] { statement };
    }

    /**
     * Produces " FROM <OfficialID table> WHERE <column><null test>", where the null test is the
     * database-specific fragment; rowFound uses it to probe for a null row. Only the column
     * varies; the table is always the OfficialID table.
     */
    private static String columnNullFromClause(String columnName) {
      StringBuilder sb = new StringBuilder();
      sb.append(" FROM ")
        .append(OFFICIALID_TABLE_NAME)
        .append(" WHERE ")
        .append(columnName)
        .append(DatabaseDependencies.getDatabase().getDBSupport().getValueIsNullSQL());
      return sb.toString();
    }
  }
}
