/*
 * Pairs a possibly null mapping with its validation result and narrows the inherited base getters
 * to JsonMappingImpl.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.base.JsonBaseWithValidation;

import gw.api.json.JsonValidationResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonMappingWithValidation extends JsonBaseWithValidation {
  public JsonMappingWithValidation(@Nullable JsonMappingImpl mapping) {
    // Starts from a new, empty validation result.
    this(mapping, new JsonValidationResult());
  }

  public JsonMappingWithValidation(@Nullable JsonMappingImpl mapping, @NotNull JsonValidationResult validationResult) {
    super(mapping, validationResult);
  }

  @Override
  @Nullable
  public JsonMappingImpl getBase() {
    return (JsonMappingImpl) super.getBase();
  }

  @Override
  @NotNull
  public JsonMappingImpl getRequiredBase() {
    return (JsonMappingImpl) super.getRequiredBase();
  }
}
