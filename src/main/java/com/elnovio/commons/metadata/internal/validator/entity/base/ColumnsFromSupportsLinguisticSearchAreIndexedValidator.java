package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;

import gw.util.CaseInsensitiveHashMap;

/**
 * Requires that each column marked for linguistic search has its denorm column as a key column in
 * an index somewhere in the entity's type hierarchy.
 */
public class ColumnsFromSupportsLinguisticSearchAreIndexedValidator implements EntityValidator
{
  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    // Several properties can map to the same column, so each @SupportsLinguisticSearch column
    // is cached by its column name and only checked the first time it is seen.
    // The check searches the entity and its persistent subtypes for an index that
    // contains the column's denorm field name as a key column, and reports an error if none is found.

    CaseInsensitiveHashMap<String, ColumnNode> checkedSearchingColumns = new CaseInsensitiveHashMap<String, ColumnNode>();

    // Non-persistent entities have no columns checked at all.
    if(entity.isPersistent())
    {
      for(FieldNodeBase fieldData : entity.getDeclaredFields())
      {
        if(fieldData instanceof ColumnNode)
        {
          ColumnNode columnNode = (ColumnNode)fieldData;
          if(columnNode.isSupportsLinguisticSearch())
          {
            // The cache is case-insensitive, so column names differing only in case count as the
            // same column and are checked once.
            ColumnNode stored = checkedSearchingColumns.get(columnNode.getColumnName());
            if(stored == null)
            {
              checkDenormColumnIsIndexed(columnNode, entity, errors);
              checkedSearchingColumns.put(columnNode.getColumnName(), columnNode);
            }
          }
        }
      }
    }
  }

  private void checkDenormColumnIsIndexed(ColumnNode columnNode, EntityNodeBase entity, ValidatorErrors errors)
  {
    String denormColumnName = columnNode.getDenormFieldName();
    for(EntityNodeBase toCheck : entity.getDescendants())
    {
      if(toCheck.isPersistent())
      {
        for(IndexNode indexData : toCheck.getIndexes())
        {
          for(IndexColNode indexColumnData : indexData.getColumns())
          {
            // Unlike the column-name cache, this match is case-sensitive.
            if(denormColumnName.equals(indexColumnData.getName()))
            {
              // Any position within any index counts; the first match ends the search.
              return; // all good, no error because we've found an index
            }
          }
        }
      }
    }
    errors.addError( "The denorm column, " + denormColumnName + ", for column, " + columnNode.getName() + ", " +
                     "does not appear as a key column in any index on " + entity.getEntityName() + "." );
  }
}
