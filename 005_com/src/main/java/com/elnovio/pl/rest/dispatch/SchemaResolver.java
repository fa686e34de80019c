/*
 * Turns the $ref of a Swagger schema or items object into a named definition inside an imported
 * JSON schema. The reference is split at "#/definitions/" into an import alias and a definition
 * name; the alias is looked up in the root document's import map to get a schema name, which the
 * caller's loader turns into a schema. Every failed step adds an error to the supplied validation
 * result, located at the $ref property, and returns null.
 */
package com.elnovio.pl.rest.dispatch;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class SchemaResolver
{
  @NonNls
  public static final String BUNDLE = "locale.display";

  public static JsonSchemaDefinitionImpl resolveSchema(
      SwaggerDocument rootDocument,
      BaseSwaggerObject contextObject,
      String ownerName,
      Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
      JsonValidationResult validationResult) {
    // A missing object or a missing $ref is not an error: null comes back without any issue being
    // added.
    if (contextObject == null) {
      return null;
    }

    String schemaRef;
    // Any object that is not a SwaggerSchema is cast to SwaggerSchemaItems, so other types throw
    // ClassCastException.
    if (contextObject instanceof SwaggerSchema)
      schemaRef = ((SwaggerSchema) contextObject).get$ref();
    else
      schemaRef = ((SwaggerSchemaItems) contextObject).get$ref();
    if (schemaRef == null) {
      return null;
    }
    if (!schemaRef.contains("#/definitions/")) {
      validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.BadSchemaReferenceSyntax", ownerName, schemaRef));
      return null;
    }

    // Limit 2 splits only at the first marker: "claims#/definitions/Claim" gives alias "claims"
    // and definition name "Claim".
    String[] parts = schemaRef.split("#/definitions/", 2);
    String alias = parts[0];
    Map<String, String> imports = rootDocument.getXGwImport();
    String schemaName = imports == null ? null : imports.get(alias);
    if (schemaName == null) {
      validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.BadSchemaAlias", ownerName, schemaRef, alias));
      return null;
    }

    JsonSchemaImpl importedSchema;
    // A loader exception, a null from the loader (getBase then throws and is caught here) and a
    // null base all end in the same SchemaCouldNotBeLoaded issue.
    try {
      importedSchema = schemaLoader.apply(schemaName).getBase();
    }
    catch (RuntimeException e) {
      validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaCouldNotBeLoaded", ownerName, schemaRef, schemaName));
      return null;
    }
    if (importedSchema == null) {
      validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaCouldNotBeLoaded", ownerName, schemaRef, schemaName));
      return null;
    }

    JsonSchemaDefinitionImpl schemaDefinition = (JsonSchemaDefinitionImpl) importedSchema.getDefinitions().get(parts[1]);
    if (schemaDefinition == null) {
      validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaDoesNotHaveSpecifiedType", ownerName, schemaRef, schemaName, parts[1]));
      return null;
    }

    return schemaDefinition;
  }

  /**
   * messageKey names an entry in the locale.display bundle and args are passed along with it; the
   * issue points at the object's $ref property.
   */
  private static JsonValidationIssue createError(BaseSwaggerObject schema, @PropertyKey(resourceBundle = BUNDLE) @NotNull String messageKey, Object... args) {
    return new JsonValidationIssue(schema.getLocation().getPropertyLocations("$ref"), JsonValidationIssueSeverity.Error, messageKey, args);
  }
}
