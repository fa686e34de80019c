package gw.api.rest.schema;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.json.JsonObject;
import gw.api.json.schema.JsonSchemaDefinition;
import gw.api.json.schema.JsonSchemaItems;
import gw.api.json.schema.JsonSchemaProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This plugin is invoked when a swagger schema document is generated.  Implementers can add additional attributes to the document or change
 * existing attribute values.
 */
public interface IRestSchemaWriterPlugin extends InternalPlugin
{

  /**
   * Called before writing a property to the schema document.  This plugin method should return a {@link JsonObject} containing any attributes that
   * need to be added to or replace any existing attributes in the schema document.  The returned {@link JsonObject} should be in the form of an
   * Open API property object definition.  Return null or an empty JsonObject if no attributes need to be changed.
   */
  @Nullable
  JsonObject getPropertySchemaModifications( @NotNull JsonSchemaProperty jsonProperty, @Nullable String propertyName );

  /**
   * Called before writing an object definition to the schema document.  This plugin method should return a {@link JsonObject} containing any
   * attributes that need to be added to or replace any existing attributes in the schema document.  The returned {@link JsonObject} should be in the
   * form of an Open API schema definition object.  Return null or an empty JsonObject if no attributes need to be changed.
   */
  @Nullable
  JsonObject getDefinitionSchemaModifications( @NotNull JsonSchemaDefinition jsonDefinition, @Nullable String definitionName );

  /**
   * Called before writing an items definition to the schema document.  This plugin method should return a {@link JsonObject} containing any attributes
   * that need to be added to or replace any existing attributes in the schema document.  The returned {@link JsonObject} should be in the form of an
   * Open API schema items definition object.  Return null or an empty JsonObject if no attributes need to be changed.
   */
  @Nullable
  JsonObject getItemsSchemaModifications( @NotNull JsonSchemaItems jsonItems, @Nullable String parentName );
}
