/*
 * Walks the fields along a view entity column's path to the primary entity and reports one error
 * for each array field it finds, naming both the column and the offending field. Fields that are
 * not view entity columns are ignored. A path that crosses two arrays therefore gives two errors,
 * not one.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * View entity columns can have paths to fields in joined entities. Such a path
 * must not contain an array; an error is reported for each array along the path.
 */
public class ViewEntityColumnPathHasNoArrayValidator
    implements PostParseFieldValidator
{

  public void validateField( @NotNull FieldDataImpl fieldToValidate,
                             @NotNull WritableMetadataService writableMetadataService,
                             @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Only view entity columns carry a path, so every other field is skipped.
    if( !(fieldToValidate instanceof ViewEntityColumnDataImpl) )
    {
      return;
    }

    ViewEntityColumnDataImpl viewEntityColumnData = (ViewEntityColumnDataImpl) fieldToValidate;

    String columnName = viewEntityColumnData.getName();

    // An empty path list produces no errors.
    for( FieldData fieldData : viewEntityColumnData.getFieldsOfPathToPrimary() )
    {
      // Any field on the path that is not an array is ignored here.
      if( fieldData instanceof ArrayData )
      {
        writableMetadataErrorList.add(
            viewEntityColumnData,
            "Entity.Metadata.Validation.View.Field.Path.ContainsArray",
            columnName,
            fieldData.getName() );
      }
    }
  }
}
