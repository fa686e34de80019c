/*
 * Chooses the parser for a schema name. A name already in Swagger form gets the parser created
 * through a friend accessor bound to SwaggerJsonSchemaParser; any other name gets a plain
 * JsonSchemaParser.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.SwaggerJsonSchemaParser;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.json.JsonValidationResult;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class JsonSchemaParserFactory
{
  public static final FriendAccessor<SchemaParserFriendAccess> SWAGGER_SCHEMA_FRIEND_ACCESSOR = new FriendAccessor<>( SwaggerJsonSchemaParser.class );

  private JsonSchemaParserFactory()
  {
  }

  public static JsonSchemaParser create( @NotNull String fqn, boolean preserveLineNumbers, @NotNull JsonValidationResult validationResult,
                                         @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    // A name counts as Swagger when converting it to Swagger form leaves it unchanged.
    if( JsonFileUtil.toSwaggerJsonFQN( fqn ).equals( fqn ) )
    {
      return SWAGGER_SCHEMA_FRIEND_ACCESSOR.access().create( validationResult, preserveLineNumbers, schemaLoader, fqn );
    }
    else
    {
      return new JsonSchemaParser( validationResult, preserveLineNumbers, schemaLoader, fqn );
    }
  }

  /**
   * Callback reached through the friend accessor; its parameter order differs from create(), with
   * the validation result first and the name last.
   */
  public interface SchemaParserFriendAccess
  {
    JsonSchemaParser create( @NotNull JsonValidationResult validationResult, boolean preserveLineNumbers, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader, @NotNull String fullyQualifiedName );
  }
}
