/*
 * Runs each element validator on every element of a list, using a context that carries the items
 * definition, and wraps any runtime failure with the failing validator's class.
 */
package com.elnovio.pl.json.schema;

import gw.api.json.JsonObject;
import gw.api.rest.validation.JsonPropertyValidator;
import gw.api.rest.validation.JsonValidatorContext;

import java.util.List;

/**
 * A JsonPropertyValidator wrapper that provides JsonSchemaItems to the JsonValidatorContext before
 * calling each item validator on every element of the list.
 */
public class CustomItemsValidator implements JsonPropertyValidator {

  private final JsonSchemaItemsImpl _items;
  private final List<? extends JsonPropertyValidator> _itemValidators;

  public CustomItemsValidator(JsonSchemaItemsImpl items, List<? extends JsonPropertyValidator> itemValidators) {
    _items = items;
    _itemValidators = itemValidators;
  }

  @Override
  public void validate(Object value, JsonObject containingObject, JsonValidatorContext validatorContext) {
    // A null list is not checked; any other value must be a List or the cast throws.
    if (value == null) {
      return;
    }
    List listValue = (List) value;
    // The context must be a JsonValidatorContextImpl, and the copy with items is shared by all
    // elements.
    validatorContext = ((JsonValidatorContextImpl) validatorContext).withItems(_items);
    for (Object element : listValue) {
      for (JsonPropertyValidator validator : _itemValidators) {
        try {
          validator.validate(element, containingObject, validatorContext);
        }
        catch (RuntimeException e) {
          // The first failure ends the run, so later validators and elements are not checked; the
          // original exception stays reachable through getWrappedException.
          throw new CustomItemsValidatorException(e, validator.getClass());
        }
      }
    }
  }

  List<? extends JsonPropertyValidator> getItemValidators() {
    return _itemValidators;
  }

  public static class CustomItemsValidatorException extends RuntimeException {

    private RuntimeException _wrappedException;
    private Class _validatorClass;

    public CustomItemsValidatorException(RuntimeException wrappedException, Class validatorClass) {
      _wrappedException = wrappedException;
      _validatorClass = validatorClass;
    }

    public RuntimeException getWrappedException() {
      return _wrappedException;
    }

    public Class getValidatorClass() {
      return _validatorClass;
    }
  }
}
