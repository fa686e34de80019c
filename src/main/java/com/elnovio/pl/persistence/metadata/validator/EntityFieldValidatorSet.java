package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ArrayValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDataTypeExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDataTypeRequiredParamsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnDeclaresTypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnNameHasOnlyLettersAndNumbersValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnNameMaxLenValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnNameStartsWithLetterValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ColumnParametersValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.EdgeFKTableNameValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.EffDatedColumnLocalizationNotUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.FieldTagsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.LinkColumnNotOnTempEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.LinkPersistenceValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.LinkPointsToExistingClassValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.LocalizedColumnNotDeclaredOnNonPersistentEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.NonEffDatedEntityCannotHaveFKToEffDatedEntityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.OneToOneCanGetFkFromElementToItself;
import com.elnovio.pl.persistence.metadata.validator.entity.field.OneToOneFKLoadabilityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.OneToOneLoadabilityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.OnlyOneAutoIncrementColumnPerTableValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ScalableColumnOnlyOnEffDatedValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormFKFieldExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormFKFieldIsFKValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormIsOnVersionableValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormLoadabilityValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceColumnExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceColumnIsNotLocalizedValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceColumnIsScalarColumnValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceIsVersionableValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceSubtypeExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormSourceSubtypeIsSubtypeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormTypekeyColumnExistsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.SearchDenormTypekeyColumnIsTypekeyColumnValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyDefaultValueRefersToExistingTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyKeyfilterHasReachablePathValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyKeyfilterResolvesToTypekeyValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.TypekeyRefersToExistingTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ViewColumnPathResolvesToPrimaryColumnValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ViewEntityColumnPathHasNoArrayValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ViewEntityColumnPathHasNoEffDatedLinksValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ViewScalarColumnPathValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.field.ViewTypekeyPathRefersToTypekey;

import org.jetbrains.annotations.NotNull;

/**
 * Container for the set of validators that apply to the FieldDatas of an Entity.
 */
class EntityFieldValidatorSet {
    /**
     * Forty-two validators, kept in alphabetical order by class name. The loop consults no result,
     * so a validator's position only sets the order of calls and errors. The same instances serve
     * every field and every entity passed to this set. Eleven of these classes are also in
     * DelegateFieldValidatorSet, so changing one of them affects delegate validation too. This
     * class is package-private, so only code in this package can create it.
     */
    private final PostParseFieldValidator[] _validators = new PostParseFieldValidator[]{
            // Check to make sure that all array metadatas declare a type and do not derive it from the entity or the parent entity.
            new ArrayValidator(),

            // Check to make sure that column metadatas' types have corresponding ColumnDataTypes.
            new ColumnDataTypeExistsValidator(),

            // Check to make sure that column metadatas with ColumnDataTypes have the required parameters for that type.
            new ColumnDataTypeRequiredParamsValidator(),

            // Checks to make sure that column metadatas declare a type and do not derive it from the entity or the parent entity.
            new ColumnDeclaresTypeValidator(),

            // Checks to make sure that the column and array name is some combination of letters and numbers.
            new ColumnNameHasOnlyLettersAndNumbersValidator(),

            // Checks to make sure that the column and array name is no more than maximum allowed characters.
            new ColumnNameMaxLenValidator(),

            // Checks to make sure that the column and array name starts with a letter.
            new ColumnNameStartsWithLetterValidator(),

            // Checks to see if the column metadata has a valid set of parameters.
            new ColumnParametersValidator(),

            // Validates the EdgeFk's table name
            new EdgeFKTableNameValidator(),

            // Checks to make sure that all columns localized in effdated entities are localized in unique ways.
            new EffDatedColumnLocalizationNotUniqueValidator(),

            // Checks to ensure that metadata file field tags are valid.
            new FieldTagsValidator(),

            // Validates a link metadata pointing to a temp entity
            new LinkColumnNotOnTempEntityValidator(),

            // Validates a link metadata's effDated or fk-related params
            new LinkPersistenceValidator(),

            // Validates a link metadata's pointer to a subclass
            new LinkPointsToExistingClassValidator(),

            // Check to make sure that all localized columns live on entities of entity subtype, not on delegate impl
            // or entity impl classes.
            new LocalizedColumnNotDeclaredOnNonPersistentEntityValidator(),

            // Check to make sure that non-effective dated entities do not have foreign keys pointing to effective
            // dated entities
            new NonEffDatedEntityCannotHaveFKToEffDatedEntityValidator(),

            // Checks the foreign key fields that represent 1-to-1 relationships from an element to itself.
            new OneToOneCanGetFkFromElementToItself(),

            // Test to verify that the foreign key fields that represent 1-to-1 relationships
            // have fkgen = true if they are loadable
            new OneToOneFKLoadabilityValidator(),

            // Checks to make sure 1-to-1 link is loadable = true
            //  - in a subarray whose foreign key is the link
            //  - where the subarray is on a base class and the link (or its extensions) is on a subclass of the base class
            new OneToOneLoadabilityValidator(),

            // Checks to make sure that there is only one auto-increment column per table
            new OnlyOneAutoIncrementColumnPerTableValidator(),

            // Checks to make sure that scalable columns are only found on effective dated entities.
            new ScalableColumnOnlyOnEffDatedValidator(),

            // Checks whether the foreign key selected for the searchdenorm exists.
            new SearchDenormFKFieldExistsValidator(),

            // Checks whether the foreign key selected for the searchdenorm is a link.
            new SearchDenormFKFieldIsFKValidator(),

            // Checks whether the searchdenorm source is on a versionable entity.
            new SearchDenormIsOnVersionableValidator(),

            // Checks to make sure that the searchdenorm's fk is loadable and that the searchdenormsource's column is loadable and storable
            new SearchDenormLoadabilityValidator(),

            // Checks whether the source configured on the searchdenorm exists.
            new SearchDenormSourceColumnExistsValidator(),

            // Checks whether the source column for the searchdenorm is not localized.
            new SearchDenormSourceColumnIsNotLocalizedValidator(),

            // Checks whether the source configured on the searchdenorm refers to a scalar column.
            new SearchDenormSourceColumnIsScalarColumnValidator(),

            // Checks whether the source configured on the searchdenorm lives on a versionable entity.
            new SearchDenormSourceIsVersionableValidator(),

            // Checks whether the subtype configured on the searchdenorm exists.
            new SearchDenormSourceSubtypeExistsValidator(),

            // Checks whether the subtype configured on the searchdenorm is valid.
            new SearchDenormSourceSubtypeIsSubtypeValidator(),

            // Checks whether the typekey selected for the searchdenorm exists.
            new SearchDenormTypekeyColumnExistsValidator(),

            // Checks whether the typekey for the searchdenorm source is a typekey.
            new SearchDenormTypekeyColumnIsTypekeyColumnValidator(),

            // Checks to make sure that typekeys have valid default setting values.
            new TypekeyDefaultValueRefersToExistingTypecodeValidator(),

            // Checks to make sure that typekeys that use a keyfilter have reachable paths.
            new TypekeyKeyfilterHasReachablePathValidator(),

            // Checks to make sure that typekeys that use a keyfilter resolve to a typekey.
            new TypekeyKeyfilterResolvesToTypekeyValidator(),

            // Checks whether Typekey refers to existing Typelist.  If not, then writes an error to the container.
            new TypekeyRefersToExistingTypelistValidator(),

            // Checks to make sure that viewpaths resolve to primary columns.
            new ViewColumnPathResolvesToPrimaryColumnValidator(),

            // Checks to make sure that entity columnpaths have no arrays.
            new ViewEntityColumnPathHasNoArrayValidator(),

            // Checks to make sure that columnpaths through EntityColumns do not contain paths with effDated links
            new ViewEntityColumnPathHasNoEffDatedLinksValidator(),

            // Checks to make sure that ScalarColumns refer to columns of the correct type.
            new ViewScalarColumnPathValidator(),

            // Checks to make sure that view typekey paths refer to typekeys.
            new ViewTypekeyPathRefersToTypekey(),
    };

    /**
     * Runs every validator against every field from getAllFields, one field at a time, so one
     * field's errors are added before the next field's. An entity with 10 fields gets 420
     * validateField calls. Nothing in the loops stops on an error, so every field gets every
     * check.
     */
    public void validate(@NotNull BaseEntityDataImpl entityToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        // An entity with no fields reports nothing here.
        for (FieldData fieldDataToValidate : entityToValidate.getAllFields()) {
            for (PostParseFieldValidator validator : _validators) {
                // The cast fails with a ClassCastException for any FieldData from getAllFields
                // that is not a FieldDataImpl.
                validator.validateField((FieldDataImpl) fieldDataToValidate, writableMetadataService, writableMetadataErrorList);
            }
        }
    }
}
