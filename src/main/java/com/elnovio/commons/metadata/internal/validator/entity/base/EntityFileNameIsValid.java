package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import java.io.File;

/**
 * Validates that the entity name matches the name of the file the declaration is in.
 */
public class EntityFileNameIsValid implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    String entityName = entity.getEntityName();
    String fileName = getBaseFileName( entity );
    // The comparison is case-sensitive.
    if (fileName != null && !entityName.equals(fileName)){//No file means there is nothing to compare
      errors.addError( "Name mismatch between the file " + fileName + " and the entity " + entityName );
    }
  }

  // Private Methods

  private String getBaseFileName( EntityNodeBase entity )
  {
    if(entity.getLocation() != null) {
      File file = entity.getLocation().getFile();
      if(file != null) {
        String fileName = file.getName();
        // Strips the last four characters, e.g. "Claim.xml" gives "Claim".
        return fileName.substring( 0, fileName.length() - ".xml".length() );
      }
    }

    // null when there is no location or file, and the caller then skips the check.
    return null;
  }
}
