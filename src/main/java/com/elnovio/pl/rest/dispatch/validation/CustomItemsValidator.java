/*
 * Bundles the item validators that custom factories supplied for an array parameter into one
 * validator that sits in the parameter's validator list.
 */
package com.elnovio.pl.rest.dispatch.validation;

import com.google.common.collect.ImmutableList;

import gw.api.rest.validation.ParameterValidatorContext;
import gw.api.rest.validation.SwaggerParameterValidator;

import java.util.List;

/**
 * Represents a JSON array parameter which has custom item validators. See
 * {@link com.elnovio.pl.json.schema.RestValidatorFactoryCache}.
 */
public class CustomItemsValidator implements SwaggerParameterValidator
{
  private final List<? extends SwaggerParameterValidator> _itemValidators;

  public CustomItemsValidator( List<? extends SwaggerParameterValidator> itemValidators )
  {
    // Copied into an immutable list, so later changes to the caller's list don't show here and the
    // getter can't be used to modify it; Guava's copy rejects null elements.
    _itemValidators = ImmutableList.copyOf( itemValidators );
  }

  @Override
  public void validate( String rawValue, Object deserializedValue, ParameterValidatorContext validatorContext )
  {
    throw new UnsupportedOperationException();
  }

  public List<? extends SwaggerParameterValidator> getItemValidators()
  {
    return _itemValidators;
  }
}
