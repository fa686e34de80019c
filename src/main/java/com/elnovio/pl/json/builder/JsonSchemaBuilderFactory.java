/*
 * Picks the builder class from a schema name: a name that toSwaggerJsonFQN leaves unchanged is
 * built through the friend accessor tied to SwaggerJsonSchemaBuilder, and any other name gets a
 * plain JsonSchemaBuilder.
 */
package com.elnovio.pl.json.builder;

import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.builder.SwaggerJsonSchemaBuilder;
import com.elnovio.pl.system.internal.FriendAccessor;

import org.jetbrains.annotations.NotNull;

public class JsonSchemaBuilderFactory
{
  public static final FriendAccessor<SchemaBuilderFriendAccess> SWAGGER_SCHEMA_FRIEND_ACCESSOR = new FriendAccessor<>( SwaggerJsonSchemaBuilder.class );

  private JsonSchemaBuilderFactory()
  {

  }

  public static JsonSchemaBuilder create( @NotNull String fqn )
  {
    // Element 0 is used as the name and element 1 as the version.
    String[] nameParts = JsonFileUtil.getNameAndVersion( fqn );
    return create( nameParts[ 0 ], nameParts[ 1 ] );
  }

  public static JsonSchemaBuilder create( @NotNull String name, @NotNull String version )
  {
    // The test is that converting the name to Swagger form leaves it the same.
    if( JsonFileUtil.toSwaggerJsonFQN( name ).equals( name ) )
    {
      return SWAGGER_SCHEMA_FRIEND_ACCESSOR.access().create( name, version );
    }
    else
    {
      return new JsonSchemaBuilder( name, version );
    }
  }

  public interface SchemaBuilderFriendAccess
  {
    JsonSchemaBuilder create( @NotNull String name, @NotNull String version );
  }
}
