/*
 * Serializes ErrorInfo and ErrorDetail either to Jackson JSON nodes or to XML error elements. Both
 * paths carry the same data: status, optional error code and retry period, user and developer
 * messages, properties, cause, and nested details. Only the top-level cause may include a stack
 * trace, and only outside production mode. JSON omits empty details and properties, while XML
 * always sets the detail and property lists, even when they are empty.
 */
package com.elnovio.pl.system.exception;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.exception.ErrorDetail;
import gw.api.exception.ErrorInfo;
import gw.api.exception.MessageFragment;
import gw.api.exception.Property;
import gw.api.json.schema.FormattedJsonType;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.xml.date.XmlDuration;
import gw.xml.error.Cause;
import gw.xml.error.Detail;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains low-level methods for serializing {@link ErrorInfo} and {@link ErrorDetail} objects.
 */
public class ErrorInfoSerializer {

  /**
   * Converts the given {@link ErrorInfo} to a JSON object. This is a top-level JSON object possibly with "details"
   * which are other JSON objects.
   */
  public static ObjectNode toJsonObject( ErrorInfo info )
  {
    // Starts from an empty node made by the standard object mapper and fills it in place.
    return addJsonObjectProperties( info, JsonUtils.getStandardObjectMapper().createObjectNode() );
  }

  /**
   * "status" and "userMessage" are always written. errorCode, retryableInPeriod and
   * developerMessage are left out entirely when absent, rather than written as null.
   */
  private static ObjectNode addJsonObjectProperties( ErrorInfo info, ObjectNode objectNode )
  {
    objectNode.put( "status", info.getHttpStatus() );
    if ( info.getErrorCode() != null ) {
      objectNode.put( "errorCode", info.getErrorCode() );
    }
    if ( info.getRetryableInPeriod() != null ) {
      objectNode.put( "retryableInPeriod", info.getRetryableInPeriod() );
    }
    objectNode.put( "userMessage", info.getMessage() );
    MessageFragment devMessage = info.getDevMessage();
    if ( devMessage != null ) {
      objectNode.put( "developerMessage", devMessage.getMessage() );
    }
    addPropertiesAsJsonObjectProperties( info, objectNode );
    // true lets the top-level cause carry a stack trace. ErrorInfo is accepted here as an
    // ErrorDetail, so the same helper serves both.
    addJsonCauseProperties( info, objectNode, info.getCause(), true );

    // Note that we do not add a details array if there are no details
    ArrayNode arrayNode = null;
    // The array is created on the first detail, so an info with no details has no "details" key.
    // Each detail is written by the ErrorDetail overload, so it never gets a stack trace.
    for ( ErrorDetail detail : info.getDetails() ) {
      if ( arrayNode == null ) {
        arrayNode = objectNode.putArray( "details" );
      }
      addJsonObjectProperties( detail, arrayNode.addObject() );
    }

    return objectNode;
  }

  /**
   * Converts the given {@link ErrorInfo} to an xml element. This is a top-level "error" element possibly with "detail"
   * elements.
   */
  public static gw.xml.error.Error toXmlElement( ErrorInfo info )
  {
    // Fault and status are always set. The retry period becomes an XmlDuration only when it is
    // present.
    gw.xml.error.Error rtn = new gw.xml.error.Error();
    // Set Schema required fields
    rtn.setFault( info.getFaultCode().name() );
    rtn.setStatus( info.getHttpStatus() );
    if ( info.getRetryableInPeriod() != null ) {
      rtn.setRetryable( new XmlDuration( info.getRetryableInPeriod() ) );
    }

    // Set optional fields
    if ( info.getErrorCode() != null ) {
      rtn.setErrorCode( info.getErrorCode() );
    }
    rtn.setMessage( info.getMessage() );
    MessageFragment devMessage = info.getDevMessage();
    if ( devMessage != null ) {
      rtn.setDeveloperMessage( devMessage.getMessage() );
    }
    // The property list is always set, even when empty. The cause is set to null when info has no
    // cause.
    rtn.setProperty( createPropertiesAsXmlElementProperties( info ) );
    rtn.setCause( createCauseAsXmlProperty( info.getCause(), true ) );
    // Unlike the JSON path, the detail list is always set, even when it is empty.
    List<Detail> details = new ArrayList<Detail>();
    for( ErrorDetail detail : info.getDetails() )
    {
      Detail detailEl = toXmlDetailElement( detail );
      details.add( detailEl );
    }
    rtn.setDetail( details );

    return rtn;
  }

  /**
   * Converts the given {@link ErrorDetail} to a JSON object.
   */
  public static ObjectNode toJsonObject( ErrorDetail detail )
  {
    return addJsonObjectProperties( detail, JsonUtils.getStandardObjectMapper().createObjectNode() );
  }

  /**
   * Writes the detail's message, then its properties, then its cause, always without a stack
   * trace.
   */
  private static ObjectNode addJsonObjectProperties( ErrorDetail detail, ObjectNode objectNode )
  {
    objectNode.put( "message", detail.getMessage() );
    addPropertiesAsJsonObjectProperties( detail, objectNode );
    addJsonCauseProperties( detail, objectNode, detail.getCause(), false );
    return objectNode;
  }

  /**
   * Does nothing for a null cause. Otherwise it writes "cause" with the class name and message.
   * Any stack trace goes into a "stackTrace" array on the enclosing object, next to "cause".
   */
  private static void addJsonCauseProperties( ErrorDetail detail, ObjectNode objectNode, Throwable cause, boolean includeStackTrace )
  {
    if ( cause != null ) {
      ObjectNode causeNode = objectNode.putObject( "cause" );
      causeNode.put( "class", cause.getClass().getName() );
      causeNode.put( "message", cause.getMessage() );
      // The production check runs on each call, so the server mode at serialization time decides
      // whether traces appear.
      if ( includeStackTrace && ! ServerModeImpl.getInstance().isProduction() ) {
        ArrayNode arrayNode = objectNode.putArray( "stackTrace" );
        for ( StackTraceElement stElement : cause.getStackTrace() ) {
          arrayNode.add( stElement.toString() );
        }
      }
    }
  }

  /**
   * Converts the given {@link ErrorDetail} to an xml element.
   */
  public static Detail toXmlDetailElement( ErrorDetail detail )
  {
    Detail rtn = new Detail();
    rtn.setMessage( detail.getMessage() );
    MessageFragment devMessage = detail.getDevMessage();
    if ( devMessage != null ) {
      rtn.setDeveloperMessage( devMessage.getMessage() );
    }
    rtn.setProperty( createPropertiesAsXmlElementProperties( detail ) );
    rtn.setCause( createCauseAsXmlProperty( detail.getCause(), false ) );
    return rtn;
  }

  /**
   * Converts the given {@link Throwable} to an xml cause.
   *
   * @param cause The throwable to convert.
   * @param includeStackTrace True to include the stack trace, otherwise False.
   */
  private static Cause createCauseAsXmlProperty( Throwable cause, boolean includeStackTrace )
  {
    // Returns null for a null cause, so the element's cause is cleared rather than left empty.
    if ( cause == null ) {
      return null;
    }

    Cause rtn = new Cause();
    rtn.set_Class( cause.getClass().getName() );
    rtn.setMessage( cause.getMessage() );
    // Stack traces are not returned in production
    if ( includeStackTrace && ! ServerModeImpl.getInstance().isProduction() ) {
      List<String> st = new ArrayList<String>();
      for ( StackTraceElement stElement : cause.getStackTrace() ) {
        st.add( stElement.toString() );
      }
      rtn.setStackTrace( st );
    }

    return rtn;
  }

  private static void addPropertiesAsJsonObjectProperties( MessageFragment frag, ObjectNode objectNode )
  {
    // Writes no "properties" key when there are none. Otherwise every property name appears, with
    // its converted value or JSON null.
    List<Property> properties = frag.getProperties();
    if ( properties.isEmpty() ) {
      return;
    }

    ObjectNode propertyNode = objectNode.putObject( "properties" );
    for ( Property propEntry : properties ) {
      // The rewritten value is serialized, not the raw value. A null rewrite, or a value with no
      // JSON converter, ends at putNull below.
      Object rewrittenValue = propEntry.rewritePropertyValue();
      if ( rewrittenValue != null ) {
        JsonNode value = getJsonNode( rewrittenValue );
        if ( value != null ) {
          propertyNode.set( propEntry.getName(), value );
          continue;
        }
      }
      // value is null since the rewritten value is null or could not convert the property value
      propertyNode.putNull( propEntry.getName() );
    }
  }

  private static JsonNode getJsonNode( Object value )
  {
    // Walks from the value's class to its system type, then to the default JSON mapping, then to a
    // converter. A missing step at any point returns null, and the caller writes null.
    IJavaType type = JavaTypes.getSystemType( value.getClass() );
    if ( type != null ) {
      FormattedJsonType mapping = JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType( type );
      if ( mapping != null ) {
        JsonDataConverter converter = JsonDataConverterFactoryImpl.getInstance().forJsonType( mapping );
        if ( converter != null ) {
          return converter.objectToJson( value );
        }
      }
    }
    return null;
  }

  private static List<gw.xml.error.Property> createPropertiesAsXmlElementProperties( MessageFragment frag )
  {
    List<gw.xml.error.Property> rtn = new ArrayList<gw.xml.error.Property>();
    List<Property> properties = frag.getProperties();
    if ( properties.isEmpty() ) {
      return rtn;
    }

    // Every property gets an element with its name. Text is set only when both the raw value and
    // the rewritten value are non-null; otherwise the element has no text.
    for( Property propEntry : properties )
    {
      gw.xml.error.Property propEl = new gw.xml.error.Property();
      rtn.add( propEl );
      propEl.setName( propEntry.getName() );
      if ( propEntry.getValue() != null )
      {
        Object rewrittenValue = propEntry.rewritePropertyValue();
        if (rewrittenValue != null) {
          propEl.set$Text( rewrittenValue.toString() );
        }
      }
    }
    return rtn;
  }

}
