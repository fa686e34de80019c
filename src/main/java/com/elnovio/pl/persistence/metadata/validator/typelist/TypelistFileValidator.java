/*
 * Checks the file that declares a typelist, covering its filename, its file type and its
 * directory. It hands the typelist and its name to a FileValidator and runs the three checks in
 * turn. The directory check is given the two relative paths in VALID_PATHS and the WrongDirectory
 * message key.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFileType;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.FileValidator;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Make sure that the typelist file is in the right place.
 */
public class TypelistFileValidator
    implements PostParseTypelistValidator
{
  /**
   * Element type passed to the filename check.
   */
  static final String TYPELIST_ELEMENT_TYPE = "typelist";
  /**
   * Built with Paths.get, so the separator follows the platform, for example metadata/typelist on
   * Unix.
   */
  private final static Path[] VALID_PATHS = {Paths.get( "metadata", "typelist" ),
                                             Paths.get( "extensions", "typelist" )};


  @Override
  public void validate( @NotNull TypelistDataImpl typelistToValidate,
                        @NotNull WritableMetadataService writableMetadataService,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    FileValidator fileValidator = new FileValidator(
        writableMetadataErrorList, typelistToValidate, typelistToValidate.getName() );

    fileValidator.validateFilename( TYPELIST_ELEMENT_TYPE );
    fileValidator.validateFileType( MetadataConfigFileType.TYPELIST_BASE );
    fileValidator.validateDirectory( "Entity.Metadata.Validation.Typelist.WrongDirectory", VALID_PATHS );
  }
}
