/*
 * Finds columns in one entity or one delegate whose column names collide regardless of case. Both
 * validate overloads pass a field list to the same check: getAllFields for an entity, getFields
 * for a delegate. The first column seen for each name is remembered. Each later clash is reported
 * on the later column, citing the first column's name and its declaration path and line.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseDelegateValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ColumnNamesAreUniqueValidator implements PostParseEntityValidator
  			                                          , PostParseDelegateValidator
{

  @Override
  public void validate(@NotNull BaseEntityDataImpl entityToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    validateDuplicateColumns(entityToValidate.getAllFields(), writableMetadataErrorList);
  }

  @Override
  public void validate(@NotNull DelegateDataImpl delegateToValidate,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    validateDuplicateColumns(delegateToValidate.getFields(), writableMetadataErrorList);
  }

  private void validateDuplicateColumns(List<FieldData> fieldsToValidate
                                        , WritableMetadataErrorList writableMetadataErrorList )
  {
    // Maps each lowercased column name to the first column that used it. The entry is never
    // replaced, so a third clash is also reported against the first column.
    Map<String, EntityColumnDataImpl> previousColumnMap = new HashMap<String, EntityColumnDataImpl>();
    for ( FieldData fieldToValidate : fieldsToValidate )
    {
      // Fields that are not columns are skipped and never enter the map.
      if ( fieldToValidate instanceof EntityColumnDataImpl )
      {
        EntityColumnDataImpl columnToValidate = (EntityColumnDataImpl) fieldToValidate;
        // Lowercasing puts 'Amount' and 'AMOUNT' under the same key 'amount'.
        String duplicateCheckKey = columnToValidate.getColumnName().toLowerCase();
        EntityColumnDataImpl previousColumn = previousColumnMap.get( duplicateCheckKey );
        if (previousColumn == null)
        {
          previousColumnMap.put(duplicateCheckKey, columnToValidate);
        }
        // A duplicate is tolerated when both columns use their field name as column name.
        else if ( !(columnToValidate.getColumnName().equalsIgnoreCase(columnToValidate.getName()) &&
                    previousColumn.getColumnName().equalsIgnoreCase(previousColumn.getName()))
                  )
        {
          // Example: field total with column total, then field sum with column TOTAL. sum does not
          // match its column name, so an error is added on sum citing total and where total was
          // declared.
          DeclLocation previousDeclLocation = previousColumn.getDeclLocation();
          writableMetadataErrorList.add(columnToValidate, "Entity.Metadata.Validation.Column.DuplicateName"
                  , previousColumn.getColumnName()
                  , previousDeclLocation.path()
                  , previousDeclLocation.lineNumber());
        }
      }
    }
  }

}
