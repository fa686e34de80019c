/*
 * Checks that an entity's declared Java class can be loaded and is Bean or a subtype of it;
 * entities without a Java class name are not checked.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

/**
 * Validates that the java class attribute for an entity extends platform Bean.
 */
public class EntityJavaClassIsValid implements EntityValidator
{
  // Public Methods

  public void validate( EntityNodeBase entity, ValidatorErrors errors )
  {
    String javaClassName = entity.getJavaClassName();
    if(javaClassName != null){
      try {
        // Class.forName loads and initializes the class. Only ClassNotFoundException is turned
        // into an error, so other loading failures propagate to the caller.
        Class<?> beanClass = Class.forName(javaClassName);
        if (!Bean.class.isAssignableFrom(beanClass)) {
          errors.addError("Java class '" + javaClassName + "' does not extend 'com.elnovio.commons.entity.Bean'." );
        }
      }
      catch( ClassNotFoundException e )
      {
        errors.addError("Java class '" + javaClassName + "' does not exist.");
      }
    }
  }
}
