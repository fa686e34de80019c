/*
 * Checks a request's Content-Type against the media types an operation consumes, and picks the
 * response media type from its produced types and the Accept header. Both lists are parsed once in
 * the constructor and reused for each request. Results are stored on the RequestContextImpl as the
 * request and response content types. Mismatches and malformed headers end in BadInputException,
 * UnsupportedContentTypeException or NotAcceptableException.
 */
package com.elnovio.pl.rest.dispatch;

import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;
import gw.api.rest.exceptions.BadInputException;
import gw.api.rest.exceptions.NotAcceptableException;
import gw.api.rest.exceptions.UnsupportedContentTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ContentNegotiator
{
  private final List<MediaType> _produces;
  private final List<MediaType> _consumes;

  public ContentNegotiator( List<String> produces, List<String> consumes )
  {
    // Entries that fail to parse are silently dropped, so each list may be shorter than its input
    // and may end up empty.
    _produces = produces.stream().map( ContentNegotiator::parseMediaType ).filter( Objects::nonNull ).collect( Collectors.toList() );
    _consumes = consumes.stream().map( ContentNegotiator::parseMediaType ).filter( Objects::nonNull ).collect( Collectors.toList() );
  }

  public List<MediaType> getProduces()
  {
    return _produces;
  }

  public List<MediaType> getConsumes()
  {
    return _consumes;
  }


  private static MediaType parseMediaType( String s )
  {
    try
    {
      return MediaType.parse( s );
    }
    catch( IllegalArgumentException e )
    {
      // unparseable media types are dropped
      return null;
    }
  }

  public void validateContentType( RequestContextImpl requestContext )
  {
    // When nothing is consumed, any non-empty body is rejected and an empty body passes without
    // looking at Content-Type.
    if( _consumes.isEmpty() )
    {
      if( requestContext.getBodyAsBytes().length > 0 )
      {
        String message = DisplayKey.get( "Java.REST.Runtime.Validation.NoRequestBodyExpected" );
        throw new BadInputException( message );
      }
      return;
    }

    String requestContentType = requestContext.getRawHeaderValue( "Content-Type" );
    // A missing Content-Type is accepted only when the body is empty.
    if( requestContentType == null )
    {
      if( requestContext.getBodyAsBytes().length > 0 )
      {
        String message = DisplayKey.get( "Java.REST.Runtime.Validation.MissingContentTypeHeader" );
        throw new BadInputException( message );
      }
      return;
    }

    MediaType inputMediaType;
    try
    {
      inputMediaType = MediaType.parse( requestContentType );
    }
    catch( IllegalArgumentException e )
    {
      String message = DisplayKey.get( "Java.REST.Runtime.Validation.MalformedContentTypeHeader", requestContentType );
      throw new BadInputException( message );
    }

    Optional<MediaType> mediaType = _consumes.stream().filter( m -> m.isCompatible( inputMediaType ) ).findFirst();
    if( mediaType.isPresent() )
    {
      // The request's own parsed type is stored, not the matching consumed entry, so any
      // parameters it carries are kept.
      requestContext.setRequestContentType( inputMediaType );
    }
    else
    {
      throw new UnsupportedContentTypeException( requestContentType, _consumes.stream().map( MediaType::toString ).collect( Collectors.toList() ) );
    }
  }

  public void determineResponseType( RequestContextImpl requestContext )
  {
    // When the operation produces no types, no response type is set.
    if( _produces.isEmpty() )
    {
      return;
    }

    String acceptHeader = requestContext.getRawHeaderValue( "Accept" );
    if( acceptHeader == null )
    {
      // If there's no accept header at all, just assume the first possible matching type.
      requestContext.setResponseContentType( _produces.get( 0 ) );
      return;
    }

    // Every comma-separated entry must parse, so one malformed entry rejects the whole header
    // instead of being skipped.
    String[] acceptList = acceptHeader.split( "," );

    List<MediaType> acceptTypes = new ArrayList<>( acceptList.length );
    for( String acceptPart : acceptList )
    {
      try
      {
        acceptTypes.add( MediaType.parse( acceptPart.trim() ) );
      }
      catch( IllegalArgumentException e )
      {
        String message = DisplayKey.get( "Java.REST.Runtime.Validation.MalformedAcceptHeader", acceptHeader );
        throw new BadInputException( message );
      }
    }

    // With a single produced type, q-values are ignored: any compatible Accept entry selects it,
    // even one with q=0.
    if( _produces.size() == 1 )
    {
      matchSinglePossibleType( acceptHeader, acceptTypes, requestContext );
    }
    else
    {
      matchMultiplePossibleTypes( acceptHeader, acceptTypes, requestContext );
    }
  }

  private void matchSinglePossibleType( String acceptHeader, List<MediaType> acceptTypes, RequestContextImpl requestContext )
  {
    MediaType producedType = _produces.get( 0 );
    for( MediaType type : acceptTypes )
    {
      if( producedType.isCompatible( type ) )
      {
        requestContext.setResponseContentType( producedType );
        return;
      }
    }
    throw new NotAcceptableException( acceptHeader, Collections.singletonList( producedType.toString() ) );
  }

  private void matchMultiplePossibleTypes( String acceptHeader, List<MediaType> acceptedTypes, RequestContextImpl requestContext )
  {
    // Starts at -1 so that any produced type with a compatible Accept entry can win, including one
    // whose quality is 0.
    MediaType bestMatch = null;
    double bestQuality = -1.0;

    for( MediaType producedType : _produces )
    {
      // try to match each possible media type with the items on the accept list.
      // Each matching media type path is given a "quality score". The one that scores
      // best wins.
      double matchQuality = findQuality( acceptHeader, producedType, acceptedTypes );
      // The strict > keeps the earlier produced type on ties. Example: produces [application/json,
      // application/xml] with Accept "application/xml;q=0.9, application/json;q=0.5" scores json
      // 0.5 and xml 0.9, so xml is chosen; with no q on either, both score 1.0 and json wins.
      if( matchQuality >= 0.0 && (bestMatch == null || matchQuality > bestQuality) )
      {
        bestMatch = producedType;
        bestQuality = matchQuality;
      }
    }

    if( bestMatch != null )
    {
      requestContext.setResponseContentType( bestMatch );
    }
    else
    {
      throw new NotAcceptableException( acceptHeader, _produces.stream().map( MediaType::toString ).collect( Collectors.toList() ) );
    }
  }

  /**
   * Returns the highest q among Accept entries compatible with producedType, or -1.0 when none is
   * compatible.
   */
  private double findQuality( String acceptHeader, MediaType producedType, List<MediaType> acceptedTypes )
  {
    double bestQuality = -1.0;
    for( MediaType acceptedType : acceptedTypes )
    {
      if( producedType.isCompatible( acceptedType ) )
      {
        double qualityFactor = getQualityFactor( acceptHeader, acceptedType );
        if( qualityFactor > bestQuality )
        {
          bestQuality = qualityFactor;
        }
      }
    }

    return bestQuality;
  }

  private double getQualityFactor( String acceptHeader, MediaType mimeType )
  {
    // An entry without a q parameter counts as 1.0; a q that is not a number rejects the request.
    String parameterValue = mimeType.getParameters().get( "q" );
    if( parameterValue == null )
    {
      return 1.0;
    }

    try
    {
      return Double.parseDouble( parameterValue );
    }
    catch( NumberFormatException e )
    {
      String message = DisplayKey.get( "Java.REST.Runtime.Validation.MalformedQualityFactory", acceptHeader, parameterValue );
      throw new BadInputException( message );
    }
  }
}
