package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.EntityOrDelegateExtensionFileValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.ExtensionEntitiesHaveNoRequiredFieldsValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.ExtensionInterfacesHaveSameImplementationValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.ExtensionRespectsExtendableValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.ExtensionTypeMatchesValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.extension.FieldOverridesValidator;

import org.jetbrains.annotations.NotNull;

public class EntityOrDelegateExtensionValidatorSet {
    /**
     * Six validators, run in this order on the same extension. The file check comes first but does
     * not guard the rest: no result is consulted, so every validator runs even after errors are
     * added.
     */
    private final PostParseEntityExtensionValidator[] _validators = new PostParseEntityExtensionValidator[]{
            // Check the parts of the Entity/Delegate extension metadata file (name, type, directory) for correctness.
            new EntityOrDelegateExtensionFileValidator(),

            // This checks that extension entities have no required fields
            new ExtensionEntitiesHaveNoRequiredFieldsValidator(),

            // Test each Extension to see if it originally was defined on an Interface and is not already
            // defined and implemented on the Entity.  If true, ensure that the Extension is implemented
            // in the correct way (i.e. an Array) and has the correct getters that match the interfaces.
            new ExtensionInterfacesHaveSameImplementationValidator(),

            // Test each Extension entity and delegate to see if they are extendable
            new ExtensionRespectsExtendableValidator(),

            // This compares the field type to the extension type
            new ExtensionTypeMatchesValidator(),

            // This checks that fields don't share the same name as something on an extension
            new FieldOverridesValidator(),
    };

    /**
     * Checks one extension at a time by handing the whole extension to each validator. Unlike the
     * field validator sets, it does not loop over individual fields.
     */
    public void validate(@NotNull ExtensionDataImpl extensionToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
        for (PostParseEntityExtensionValidator validator : _validators) {
            validator.validate(extensionToValidate, writableMetadataService, writableMetadataErrorList);
        }
    }
}
