/*
 * Checks that a view typekey's path resolves to a typekey column of the primary entity, and
 * reports a typekey-not-found error when it resolves to some other field. Unresolved paths and
 * fields that are not view typekeys are skipped.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.field;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.TypekeyColumnData;
import com.elnovio.pl.persistence.metadata.ViewTypekeyData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseFieldValidator;

import org.jetbrains.annotations.NotNull;

public class ViewTypekeyPathRefersToTypekey implements PostParseFieldValidator
{
  @Override
  public void validateField( @NotNull FieldDataImpl fieldToValidate,
                             @NotNull WritableMetadataService writableMetadataService,
                             @NotNull WritableMetadataErrorList writableMetadataErrorList  )
  {
    // Only view typekeys are checked; everything else returns at once.
    if( !(fieldToValidate instanceof ViewTypekeyData) )
    {
      return;
    }

    ViewTypekeyDataImpl viewEntityTypekeyData = (ViewTypekeyDataImpl) fieldToValidate;
    FieldData primaryField = viewEntityTypekeyData.getFieldFromPrimary();
    if( primaryField == null )
    {
      // It means the path is wrong. Other validator will add an error message for this.
      return;
    }

    // Any resolved field that is not a typekey column triggers one error, carrying the typekey's
    // name and its path text.
    if( !(primaryField instanceof TypekeyColumnData) )
    {
      writableMetadataErrorList.add(
          viewEntityTypekeyData,
          "Entity.Metadata.Validation.View.Typekey.NotFound",
          viewEntityTypekeyData.getName(),
          viewEntityTypekeyData.getPathToFieldOfPrimary() );
    }
  }
}
