/*
 * Plans how one typelist table is brought in line with its typelist. It compares the typekeys the
 * typelist declares with the rows already stored in the database table and queues update, insert
 * and delete steps on the UpgraderContext. addUpgradeSteps first queues the inherited update and
 * index steps, then builds one TypeListTableRow per typekey. When the table is absent from the
 * database schema, all rows go into one insert step. Otherwise the rows are split into updates and
 * inserts by typecode, and any orphaned typecodes the context holds for this table get a delete
 * step. A separate static method queues drops for prefixed tables that no current typelist maps
 * to.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.typelist.TypeListColumnMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeDeleteBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBTypeListTableUpgradeSupport extends AbstractDBTableUpgradeSupport {

  public DBTypeListTableUpgradeSupport( final DBTypeListTable table ) {
    super( table );
  }

  private DBTypeListTable getDBTypeListTable() {
    return (DBTypeListTable) getTable();
  }

  private ITypeList<? extends TypeKey> getTypeList() {
    return getDBTypeListTable().getTypeList();
  }

  /**
   * Collects the names of the data model's typelist tables into a HashSet, so name matching is
   * exact and case-sensitive. Then every table in the active context's database schema whose name
   * carries the typelist prefix but is not in that set gets a DropTableStep. For example, a schema
   * table with the prefix whose typelist was removed from the data model is dropped.
   */
  public static void findAndDropTablesForDeletedTypelists() {
    DBTypeListTable[] dbTypeListTables = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    Set<String> existentTypeListTables = new HashSet<String>();

    for (DBTypeListTable dbTypeListTable : dbTypeListTables) {
      existentTypeListTables.add(dbTypeListTable.getName());
    }

    DatabaseSchema databaseSchema = UpgraderContext.getActiveContext().getDatabaseSchema();
    Set<TableSchema> typeListTablesToBeDropped = new HashSet<TableSchema>();
    
    for(TableSchema tableInDB : databaseSchema.getTableSchemas()) {
      String tableName = tableInDB.getName();
      
      // Both tests are needed: an absent name alone would also match ordinary tables, and the
      // prefix alone would match typelist tables still in use.
      if(!existentTypeListTables.contains(tableName) && tableName.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())) {
        typeListTablesToBeDropped.add(tableInDB);
      }
    }
    
    for (TableSchema tableSchema : typeListTablesToBeDropped) {
      String tableName = tableSchema.getName();
      // Each dropped table gets both a queued step and a tableDropped notice on the same active
      // context.
      UpgraderContext.getActiveContext().addStep(new DropTableStep(tableName, "Dropping table for removed typelist."));
      UpgraderContext.getActiveContext().tableDropped(tableName);
    }
  }

  @Override
  public void addUpgradeSteps(UpgraderContext upgraderContext) {
    // The inherited update and index steps are queued before the typelist contents steps.
    addUpdateSteps(upgraderContext);
    addUpgradeIndexesSteps(upgraderContext);
    upgradeTypelist( upgraderContext );
  }

  private void upgradeTypelist( UpgraderContext upgraderContext ) {
    // getTable returning null is what marks the table as new, which sends control to the
    // insert-everything branch.
    final TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable( getTableName() );

    final boolean tableExistedInSource = tableSchema != null;


    List<? extends TypeKey> typeKeys = getTypeList().getTypeKeys( true );
    List<TypeListTableRow> typecodes = new ArrayList<TypeListTableRow>( typeKeys.size());

    // The full list of rows is built before branching, because both branches draw from it.
    for( TypeKey typeKey : typeKeys) {
      typecodes.add( new TypeListTableRow( typeKey ) );
    }

    if (tableExistedInSource) {
      Map<String, TypeListTableRow> existingTypeCodes = new CiHashMap<String, TypeListTableRow>();
      // The stored rows are keyed by typecode, so a lookup on each declared typecode decides
      // between update and insert.
      readTypecodes(tableSchema, existingTypeCodes);

      List<TypeListTableRow> toAdd = new ArrayList<TypeListTableRow>();
      List<TypeListTableRow> toUpdate = new ArrayList<TypeListTableRow>();

      // A declared typecode that is found is queued only if needsUpdate reports a difference; one
      // that is not found is queued for insert. Stored rows whose typecode is no longer declared
      // are not removed here; deletes come only from the context's orphaned rows.
      for (TypeListTableRow tc : typecodes) {
        if (existingTypeCodes.containsKey(tc.getTypeCode())) {
          TypeListTableRow existing = existingTypeCodes.get(tc.getTypeCode());
          if (needsUpdate(existing, tc)) {
            toUpdate.add(tc);
          }
        } else {
          toAdd.add(tc);
        }
      }

      // Empty lists add no step, so a typelist with no changes queues nothing here.
      if( !toUpdate.isEmpty() ) {
        upgraderContext.addStep( new UpdateTypeListTableStep( getTableName(), toUpdate, "Update change typecode.") );
      }

      // do inserts after updates
      if( !toAdd.isEmpty() ) {
        upgraderContext.addStep( new InsertIntoTypeListTableStep( getTableName(), toAdd, "Insert new typecode." ) );
      }

      // A null or empty result both mean there is nothing to delete.
      List<TypeListTableRow> orphanedTypecodeRows = upgraderContext.getOrphanedTypecodesByTable( getDBTypeListTable() );
      if( orphanedTypecodeRows != null && !orphanedTypecodeRows.isEmpty() ) {
        // Lists.transform gives a lazy view, so the typecodes are read from the rows each time the
        // step's list is accessed, including at execution.
        List<String> orphanedTypecodes = Lists.transform(orphanedTypecodeRows, new Function<TypeListTableRow, String>() {
          @Override
          public String apply( TypeListTableRow typeListTableRow ) {
            return typeListTableRow.getTypeCode();
          }
        });
        upgraderContext.addStep( new DeleteFromTypeListTableStep( getTableName(), orphanedTypecodes, "Delete orphaned typecode." ) );
      }
    } else {
      // For a table that is new to the database, every declared typecode is inserted in one step
      // and no update or delete is considered.
      upgraderContext.addStep( new InsertIntoTypeListTableStep( getTableName(), typecodes, "Insert typecodes for newly created typelist table." ) );
    }
  }

  private boolean needsUpdate( TypeListTableRow existingValues, TypeListTableRow newValues) {
    // Any non-empty result from compare means the stored row differs from the declared one.
    return !existingValues.compare(newValues).isEmpty();
  }

  private void readTypecodes( TableSchema tableSchema, Map<String, TypeListTableRow> typeCodes ) {
    // Fills the caller's map from the rows getContentsFromDatabase returns. A repeated typecode
    // replaces the earlier row, and when assertions are enabled it fails the assert.
    List<TypeListTableRow> rows = getDBTypeListTable().getContentsFromDatabase( tableSchema );

    for( TypeListTableRow tc: rows) {
      final Object existing = typeCodes.put(tc.getTypeCode(), tc );
      assert existing == null :
        "Duplicate typecode found in type list " + getTableName();
    }
  }

  /**
   * Holds the target table and either full rows (insert, update) or bare typecodes (delete); the
   * other list is left null. getDescription here reads _rows, which is why the delete step
   * overrides it.
   */
  private abstract static class TypeListTableStep extends UpgradeStep {
    protected final String _tableName;
    protected final List<TypeListTableRow> _rows;
    protected final List<String> _typeCodes;

    public TypeListTableStep( final ExecOrderKey execOrder, String tableName, List<TypeListTableRow> rows, List<String> typeCodes, String reason ) {
      super( execOrder, reason );
      _tableName = tableName;
      _rows = rows;
      _typeCodes = typeCodes;
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder( getActionDescription() );
      // The "s" is added only for more than one row. Up to five rows are named, and more show only
      // a count. For example, rows a, b, c give "Insert new typecodes a, b, c on typelist table
      // T", and seven rows give "Insert new typecodes (7 in total) on typelist table T".
      sb.append( " typecode" ).append( _rows.size() > 1 ? "s" : "" ).append( " " );
      boolean first = true;
      if( _rows.size() > 5 )  {
        sb.append( "(" ).append( _rows.size() ).append( " in total)" );
      } else {
        for( TypeListTableRow row : _rows ) {
          if( first ) {
            first = false;
          } else {
            sb.append( ", " );
          }
          sb.append( row.getTypeCode() );
        }
      }
      sb.append( " on typelist table " ).append( _tableName );
      return sb.toString();
    }

    abstract protected String getActionDescription();
  }

  private class UpdateTypeListTableStep extends TypeListTableStep {

    public UpdateTypeListTableStep( String tableName, List<TypeListTableRow> rows, String reason ) {
      super( ExecOrderKey.POPULATE_TABLE, tableName, rows, null, reason );
    }

    @Override
    public void execute() {
      // Runs one UPDATE per row. Every physical column except the id is set from the row, and the
      // restriction matches the row's id.
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get( _tableName );

      TypeListColumnMetadata idColumnMetadata = TypeListTableMetadata.getInstance().getIdColumn();
      for( TypeListTableRow row : _rows) {
        IBeforeUpgradeUpdateBuilder update = table.update();
        for (SourceColumn column : getPhysicalColumns()) {
          TypeListColumnMetadata columnMetadata = TypeListTableMetadata.getInstance().getColumn(column.getName());
          // The id is kept out of the SET list because it is the key the restriction matches on.
          if( !columnMetadata.equals( idColumnMetadata ) ) {
            update.set( column.getName(), row.getValue( columnMetadata ) );
          }
        }
        update.getRestriction().compare( idColumnMetadata.getName(), Relop.Equals, row.getId() );
        update.execute();
      }
    }

    @Override
    protected String getActionDescription() {
      return "Update changed";
    }
  }

  private class InsertIntoTypeListTableStep extends TypeListTableStep {
    public InsertIntoTypeListTableStep( String tableName, List<TypeListTableRow> rows, String reason ) {
      super( ExecOrderKey.POPULATE_TABLE, tableName, rows, null, reason );
    }

    @Override
    public void execute() {
      // Runs one INSERT per row, mapping every physical column, the id included, to the row's
      // value for that column's metadata.
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get( _tableName );

      for( TypeListTableRow row : _rows) {
        IBeforeUpgradeInsertBuilder insert = table.insert();
        for (SourceColumn column : getPhysicalColumns()) {
          TypeListColumnMetadata columnMetadata = TypeListTableMetadata.getInstance().getColumn(column.getName());
          insert.mapColumn( column.getName(), row.getValue( columnMetadata ) );
        }
        insert.withSkipDefaultBehavior( true ).execute();
      }
    }

    @Override
    protected String getActionDescription() {
      return "Insert new";
    }
  }

  private class DeleteFromTypeListTableStep extends TypeListTableStep {
    public DeleteFromTypeListTableStep( String tableName, List<String> typecodes, String reason ) {
      // This step is queued under DELETE_ROWS, while insert and update both use POPULATE_TABLE.
      super( ExecOrderKey.DELETE_ROWS, tableName, null, typecodes, reason );
    }

    @Override
    public void execute() {
      IBeforeUpgradeTable table = BeforeUpgradeTableInternalImplDoNotUse.get( _tableName );
      IBeforeUpgradeDeleteBuilder delete = table.delete();
      // One statement removes every row whose typecode column is in the list.
      delete.getRestriction().compareIn( TypeListTableMetadata.getInstance().getTypecodeColumn().getName(), _typeCodes );
      delete.execute();
    }

    @Override
    protected String getActionDescription() {
      return "Delete old";
    }

    @Override
    public String getDescription() {
      StringBuilder sb = new StringBuilder(getActionDescription());
      // Uses the same format as the inherited description, but counts and names typecodes because
      // _rows is null for this step.
      sb.append(" typecode").append(_typeCodes.size() > 1 ? "s" : "").append(" ");
      boolean first = true;
      if (_typeCodes.size() > 5) {
        sb.append("(").append(_typeCodes.size()).append(" in total)");
      } else {
        for (String typecode : _typeCodes) {
          if (first) {
            first = false;
          } else {
            sb.append(", ");
          }
          sb.append(typecode);
        }
      }
      sb.append(" on typelist table ").append(_tableName);
      return sb.toString();
    }
  }
}
