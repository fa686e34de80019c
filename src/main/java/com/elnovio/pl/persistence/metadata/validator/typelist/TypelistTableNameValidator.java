/*
 * Checks a typelist's optional table name: it must consist only of word characters and be at most
 * 25 characters long. At most one error is added per typelist, and the invalid-character check
 * takes precedence.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class TypelistTableNameValidator
    implements PostParseTypelistValidator
{
  /**
   * With matches(), the whole name must be letters, digits or underscores. "cc_state" passes,
   * "cc-state" fails, and an empty name passes because of the star.
   */
  private static final Pattern VALID_NAME = Pattern.compile( "\\w*" );
  /**
   * A 26-character name is reported; a name of exactly 25 passes.
   */
  private static final int MAX_TYPELIST_TABLE_NAME_LENGTH = 25;

  @Override
  public void validate( @NotNull TypelistDataImpl typelistToValidate,
                        @NotNull WritableMetadataService writableMetadataService,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Typelists without a table name are not checked.
    if(typelistToValidate.getTableName() != null)
    {
      String tableName = typelistToValidate.getTableName();
      if(!VALID_NAME.matcher( tableName ).matches())
      {
        writableMetadataErrorList.add(
            typelistToValidate,
            "Entity.Metadata.Validation.TypelistTableNameHasInvalidChar",
            typelistToValidate.getTableName(),
            typelistToValidate.getName() );
      }
      else if(tableName.length() > MAX_TYPELIST_TABLE_NAME_LENGTH)
      {
        writableMetadataErrorList.add( typelistToValidate,
            "Entity.Metadata.Validation.TypelistTableNameTooLong",
            typelistToValidate.getTableName(),
            typelistToValidate.getName(),
            MAX_TYPELIST_TABLE_NAME_LENGTH );
      }
    }
  }
}
