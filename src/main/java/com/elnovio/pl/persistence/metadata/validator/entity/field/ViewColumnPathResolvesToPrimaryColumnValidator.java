/*
 * Checks, after parsing, that a view entity column's path resolved to a field of the primary
 * entity. If it did not, it reports a path-not-found error; other field kinds pass through
 * untouched.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.ViewEntityColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A view entity column's path must resolve to a field of the primary entity.
 */
public class ViewColumnPathResolvesToPrimaryColumnValidator
    implements PostParseFieldValidator
{

  /**
   * The metadata service parameter is not used here; only the primary field that was already
   * resolved is read.
   */
  public void validateField( @NotNull FieldDataImpl fieldToValidate,
                             @NotNull WritableMetadataService writableMetadataService,
                             @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Non-view fields return without adding anything.
    if( !(fieldToValidate instanceof ViewEntityColumnData) )
    {
      return;
    }

    ViewEntityColumnDataImpl viewEntityColumnData = (ViewEntityColumnDataImpl) fieldToValidate;

    // A null resolved field means the path matched nothing. The error carries the column name and
    // the raw path text so the message can show both.
    if( viewEntityColumnData.getFieldFromPrimary() == null )
    {
      writableMetadataErrorList.add(
          viewEntityColumnData,
          "Entity.Metadata.Validation.View.Field.Path.NotFound",
          viewEntityColumnData.getName(),
          viewEntityColumnData.getPathToFieldOfPrimary() );
    }
  }
}
