/*
 * Fluent builders that assemble JsonPropertySpec and JsonObjectSpec values. property(name) and
 * object(name) start a builder. Each setter changes that builder and returns it for chaining, and
 * build() passes the collected state to the spec constructor. Map properties become a nested
 * object spec whose additional-properties spec describes every value.
 */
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

public class JsonSpecBuilders
{
  public static PropertySpecBuilder property( String name )
  {
    return new PropertySpecBuilder( name );
  }

  public static ObjectSpecBuilder object( String name )
  {
    return new ObjectSpecBuilder( name );
  }

  public static class ObjectSpecBuilder
  {
    private final String _name;
    /**
     * Keeps declaration order. Adding another spec with the same name replaces the earlier one but
     * keeps its original position.
     */
    private final Map<String, JsonPropertySpec> _properties = new LinkedHashMap<>();
    /**
     * Null until a withAdditionalProperties or withAnyAdditionalProperties call; each call
     * replaces the previous spec, which is always named "additionalProperties".
     */
    private JsonPropertySpec _additionalProperties;

    public ObjectSpecBuilder( String name )
    {
      _name = name;
    }

    public ObjectSpecBuilder withProperty( JsonPropertySpec propertySpec )
    {
      _properties.put( propertySpec.getName(), propertySpec );
      return this;
    }

    public ObjectSpecBuilder withProperty( PropertySpecBuilder propertyBuilder )
    {
      // Builds the property now, so later changes to the passed builder do not reach this object.
      return withProperty( propertyBuilder.build() );
    }

    public ObjectSpecBuilder withAnyAdditionalProperties()
    {
      // An any property is skipped entirely by JsonPropertySpec.validate, so extra keys with any
      // value pass.
      _additionalProperties = new PropertySpecBuilder( "additionalProperties" ).any().build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( NativeJsonType scalarType )
    {
      _additionalProperties = new PropertySpecBuilder( "additionalProperties" ).scalarType( scalarType ).build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( NativeJsonType scalarType, boolean array )
    {
      PropertySpecBuilder additionalProperties = new PropertySpecBuilder( "additionalProperties" ).scalarType( scalarType );
      if( array )
      {
        additionalProperties.array();
      }
      _additionalProperties = additionalProperties.build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( JsonObjectSpec objectType )
    {
      return withAdditionalProperties( objectType, false );
    }

    public ObjectSpecBuilder withAdditionalProperties( JsonObjectSpec objectType, boolean array )
    {
      PropertySpecBuilder additionalProperties = new PropertySpecBuilder( "additionalProperties" ).object( objectType );
      if( array )
      {
        additionalProperties.array();
      }
      _additionalProperties = additionalProperties.build();
      return this;
    }

    public ObjectSpecBuilder withAdditionalProperties( ObjectSpecBuilder objectBuilder )
    {
      // The nested builder is built at this point; later changes to it have no effect.
      return withAdditionalProperties( objectBuilder.build() );
    }

    public JsonObjectSpec build()
    {
      // The map is passed as is; adding properties after build shares that map with the built spec
      // only as far as JsonObjectSpec keeps it.
      return new JsonObjectSpec( _name, _properties, _additionalProperties );
    }
  }

  public static class PropertySpecBuilder
  {
    private final String _name;
    private boolean _any;
    /**
     * The last call among string, bool, integer, number, scalarType and enums wins. If an object
     * type is also set, the scalar type takes precedence during validation.
     */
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
     * Resource bundle that the PropertyKey annotations on required and allowed refer to for their
     * message keys.
     */
    @NonNls public static final String BUNDLE = "locale.display";

    PropertySpecBuilder( String name )
    {
      _name = name;
    }

    public PropertySpecBuilder string()
    {
      _scalarType = NativeJsonType.string;
      return this;
    }

    public PropertySpecBuilder bool()
    {
      _scalarType = NativeJsonType.boolean_type;
      return this;
    }

    public PropertySpecBuilder integer()
    {
      _scalarType = NativeJsonType.integer;
      return this;
    }

    public PropertySpecBuilder number()
    {
      _scalarType = NativeJsonType.number;
      return this;
    }

    public PropertySpecBuilder any()
    {
      _any = true;
      return this;
    }

    public PropertySpecBuilder scalarType( NativeJsonType scalarType )
    {
      _scalarType = scalarType;
      return this;
    }

    public PropertySpecBuilder object( JsonObjectSpec objectType )
    {
      _objectType = objectType;
      return this;
    }

    public PropertySpecBuilder map( JsonObjectSpec objectType )
    {
      _map = true;
      // Wraps the value spec in an object spec named after this property, so every key of the map
      // object is checked against it as an additional property.
      _objectType = new ObjectSpecBuilder( _name ).withAdditionalProperties( objectType ).build();
      return this;
    }

    public PropertySpecBuilder map( NativeJsonType valueType )
    {
      _map = true;
      _objectType = new ObjectSpecBuilder( _name ).withAdditionalProperties( valueType ).build();
      return this;
    }

    /**
     * Forces the string type. Duplicate values collapse in the set, and the spec later keeps a
     * sorted copy.
     */
    public PropertySpecBuilder enums( String... enumValues )
    {
      _scalarType = NativeJsonType.string;
      _enumValues = Sets.newHashSet( enumValues );
      return this;
    }

    public PropertySpecBuilder array()
    {
      _array = true;
      return this;
    }

    public PropertySpecBuilder required()
    {
      _required = true;
      return this;
    }

    /**
     * Sets only the conditional rule; the unconditional flag from required() stays as it was, and
     * calling this again replaces the earlier predicate.
     */
    public PropertySpecBuilder required( Predicate<? super ObjectNode> predicate, @PropertyKey( resourceBundle = BUNDLE ) @NotNull String messageKey, Object... args )
    {
      _requiredPredicate = predicate;
      // Captures the key and arguments; DisplayKey.get runs only when the description is
      // requested, not when the spec is built.
      _requiredPredicateDescription = () -> DisplayKey.get( messageKey, args );
      return this;
    }

    public PropertySpecBuilder allowed( Predicate<? super ObjectNode> predicate, @PropertyKey( resourceBundle = BUNDLE ) @NotNull String messageKey, Object... args )
    {
      _allowedPredicate = predicate;
      _allowedPredicateDescription = () -> DisplayKey.get( messageKey, args );
      return this;
    }

    public PropertySpecBuilder format( Function<? super JsonNode, String> formatValidator )
    {
      _formatValidator = formatValidator;
      return this;
    }

    /**
     * Each call creates a new spec from the current state, so one builder can produce several
     * specs, each reflecting the settings made up to that call.
     */
    public JsonPropertySpec build()
    {
      return new JsonPropertySpec( _name, _scalarType, _any, _objectType, _enumValues, _array, _map, _required, _requiredPredicate,
                                   _requiredPredicateDescription, _allowedPredicate, _allowedPredicateDescription, _formatValidator );
    }
  }
}
