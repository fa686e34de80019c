package com.elnovio.pl.json.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Sets;

import gw.api.json.schema.NativeJsonType;
import gw.api.locale.DisplayKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Fluent builders for the specs. A setter overwrites any earlier call; nothing is checked until
 * validation.
 */
public class JsonSpecBuilders {
  public static PropertySpecBuilder property( String name ) {
    return new PropertySpecBuilder( name );
  }

  public static ObjectSpecBuilder object( String name ) {
    return new ObjectSpecBuilder( name );
  }

  public static class ObjectSpecBuilder {
    private final String _name;
    /**
     * Insertion-ordered, so missing-property issues follow declaration order. Adding a name twice
     * replaces the earlier spec but keeps its first position.
     */
    private final Map<String, JsonPropertySpec> _properties = new LinkedHashMap<>();
    private JsonPropertySpec _additionalProperties;

    public ObjectSpecBuilder( String name ) {
      _name = name;
    }

    public ObjectSpecBuilder withProperty( JsonPropertySpec propertySpec ) {
      _properties.put( propertySpec.getName(), propertySpec );
      return this;
    }

    public ObjectSpecBuilder withProperty( PropertySpecBuilder propertyBuilder ) {
      // The property is built now, so later calls on that builder do not affect this object spec.
      return withProperty( propertyBuilder.build() );
    }

    public ObjectSpecBuilder withAnyAdditionalProperties() {
      // Kinda cheating, because we construct a fake property spec here to represent the additional properties of any type.
      _additionalProperties = new PropertySpecBuilder( "AdditionalProperties" ).any().build();
      return this;
    }

    /**
     * Each withAdditionalProperties variant replaces the previous one; the last call wins.
     */
    public ObjectSpecBuilder withAdditionalProperties( NativeJsonType scalarType ) {
      _additionalProperties = new PropertySpecBuilder( "AdditionalProperties" ).scalarType( scalarType ).build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( NativeJsonType scalarType, boolean array ) {
      PropertySpecBuilder additionalProperties = new PropertySpecBuilder( "AdditionalProperties" ).scalarType( scalarType );
      if( array ) {
        additionalProperties.array();
      }
      _additionalProperties = additionalProperties.build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( JsonObjectSpec objectType ) {
      _additionalProperties = new PropertySpecBuilder( "AdditionalProperties" ).object( objectType ).build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( ObjectSpecBuilder objectBuilder ) {
      return withAdditionalProperties( objectBuilder.build() );
    }

    public JsonObjectSpec build() {
      // The spec keeps this same map, so properties added to the builder after build also appear
      // in specs already built.
      return new JsonObjectSpec( _name, _properties, _additionalProperties );
    }
  }

  public static class PropertySpecBuilder {
    private final String _name;

    private boolean _any;

    private NativeJsonType _scalarType;

    private JsonObjectSpec _objectType;

    private Set<String> _enumValues;

    private boolean _array;

    private boolean _map;

    private boolean _required;

    private Predicate<? super ObjectNode> _requiredPredicate;

    private Supplier<String> _requiredPredicateDescription;

    private Predicate<? super ObjectNode> _allowedPredicate;

    private Supplier<String> _allowedPredicateDescription;

    private Function<? super JsonNode, String> _formatValidator;

    /**
     * The resource bundle that the PropertyKey annotations on message keys refer to.
     */
    @NonNls
    public static final String BUNDLE = "locale.display";

    PropertySpecBuilder( String name ) {
      _name = name;
    }

    /**
     * Set the property as having string type.
     */
    public PropertySpecBuilder string() {
      _scalarType = NativeJsonType.string;
      return this;
    }

    /**
     * Set the property as having boolean type.
     */
    public PropertySpecBuilder bool() {
      _scalarType = NativeJsonType.boolean_type;
      return this;
    }

    /**
     * Set the property as having integer type.
     */
    public PropertySpecBuilder integer() {
      _scalarType = NativeJsonType.integer;
      return this;
    }

    /**
     * Set the property as having number (float/double) type.
     */
    @SuppressWarnings("unused")
    public PropertySpecBuilder number() {
      _scalarType = NativeJsonType.number;
      return this;
    }

    /**
     * The property may have values that cannot be described by JSON native types.
     * This option means no validation checks will be performed by the validator for this property
     * (but validation will be performed on any nested child properties of this one).
     */
    public PropertySpecBuilder any() {
      // A scalar type set on the same builder takes precedence, and then the value is type-checked
      // anyway.
      _any = true;
      return this;
    }

    /**
     * Set the property's scalar type.
     * @param scalarType the type.
     */
    public PropertySpecBuilder scalarType( NativeJsonType scalarType ) {
      _scalarType = scalarType;
      return this;
    }

    /**
     * Set the property as having object type with the specified spec.
     * @param objectType the object spec.
     */
    public PropertySpecBuilder object( JsonObjectSpec objectType ) {
      _objectType = objectType;
      return this;
    }

    /**
     * Set the property as having hash name/constrained value type.
     * @param objectType the object spec that the map elements must match.
     */
    public PropertySpecBuilder map( JsonObjectSpec objectType ) {
      _map = true;
      // Keys are not constrained. Every field of the map object is validated against objectType
      // through the additional-properties spec. Validation relies on this wrapper; _map only feeds
      // isMap.
      _objectType = new ObjectSpecBuilder( _name )
        .withAdditionalProperties( objectType )
        .build();
      return this;
    }

    /**
     * Set the property as having hash name/constrained value type.
     * @param valueType the value type that the map elements must match.
     */
    public PropertySpecBuilder map( NativeJsonType valueType ) {
      _map = true;
      _objectType = new ObjectSpecBuilder( _name )
        .withAdditionalProperties( valueType )
        .build();
      return this;
    }

    /**
     * If setting allowable enum values on a scalar property, then calling this function will set the type to string.
     * @param enumValues the possible values.
     */
    public PropertySpecBuilder enums( String... enumValues ) {
      // Enum values are only checked for string properties. A later type call such as integer()
      // drops the check but keeps the values. Duplicates collapse, and a call with no values
      // rejects every string.
      _scalarType = NativeJsonType.string;
      _enumValues = Sets.newHashSet( enumValues );
      return this;
    }

    /**
     * The property is an array.
     */
    public PropertySpecBuilder array() {
      _array = true;
      return this;
    }

    /**
     * The property is always required.
     */
    public PropertySpecBuilder required() {
      _required = true;
      return this;
    }

    /**
     * The property is required based on a predicate.
     * @param predicate the predicate that if true, requires the property
     * @param messageKey the i18n message key to explain why the predicate is true
     * @param args the args for the i18n message
     */
    public PropertySpecBuilder required( Predicate<? super ObjectNode> predicate,
                                         @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                                         Object... args ) {
      _requiredPredicate = predicate;
      // The message is looked up each time a missing-property issue is reported, not when the spec
      // is built. If required() is also called, the predicate is ignored, but this message still
      // selects the conditional wording.
      _requiredPredicateDescription = () -> DisplayKey.get( messageKey, args );
      return this;
    }

    /**
     * Whether this property is allowed to exist takes precedence against if this property is required.
     * @param predicate the predicate that if true, allows the property.
     * @param messageKey the i18n message key to explain why the predicate is true.
     * @param args the args for the i18n message
     */
    public PropertySpecBuilder allowed( Predicate<? super ObjectNode> predicate,
                                        @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey,
                                        Object... args ) {
      _allowedPredicate = predicate;
      // When the predicate is false, a present field is reported with this message, and an absent
      // field is not reported as required.
      _allowedPredicateDescription = () -> DisplayKey.get( messageKey, args );
      return this;
    }

    /**
     * A format validator provides a custom validation for a property that must have a particular format.
     * @param formatValidator a function that takes a JsonNode and returns either null if the value is valid
     *                        or a non-null string describing the format problem.
     */
    public PropertySpecBuilder format( Function<? super JsonNode, String> formatValidator ) {
      // The validator runs after the type check whatever its outcome, so it must accept values of
      // any node type.
      _formatValidator = formatValidator;
      return this;
    }

    public JsonPropertySpec build() {
      // May be called repeatedly. Each spec gets its own sorted enum copy but shares the
      // predicates, suppliers and object spec.
      return new JsonPropertySpec( _name, _scalarType, _any, _objectType, _enumValues, _array, _map,
                                   _required, _requiredPredicate, _requiredPredicateDescription,
                                   _allowedPredicate, _allowedPredicateDescription, _formatValidator );
    }
  }
}
