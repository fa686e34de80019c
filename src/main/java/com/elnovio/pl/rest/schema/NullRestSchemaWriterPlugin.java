/*
 * Implements the REST schema writer plugin interface with all three hooks returning null, whatever
 * the property, definition, items or API name passed in, so no call ever yields a schema
 * modification object.
 */
package com.elnovio.pl.rest.schema;

import gw.api.json.JsonObject;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;
import gw.api.rest.schema.IRestSchemaWriterPlugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullRestSchemaWriterPlugin implements IRestSchemaWriterPlugin {
  @Override
  @Nullable
  public JsonObject getPropertySchemaModifications(@NotNull JsonSchemaProperty prop, @Nullable String apiFqn) {
    // Null is allowed by the @Nullable return contract, and both arguments are ignored.
    return null;
  }

  @Override
  @Nullable
  public JsonObject getDefinitionSchemaModifications(@NotNull JsonSchemaDefinition definition, @Nullable String apiFqn) {
    return null;
  }

  @Override
  @Nullable
  public JsonObject getItemsSchemaModifications(@NotNull JsonSchemaItems items, @Nullable String apiFqn) {
    return null;
  }
}
