package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class CreateForeignKeyStep extends SQLStep 
{
  public CreateForeignKeyStep( final AbstractTable dbTable, final DBForeignKey foreignKey )
  {
    super( OrderKeys.CREATE_FOREIGN_KEY );
    // The SQL is generated here from the table name and key, using catalog support that is only
    // reached after the superclass constructor.
    String sql = this.getDBCatalogSupport().getCreateForeignKeySQL(
      dbTable.getName(), foreignKey );

    // Set the tablename and columnname parameters to the fully
    // qualified name of the FK column
    setTblName( dbTable.getName() );
    setColName( foreignKey.getReferencingColumn().getName() );
    setSql( sql );
    // The generated SQL also serves as the object name.
    setObjName( sql );
  }
}
