package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDataTypeExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDataTypeRequiredParamsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDeclaresTypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnNameHasOnlyLettersAndNumbersValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnNameStartsWithLetterValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnParametersValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.DelegateCannotHaveLocalizedColumnValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.FieldTagsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.LinkPointsToExistingClassValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.NonEffDatedEntityCannotHaveFKToEffDatedEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyDefaultValueRefersToExistingTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyRefersToExistingTypelistValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Container for the set of validators that apply to the FieldDatas of a Delegate.
 */
public class DelegateFieldValidatorSet {
  /**
   * Twelve validators, kept in alphabetical order by class name. The same instances are reused for
   * every field and every delegate passed to this set, and eleven of them also appear in
   * EntityFieldValidatorSet.
   */
  private final PostParseFieldValidator[] _validators = new PostParseFieldValidator[]{
  // Check to make sure that column metadatas' types have corresponding ColumnDataTypes.
  new ColumnDataTypeExistsValidator(),

  // Check to make sure that column metadatas with ColumnDataTypes have the required parameters for that type.
  new ColumnDataTypeRequiredParamsValidator(),

  // Checks to make sure that column metadatas declare a type and do not derive it from the entity or the parent entity.
  new ColumnDeclaresTypeValidator(),

  // Checks to make sure that the column and array name is some combination of letters and numbers.
  new ColumnNameHasOnlyLettersAndNumbersValidator(),

  // Checks to make sure that the column and array name starts with a letter.
  new ColumnNameStartsWithLetterValidator(),

  // Checks to see if the column metadata has a valid set of parameters.
  new ColumnParametersValidator(),

  // Ensure that all columns on delegates are non-localized
  new DelegateCannotHaveLocalizedColumnValidator(),

  // Checks to ensure that metadata file field tags are valid.
  new FieldTagsValidator(),

  // Validates a link metadata's pointer to a subclass
  new LinkPointsToExistingClassValidator(),

  // Check to make sure that non-effective dated entities do not have foreign keys pointing to effective
  // dated entities
  new NonEffDatedEntityCannotHaveFKToEffDatedEntityValidator(),

  // Checks to make sure that typekeys have valid default setting values.
  new TypekeyDefaultValueRefersToExistingTypecodeValidator(),

  // Checks whether Typekey refers to existing Typelist.  If not, then writes an error to the container.
  new TypekeyRefersToExistingTypelistValidator(),
  };

  /**
   * Runs every validator against every field of the delegate, one field at a time. A delegate with
   * 5 fields gets 60 validateField calls. Errors are only added to the error list, and no result
   * is checked, so later validators and later fields are still checked after a failure.
   */
  public void validate(@NotNull DelegateData delegateToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // A delegate with no fields reports nothing here.
    for (FieldData fieldDataToValidate : delegateToValidate.getFields()) {
      for (PostParseFieldValidator validator : _validators) {
        // The cast fails with a ClassCastException for any FieldData from getFields that is not a
        // FieldDataImpl.
        validator.validateField((FieldDataImpl) fieldDataToValidate, writableMetadataService, writableMetadataErrorList);
      }
    }
  }
}
