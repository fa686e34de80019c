/*
 * Collects named transform values in a name-sorted map and renders them as JSON or XML. Each `put`
 * folds the value's local or nested error state into a flag that `hasErrors` and `throwIfErrors`
 * read. `toObjectNode` hands the serialization to `ObjectNodeTransformSerializer`. It then adds
 * `$GW-` metadata properties, each enabled by its own option, to the resulting node. The string
 * forms print that node inside profiler frames, and the XML forms go through
 * `XmlElementTransformSerializer`. Traversal methods walk properties in name order, either
 * skipping values with a local error or recursing into nested results.
 */
package com.elnovio.pl.json.mapping;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.json.converters.DateTimeJsonDataConverter;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import entity.User;

import gw.api.json.JsonSerializationOptions;
import gw.api.json.mapping.TransformFailedException;
import gw.api.json.mapping.TransformResult;
import gw.api.json.mapping.TransformResultValue;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.xml.XmlElement;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class TransformResultImpl implements TransformResult
{
  /**
   * The schema feeds the `$GW-Schema` property, and serializers use it for container creation and
   * required-property checks.
   */
  public TransformResultImpl( JsonSchemaDefinitionImpl schemaDefinition )
  {
    _schemaDefinition = schemaDefinition;
  }

  /**
   * Without a schema, `$GW-Schema` is never written and output validation skips the
   * required-property check.
   */
  public TransformResultImpl()
  {
    _schemaDefinition = null;
  }

  public void put( String name, TransformResultValueImpl value )
  {
    _properties.put( name, value );
    // The flag only ever turns on. If a failed value is later replaced under the same name by a
    // clean one, `hasErrors` still reports true. Nested errors are sampled now, at insertion time.
    _hasErrors = _hasErrors || value.hasLocalOrNestedErrors();
  }

  public ObjectNode toObjectNode()
  {
    return toObjectNode( null );
  }

  /**
   * With null options, no metadata properties are added. Each `getInclude...(false)` call also
   * treats an unset option as false.
   */
  public ObjectNode toObjectNode( JsonSerializationOptions jsonSerializationOptions )
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_SERIALIZATION ) )
    {
      ObjectNode rtn = ObjectNodeTransformSerializer.serializeTransformResult( this, jsonSerializationOptions );

      if( jsonSerializationOptions != null )
      {
        // Both conditions are needed: a result built without a schema has no name to write, even
        // when the option asks for it.
        if( jsonSerializationOptions.getIncludeSchemaProperty( false ) && _schemaDefinition != null )
        {
          rtn.put( "$GW-Schema", _schemaDefinition.getFullyQualifiedName() );
        }
        if( jsonSerializationOptions.getIncludeCorrelationId( false ) )
        {
          rtn.put( "$GW-Correlation-ID", PLTraceabilityUtils.getTraceabilityID() );
        }

        // The server ID is silently omitted when no environment is available.
        if( jsonSerializationOptions.getIncludeServer( false ) && PLDependencies.getEnvironment() != null )
        {
          rtn.put( "$GW-Server", PLDependencies.getEnvironment().getServerId() );
        }

        if( jsonSerializationOptions.getIncludeTimestamp( false ) )
        {
          Date timestamp = PLDependencies.getSystemClock().getDateTime();
          // The system clock gives the default timestamp. While a transaction session is open, the
          // common-dependencies timestamp replaces it.
          if( ServerDependencies.getTransactionManager().isSessionOpen() )
          {
            timestamp = PLDependencies.getCommonDependencies().getTimestamp();
          }
          rtn.set( "$GW-Timestamp", DateTimeJsonDataConverter.INSTANCE.objectToJson( timestamp ) );
        }

        if( jsonSerializationOptions.getIncludeUser( false ) )
        {
          User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
          // The user name is written only when both the current user and its credential exist;
          // otherwise the property is absent.
          if( currentUser != null && currentUser.getCredential() != null )
          {
            rtn.put( "$GW-User", currentUser.getCredential().getUserName() );
          }
        }
      }
      return rtn;
    }
  }

  /**
   * Prints without options, so no metadata properties and default null and empty-array handling.
   */
  @Override
  public String toJsonString()
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_PRINT ) )
    {
      return JsonUtils.standardPrint( toObjectNode() );
    }
  }

  @Override
  public String toJsonString( JsonSerializationOptions jsonSerializationOptions )
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_PRINT ) )
    {
      return JsonUtils.standardPrint( toObjectNode( jsonSerializationOptions ) );
    }
  }

  @Override
  public String toPrettyJsonString()
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_PRINT ) )
    {
      return JsonUtils.prettyPrint( toObjectNode() );
    }
  }

  @Override
  public String toPrettyJsonString( JsonSerializationOptions jsonSerializationOptions )
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_PRINT ) )
    {
      return JsonUtils.prettyPrint( toObjectNode( jsonSerializationOptions ) );
    }
  }

  @Override
  public XmlElement toXmlElement()
  {
    return toXmlElement( null );
  }

  @Override
  public XmlElement toXmlElement( JsonSerializationOptions jsonSerializationOptions )
  {
    try( ProfilerFrame ignore = Profiler.push( ProfilerTag.IVIEWS_SERIALIZATION ) )
    {
      // Tags the frame so XML work can be told apart from JSON work under the same serialization
      // tag.
      ignore.setProperty( "XML" );
      return XmlElementTransformSerializer.serializeTransformResult( this, jsonSerializationOptions );
    }
  }

  @Override
  public String toXmlString()
  {
    return toXmlElement().asUTFString();
  }

  @Override
  public String toXmlString( JsonSerializationOptions jsonSerializationOptions )
  {
    return toXmlElement( jsonSerializationOptions ).asUTFString();
  }

  /**
   * Only values with a local error are skipped. A value whose nested results contain errors is
   * still visited. The serializers rely on this to leave failed properties out of the output.
   */
  @Override
  public void forEachPropertyWithoutErrors( BiConsumer<? super String, ? super TransformResultValue> visitor )
  {
    _properties.forEach( (name, value) -> {
      if( !value.hasLocalError() )
      {
        visitor.accept( name, value );
      }
    } );
  }

  @Override
  public void forEachProperty( BiConsumer<? super String, ? super TransformResultValue> visitor )
  {
    _properties.forEach( visitor );
  }

  /**
   * Pre-order and depth-first: each value is visited before the properties of its nested results,
   * and list elements follow in list order.
   */
  @Override
  public void forEachPropertyInTree( BiConsumer<? super String, ? super TransformResultValue> visitor )
  {
    _properties.forEach( (name, value) -> {
      visitor.accept( name, value );
      value.streamNestedResults().forEach( tr -> tr.forEachPropertyInTree( visitor ) );
    } );
  }

  /**
   * Returns the live map, so callers in this package must not modify it.
   */
  Map<String, TransformResultValueImpl> getProperties()
  {
    return _properties;
  }

  @Override
  public boolean hasErrors()
  {
    return _hasErrors;
  }

  @Override
  public void logErrors()
  {
    // Covers the whole tree. Values without a local error log nothing. The cast holds because
    // `put` only accepts `TransformResultValueImpl`.
    forEachPropertyInTree( ( name, value ) -> ((TransformResultValueImpl)value).logLocalError() );
  }

  @Override
  public void throwIfErrors()
  {
    // The exception carries this result, so catchers can inspect or log the individual failures.
    if( hasErrors() )
    {
      throw new TransformFailedException( this );
    }
  }

  public JsonSchemaDefinitionImpl getSchemaDefinition()
  {
    return _schemaDefinition;
  }

  /**
   * `TreeMap` orders entries by name, so traversal and serialized output follow name order, not
   * insertion order.
   */
  private final Map<String, TransformResultValueImpl> _properties = new TreeMap<>();
  private final JsonSchemaDefinitionImpl _schemaDefinition;
  private boolean _hasErrors;
}
