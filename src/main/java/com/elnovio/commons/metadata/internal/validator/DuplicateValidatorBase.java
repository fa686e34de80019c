/*
 * Reports when two different items declare the same property value. A map records the first item
 * per value and persists across calls on this object; null values are skipped.
 */
package com.elnovio.commons.metadata.internal.validator;

import java.util.HashMap;

public abstract class DuplicateValidatorBase
{
  private final HashMap<String, String> _itemNamesByProperty = new HashMap<String, String>();

  protected void validate(String itemName, String propertyName, String objectTypePlural, String propertyTypeSingular,
                          ValidatorErrors errors) {
    if (propertyName != null) {
      String existingTypeName = _itemNamesByProperty.get(propertyName);
      if (existingTypeName != null) {
        // A repeat by the same item is ignored, and the first claimant stays recorded, so every
        // later clash names it.
        if (!existingTypeName.equals(itemName)) {
          errors.addError("The "+objectTypePlural+" "+ itemName + " and " + existingTypeName + " declare the same " +
                          propertyTypeSingular + ": "+propertyName);
        }
      }
      else {
        _itemNamesByProperty.put(propertyName, itemName);
      }
    }
  }
}
