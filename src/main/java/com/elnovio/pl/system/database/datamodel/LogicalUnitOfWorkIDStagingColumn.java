package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.util.Assert;

/**
 * The column in a staging table that is the LogicalUnitOfWorkID
 */
public class LogicalUnitOfWorkIDStagingColumn extends AbstractStagingColumn
{

  /**
   * Return a stage column that is the LogicalUnitOfWorkID for a staging table
   *
   * @param stagingTable the staging table
   */
  public LogicalUnitOfWorkIDStagingColumn(DBStagingTable stagingTable)
  {
    // There is no source column, so the data type is set directly as varchar(64).
    super(stagingTable, null, true);
    setDataType(PLDataTypes.varchar((64)));
  }

  public String getName()
  {
    return "LUWID";
  }

  public String getInsertSelectString(
      LoaderIntegrityCheckContainerContext lvcc, String tableAlias)
  {
    // this column has no insert-select value
    Assert.check( "Method should not be called on LogicalUnitOfWorkIDStagingColumn");
    return null;
  }

  boolean buildColumnIndexes()
  {
    return true;
  }

  String getColumnIndexPrefix()
  {
    return "luw";
  }

  public boolean integrityCheckContents()
  {
    return false;
  }

}
