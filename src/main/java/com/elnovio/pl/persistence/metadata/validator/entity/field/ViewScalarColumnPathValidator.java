/*
 * Checks that a view column's path ends at a scalar column or a foreign key column of the primary
 * entity. When the path resolved to some other kind of field, one error names the column and the
 * path. Unresolved paths and fields that are not view columns are skipped.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.ScalarColumnData;
import com.elnovio.pl.persistence.metadata.ViewColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A view entity scalar column's path must end at a scalar column or a
 * foreign key column of the primary entity.
 */
public class ViewScalarColumnPathValidator
    implements PostParseFieldValidator
{

  public void validateField( @NotNull FieldDataImpl fieldToValidate,
                             @NotNull WritableMetadataService writableMetadataService,
                             @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Any field that is not a view column is skipped.
    if( !(fieldToValidate instanceof ViewColumnData) )
    {
      return;
    }

    ViewEntityColumnDataImpl viewEntityColumnData = (ViewEntityColumnDataImpl) fieldToValidate;

    FieldData primaryField = viewEntityColumnData.getFieldFromPrimary();
    // ViewColumnPathResolvesToPrimaryColumnValidator reports unresolved paths. Only a resolved
    // field is checked here, so a bad path gives one error, not two.
    if( primaryField != null )
    {
      // Either type passes, so a foreign key column is accepted as the end of a scalar column's
      // path.
      if(!(primaryField instanceof ScalarColumnData) && !(primaryField instanceof ForeignKeyColumnData))
      {
        writableMetadataErrorList.add(
            viewEntityColumnData,
            "Entity.Metadata.Validation.View.ScalarColumn.Path.NotScalarOrFK",
            viewEntityColumnData.getName(),
            viewEntityColumnData.getPathToFieldOfPrimary() );
      }
    }
  }
}
