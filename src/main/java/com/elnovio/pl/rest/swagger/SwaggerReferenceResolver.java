/*
 * Resolves local $ref values of Swagger parameters and responses against the maps in the root
 * document. A ref is accepted only in the form #/parameters/<name> or #/responses/<name>. Any
 * other form, or a name that is not found, yields null. When a validation result is given, an
 * error issue is also recorded at the $ref location, with a context path built by
 * SchemaContextNamer.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

public class SwaggerReferenceResolver {
  public static SwaggerParameterImpl resolveParameterReference(SwaggerParameterImpl parameterRef, JsonValidationResult validationResult) {
    SwaggerDocument rootDocument = parameterRef.getRoot();
    if(parameterRef.get$ref().startsWith("#/parameters/")){
      // For "#/parameters/limit" the lookup key is "limit"; the rest of the string is used as-is,
      // with no path decoding.
      String name = parameterRef.get$ref().substring("#/parameters/".length());
      // A document with no parameters map is treated like a missing entry, so both give the same
      // error.
      SwaggerParameterImpl parameter = rootDocument.getParameters() == null ? null : rootDocument.getParameters().get(name);
      // A null validation result only suppresses reporting; the caller still gets null.
      if(parameter == null && validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(
            parameterRef.getLocation().getLocations("$ref"), JsonValidationIssueSeverity.Error,
            "Java.REST.Configuration.Validation.BadParameterReference",SchemaContextNamer.contextName(parameterRef, "$ref"), name));
      }
      return parameter;
    } else {
      // Any ref outside the local parameters section is reported as bad syntax.
      if(validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(
            parameterRef.getLocation().getLocations("$ref"), JsonValidationIssueSeverity.Error,
            "Java.REST.Configuration.Validation.BadParameterReferenceSyntax",
            SchemaContextNamer.contextName(parameterRef, "$ref"), parameterRef.get$ref()));
      }

      return null;
    }
  }

  public static SwaggerResponse resolveResponseRef(SwaggerResponse responseRef, JsonValidationResult validationResult) {
    SwaggerDocument rootDocument = responseRef.getRoot();
    if(responseRef.get$ref().startsWith("#/responses/")){
      // For "#/responses/NotFound" the lookup key is "NotFound"; a missing responses map counts as
      // not found.
      String name = responseRef.get$ref().substring("#/responses/".length());
      SwaggerResponse response = rootDocument.getResponses() == null ? null : rootDocument.getResponses().get(name);
      if(response == null && validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(
            responseRef.getLocation().getLocations("$ref"), JsonValidationIssueSeverity.Error,
            "Java.REST.Configuration.Validation.BadResponseReference", SchemaContextNamer.contextName(responseRef, "$ref"), name));
      }
      return response;
    } else {
      if(validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(
            responseRef.getLocation().getLocations("$ref"), JsonValidationIssueSeverity.Error,
            "Java.REST.Configuration.Validation.BadResponseReferenceSyntax",
            SchemaContextNamer.contextName(responseRef, "$ref"), responseRef.get$ref()));
      }
      return null;
    }
  }
}
