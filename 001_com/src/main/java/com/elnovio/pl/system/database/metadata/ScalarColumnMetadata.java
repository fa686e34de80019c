/*
 * Column metadata for a plain scalar field that answers each column question from the field's
 * IColumnNode schema data. A denorm column and its source column refer to each other by field
 * name, and moving between them goes through the owning table's getColumnByName.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

public class ScalarColumnMetadata extends DBColumnPropertyMetadata
  {
    public ScalarColumnMetadata(TableMetadata table, EntityNodeBase entity, ColumnNode fieldNode)
      {
        super(table, entity, fieldNode);
      }

    @Override public boolean isScalar()
      {
        return true;
      }

    public boolean isDenorm()
      {
        return getFieldData().isDenorm();
      }

    @Override public String getSequenceName()
      {
        return getFieldData().getAutoIncrement();
      }

    /**
     * Only valid on a denorm column; any other column throws IllegalArgumentException instead of
     * returning null.
     */
    public DBColumnMetadata getNonDenormColumn()
      {
        if (!isDenorm())
          throw new IllegalArgumentException(getColumnName() + " is not a denorm column");

        return getTable().getColumnByName(getFieldData().getNonDenormFieldName());
      }

    /**
     * Works in the other direction: a column that supports linguistic search names its denorm
     * companion, which is looked up in the same table.
     */
    public DBColumnMetadata getCaseInsensitiveColumn()
      {
        if (!isSupportsCaseInsensitiveSearch())
          throw new IllegalArgumentException("This is not a case insensitive column");

        return getTable().getColumnByName(getFieldData().getDenormFieldName());
      }

    public boolean isSupportsCaseInsensitiveSearch()
      {
        return getFieldData().isSupportsLinguisticSearch();
      }

    @Override protected IColumnNode getFieldData()
      {
        return (IColumnNode) super.getFieldData();
      }

    @Override public boolean isNullOK()
      {
        return getFieldData().isNullok();
      }

    @Override public boolean isSequence()
      {
        return getFieldData().getAutoIncrement() != null;
      }

    /**
     * The default is stored as text and parsed by the column's data type, and a missing default
     * yields null without parsing.
     */
    @Override public Object getDefaultValue()
      {
        String strDefault = getFieldData().getDefault();
        return (strDefault == null) ? null : getDataType().parseValue(null, strDefault);
      }

    @Override
    public boolean isCreateHistogram() {
      return getFieldData().isCreateHistogram();
    }

    @Override public boolean isOverwrittenInStagingTable() {
      return getFieldData().isOverwrittenInStagingTable();
    }
  }
