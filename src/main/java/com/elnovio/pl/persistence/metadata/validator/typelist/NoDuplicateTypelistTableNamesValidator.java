/*
 * Reports a typelist whose table name was already claimed by an earlier typelist. The state lives
 * in an instance map that keeps growing across validate calls. One instance must therefore see all
 * typelists for collisions between them to be found, and the error lands on whichever typelist is
 * validated later.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NoDuplicateTypelistTableNamesValidator implements PostParseTypelistValidator
{
  /**
   * Maps each table name, compared with exact case, to the name of the first typelist that used
   * it.
   */
  private final Map<String, String> _tableNameToEntityNameMap;

  public NoDuplicateTypelistTableNamesValidator()
  {
    _tableNameToEntityNameMap = new HashMap<String, String>();
  }


  public void validate( @NotNull TypelistDataImpl typelistToValidate,
                        @NotNull WritableMetadataService writableMetadataService,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    String tableName = typelistToValidate.getTableName();
    if(tableName == null)
    {
      // There is no table name. Not our problem.
      return;
    }
    // A lookup hit means another typelist already claimed this table name.
    String prevEntityName =
      _tableNameToEntityNameMap.get(tableName);

    if(prevEntityName == null)
    {
      // The first claimant is recorded and gets no error.
      _tableNameToEntityNameMap.put(tableName, typelistToValidate.getName());
    }
    else
    {
      // Typelist table name collision
      writableMetadataErrorList.add( typelistToValidate,
                                     "Entity.Metadata.Validation.TypelistTableNameCollision",
                                     typelistToValidate.getName(),
                                     prevEntityName,
                                     tableName );
    }
  }


}
