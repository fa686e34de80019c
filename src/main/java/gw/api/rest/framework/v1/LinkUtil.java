/*
 * Builds absolute URLs and link objects for REST responses from the servlet request held by a
 * RequestContext. The URL helpers build on one another: the servlet URL is the application base
 * URL plus the servlet path, the API base URL adds the operation root's base path, and the request
 * URL adds the path info and optionally the raw query. rewriteQueryParameters rebuilds the current
 * query with replaced, added or removed parameters and backs getLinkObjectFromRewrite, which
 * paging links use. createLinkForApiPath builds links under the API base URL, optionally tagged
 * with a checked HTTP method, and WrappedLinks collects named links in a chain.
 */
package gw.api.rest.framework.v1;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.web.render.html.BaseURLBuilderImpl;

import gw.api.exception.GWIllegalArgumentException;
import gw.api.rest.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jsonschema.gw.pl.framework.linking.v1_0.LinkObject;
import jsonschema.gw.pl.framework.linking.v1_0.Links;

import org.jetbrains.annotations.NotNull;

/**
 * Helper to create links to other objects
 */
public class LinkUtil
{

  /**
   * Get the base URL of the API: the REST servlet URL followed by the API base path
   *
   * @return the base API URL
   */
  public static String getApiBaseUrl( RequestContext requestContext ) {
    final String restServletPath = LinkUtil.getRestServletUrl( requestContext );
    // The cast requires the current operation to be a SwaggerOperationImpl; any other
    // implementation fails here with a ClassCastException.
    final String basePath = ((SwaggerOperationImpl) requestContext.getOperation() ).getRoot().getBasePath();
    return restServletPath + basePath;
  }

  @NotNull
  public static String getRestServletUrl( RequestContext requestContext )
  {
    final HttpServletRequest r = requestContext.getRawRequest();
    // The result is the application base URL with the servlet path directly appended, and it
    // carries no trailing slash of its own.
    return BaseURLBuilderImpl.getInstance().getApplicationBaseURL( r ) +
           r.getServletPath();
  }

  /**
   * Get the URL of the REST API Request without any parameters
   *
   * @return the base path URL of the request
   */
  public static String getPathBaseUrl( RequestContext requestContext ) {
    final String apiBaseUrl = getRestServletUrl( requestContext );
    // Appends the request path info to the servlet URL and leaves out the query string.
    return apiBaseUrl + requestContext.getRawRequest().getPathInfo();
  }

  /**
   * Get the full URL of the request including query parameters
   *
   * @return the full URL, including parameters, of the current request
   */
  public static String getFullRequestUrl( RequestContext requestContext ) {
    final String rawQueryString = requestContext.getRawRequest().getQueryString();
    final String baseUrl = getPathBaseUrl( requestContext );
    // A null query string means the request had no query, so no "?" is added.
    return rawQueryString == null ? baseUrl : baseUrl + "?" + rawQueryString;
  }

  /**
   * Get a new URL by rewriting the current input query parameters path
   *
   * @param replacementValues the replaced or added values; parameters mapped to null are removed
   * @return the adjusted URL
   */
  public static String rewriteQueryParameters( RequestContext requestContext, Map<String, Object> replacementValues ) {
    final String baseUrl = getPathBaseUrl( requestContext );
    final String rawQueryString = requestContext.getRawRequest().getQueryString();
    // The caller's map is copied so that it is not changed. Each entry is removed once it is used
    // in place, so whatever is left afterwards is a new parameter.
    final Map<String, Object> replacementsToDo = new HashMap<>( replacementValues );
    final StringBuilder newQueryString = new StringBuilder();

    if ( rawQueryString != null )
    {
      // The raw, still encoded query is split, and parameters that are not replaced are copied
      // verbatim in their original order. For example, "a=1&b=2" with {b: 5, c: null} gives
      // "a=1&b=5", and c adds nothing.
      for ( String parameter : rawQueryString.split( "&" ) )
      {
        // The name is the text before the first "=", or the whole parameter if it has none.
        // Because a name is removed after its first match, later repeats of that parameter are
        // kept unchanged.
        final String pieces[] = parameter.split( "=" );
        final String name = pieces[ 0 ];

        if ( replacementsToDo.containsKey( name ) )
        {
          final Object replacementValue = replacementsToDo.remove( name );
          appendReplacementQueryParameter( newQueryString, name, replacementValue );
        }
        else
        {
          // Every entry ends with "&", and the final one is trimmed below.
          newQueryString.append( parameter ).append( "&" );
        }
      }
    }

    // Leftovers come from a HashMap, so the order of added parameters is not fixed.
    replacementsToDo.forEach( (key, value) -> appendReplacementQueryParameter( newQueryString, key, value ) ); // Leftovers

    if ( newQueryString.length() > 0 )
    {
      newQueryString.deleteCharAt( newQueryString.length() - 1 ); // Remove trailing &
      return baseUrl + "?" + newQueryString.toString();
    }
    // No parameters remain, so no "?" is added.
    return baseUrl;
  }

  private static void appendReplacementQueryParameter( StringBuilder newQueryString, String name, Object value )
  {
    // A null value drops the parameter entirely, and an empty value writes the bare name with no
    // "=".
    if ( value != null )
    {
      String replacementString = value.toString();
      if ( replacementString.isEmpty() )
      {
        newQueryString.append( name ).append( "&" );
      }
      else
      {
        // Only the value is encoded; the name is written as given.
        newQueryString.append( name ).append( "=" ).append( encode( replacementString ) ).append( "&" );
      }
    }
  }

  public static String encode( String queryPart )
  {
    try
    {
      // Every Java platform must support UTF-8, so the checked exception is rethrown unchecked.
      // URLEncoder encodes a space as "+".
      return URLEncoder.encode( queryPart, "UTF-8" );
    }
    catch ( UnsupportedEncodingException e )
    {
      throw new RuntimeException( e );
    }
  }

  @NotNull
  public static LinkObject getLinkObjectFromRewrite( RequestContext requestContext, Map<String, Object> replacementValues ) {
    final String href = rewriteQueryParameters( requestContext, replacementValues );
    final LinkObject link = new LinkObject();
    link.sethref( href );
    return link;
  }

  @NotNull
  public static LinkObject createLinkForApiPath( RequestContext requestContext, String path ) {
    return createLinkForApiPath( requestContext, path, null );
  }

  /**
   * These are the lowercase HTTP method names accepted by createLinkForApiPath.
   */
  public static final Set<String> METHODS = ImmutableSet.of( "get", "post", "put", "patch", "delete" );

  @NotNull
  public static LinkObject createLinkForApiPath( RequestContext requestContext, String path, String method ) {
    // The path is joined after a "/", so a path that starts with "/" yields a double slash.
    final String href = getApiBaseUrl( requestContext ) + "/" + path;
    final LinkObject link = new LinkObject();
    link.sethref( href );
    if (method != null) {
      // The check ignores case, and the stored method is lowercased, so "PATCH" becomes "patch".
      if (!METHODS.contains( method.toLowerCase() ) ) {
        throw new GWIllegalArgumentException().withPropertyName( "method" )
                                              .withIllegalValue( method )
                                              .withPossibleValues( METHODS.toString() );
      }
      link.setmethod( method.toLowerCase() );
    }
    return link;
  }

  /**
   * These are the link relation names for an item's own and action links.
   */
  public static final String SELF = "self";
  public static final String CREATE = "create";
  public static final String EDIT = "edit";
  public static final String DELETE = "delete";

  /**
   * Just wrapper Links which allows chain additionalProperties
   */
  public static class WrappedLinks
      extends Links
  {
    /**
     * Stores the link as an additional property under the name and returns this object, so calls
     * chain, as in createLinks().with(SELF, link).
     */
    public WrappedLinks with( String name, LinkObject link ) {
      setAdditionalProperty( name, link );
      return this;
    }
  }

  public static WrappedLinks createLinks() {
    return new WrappedLinks();
  }

  /**
   * These are the relation names for paging links; PageInfo uses all of them except LAST.
   */
  public final static String FIRST = "first";
  public final static String LAST = "last";
  public final static String NEXT = "next";
  public final static String PREV = "prev";
}
