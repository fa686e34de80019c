/*
 * Supplies static hooks for validating a Swagger 2.0 JSON document. Methods that take a JsonNode
 * return a localised error message, or null when the value passes. Each of them skips non-text
 * nodes and returns null for them, leaving type checks to other code. Methods that take an
 * ObjectNode return booleans that say whether a conditional rule applies, such as the parameter
 * location, the security scheme type or the OAuth2 flow. All of them compare field values through
 * match, which demands an exact text value.
 */
package com.elnovio.pl.rest.swagger.spec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableSet;

import gw.api.locale.DisplayKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import typekey.SystemPermissionType;

public class SwaggerSchemaValidationMethods {

  public static String swaggerPropertyFormat( JsonNode value ) {
    // Only the exact text "2.0" passes, so "2" or "2.0.0" is rejected. A non-text value such as
    // the number 2.0 is not checked here.
    if( value.isTextual() && ! "2.0".equals( value.asText() ) ) {
      return DisplayKey.get( "Java.REST.Swagger.Validation.SwaggerProperty", "2.0" );
    }
    else {
      return null;
    }
  }

  public static String hostFormat( JsonNode value ) {
    if( value.isTextual() ) {
      String textValue = value.textValue();
      // The host must not contain a scheme or a path, so "localhost:8080" passes but
      // "localhost:8080/v1" fails on its slash.
      if( textValue.contains( "://" ) || textValue.contains( "/" ) ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.HostFormat" );
      }
    }
    return null;
  }

  public static String basePathFormat( JsonNode value ) {
    if( value.isTextual() ) {
      String textValue = value.textValue();
      // An empty string fails as well, because it does not start with "/".
      if( ! textValue.startsWith( "/" ) ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.BasePathFormat" );
      }
    }
    return null;
  }

  public static String mimeTypeFormat( JsonNode value ) {
    if( value.isTextual() ) {
      try {
        // Only successful parsing matters and the MimeType object is discarded. For example,
        // "application/json" passes, while "json" fails because it has no slash.
        new MimeType( value.textValue() );
      }
      catch( MimeTypeParseException e ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.MimeTypeFormat" );
      }
    }
    return null;
  }

  public static boolean isApiKeyType( ObjectNode objectNode ) {
    return match( objectNode, "type", "apiKey" );
  }

  public static boolean isOAuth2Type( ObjectNode objectNode ) {
    return match( objectNode, "type", "oauth2" );
  }

  /**
   * An authorizationUrl applies to the implicit and accessCode flows, while a tokenUrl applies to
   * password, application and accessCode. accessCode therefore allows both URLs.
   */
  public static boolean isAuthorizationUrlAllowed( ObjectNode objectNode ) {
    return match( objectNode, "type", "oauth2" ) &&
        ( match( objectNode, "flow", "implicit" ) || match( objectNode, "flow", "accessCode" ) );
  }

  public static boolean isTokenUrlAllowed( ObjectNode objectNode ) {
    return match( objectNode, "type", "oauth2" ) &&
        ( match( objectNode, "flow", "password" ) || match( objectNode, "flow", "application" ) || match( objectNode, "flow", "accessCode" ) );
  }

  public static String urlFormat( final JsonNode jsonNode ) {
    String result = null;
    if( jsonNode.isTextual() ) {
      try {
        // java.net.URL needs a protocol it knows, so relative text such as "docs/api" is rejected.
        new URL( jsonNode.textValue() );
      }
      catch( MalformedURLException e ) {
        result = DisplayKey.get( "Java.REST.Swagger.Validation.UrlFormat" );
      }
    }
    return result;
  }

  public static String emailFormat( final JsonNode jsonNode ) {
    String result = null;
    // This is only a minimal check: any text containing "@" passes.
    if( jsonNode.isTextual() && ! jsonNode.textValue().contains( "@" ) ) {
      result = DisplayKey.get( "Java.REST.Swagger.Validation.EmailFormat" );
    }
    return result;
  }

  public static boolean refNotSet( final ObjectNode objectNode ) {
    return ! objectNode.has( "$ref" );
  }

  public static boolean isPathParameter( final ObjectNode objectNode ) {
    return match( objectNode, "in", "path" );
  }

  public static boolean isQueryParameter( final ObjectNode objectNode ) {
    return match( objectNode, "in", "query" );
  }

  public static boolean isBodyParameter( final ObjectNode objectNode ) {
    return match( objectNode, "in", "body" );
  }

  public static boolean isNotBodyParameterOrRef( final ObjectNode objectNode ) {
    return refNotSet( objectNode ) && ! isBodyParameter( objectNode );
  }

  public static boolean isArrayType( final ObjectNode objectNode ) {
    return match( objectNode, "type", "array" );
  }

  public static String apiHandlerFormat( final JsonNode jsonNode ) {
    String result = null;
    if( jsonNode.isTextual() ) {
      // getByFullNameIfValid returns null when no type has that fully qualified name, and that
      // null is what gets reported.
      IType handlerType = TypeSystem.getByFullNameIfValid( jsonNode.textValue() );
      if( handlerType == null ) {
        result = DisplayKey.get( "Java.REST.Swagger.Validation.ApiHandlerFormat" );
      }
    }
    return result;
  }

  public static String systemPermissionFormat( final JsonNode jsonNode ) {
    String result = null;
    if( jsonNode.isTextual() ) {
      // The text must name an existing SystemPermissionType typekey, and a null from the lookup
      // marks an unknown code.
      SystemPermissionType type = SystemPermissionType.getTypeKey( jsonNode.textValue() );
      if( type == null ) {
        result = DisplayKey.get( "Java.REST.Swagger.Validation.SystemPermissionFormat" );
      }
    }
    return result;

  }

  private static boolean match( ObjectNode node, String propertyName, String value ) {
    final JsonNode jsonValue = node.get( propertyName );
    // A missing field, a non-text value or a different string all give false. The comparison is
    // case-sensitive, so "OAuth2" does not match "oauth2".
    return jsonValue != null && jsonValue.isTextual() && value.equals( jsonValue.asText() );
  }

  /**
   * The names are stored in lower case because corsMethodFormat lower-cases each token before
   * checking it.
   */
  private static final Set<String> allowedMethods = ImmutableSet.of( "delete", "get", "head", "options", "patch", "post", "put" );

  public static String corsMethodFormat( final JsonNode jsonNode ) {
    if( ! jsonNode.isTextual() ) {
      return null;
    }

    // Each comma-separated token is trimmed and lower-cased, so "GET, Post" passes. The first bad
    // token is reported, and "get,,put" fails on its empty middle token.
    final String[] methods = jsonNode.textValue().split( "," );
    for( String s : methods ) {
      s = s.trim();
      if( ! allowedMethods.contains( s.toLowerCase() ) ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.CorsAllowMethodsBadValue", s );
      }
    }

    return null;
  }

  public static String corsOriginFormat( final JsonNode jsonNode ) {
    if( ! jsonNode.isTextual() ) {
      return null;
    }

    // Each origin is checked in order, and the first error found is returned.
    final String[] origins = jsonNode.textValue().split( "," );
    for( String s : origins ) {
      final String errorMessage = corsOriginElementFormat( s.trim() );
      if( errorMessage != null ) {
        return errorMessage;
      }
    }

    return null;
  }

  private static String corsOriginElementFormat( final String origin ) {
    // "*" and "any" are accepted as wildcards before any parsing happens.
    if( origin.equals( "*" ) || origin.equals( "any" ) ) {
      return null;
    }

    URI originUri = null;
    try{
      // A parse failure leaves originUri null and sends the value to the regex check below.
      originUri = new URI( origin );
    }
    catch( URISyntaxException e ) {
      // failed to parse as URI
    }
    if( originUri != null ) {
      // strict check for URI: only scheme, host and port are allowed
      if(
          originUri.getScheme() == null ||
          originUri.getHost() == null ||
          ( originUri.getRawPath() != null && originUri.getRawPath().length() > 0 ) ||
          originUri.getRawQuery() != null ||
          originUri.getRawFragment() != null ||
          originUri.getRawUserInfo() != null
      ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.CorsAllowOriginsBadUri", origin );
      }

      if( 
          ( "http".equals( originUri.getScheme() ) && originUri.getPort() == 80) ||
          ( "https".equals( originUri.getScheme() ) && originUri.getPort() == 443)
      ) {
        return DisplayKey.get( "Java.REST.Swagger.Validation.CorsAllowOriginsDefaultPortIncluded", origin );
      }
      
      return null;
    }

    // failed URI parse above, check if regex
    try{
      Pattern.compile( origin );
      return null;
    }
    catch(PatternSyntaxException e){
      return DisplayKey.get( "Java.REST.Swagger.Validation.CorsAllowOriginsBadValue", origin );
    }
  }


}
