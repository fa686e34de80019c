package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.ViewEntityData;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * This validator ensures that all extensions that have been submitted compliment the extended entity type.
 *
 * It should only be used when processing a single module.  ViewExtensions and extensions can only extend
 * the respective entity types.
 *
 */
public class ExtensionTypeMatchesValidator implements PostParseEntityExtensionValidator
{
  public ExtensionTypeMatchesValidator()
  {
  }

  @Override
  public void validate( @NotNull final ExtensionDataImpl extensionDataToValidate, @NotNull final WritableMetadataService writableMetadataService, @NotNull final WritableMetadataErrorList writableMetadataErrorList )
  {
    // Only entities are looked up, so an extension naming a delegate passes this check.
    final EntityData extendedEntity = writableMetadataService.getEntity( extensionDataToValidate.getExtendedEntityName() );

    // If there is no entity with that name, ignore it.  Other validators will catch the missing entity.
    if( extendedEntity == null )
    {
      return;
    }

    // We have the entity, now verify that it is the correct type of entity/extension combination
    if( extensionDataToValidate instanceof ViewExtensionDataImpl )
    {
      // A view extension must target a view entity.
      if( !( extendedEntity instanceof ViewEntityData ) )
      {
        writableMetadataErrorList.add(
          extensionDataToValidate,
          "Entity.Metadata.Validation.EntityExtensionTypeMismatch",
          extendedEntity.getName(),
          "viewEntityExtension"
        );
      }
    }
    else
    {
      // A plain extension must not target a view entity. The last argument names the kind of
      // extension used, so the message shows the mismatch from the extension's side.
      if( extendedEntity instanceof ViewEntityData )
      {
        writableMetadataErrorList.add(
          extensionDataToValidate,
          "Entity.Metadata.Validation.EntityExtensionTypeMismatch",
          extendedEntity.getName(),
          "extension");
      }
    }
  }
}
