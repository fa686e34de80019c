/*
 * Checks the indexes of a persistent entity in two passes. The first pass looks at each index the
 * entity declares. Every key column must name a field that maps to a database column, and no
 * column may repeat. Key positions must run from 1 to n without gaps, and a non-unique index must
 * not contain the ID column. The second pass climbs to the root of the entity's hierarchy and
 * scans the indexes declared by every entity the root's getDescendants returns, reporting reused
 * index names and indexes with identical column lists.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndexIsValid implements EntityValidator
{

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {
    if (entity.isPersistent())
    {
      for (IndexNode indexData : entity.getDeclaredIndexes())
      {
        // Names are stored lowercased, so "Name" and "NAME" in one index count as the same column;
        // the set is rebuilt for each index.
        Set<String> keyColumnNames = new HashSet<String>();
        for (IndexColNode indexColumnData : indexData.getColumns())
        {
          // A missing field and a field with no database column get the same error, and the repeat
          // check below still runs for this column.
          FieldNodeBase field = getFieldByColumnName(entity, indexColumnData.getName());
          if (field == null || !field.isColumnInDb())
          {
            errors.addError("The index \"" + indexData.getName() + "\" on entity \"" +
                entity.getEntityName() + "\" refers to a field, \"" +
                indexColumnData.getName() + "\" that doesn't exist or does not correspond to a column in the database.");
          }
          if (keyColumnNames.contains(indexColumnData.getName().toLowerCase()))
          {
            errors.addError("Column " + indexColumnData.getName() + " appears multiple times as a key column in index \"" +
                            indexData.getName() + "\" on entity \"" + entity.getEntityName() + "\".");
          }
          keyColumnNames.add(indexColumnData.getName().toLowerCase());
        }
        // Runs once per index after the per-column checks, so a position gap is reported at most
        // once per index.
        verifyKeyPositions(indexData.getColumns(), errors, entity, indexData);
        // Unique indexes may include the ID column; only non-unique ones are checked for it.
        if (!indexData.isUnique())
        {
          verifyAllIndexesWithIDAsAKeyColumnAreUnique(indexData.getColumns(), errors, entity, indexData);
        }
      }

      // Maps an index name to the entity that first declared it; keys compare case-sensitively.
      Map<String, String> indexNameMap = new HashMap<String, String>();

      // Holds only indexes that passed both the name check and the duplicate-columns check, so a
      // duplicate is reported against the first index that had those columns.
      Map<String, List<Pair<String, Boolean>>> indexes = new HashMap<String, List<Pair<String, Boolean>>>();
      // Walking up to the root means every entity in one hierarchy is compared against the same
      // full set of indexes.
      EntityNodeBase superEntity = entity;
      while (superEntity.getSuperEntity() != null)
      {
        superEntity = superEntity.getSuperEntity();
      }
      List<? extends EntityNodeBase> objectAndAllSubclasses = superEntity.getDescendants();
      for (EntityNodeBase objectData : objectAndAllSubclasses)
      {
        for (IndexNode indexData : objectData.getDeclaredIndexes())
        {
          // A reused name is reported and the index is skipped, so its columns are never compared
          // with the others.
          if (indexNameMap.containsKey(indexData.getName()))
          {
            errors.addError("There are multiple indexes named \"" +
                indexData.getName() + "\" declared on the table \"" +
                superEntity.getTableName() + "\".  Indicies with that name are declared " +
                "on both \"" + indexNameMap.get(indexData.getName()) + "\" and \"" +
                objectData.getEntityName() + "\"");
          }
          else
          {
            indexNameMap.put(indexData.getName(), objectData.getEntityName());

            // Lists are compared with List.equals, element by element in order, so (A asc, B asc)
            // and (B asc, A asc) are different indexes.
            List<Pair<String, Boolean>> indexColumns = mapToNames( indexData.getColumns() );
            boolean dup = false;
            String name = null;
            for ( Map.Entry<String, List<Pair<String, Boolean>>> entry : indexes.entrySet() )
            {
              if ( indexColumns.equals( entry.getValue() ) )
              {
                dup = true;
                name = entry.getKey();
                break;
              }
            }
            if ( dup )
            {
              errors.addError("There are duplicate indexes with the same columns in the same key and sort order named \"" +
                              indexData.getName() + "\" (on \"" +
                              objectData.getEntityName() + "\") and \"" +
                              name + "\" (on \"" + indexNameMap.get( name ) +
                              "\") declared on the table \"" +
                              entity.getTableName() + "\".");
            }
            else
            {
              indexes.put( indexData.getName(), indexColumns );
            }
          }
        }
      }
    }
  }

  /**
   * Builds the key used for duplicate detection: one pair of column name and ascending flag per
   * column, in index order, with names keeping their case.
   */
  private List<Pair<String, Boolean>> mapToNames(List<IndexColNode> indexColumns)
  {
    List<Pair<String, Boolean>> indexNames = new ArrayList<Pair<String, Boolean>>( indexColumns.size() );
    for ( IndexColNode indexColumn : indexColumns )
    {
      indexNames.add( new Pair<String, Boolean>(indexColumn.getName(), indexColumn.isSortAscending() ) );
    }
    return indexNames;
  }

  /**
   * Returns the first field whose column name matches ignoring case, or null; a field with a null
   * column name never matches.
   */
  private FieldNodeBase getFieldByColumnName(EntityNodeBase entity, String columnName)
  {
    for (FieldNodeBase field : entity.getFields())
    {
      if (columnName.equalsIgnoreCase(field.getColumnName()))
      {
        return field;
      }
    }
    return null;
  }

  /**
   * The ID column name comes from Keyable.ID_DYNPROP and is matched ignoring case; the return
   * after the first hit limits each index to one such error.
   */
  private void verifyAllIndexesWithIDAsAKeyColumnAreUnique(List<? extends IndexColNode> indexColumns, ValidatorErrors errors,
                                                           EntityNodeBase entity, IndexNode indexData)
  {
    for (IndexColNode column : indexColumns)
    {
      if (column.getName().equalsIgnoreCase(Keyable.ID_DYNPROP.getColumnName()))
      {
        errors.addError("All indexes that include the ID column as a key column must be declared as unique.  " +
                        "The index \"" + indexData.getName() + "\" on entity \"" + entity.getEntityName() + "\" " +
                        "includes the ID column, but is not declared as unique.");
        return;
      }
    }
  }

  /**
   * Slot i of a boolean array sized n+1 stands for key position i, and positions outside 1..n are
   * ignored. With three columns, positions 1,2,3 fill slots 1 to 3 and pass. Positions 1,3,4 drop
   * 4 and leave slot 2 empty, so an error is added. A repeated position also leaves a gap.
   */
  private void verifyKeyPositions(List<? extends IndexColNode> indexColumns, ValidatorErrors errors, EntityNodeBase entity, IndexNode indexData)
  {
    boolean[] expected = new boolean[indexColumns.size()+1];
    for (IndexColNode column : indexColumns)
    {
      int position = column.getKeyPosition();
      if (position > 0 && position < expected.length)
      {
        expected[position] = true;
      }
    }
    // Slot 0 is never set and is skipped; the first empty slot adds one error and ends the check.
    for (int i = 1; i < expected.length; i++)
    {
      if (!expected[i])
      {
        errors.addError("The index \"" + indexData.getName() + "\" on entity \"" +
                        entity.getEntityName() + "\" refers to a column doesn't have " +
                        "contiguous key column positions from 1 through " + expected.length);
        return;
      }
    }
  }
}
