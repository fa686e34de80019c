/*
 * Holds one CORS policy entry read from a Swagger document and, at construction, turns its raw
 * comma-separated strings into ready-to-use forms: upper-cased method and header sets and a list
 * of origin predicates. The raw values stay available through the plain getters. isEnabled,
 * isAllowCredentials and getMaxAgeOrDefault supply defaults when a value is absent. All derived
 * fields are final and built once, so later reads never re-parse the strings.
 */
package com.elnovio.pl.rest.swagger.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.base.JsonParseObjectLocation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SwaggerCorsPolicy extends BaseSwaggerObject
{
  public static final int DEFAULT_MAX_AGE = 600; //10m
  
  private final Boolean _enabled;
  private final String _allowOrigins;
  private final Boolean _allowCredentials;
  private final String _allowHeaders;
  private final String _exposeHeaders;
  private final Integer _maxAge;
  private final String _allowMethods;
  
  private final Set<String> _allowMethodsSet;
  private final Set<String> _allowHeadersSet;
  private final List<Predicate<URI>> _allowOriginPredicates;
  
  public SwaggerCorsPolicy( JsonParseObjectLocation loc, Boolean enabled, String allowOrigin, Boolean allowCreds, String allowHeaders, String exposeHeaders, Integer maxAge, String allowMethods )
  {
    super( loc );
    _enabled = enabled;
    _allowOrigins = allowOrigin;
    _allowCredentials = allowCreds;
    _allowHeaders = allowHeaders;
    _exposeHeaders = exposeHeaders;
    _maxAge = maxAge;
    _allowMethods = allowMethods;
    
    // This set and the headers set below are null when their raw string is null. Otherwise each
    // comma-separated entry is trimmed and upper-cased, so "get, Post,GET" becomes {GET, POST}
    // because the immutable set drops the duplicate.
    _allowMethodsSet = _allowMethods == null ? null : Arrays.stream( _allowMethods.split( "," ) )
      .map( String::trim )
      .map( String::toUpperCase )
      .collect( ImmutableSet.toImmutableSet() );

    _allowHeadersSet = _allowHeaders == null ? null : Arrays.stream( _allowHeaders.split( "," ) )
      .map( String::trim )
      .map( String::toUpperCase )
      .collect( ImmutableSet.toImmutableSet() );

    _allowOriginPredicates = compileOriginPredicates( _allowOrigins );
  }
  
  /**
   * Builds one predicate per usable comma-separated entry. "any" matches every origin, an entry
   * that parses as a URI matches by URI equality, and anything else is compiled as a regex that
   * must match the whole origin string. Entries that are neither a URI nor a valid regex are
   * dropped silently, so the list can be shorter than the entry count; for "*, any" it holds just
   * the always-true predicate.
   */
  private static List<Predicate<URI>> compileOriginPredicates( String allowOriginsString )
  {
    // Null and empty input both give an empty immutable list, so the result is never null.
    if( allowOriginsString == null || allowOriginsString.isEmpty() )
    {
      return ImmutableList.of();
    }

    String[] allowOrigins = allowOriginsString.split( "," );
    List<Predicate<URI>> predicates = new ArrayList<>();
    for( String s : allowOrigins )
    {
      s = s.trim();
      if( s.equals( "*" ) )
      {
        // The wildcard gets no predicate; see isAllowWildcard()
      }
      else if( s.equals( "any" ) )
      {
        predicates.add( requestOrigin -> true );
      }
      else
      {
        URI uri = null;
        try
        {
          uri = new URI( s );
        }
        catch( URISyntaxException ignored )
        {
        }
        if( uri != null )
        {
          // If this is a valid URI, just compare directly
          predicates.add( uri::equals );
        }
        else
        {
          // If this isn't a valid URI, we assume that the user defined a regex
          try
          {
            Pattern pattern = Pattern.compile( s );
            predicates.add( requestOrigin -> pattern.matcher( requestOrigin.toString() ).matches() );
          }
          catch( PatternSyntaxException ignored )
          {
            // Isn't a URI or a regex, unsure what we can treat it as. Skip it.
          }
        }
      }
    }

    // Returned as an immutable list, so callers of getAllowOriginPredicates cannot add or remove
    // compiled rules.
    return ImmutableList.copyOf( predicates );
  }

  public Boolean getEnabled()
  {
    return _enabled;
  }
  
  public String getAllowOrigins()
  {
    return _allowOrigins;
  }
  
  public Boolean getAllowCredentials()
  {
    return _allowCredentials;
  }
  
  public String getAllowHeaders()
  {
    return _allowHeaders;
  }
  
  public String getExposeHeaders()
  {
    return _exposeHeaders;
  }
  
  public Integer getMaxAge()
  {
    return _maxAge;
  }
  
  public String getAllowMethods()
  {
    return _allowMethods;
  }
  
  public boolean isEnabled()
  {
    // default true
    return _enabled == null || _enabled.booleanValue();
  }
  
  public boolean isAllowCredentials()
  {
    // default false
    return _allowCredentials != null && _allowCredentials.booleanValue();
  }
  
  public int getMaxAgeOrDefault()
  {
    // A null max age falls back to DEFAULT_MAX_AGE (600); an explicit 0 is returned as 0, not
    // replaced.
    return _maxAge == null ? DEFAULT_MAX_AGE : _maxAge.intValue();
  }

  public boolean isAllowWildcard()
  {
    // True only when the whole raw origins string is exactly "*", with no surrounding spaces and
    // no other entries.
    return "*".equals(_allowOrigins);
  }

  public Set<String> getAllowMethodsSet()
  {
    return _allowMethodsSet;
  }

  public Set<String> getAllowHeadersSet()
  {
    return _allowHeadersSet;
  }

  public List<Predicate<URI>> getAllowOriginPredicates()
  {
    return _allowOriginPredicates;
  }
  
  @Override
  protected String getContainerName()
  {
    return "x-gw-cors-policies";
  }
}
