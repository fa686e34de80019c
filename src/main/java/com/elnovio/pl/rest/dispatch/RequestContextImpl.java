/*
 * Holds the state of one REST request over a servlet request and response pair. Raw inputs (body,
 * query string, multipart form data) are read through Suppliers.memoize wrappers, so none of them
 * is read until first asked for, and header values are cached by name. Callers store routing
 * details and deserialized parameter values through the setters and put methods, and the matching
 * getters return them. Request headers or stored properties can switch on JSON serialization and
 * deserialization options. Closeables registered during the request are closed by close().
 * Counters on RestMBean, and on an optional per-operation bean, record starts, failures and
 * timings.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.rest.dispatch.handler.ResponseSchema;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.UnknownPropertyHandlingOption;
import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.RequestErrorDetails;
import gw.api.rest.swagger.SwaggerOperation;
import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Implementation of the {@code RequestContext} interface.
 */
public class RequestContextImpl implements RequestContext, AutoCloseable {

  private final HttpServletRequest _servletRequest;
  private final HttpServletResponse _servletResponse;
  /**
   * Fixed once in the constructor, so it marks when this context was built, not when any later
   * step ran.
   */
  private final Date               _requestStartTime;

  /**
   * Starts as an empty map rather than null, so getRawPathParameters can be called safely before
   * setPathParameters.
   */
  private Map<String, String> _pathParameters = Collections.emptyMap();
  /**
   * Each entry maps a decoded name to its decoded values in the order they appear in the query
   * string.
   */
  private final Supplier<Map<String, List<String>>> _queryParameters = Suppliers.memoize( this::parseQueryParameters );
  /**
   * Cache of joined header values keyed by the requested name, filled by getRawHeaderValue.
   */
  private final CiHashMap<String, String> _rawHeaderValues = new CiHashMap<>();
  private final Supplier<Map<String, Object>> _formDataParameters = Suppliers.memoize( this::parseFormDataParameters );
  /**
   * Built from _bodyBytes rather than from the input stream, so the string and byte forms share
   * one read of the stream.
   */
  private final Supplier<String> _bodyString = Suppliers.memoize( this::readBodyAsString );
  private final Supplier<byte[]> _bodyBytes = Suppliers.memoize( this::readBodyBytes );
  /**
   * The four deserialized maps are filled only by the put methods, and the has methods test key
   * presence, so a parameter stored with a null value still counts as present.
   */
  private final Map<String, Object> _deserializedQueryParameters = new HashMap<>();
  private final Map<String, Object> _deserializedPathParameters = new HashMap<>();
  private final Map<String, Object> _deserializedHeaderParameters = new CiHashMap<>();
  private final Map<String, Object> _deserializedFormDataParameters = new HashMap<>();
  private Object _deserializedBody;
  private MediaType _responseContentType;
  private MediaType _requestContentType;
  private ResponseSchema _responseSchema;
  private String _pathTemplate;
  private String _apiFqn;
  /**
   * Free-form per-request values. getPropertyOrHeader checks these before it falls back to a
   * header of the same name.
   */
  private Map<String, Object> _properties = new HashMap<>();
  private Supplier<JsonDeserializationOptions> _jsonDeserializationOptionsSupplier = Suppliers.memoize( this::parseJsonDeserializationOptions );
  private Logger                            _logger;
  private JsonSerializationOptions          _jsonSerializationOptions;
  /**
   * pushCloseable adds to the front and addLastCloseable to the back, and close walks front to
   * back. Pushed blocks therefore close in reverse push order, before any block added last.
   */
  private Deque<AutoCloseable>              _finally = new ArrayDeque<>();
  private RestMBean                         _restMBean;
  /**
   * Stays null unless start is given a profiler key, which is why every metric method checks it
   * before use.
   */
  private RestOperationMBean                _operationMBean;
  private SwaggerOperation                  _operation;

  /**
   * Creates a new {@code RequestContextImpl}.
   *
   * @param servletRequest  The raw servlet request for this REST request.
   * @param servletResponse The raw servlet response for the REST request.
   */
  public RequestContextImpl( @NotNull HttpServletRequest servletRequest,
                             @NotNull HttpServletResponse servletResponse ) {
    _servletRequest = servletRequest;
    final SystemClock systemClock = PLDependencies.getSystemClock();
    // Falls back to the current system time when no SystemClock is configured.
    _requestStartTime = systemClock == null ? new Date() : systemClock.getDateTime();
    _restMBean = RestMBean.getInstance();
    _servletResponse = servletResponse;
  }

  @Override
  public HttpServletRequest getRawRequest() {
    return _servletRequest;
  }

  public HttpServletResponse getRawResponse() {
    return _servletResponse;
  }

  @Override
  public Date getRequestStartTime() {
    return _requestStartTime;
  }

  @Override
  public Map<String, String> getRawPathParameters() {
    return _pathParameters;
  }

  @Override
  public byte[] getBodyAsBytes() {
    return _bodyBytes.get();
  }

  @Override
  public String getBodyAsString() {
    return _bodyString.get();
  }

  public Object getDeserializedBody() {
    return _deserializedBody;
  }

  @Override
  public List<String> getRawQueryParameterValues( final String name ) {
    return _queryParameters.get().get( name );
  }

  @Override
  public String getRawHeaderValue( final String name ) {
    // The header is looked up through computeRawHeaderValue and cached under the name it was asked
    // for.
    return _rawHeaderValues.computeIfAbsent( name, this::computeRawHeaderValue );
  }

  private String computeRawHeaderValue( final String name ) {

    try {
      final Enumeration<String> headerValues = _servletRequest.getHeaders( name );

      // The servlet API returns null from getHeaders when the container does not allow header
      // access, so the single-value getHeader is used instead.
      if( headerValues == null ) {
        return _servletRequest.getHeader( name );
      }

      final List<String> results = new ArrayList<>();
      while( headerValues.hasMoreElements() ) {
        results.add( headerValues.nextElement() );
      }

      if( results.isEmpty() ) {
        return null;
      }
      else if( results.size() == 1 ) {
        return results.get( 0 );
      }
      else {
        // Repeated headers are folded into one value, e.g. values "a" and "b" become "a, b".
        return results.stream().collect( Collectors.joining( ", " ) );
      }
    }
    catch( UnsupportedOperationException e ) {
      // If enumerating values is not supported, the single-value lookup is used as a fallback.
      return _servletRequest.getHeader( name );
    }
  }

  @Override
  public Object getRawFormDataParameter( final String name ) {
    // The first call parses the multipart body and can throw BadInputException; see
    // parseFormDataParameters.
    return _formDataParameters.get().get( name );
  }

  @Override
  public Object getQueryParameterValue( final String name ) {
    // Returns null both for an absent parameter and for one stored as null; use hasQueryParameter
    // to tell them apart.
    return _deserializedQueryParameters.get( name );
  }

  @Override
  public boolean hasQueryParameter( final String name ) {
    return _deserializedQueryParameters.containsKey( name );
  }

  @Override
  public boolean hasFormDataParameter( final String name ) {
    return _deserializedFormDataParameters.containsKey( name );
  }

  @Override
  public Set<String> getRawQueryParameterNames() {
    return _queryParameters.get().keySet();
  }

  @Override
  public Set<String> getRawFormDataParameterNames() {
    return _formDataParameters.get().keySet();
  }

  @Override
  public Object getPathParameterValue( final String name ) {
    return _deserializedPathParameters.get( name );
  }

  @Override
  public Object getHeaderParameterValue( final String name ) {
    return _deserializedHeaderParameters.get( name );
  }

  @Override
  public Object getFormDataParameterValue( final String name ) {
    return _deserializedFormDataParameters.get( name );
  }

  @Override
  public MediaType getResponseContentType() {
    return _responseContentType;
  }

  @Override
  public MediaType getRequestContentType() {
    return _requestContentType;
  }

  @Override
  public String getPathTemplate() {
    return _pathTemplate;
  }

  @Override
  public SwaggerOperation getOperation() {
    return _operation;
  }

  @Override
  public String getApiFqn() {
    return _apiFqn;
  }

  @Override
  @NotNull
  public Logger getLogger() {
    // Defaults on demand, so even after setLogger(null) this getter falls back to the REST request
    // category instead of returning null.
    if( _logger == null ) {
      _logger = PLLoggerCategory.REST_REQUEST;
    }
    return _logger;
  }

  @Override
  public void setLogger( final Logger logger ) {
    _logger = logger;
  }

  public JsonSerializationOptions getJsonSerializationOptions() {
    return _jsonSerializationOptions;
  }

  /**
   * The two headers below can switch options on even when the argument is null, in which case
   * fresh options are created to carry them.
   */
  public void setJsonSerializationOptions( final JsonSerializationOptions jsonSerializationOptions ) {
    _jsonSerializationOptions = jsonSerializationOptions;

    // Read only as a header, not as a property. Boolean.parseBoolean accepts "true" in any letter
    // case.
    String value = getRawHeaderValue( "GW-IncludeSchemaProperty" );
    if( Boolean.parseBoolean( value ) ) {
      if( _jsonSerializationOptions == null ) {
        _jsonSerializationOptions = new JsonSerializationOptions();
      }
      _jsonSerializationOptions.setIncludeSchemaProperty( true );
    }

    // Unlike the header above, a stored property of this name takes precedence over the header.
    String validateResponseHandling = getPropertyOrHeader( "GW-ValidateResponseHandling" );
    if( validateResponseHandling != null && validateResponseHandling.equalsIgnoreCase( "true" ) ) {
      if( _jsonSerializationOptions == null ) {
        _jsonSerializationOptions = new JsonSerializationOptions();
      }
      _jsonSerializationOptions.setValidateOutput( true );
    }

  }

  /**
   * The value is matched case-insensitively: "Log" gives LOG, "IGNORE" gives IGNORE, and any other
   * value, or none at all, gives REJECT. Read-only properties are rejected in every case.
   */
  private JsonDeserializationOptions parseJsonDeserializationOptions() {
    UnknownPropertyHandlingOption unknownPropertyHandlingOption = UnknownPropertyHandlingOption.REJECT;
    String unknownPropertyHandlingHeader = getPropertyOrHeader( "GW-UnknownPropertyHandling" );
    if( unknownPropertyHandlingHeader != null && !unknownPropertyHandlingHeader.isEmpty() ) {
      switch( unknownPropertyHandlingHeader.toLowerCase() ) {
        case "log":
          unknownPropertyHandlingOption = UnknownPropertyHandlingOption.LOG;
          break;
        case "ignore":
          unknownPropertyHandlingOption = UnknownPropertyHandlingOption.IGNORE;
          break;
        default:
          unknownPropertyHandlingOption = UnknownPropertyHandlingOption.REJECT;
      }
    }
    return new JsonDeserializationOptions()
      .withUnknownPropertyHandlingOption( unknownPropertyHandlingOption )
      .withRejectReadOnlyProperties( true );
  }

  public JsonDeserializationOptions getJsonDeserializationOptions() {
    return _jsonDeserializationOptionsSupplier.get();
  }

  /**
   * This is an internal method for setting the path template.
   *
   * @param pathTemplate The path template for this request.
   */
  public void setPathTemplate( final String pathTemplate ) {
    _pathTemplate = pathTemplate;
  }

  /**
   * This is an internal method for setting the operation.
   *
   * @param operation The Swagger operation for this request.
   */
  public void setOperation( final SwaggerOperation operation ) {
    _operation = operation;
  }

  /**
   * This is an internal method for setting ID of the API that handled the request.
   *
   * @param apiFqn The fully qualified name of the API.
   */
  public void setApiFqn( final String apiFqn ) {
    _apiFqn = apiFqn;
  }

  public void setPathParameters( final Map<String, String> pathParameters ) {
    _pathParameters = pathParameters;
  }

  public void putDeserializedQueryParameter( final String name, final Object value ) {
    _deserializedQueryParameters.put( name, value );
  }

  public void putDeserializedPathParameter( final String name, final Object value ) {
    _deserializedPathParameters.put( name, value );
  }

  public void putDeserializedHeaderParameter( final String name, final Object value ) {
    _deserializedHeaderParameters.put( name, value );
  }

  public void setDeserializedBody( final Object deserializedBody ) {
    _deserializedBody = deserializedBody;
  }

  public void putDeserializedFormDataParameter( final String name, final Object value ) {
    _deserializedFormDataParameters.put( name, value );
  }

  public void setResponseContentType( final MediaType responseContentType ) {
    _responseContentType = responseContentType;
  }

  public void setRequestContentType( final MediaType requestContentType )
  {
    _requestContentType = requestContentType;
  }

  public ResponseSchema getResponseSchema() {
    return _responseSchema;
  }

  public void setResponseSchema( final ResponseSchema responseSchema ) {
    _responseSchema = responseSchema;
  }

  /**
   * Reads the whole stream into memory. IOException is rethrown unchecked because the supplier
   * cannot throw checked exceptions.
   */
  private byte[] readBodyBytes() {
    try {
      return StreamUtil.getContent( _servletRequest.getInputStream() );
    }
    catch( IOException e ) {
      throw new RuntimeException( e );
    }
  }

  private String readBodyAsString() {
    final byte[] bodyBytes = getBodyAsBytes();
    if( bodyBytes == null ) {
      return null;
    }

    final String characterSet = _servletRequest.getCharacterEncoding();
    // Uses the request's declared encoding and falls back to UTF-8 when none is given. An unknown
    // encoding name makes Charset.forName throw.
    return new String( bodyBytes, characterSet == null ? StandardCharsets.UTF_8 : Charset.forName( characterSet ) );
  }

  /**
   * Worked example: "a=1&a=2&b" gives {a=[1, 2], b=[]}, so a flag with no value is present with an
   * empty list.
   */
  private Map<String, List<String>> parseQueryParameters() {

    final Map<String, List<String>> results = new HashMap<>();
    final String queryString = _servletRequest.getQueryString();

    if( queryString != null ) {
      for( String parameter : queryString.split( "&" ) ) {
        final String[] parts = parameter.split( "=" );
        // String.split drops trailing empty strings, so "a=" also lands here and yields an empty
        // value list, the same as "a".
        if( parts.length == 1 ) { // parameter without a value
          results.computeIfAbsent( decode( parts[ 0 ] ), key -> new ArrayList<>() );
        }
        else {
          results.computeIfAbsent( decode( parts[ 0 ] ), key -> new ArrayList<>() ).add( decode( parts[ 1 ] ) );
        }
      }
    }

    // Both the map and each value list are copied into immutable Guava collections, so callers
    // cannot change the parsed parameters.
    return ImmutableMap.copyOf(
      Maps.transformValues( results, value -> ImmutableList.copyOf( value ) ) );
  }

  /**
   * Requires _requestContentType to be set before the first form-data access. A non-multipart type
   * or a parse failure is collected as an error detail and then thrown as BadInputException. A
   * zero content length yields an empty map without parsing.
   */
  private Map<String, Object> parseFormDataParameters() {

    final List<RequestErrorDetails> errorDetails = Lists.newArrayList();
    @SuppressWarnings("UnnecessaryLocalVariable") final Map<String, Object> results = new HashMap<>();

    if( !MediaType.MULTIPART_FORM_DATA.isCompatible( _requestContentType ) ) {
      errorDetails.add(
        new RequestErrorDetails(
          DisplayKey.get( "Java.REST.Runtime.Validation.RequestContentTypeIsNotMultipart", _requestContentType ) ) );
    }
    else {
      final HttpServletRequest request = getRawRequest();
      // Skips the multipart parser when the body is declared empty. A length of -1 (unknown) still
      // goes through parsing.
      if (request.getContentLength() != 0) {
        try {
          List<FileItem> parsedItems = parseFileItems( request );
          parsedItems.forEach( item -> {
            // Keyed by field name, so when several items share a name, the last one parsed is the
            // one kept.
            results.put( item.getFieldName(), item );
          } );
        }
        catch( FileUploadException e ) {
          errorDetails.add( new RequestErrorDetails( e.getLocalizedMessage() ) );
        }
      }
    }

    if( !errorDetails.isEmpty() ) {
      throw new BadInputException(
        DisplayKey.get( "Java.REST.Runtime.Validation.BadInputUserMessage" ),
        DisplayKey.get( "Java.REST.Runtime.Validation.BadInputDeveloperMessage" ),
        errorDetails );
    }

    return results;
  }

  private List<FileItem> parseFileItems( HttpServletRequest request ) throws FileUploadException
  {
    // Commons FileUpload's disk factory keeps small items in memory and writes larger ones to
    // temporary files.
    final DiskFileItemFactory factory = new DiskFileItemFactory();

    // Create a new file upload handler
    final ServletFileUpload servletFileUpload = new ServletFileUpload(factory);

    // Parse the request
    return servletFileUpload.parseRequest(request);
  }

  private String decode( String queryPart ) {
    try {
      // URLDecoder turns '+' into a space and decodes percent escapes as UTF-8 bytes.
      return URLDecoder.decode( queryPart, "UTF-8" );
    }
    catch( UnsupportedEncodingException e ) {
      throw new RuntimeException( e );
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getProperty( @NotNull String propertyName ) {
    // The cast is unchecked, so a stored value of the wrong type fails with ClassCastException at
    // the caller's assignment, not here.
    return (T) _properties.get( propertyName );
  }

  public String getPropertyOrHeader( @NotNull String propertyName ) {
    // The property must hold a String. A property stored under this name takes precedence over the
    // header.
    String value = getProperty( propertyName );
    if( value == null ) {
      value = getRawHeaderValue( propertyName );
    }
    return value;
  }

  @Override
  public <T> void putProperty( @NotNull String propertyName, T value ) {
    _properties.put( propertyName, value );
  }

  @Override
  public void pushCloseable( @NotNull AutoCloseable block ) {
    _finally.push( block );
  }

  public void addLastCloseable( @NotNull AutoCloseable block ) {
    _finally.addLast( block );
  }

  @Override
  public void close() {

    // Every block is attempted even if an earlier one throws. Failures are only logged, and any
    // failure during logging is swallowed so the remaining blocks still close.
    _finally.forEach( block -> {
      try {
        block.close();
      }
      catch( Throwable t ) {
        try {
          getLogger().error( "On finally " + block + " caught", t );
        }
        catch( Throwable suppressed ) {
          // Nothing more can be done if logging itself fails
        }
      }
    } );
  }

  /**
   * The global started counter always increases. The per-operation bean is looked up by
   * profilerKey only when a key is given, and it then receives the metric calls below.
   */
  public void start( final String profilerKey ) {
    _restMBean.incStarted();
    if( profilerKey != null ) {
      _operationMBean = _restMBean.getOperationMBean( profilerKey );
      _operationMBean.incStarted();
    }
  }

  /**
   * Counted only globally, because no per-operation bean is updated here.
   */
  public void incBadRequests() {
    _restMBean.incBadRequests();
  }

  public void incOperationFailures() {
    _restMBean.incOperationFailures();
    if( _operationMBean != null ) {
      _operationMBean.incOperationFailures();
    }
  }

  /**
   * The time is passed to both beans unchanged, so its unit is whatever the caller measured.
   */
  public void accSuccessfulTime( final long time ) {
    _restMBean.accSuccessfulTime( time );
    if( _operationMBean != null ) {
      _operationMBean.accSuccessfulTime( time );
    }
  }

  public void incSendFailures() {
    _restMBean.incSendFailures();
    if( _operationMBean != null ) {
      _operationMBean.incSendFailures();
    }
  }

  public void incSerializationFailures() {
    _restMBean.incSerializationFailures();
    if( _operationMBean != null ) {
      _operationMBean.incSerializationFailures();
    }
  }
}
