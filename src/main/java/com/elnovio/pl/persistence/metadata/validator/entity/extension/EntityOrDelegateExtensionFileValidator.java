/*
 * Checks where an extension's file sits and what kind of file it is, once parsing is done. One
 * FileValidator, built from the error list, the extension and the extended name, runs every check.
 * It checks the filename first, then the file type. Only when the type check passes does it run a
 * directory check. The expected directory depends on whether the extension is internal, and the
 * message key also depends on whether the extended name resolves to an entity or, failing that, a
 * delegate.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.InternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.FileValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * {@link PostParseEntityExtensionValidator} that validates an {@link ExtensionDataImpl}'s file type. Checks the file's
 * location on disk based on whether the Extension was parsed as an internal or external file. Validates the  {@link MetadataConfigFileType}
 * of the file as well.
 *
 */
public class EntityOrDelegateExtensionFileValidator implements PostParseEntityExtensionValidator
{
  /**
   * Package-private rather than private, so other classes in this package can reuse the same label
   * that is passed to validateFilename.
   */
  static final String ENTITY_OR_DELEGATE_EXTENSION_TYPE = "entity extension";
  private static final String INTERNAL_DELEGATE_MESSAGE_KEY = "Entity.Metadata.Validation.Delegate.InternalExtension.WrongDirectory";
  private static final String EXTERNAL_DELEGATE_MESSAGE_KEY = "Entity.Metadata.Validation.Delegate.ExternalExtension.WrongDirectory";
  private static final String INTERNAL_ENTITY_MESSAGE_KEY = "Entity.Metadata.Validation.Entity.InternalExtension.WrongDirectory";
  private static final String EXTERNAL_ENTITY_MESSAGE_KEY = "Entity.Metadata.Validation.Entity.ExternalExtension.WrongDirectory";
  /**
   * The internal and external expectations differ only in the first path segment, "metadata"
   * versus "extensions".
   */
  private static final Path INTERNAL_EXTENSION_PATH = Paths.get("metadata", "entity");
  private static final Path EXTERNAL_EXTENSION_PATH = Paths.get("extensions", "entity");

  @Override
  public void validate(
    @NotNull final ExtensionDataImpl extensionDataToValidate,
    @NotNull final WritableMetadataService writableMetadataService,
    @NotNull final WritableMetadataErrorList writableMetadataErrorList
  )
  {
    final FileValidator fileValidator = new FileValidator( writableMetadataErrorList, extensionDataToValidate, extensionDataToValidate.getExtendedEntityName() );

    // The filename check's result is ignored, so a bad filename still lets the type and directory
    // checks run.
    fileValidator.validateFilename( ENTITY_OR_DELEGATE_EXTENSION_TYPE );

    if( !fileValidator.validateFileType( MetadataConfigFileType.ENTITY_EXTENSION ) )
    {
      return; // File type validation failed, so don't validate file directory, can't tell what to look for anyway
    }

    final String name = extensionDataToValidate.getExtendedEntityName();
    // A name that is neither an entity nor a delegate still gets the delegate message key here; a
    // missing target is reported separately by EntityOrDelegateExtensionValidator.
    final boolean isEntityExtension = writableMetadataService.getEntity( name ) != null;

    // Any extension that is not an InternalExtensionDataImpl takes the external branch, whatever
    // its other subtype.
    if( extensionDataToValidate instanceof InternalExtensionDataImpl )
    {
      fileValidator.validateDirectory(
        isEntityExtension ? INTERNAL_ENTITY_MESSAGE_KEY : INTERNAL_DELEGATE_MESSAGE_KEY,
        INTERNAL_EXTENSION_PATH
      );
    }
    else // External extension
    {
      fileValidator.validateDirectory(
        isEntityExtension ? EXTERNAL_ENTITY_MESSAGE_KEY : EXTERNAL_DELEGATE_MESSAGE_KEY,
        EXTERNAL_EXTENSION_PATH
      );
    }
  }
}
