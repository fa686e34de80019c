/*
 * Reports each index of a persistent entity whose name is longer than a fixed limit.
 */
package com.elnovio.commons.metadata.internal.validator.entity.base;

import com.elnovio.commons.metadata.internal.validator.EntityValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;

public class MaxIndexNameLength implements EntityValidator
{

  /**
   * The maximum length for the name of an index.
   */
  private static final int MAX_INDEX_NAME_LENGTH = 18;

  public void validate(EntityNodeBase entity, ValidatorErrors errors)
  {

    if (entity.isPersistent())
    {
      for (IndexNode indexData : entity.getIndexes())
      {
        // A name of exactly 18 characters passes and a 19-character name is reported;
        // non-persistent entities are never checked.
        if (indexData.getName().length() > MAX_INDEX_NAME_LENGTH)
        {
          errors.addError("The name of the index \"" + indexData.getName() + "\" " +
                          "defined on entity \"" + entity.getEntityName() + "\" " +
                          "exceeds the maximum allowed length (" +
                          MAX_INDEX_NAME_LENGTH + ")");
        }
      }
    }
  }

}
