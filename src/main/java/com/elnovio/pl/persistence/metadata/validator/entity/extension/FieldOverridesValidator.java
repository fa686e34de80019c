/*
 * Looks up the entity or delegate an extension extends and passes each of the extension's
 * overrides, with the field it targets, to a single FieldOverrideValidator. The extended name is
 * resolved as an entity first, and as a delegate only if no entity has that name; when neither
 * exists, nothing is checked. The same FieldOverrideValidator is reused for every extension, so
 * its recorded overrides and tags build up across extensions. Consistency is therefore judged
 * against everything validated earlier through this object.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.InternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validator for overrides that have been declared in entity or delegate extensions.
 * <p>
 * This class delegates the validation of each override to a stateful implementation that persists across multiple calls
 * to {@link PostParseEntityExtensionValidator#validate(ExtensionDataImpl, WritableMetadataService, WritableMetadataErrorList)},
 * so that the stateful validator sees all overrides of a particular field.
 *
 * @see FieldOverrideValidator
 */
public final class FieldOverridesValidator implements PostParseEntityExtensionValidator {

  /**
   * Created once per instance and never replaced; its maps hold the state that links overrides
   * from different extensions.
   */
  private final FieldOverrideValidator _validator;

  public FieldOverridesValidator() {
    _validator = new FieldOverrideValidator();
  }

  @Override
  public void validate(
      @NotNull ExtensionDataImpl extensionToValidate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    String extendedEntityOrDelegateName = extensionToValidate.getExtendedEntityName();

    // A null result means no entity has this name, so the delegate lookup below is tried instead.
    BaseEntityDataImpl extendedEntity = (BaseEntityDataImpl) writableMetadataService.getEntity(extendedEntityOrDelegateName);
    if (extendedEntity != null) {
      validateFieldOverrides(
          extensionToValidate,
          extendedEntity,
          writableMetadataService,
          writableMetadataErrorList);
    }
    else {
      DelegateDataImpl extendedDelegate = (DelegateDataImpl) writableMetadataService.getDelegate(
          extendedEntityOrDelegateName);

      // If neither an entity nor a delegate has the name, no override of this extension is
      // validated and no error is added here.
      if (extendedDelegate != null) {
        validateFieldOverrides(
            extensionToValidate,
            extendedDelegate,
            writableMetadataService,
            writableMetadataErrorList);
      }
    }
  }

  private void validateFieldOverrides(
      @NotNull ExtensionDataImpl extensionToValidate,
      @NotNull EntityOrDelegateData extendedEntityOrDelegate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    for (FieldOverride overrideToValidate : extensionToValidate.getOverrides()) {
      String overriddenFieldName = overrideToValidate.getOverriddenFieldName();
      // The field is looked up by name on the extended entity or delegate itself before any
      // extension is searched.
      FieldDataImpl overriddenField = (FieldDataImpl) extendedEntityOrDelegate.getField(overriddenFieldName);

      if (overriddenField == null) {
        //Maybe it has been declared via the internal extension
        overriddenField = (FieldDataImpl) getFieldFromInternalExtension(extensionToValidate, extendedEntityOrDelegate.getName(), overriddenFieldName, writableMetadataService);
      }

      // An override whose field cannot be found anywhere gets an OverriddenFieldNotFound error and
      // is never recorded by the stateful validator.
      if (overriddenField != null) {
        _validator.validate(
            extendedEntityOrDelegate,
            overriddenField,
            overrideToValidate,
            writableMetadataService,
            writableMetadataErrorList);
      }
      else {
        writableMetadataErrorList.add(
            overrideToValidate,
            "Entity.Metadata.Validation.Field.Override.OverriddenFieldNotFound",
            overrideToValidate.getOverriddenFieldName());
      }
    }
  }

  /**
   * Tries to get field from internal extension, null if not found, or the extension to validate is not external
   */
  @Nullable
  private FieldData getFieldFromInternalExtension(@NotNull ExtensionDataImpl extensionToValidate, @NotNull String extendedEntityOrDelegateName, @NotNull String overriddenFieldName, @NotNull WritableMetadataService writableMetadataService) {
    // Only external extensions search internal extensions; for any other extension kind this
    // returns null at once.
    if (!(extensionToValidate instanceof ExternalExtensionDataImpl)) {
      return null;
    }

    for (ExtensionDataImpl extensionData : writableMetadataService.getEntityExtensions(extendedEntityOrDelegateName)) {
      if (extensionData instanceof InternalExtensionDataImpl) {
        for (FieldData fieldData : extensionData.getFields()) {
          // Names are compared case-insensitively here, and the first match in the order returned
          // by getEntityExtensions wins.
          if (fieldData.getName().equalsIgnoreCase(overriddenFieldName)) {
            return fieldData;
          }
        }
      }
    }

    return null;
  }
}
