/*
 * Pairs a possibly null JsonSchemaImpl with a validation result, either supplied or left to the
 * inherited constructor. It narrows the inherited getBase and getRequiredBase results to
 * JsonSchemaImpl by casting, and the latter is annotated not null.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.JsonBaseWithValidation;

import gw.api.json.JsonValidationResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaWithValidation extends JsonBaseWithValidation {

  public JsonSchemaWithValidation(@Nullable JsonSchemaImpl schema) {
    super(schema);
  }

  public JsonSchemaWithValidation(@Nullable JsonSchemaImpl schema, @NotNull JsonValidationResult validationResult) {
    super(schema, validationResult);
  }

  @Override
  @Nullable
  public JsonSchemaImpl getBase() {
    return (JsonSchemaImpl) super.getBase();
  }

  @Override
  @NotNull
  public JsonSchemaImpl getRequiredBase() {
    return (JsonSchemaImpl) super.getRequiredBase();
  }

}
