/*
 * For a view entity column, reports each effdated link found along its path to the primary entity.
 * Each link gets its own error carrying the column name and the link name, and other fields are
 * skipped.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.EffDateableLinkColumnData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

/**
 * A view entity column's path must not contain effdated links; an error is
 * reported for each effdated link along the path.
 */
public class ViewEntityColumnPathHasNoEffDatedLinksValidator
    implements PostParseFieldValidator
{

  public void validateField( @NotNull FieldDataImpl fieldToValidate,
                             @NotNull WritableMetadataService writableMetadataService,
                             @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Fields that are not view entity columns have no path and return at once.
    if( !(fieldToValidate instanceof ViewEntityColumnDataImpl) )
    {
      return;
    }

    ViewEntityColumnDataImpl viewEntityColumnData = (ViewEntityColumnDataImpl) fieldToValidate;

    String columnName = viewEntityColumnData.getName();

    for( FieldData fieldData : viewEntityColumnData.getFieldsOfPathToPrimary() )
    {
      // A link column counts only when isEffDated() is true, so an effdateable link that is not
      // effdated passes. Any other field type on the path is ignored by this check.
      if( fieldData instanceof EffDateableLinkColumnData &&
          ((EffDateableLinkColumnData) fieldData).isEffDated() )
      {
        writableMetadataErrorList.add(
            viewEntityColumnData,
            "Entity.Metadata.Validation.View.Field.Path.ContainsEffDatedLink",
            columnName,
            fieldData.getName() );
      }
    }
  }
}
