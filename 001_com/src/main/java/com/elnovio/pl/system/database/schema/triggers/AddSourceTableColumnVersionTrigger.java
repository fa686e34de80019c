package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.upgrade.AbstractDBTableUpgradeSupport;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a column and populates it's value at the same time.  Use this
 * rather than BaseAddColumnVersionTrigger when the column is one of
 * the source table columns.
 */
public class AddSourceTableColumnVersionTrigger extends BaseAddColumnVersionTrigger {
  public AddSourceTableColumnVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, String tableName, String columnName, IDataType dataType ) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, tableName, columnName, dataType);
  }

  /**
   * Enhances the default behavior of BaseAddColumnVersionTrigger, particularly with respect to
   * fields that are marked as 'encrypted'. The field in question has to exist in the schema we're updating, and the table
   * encryptedcolumnregistry has to exist as well. If so, the registry entry for the column is added.
   * Afterwards we default the column value.
   */
  protected String[] getAddEncryptedColumnDMLStatements( Upgrader upgrader ) {
    DataModel dataModel = getDatabase().getDataModel();
    DBTable dbTable = dataModel.getDBTableByName( getTableName() );
    // The column must be a SourceColumn; any other column type fails this cast.
    SourceColumn sourceColumn = ( SourceColumn ) dbTable.getDBColumn(getColumnName());

    if ( tableExists(getTableName(EncryptedColumnRegistryEntry.TYPE.get())) && sourceColumn != null && sourceColumn.isEncrypted() ) {
        List<String> sqls = new ArrayList<String>();
        sqls.add(dataModel.getDataModelUpgradeSupport().getPopulateEncryptedColumnRegistrySQL(dbTable.getName(), sourceColumn.getName()));

        // Handle the default value, if it exists:
        if (sourceColumn.getDefaultValue() != null) {
          List<SourceColumn> sourceColumnList = new ArrayList<SourceColumn>();
          sourceColumnList.add(sourceColumn);
          sqls.add(AbstractDBTableUpgradeSupport.generateDefaultValuesOnBaseTypeUpdateSQL(getTableName(), sourceColumnList));

        }
        return sqls.toArray(new String[sqls.size()]);
    }

    return new String[0];

  }
}
