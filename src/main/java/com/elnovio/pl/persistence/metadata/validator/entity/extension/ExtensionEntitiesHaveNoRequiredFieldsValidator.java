package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * The following validations are performed
 * <ul>
 *   <li>ETX entities that implement other entities/base entities cannot add required fields to the implemented entity</li>
 * </ul>
 *
 */
public class ExtensionEntitiesHaveNoRequiredFieldsValidator implements PostParseEntityExtensionValidator
{
  @Override
  public void validate( @NotNull final ExtensionDataImpl extensionDataToValidate, @NotNull final WritableMetadataService writableMetadataService, @NotNull final WritableMetadataErrorList writableMetadataErrorList )
  {
    // NOTE: if support for checking these requirements for delegates implemented by entity extensions is added,
    // the ERROR_KEY will need to change because it state the required field must be declared on an entity, which
    // is not always the case.
    final String ERROR_KEY = "Entity.Metadata.Validation.EntityExtensionImplementsRequiresField";

    // A declaration naming a delegate rather than an entity finds no entity and is skipped, which
    // is why the error key can say the field is declared on an entity.
    for( ImplementsEntityDataImpl iedi : extensionDataToValidate.getImplementsDelegateDeclarations() )
    {
      // Entities only
      EntityData entityData = writableMetadataService.getEntity( iedi.getDelegateName() );
      if( entityData == null )
      {
        continue;
      }

      // entity it implements has a required field
      for( FieldData field : entityData.getAllFields() )
      {
        // One error for every required column of every implemented entity, all attached to the
        // extension. For example, two implemented entities with one required column each give two
        // errors.
        if( field instanceof EntityColumnDataImpl && ((EntityColumnDataImpl)field).isRequired() )
        {
          writableMetadataErrorList.add(
            //Fail the implementing extension
            extensionDataToValidate,
            ERROR_KEY,
            extensionDataToValidate.getExtendedEntityName(),
            entityData.getName(),
            field.getName()
          );
        }
      }
    }
  }
}
