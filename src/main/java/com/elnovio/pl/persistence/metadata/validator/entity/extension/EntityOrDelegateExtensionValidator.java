/*
 * Runs two independent checks on an extension and adds any failures to the shared error list. The
 * first reports a target name that matches neither a known entity nor a known delegate. The second
 * reports each column field that the extension declares as required. A missing target does not
 * stop the field loop, so one extension can receive both kinds of error.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Validates an {@link ExtensionDataImpl} for fields that are not allowed in an {@link EntityOrDelegateData Entity}
 * Extension.
 *
 */
public final class EntityOrDelegateExtensionValidator implements PostParseEntityExtensionValidator
{
  @Override
  public void validate(
    @NotNull final ExtensionDataImpl extensionToValidate,
    @NotNull final WritableMetadataService writableMetadataService,
    @NotNull final WritableMetadataErrorList writableMetadataErrorList)
  {
    final String extendedEntityOrDelegateName = extensionToValidate.getExtendedEntityName();

    // Both lookups must fail before an error is added; a name registered as either kind passes.
    if( !writableMetadataService.containsEntity( extendedEntityOrDelegateName ) &&
        !writableMetadataService.containsDelegate( extendedEntityOrDelegateName ) )
    {
      writableMetadataErrorList.add(
       extensionToValidate,
       "Entity.Metadata.Validation.EntityOrDelegate.Extension.EntityOrDelegateNotFound",
        extendedEntityOrDelegateName
      );
    }

    // Only EntityColumnDataImpl fields are inspected; any other FieldData kind passes. The error
    // is attached to the field itself rather than to the extension.
    for( final FieldData fieldData : extensionToValidate.getFields() )
    {
      // Entity Extensions cannot declare required fields, these fields may never be filled in for any already
      // existing rows
      if( fieldData instanceof EntityColumnDataImpl && ((EntityColumnDataImpl)fieldData).isRequired() )
      {
        writableMetadataErrorList.add(
          fieldData,
          "Entity.Metadata.Validation.EntityOrDelegate.Extension.DeclaresRequiredField",
          fieldData.getName()
        );
      }
    }


  }
}
