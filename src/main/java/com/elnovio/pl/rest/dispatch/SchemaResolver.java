package com.elnovio.pl.rest.dispatch;

import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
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

/**
 * Resolves schema references in Swagger documents to JSON schema definitions.
 */
public class SchemaResolver {

  /**
   * The localization property bundle.
   */
  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * Resolves a schema name in the swagger document.
   *
   * @param rootDocument    The Swagger document containing the imports that might be referenced
   *                        in the Swagger object.
   * @param contextObject   the object with a reference to a definition.
   * @param ownerName       Owner name for use in error messages
   * @param schemaLoader    Loads a schema by its fully qualified name.
   * @param validationResult Validation result for collecting validation errors (any errors will produce a
   *                         validation message).
   * @return Schema definition, or {@code null} if there is no reference or an error occurred
   */
  public static JsonSchemaDefinitionImpl resolveSchema( SwaggerDocument rootDocument,
                                                        BaseSwaggerObject contextObject,
                                                        String ownerName,
                                                        Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                                                        JsonValidationResult validationResult ) {
    // Returns null without recording an issue when there is nothing to resolve; every other
    // failure path adds an error to validationResult before returning null.
    if( contextObject == null ) {
      return null;
    }
    else {
      String schemaRef;
      // Any object that is not a SwaggerSchema is assumed to be SwaggerSchemaItems; another type
      // throws ClassCastException.
      if(contextObject instanceof SwaggerSchema) {
        schemaRef = ((SwaggerSchema) contextObject).get$ref();
      } else {
        schemaRef = ((SwaggerSchemaItems) contextObject).get$ref();
      }

      if( schemaRef == null ) {
        return null;
      }
      else if(!schemaRef.contains("#/definitions/")) {
        validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.BadSchemaReferenceSyntax", ownerName, schemaRef));
        return null;
      }
      else{
        // Limit 2 splits only at the first marker: "common#/definitions/Address" gives alias
        // "common" and name "Address", and "#/definitions/Address" gives an empty alias.
        String[] parts = schemaRef.split("#/definitions/", 2);

        String alias = parts[0];
        String schemaName;
        if( alias.isEmpty() ) {
          // An empty alias points at the schema generated for the root document itself.
          schemaName = JsonFileUtil.toSwaggerJsonFQN( rootDocument.getFullyQualifiedName() );
        } else {
          Map<String, String> imports = rootDocument.getXGwImport();
          // A non-empty alias must be declared in the root document's import map.
          schemaName = imports == null ? null : imports.get(alias);
          if( schemaName == null ) {
            validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.BadSchemaAlias", ownerName, schemaRef, alias));
            return null;
          }
        }

        // See if we can load up the schema and get the definition from it.
        JsonSchemaImpl importedSchema;
        // Any RuntimeException from the loader, including one from a null loader result, becomes a
        // validation issue instead of failing resolution.
        try {
          importedSchema = schemaLoader.apply(schemaName).getBase();
        } catch (RuntimeException e) {
          validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaCouldNotBeLoaded", ownerName, schemaRef, schemaName));
          return null;
        }

        if( importedSchema == null ) {
          validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaCouldNotBeLoaded", ownerName, schemaRef, schemaName));
          return null;
        }

        // The name is everything after the first marker, so a ref with a second marker looks up a
        // name that contains it.
        JsonSchemaDefinitionImpl schemaDefinition = (JsonSchemaDefinitionImpl) importedSchema.getDefinitions().get( parts[1] );
        if( schemaDefinition == null ) {
          validationResult.addIssue(createError(contextObject, "Java.REST.Configuration.Validation.SchemaDoesNotHaveSpecifiedType", ownerName, schemaRef, schemaName, parts[1]));
          return null;
        }

        return schemaDefinition;
      }
    }
  }

  private static JsonValidationIssue createError( BaseSwaggerObject schema, @NotNull @PropertyKey( resourceBundle = BUNDLE ) String messageKey, Object... params ) {
    // Issues point at the "$ref" location of the referring object.
    return new JsonValidationIssue(
      schema.getLocation().getLocations( "$ref" ),
      JsonValidationIssueSeverity.Error, messageKey, params );
  }
}
