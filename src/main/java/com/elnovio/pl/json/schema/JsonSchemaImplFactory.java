/*
 * Creates JSON schema objects for exactly two classes. JsonSchemaImpl is built with its protected
 * constructor, which this class can reach from the same package. SwaggerJsonSchemaImpl is built
 * through a FriendAccessor that yields a SchemaImplFriendAccess, whose create method takes the
 * same arguments. Any other class fails with IllegalStateException.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.rest.swagger.SwaggerJsonSchemaImpl;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.json.JsonVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaImplFactory {

  /**
   * Keyed to SwaggerJsonSchemaImpl; access() supplies the SchemaImplFriendAccess used to build
   * Swagger schemas, so that class's constructor need not be opened up.
   */
  public static final FriendAccessor<SchemaImplFriendAccess> SWAGGER_SCHEMA_FRIEND_ACCESSOR = new FriendAccessor<>( SwaggerJsonSchemaImpl.class );

  static JsonSchemaImpl create(@NotNull Class<? extends JsonSchemaImpl> schemaImplClass,
                               @NotNull JsonParseObjectLocation location,
                               @NotNull String name,
                               @NotNull JsonVersion version,
                               @Nullable String title,
                               @Nullable String description,
                               @Nullable String xmlNamespace,
                               @Nullable Boolean xmlInlineImportsWhenExternalized,
                               @Nullable List<String> xGwSuppressWarnings,
                               @NotNull List<String> combines,
                               @NotNull Map<String, String> importFQNs,
                               @NotNull Set<String> directImports,
                               @NotNull Map<String, ? extends JsonBaseTypeImpl> schemaDefinitions,
                               @NotNull Function<String, ? extends JsonSchemaWithValidation> combinedSchemaLoader) {
    // Classes are matched by identity, not assignability, so a subclass of either supported class
    // falls through to the exception.
    if (schemaImplClass == JsonSchemaImpl.class) {
      return new JsonSchemaImpl(location, name, version, title, description, xmlNamespace, xmlInlineImportsWhenExternalized, xGwSuppressWarnings, combines, importFQNs, directImports, schemaDefinitions, combinedSchemaLoader);
    }
    else if (schemaImplClass == SwaggerJsonSchemaImpl.class) {
      return SWAGGER_SCHEMA_FRIEND_ACCESSOR.access().create(location, name, version, title, description, xmlNamespace, xmlInlineImportsWhenExternalized, xGwSuppressWarnings, combines, importFQNs, directImports, schemaDefinitions, combinedSchemaLoader);
    }
    else {
      throw new IllegalStateException("Invalid JsonSchemaImpl class for creation " + schemaImplClass.getCanonicalName());
    }
  }

  /**
   * Mirrors the JsonSchemaImpl constructor's parameters one for one, so create can pass its
   * arguments straight through.
   */
  public interface SchemaImplFriendAccess {
    JsonSchemaImpl create(@NotNull JsonParseObjectLocation location,
                          @NotNull String name,
                          @NotNull JsonVersion version,
                          @Nullable String title,
                          @Nullable String description,
                          @Nullable String xmlNamespace,
                          @Nullable Boolean xmlInlineImportsWhenExternalized,
                          @Nullable List<String> xGwSuppressWarnings,
                          @NotNull List<String> combines,
                          @NotNull Map<String, String> importFQNs,
                          @NotNull Set<String> directImports,
                          @NotNull Map<String, ? extends JsonBaseTypeImpl> schemaDefinitions,
                          @NotNull Function<String, ? extends JsonSchemaWithValidation> combinedSchemaLoader);
  }
}
