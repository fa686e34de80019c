package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

/**
 * Provides helper methods for resolving references to objects defined in the root Swagger schema.
 */
public class SwaggerReferenceResolver {

  /**
   * The type of $ref value for parameters defined in the schema.
   */
  private static final String PARAMETER_REF = "#/parameters/";

  /**
   * The type of $ref value for responses defined in the schema.
   */
  private static final String RESPONSE_REF = "#/responses/";

  /**
   * Resolves a reference to a parameter defined in the schema.
   *
   * @param parameterRef an existing {@link SwaggerParameterImpl} representing a $ref.
   * @param validationResult an optional {@code JsonValidationResult} to receive validation messages.
   * @return the {@code SwaggerParameterImpl} referenced by the input parameter, or {@code null} if the reference
   * could not be resolved.
   */
  public static SwaggerParameterImpl resolveParameterReference(SwaggerParameterImpl parameterRef,
                                                               JsonValidationResult validationResult) {
    // Parameter references resolve only against the root document, never against the document that
    // holds the reference.
    SwaggerDocument rootDocument = parameterRef.getRoot();
    // Only local references of the form "#/parameters/<name>" are supported. Any other form is
    // reported as a syntax error and yields null.
    if (parameterRef.get$ref().startsWith(PARAMETER_REF)) {
      // For example, "#/parameters/pageSize" gives the name "pageSize".
      String name = parameterRef.get$ref().substring(PARAMETER_REF.length());
      // A root with no parameters section is handled the same as an unknown name.
      SwaggerParameterImpl parameter = rootDocument.getParameters() == null ? null :
        (SwaggerParameterImpl)rootDocument.getParameters().get(name);
      if (parameter == null && validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(parameterRef.getLocation().getPropertyLocations("$ref"),
          JsonValidationIssueSeverity.Error,
          "Java.REST.Configuration.Validation.BadParameterReference", SchemaContextNamer.contextName(parameterRef, "$ref"), name));
      }
      // This is null when unresolved even if no validationResult was given, so callers must check
      // for null.
      return parameter;
    } else if (validationResult != null) {
      validationResult.addIssue(new JsonValidationIssue(parameterRef.getLocation().getPropertyLocations("$ref"),
        JsonValidationIssueSeverity.Error,
        "Java.REST.Configuration.Validation.BadParameterReferenceSyntax", SchemaContextNamer.contextName(parameterRef, "$ref"), parameterRef.get$ref()));
    }
    return null;
  }


  /**
   * Resolves a reference to a response defined in the schema.
   *
   * @param responseRef an existing {@link SwaggerResponse} representing a $ref.
   * @param validationResult an optional {@code JsonValidationResult} to receive validation messages.
   * @return the {@code SwaggerResponse} referenced by the input response, or {@code null} if the reference
   * could not be resolved.
   */
  public static SwaggerResponse resolveResponseRef(SwaggerResponse responseRef,
                                                   JsonValidationResult validationResult) {
    SwaggerDocument rootDocument = responseRef.getRoot();
    // Same rules as for parameters: only "#/responses/<name>" is accepted, and it is looked up in
    // the root document.
    if (responseRef.get$ref().startsWith(RESPONSE_REF)) {
      String name = responseRef.get$ref().substring(RESPONSE_REF.length());
      SwaggerResponse response = rootDocument.getResponses() == null ? null :
        rootDocument.getResponses().get(name);
      if (response == null && validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(responseRef.getLocation().getPropertyLocations("$ref"),
          JsonValidationIssueSeverity.Error,
          "Java.REST.Configuration.Validation.BadResponseReference", SchemaContextNamer.contextName(responseRef, "$ref"), name));
      }
      return response;
    } else {
      if (validationResult != null) {
        validationResult.addIssue(new JsonValidationIssue(responseRef.getLocation().getPropertyLocations("$ref"),
          JsonValidationIssueSeverity.Error,
          "Java.REST.Configuration.Validation.BadResponseReferenceSyntax", SchemaContextNamer.contextName(responseRef, "$ref"), responseRef.get$ref()));
      }
    }
    return null;
  }

}
