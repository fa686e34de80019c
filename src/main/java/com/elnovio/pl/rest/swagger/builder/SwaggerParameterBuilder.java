/*
 * Builds one Swagger parameter object by chaining calls that each store a single named property,
 * such as "name", "in", "required" or "schema", through the inherited set method and return the
 * same builder. The shared type and constraint setters come from SwaggerTypeFieldsBuilder, which
 * is parameterized with this class so they also return SwaggerParameterBuilder and can be mixed
 * freely with the calls here. Nested items and schema values are stored as their own builders
 * rather than as finished objects.
 */
package com.elnovio.pl.rest.swagger.builder;

import gw.api.json.schema.NativeJsonType;
import gw.api.rest.swagger.SwaggerParameter;

import java.util.Map;

public class SwaggerParameterBuilder extends SwaggerTypeFieldsBuilder<SwaggerParameterBuilder> {
  public SwaggerParameterBuilder withRef(String ref) {
    set("$ref", ref);
    return this;
  }

  public SwaggerParameterBuilder withName(String name) {
    set("name", name);
    return this;
  }

  public SwaggerParameterBuilder allowEmptyValue() {
    return withAllowEmptyValue(true);
  }

  public SwaggerParameterBuilder withAllowEmptyValue(Boolean value) {
    set("allowEmptyValue", value);
    return this;
  }

  public SwaggerParameterBuilder withLocation(SwaggerParameter.ParameterLocation in) {
    set("in", in);
    return this;
  }

  public SwaggerParameterBuilder inPath() {
    return withLocation(SwaggerParameter.ParameterLocation.path);
  }

  public SwaggerParameterBuilder inQuery() {
    return withLocation(SwaggerParameter.ParameterLocation.query);
  }

  /**
   * A body parameter is also given the name "body"; a later withName call sets the "name" key
   * again with its own value.
   */
  public SwaggerParameterBuilder inBody() {
    return withLocation(SwaggerParameter.ParameterLocation.body)
        .withName("body");
  }

  public SwaggerParameterBuilder inHeader() {
    return withLocation(SwaggerParameter.ParameterLocation.header);
  }

  public SwaggerParameterBuilder inFormData() {
    return withLocation(SwaggerParameter.ParameterLocation.formData);
  }

  public SwaggerParameterBuilder withDescription(String description) {
    set("description", description);
    return this;
  }

  public SwaggerParameterBuilder required() {
    return withRequired(true);
  }

  public SwaggerParameterBuilder withRequired(Boolean required) {
    set("required", required);
    return this;
  }

  /**
   * Only the name of the given JSON type is kept, as the "type" of a new SwaggerItemsBuilder; a
   * null itemType throws NullPointerException when getName is called.
   */
  public SwaggerParameterBuilder withItems(NativeJsonType itemType, String format) {
    set("items", new SwaggerItemsBuilder()
        .withType(itemType.getName())
        .withFormat(format)
    );
    return this;
  }

  public SwaggerParameterBuilder withSchema(SwaggerSchemaBuilder schemaBuilder) {
    set("schema", schemaBuilder);
    return this;
  }

  /**
   * Wraps the reference in a new SwaggerSchemaBuilder, so "schema" holds an object with a "$ref"
   * entry rather than the bare string; withXGwSchemaRef instead stores its string directly under
   * its own key.
   */
  public SwaggerParameterBuilder withSchema(String ref) {
    return withSchema(
        new SwaggerSchemaBuilder()
            .withRef(ref)
    );
  }

  public SwaggerParameterBuilder withXGwSchemaRef(String ref) {
    set("x-gw-schema-ref", ref);
    return this;
  }

  public SwaggerParameterBuilder withExtensions(Map<String, Object> extensions) {
    set("x-gw-extensions", extensions);
    return this;
  }
}
