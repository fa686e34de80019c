/*
 * Specializes the JSON schema model for schemas carried inside Swagger documents. Loading the
 * class registers its constructor with the schema factory's Swagger accessor, so the factory can
 * create instances through the protected constructor. The constructor rejects any name that
 * differs from its Swagger-converted form, and the import property key is the Swagger-specific
 * one.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaImplFactory;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonVersion;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwaggerJsonSchemaImpl extends JsonSchemaImpl {
  static {
    // Runs once, when the class is initialized.
    JsonSchemaImplFactory.SWAGGER_SCHEMA_FRIEND_ACCESSOR.init(SwaggerJsonSchemaImpl::new);
  }

  protected SwaggerJsonSchemaImpl(@NotNull JsonParseObjectLocation jsonLocation, @NotNull String name, @NotNull JsonVersion jsonVersion, @Nullable String title, @Nullable String description, @Nullable String xmlNamespace, @Nullable Boolean xmlInlineImportsWhenExternalized, @Nullable List<String> xgwSuppressWarnings, @NotNull List<String> combines, @NotNull Map<String, String> importFQNs, @NotNull Set<String> directImports, @NotNull Map<String, ? extends JsonBaseTypeImpl> schemaDefinitions, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    super(jsonLocation, name, jsonVersion, title, description, xmlNamespace, xmlInlineImportsWhenExternalized, xgwSuppressWarnings, combines, importFQNs, directImports, schemaDefinitions, schemaLoader);
    // A name equal to its own Swagger-converted form passes; any other name throws
    // IllegalStateException naming the expected form.
    String swaggerName = JsonFileUtil.toSwaggerJsonFQN(name);
    if(!swaggerName.equals(name)) {
      throw new IllegalStateException("Swagger inline JSON schema should be named '"+ swaggerName +"' instead of '"+ name +"'");
    }
  }

  @Override
  @NotNull
  public String getImportProperty() {
    // Same key the Swagger parser reads when it builds the import map.
    return "x-gw-schema-import";
  }
}
