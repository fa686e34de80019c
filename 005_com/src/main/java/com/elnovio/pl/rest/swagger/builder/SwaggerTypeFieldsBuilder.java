/*
 * Abstract base for builders whose objects carry type constraints, such as
 * SwaggerParameterBuilder. T is the concrete subclass, and every setter returns _this() cast to T,
 * so a chain keeps the subclass type and can continue with subclass methods such as required().
 * The int overloads of minimum, maximum and multipleOf convert to BigDecimal and delegate to the
 * BigDecimal versions, so either overload passes a BigDecimal to set.
 */
package com.elnovio.pl.rest.swagger.builder;

import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import java.math.BigDecimal;
import java.util.Arrays;

@SuppressWarnings("UnusedReturnValue")
public abstract class SwaggerTypeFieldsBuilder<T extends SwaggerTypeFieldsBuilder>
    extends BaseSwaggerObjectBuilder<T>
{

  public T withType( String type )
  {
    set( "type", type );
    return _this();
  }

  public T withFormat( String format )
  {
    set( "format", format );
    return _this();
  }

  public T withDefault( Object defaultValue )
  {
    set( "default", defaultValue );
    return _this();
  }

  /**
   * Integer rather than int, so null can be passed to set.
   */
  public T withMaxLength( Integer maxLength ) {
    set( "maxLength", maxLength );
    return _this();
  }

  public T withMinLength( Integer minLength ) {
    set( "minLength", minLength );
    return _this();
  }

  @SuppressWarnings("rawtypes")
  public T withCollectionFormat( SwaggerTypeFields.CollectionFormat collectionFormat )
  {
    set( "collectionFormat", collectionFormat );
    return _this();
  }

  public T withItems( SwaggerItemsBuilder items )
  {
    set( "items", items );
    return _this();
  }

  public T withExclusiveMinimum( Boolean exclusiveMinimum )
  {
    set( "exclusiveMinimum", exclusiveMinimum );
    return _this();
  }

  public T withMinimum( int minimum )
  {
    // For example, withMinimum(5) becomes new BigDecimal(5), an exact value of scale 0.
    return withMinimum( new BigDecimal( minimum ) );
  }

  public T withMinimum( BigDecimal minimum )
  {
    set( "minimum", minimum );
    return _this();
  }

  public T withExclusiveMaximum( Boolean exclusiveMaximum )
  {
    set( "exclusiveMaximum", exclusiveMaximum );
    return _this();
  }

  public T withMaximum( int maximum )
  {
    return withMaximum( new BigDecimal( maximum ) );
  }

  public T withMaximum( BigDecimal maximum )
  {
      set( "maximum", maximum );
      return _this();
  }

  public T withMaxItems( Integer maxItems )
  {
    set( "maxItems", maxItems );
    return _this();
  }

  public T withMinItems( Integer minItems )
  {
    set( "minItems", minItems );
    return _this();
  }

  public T withMultipleOf( int multipleOf )
  {
    return withMultipleOf( new BigDecimal( multipleOf ) );
  }

  public T withMultipleOf( BigDecimal multipleOf )
  {
    set( "multipleOf", multipleOf );
    return _this();
  }

  public T withPattern( String pattern )
  {
    set( "pattern", pattern );
    return _this();
  }

  public T withUniqueItems( Boolean uniqueItems )
  {
    set( "uniqueItems", uniqueItems );
    return _this();
  }

  public T withXGwType( String xGwType )
  {
    set( "x-gw-type", xGwType );
    return _this();
  }

  public T withXGwExportEnumeration( Boolean xGwExportEnumeration )
  {
    set( "x-gw-export-enumeration", xGwExportEnumeration );
    return _this();
  }

  public T withEnums( Object... values )
  {
    set( "enum", Arrays.asList( values ) );
    return _this();
  }

  /**
   * The cast is unchecked and holds only when each subclass names itself as T, as
   * SwaggerParameterBuilder does.
   */
  @SuppressWarnings("unchecked")
  private T _this()
  {
    return (T) this;
  }
}
