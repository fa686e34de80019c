package com.elnovio.pl.system.database.datamodel;

public class PublicIDStagingColumn extends AbstractStagingColumn
{
  /**
   * The data type is copied from the source column, so staged values use the same type.
   */
  public PublicIDStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn)
  {
    super(stagingTable, sourceColumn, true);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc,
                                      String tableAlias)
  {
    // The name is qualified with the alias under which the staging table is referenced, or with the
    // staging table name when no alias is given (the loader's insert-select passes null).
    return getQualifiedName(tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName());
  }

  boolean buildColumnIndexes()
  {
    return true;
  }

  String getColumnIndexPrefix()
  {
    return "pk";
  }

  DBKeyColumn[] getColumnIndexKeyColumns()
  {
    // Generate a compound key with three attributes: PublicID, Retired
    // (if the staging table has a Retired column), and RowNumber.

    RetiredStagingColumn retiredSC = _stagingTable.getRetiredStagingColumn();
    RowNumberStagingColumn rowNumberSC = _stagingTable.getRowNumberStagingColumn();
    // RowNumber is always the last key column. Retired sits between PublicID and RowNumber only
    // when the staging table has that column.
    if (retiredSC != null) {
      return new DBKeyColumn[] {
        new DBKeyColumn(this, true),
        new DBKeyColumn(retiredSC, true),
        new DBKeyColumn(rowNumberSC, true)
      };
    }
    else {
      return new DBKeyColumn[] {
        new DBKeyColumn(this, true), new DBKeyColumn(rowNumberSC, true)
      };
    }
  }

  public boolean getIndexUniqueness()
  {
    return true;    // public ids must be unique
  }

  // No per-row integrity checks are generated for public ids; uniqueness is
  // covered by the unique index built above.
  public void buildLoadIntegrityChecksList(LoaderIntegrityCheckContainer loaderValidations)
  {
  }
}
