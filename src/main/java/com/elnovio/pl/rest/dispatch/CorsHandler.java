/*
 * Applies a path's CORS policy to one request. It validates the Origin and the method, plus the
 * requested headers for a preflight, and throws CorsException on any rejection. It records the
 * response headers to send in _responseHeaders. maybeHandleCors must run before addResponseHeaders
 * on the same instance, which copies those headers onto a response builder. A preflight is an
 * OPTIONS request that carries Access-Control-Request-Method. Other requests get the origin,
 * credentials and expose headers but no method or header lists.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.rest.swagger.model.SwaggerCorsPolicy;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;

import gw.api.locale.DisplayKey;
import gw.api.rest.Response;
import gw.api.rest.exceptions.CorsException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CorsHandler {

  /**
   * Names are stored upper-cased because checkHeaders upper-cases each requested name before
   * looking it up.
   */
  public static final Set<String> SAFE_HEADERS = ImmutableSet.of("Accept".toUpperCase(), "Accept-Language".toUpperCase(), "Content-Language".toUpperCase(), "Content-Type".toUpperCase(),
    "DPR".toUpperCase(), "Downlink".toUpperCase(), "Save-Data".toUpperCase(), "Viewport-Width".toUpperCase(), "Width".toUpperCase(), "Origin".toUpperCase());
  public static final Set<String> GW_STANDARD_HEADERS = ImmutableSet.of("GW-Language".toUpperCase(), "GW-Locale".toUpperCase(), "GW-UnknownPropertyHandling".toUpperCase(),
    "GW-UnknownQueryParamHandling".toUpperCase(), "GW-ValidateResponseHandling".toUpperCase(), "GW-IncludeSchemaProperty".toUpperCase(), "GW-DBTransaction-ID".toUpperCase(),
    "X-Correlation-ID".toUpperCase());
  /**
   * Stays null when the path has no enabled policy, in which case addResponseHeaders adds nothing.
   */
  private Map<String, String> _responseHeaders;

  public void maybeHandleCors(RequestContextImpl requestContext, SwaggerPathItem pathItem) {
    SwaggerCorsPolicy corsPolicy = pathItem == null ? null : pathItem.resolveCorsPolicy();
    if (corsPolicy == null || !corsPolicy.isEnabled()) {
      return;
    }
    // Vary: Origin is recorded as soon as the policy is enabled, even when the request has no
    // Origin header.
    _responseHeaders = new HashMap<>();
    _responseHeaders.put("Vary", "Origin");
    String originHeader = requestContext.getRawHeaderValue("Origin");
    // Without an Origin header no CORS checks run, and only Vary is emitted.
    if (originHeader == null) {
      return;
    }
    String requestMethodHeader = requestContext.getRawHeaderValue("Access-Control-Request-Method");
    boolean isPreflightRequest = requestMethodHeader != null && requestContext.getRawRequest().getMethod().toUpperCase().equals("OPTIONS");
    // Headers are collected separately and merged only at the end, so if any check throws,
    // _responseHeaders holds just Vary.
    Map<String, String> responseHeaders = new HashMap<>();
    responseHeaders.put("Access-Control-Allow-Origin", checkOrigin(originHeader, corsPolicy));
    if (isPreflightRequest) {
      responseHeaders.put("Access-Control-Allow-Methods", checkMethodForPreflight(requestMethodHeader, corsPolicy, pathItem));
      String requestHeaders = requestContext.getRawHeaderValue("Access-Control-Request-Headers");
      if (requestHeaders != null) {
        responseHeaders.put("Access-Control-Allow-Headers", checkHeaders(requestHeaders, corsPolicy));
      }
      // A max age of -1 means the Max-Age header is omitted.
      if (corsPolicy.getMaxAgeOrDefault() != -1) {
        responseHeaders.put("Access-Control-Max-Age", String.valueOf(corsPolicy.getMaxAgeOrDefault()));
      }
    } else {
      // For a non-preflight request, the actual HTTP method must be allowed by both the path and
      // the policy.
      checkMethodIsAllowed(requestContext.getRawRequest().getMethod(), corsPolicy, computeAllowedMethods(pathItem));
      if (corsPolicy.getExposeHeaders() != null) {
        responseHeaders.put("Access-Control-Expose-Headers", corsPolicy.getExposeHeaders());
      }
    }
    if (corsPolicy.isAllowCredentials()) {
      responseHeaders.put("Access-Control-Allow-Credentials", "true");
    }
    _responseHeaders.putAll(responseHeaders);
  }

  public void addResponseHeaders(Response.ResponseBuilder responseBuilder) {
    if (_responseHeaders != null) {
      _responseHeaders.forEach(responseBuilder::header);
    }
  }

  private String checkOrigin(String originHeader, SwaggerCorsPolicy corsPolicy) {
    // The literal origin "null" is accepted only under a wildcard policy, and is answered with
    // "*".
    if (originHeader.equals("null")) {
      if (corsPolicy.isAllowWildcard()) {
        return "*";
      } else {
        throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.OriginNotAllowed", originHeader));
      }
    }

    URI originUri;
    try {
      originUri = new URI(originHeader);
    } catch (URISyntaxException e) {
      throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.BadOrigin", originHeader));
    }

    if (originUri.getScheme() == null || originUri.getHost() == null || (originUri.getRawPath() != null && originUri.getRawPath().length() > 0)
      || originUri.getRawQuery() != null || originUri.getRawFragment() != null || originUri.getRawUserInfo() != null) {
      throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.BadOrigin", originHeader));
    }

    // remove port 80 on http and port 443 on https
    if (("http".equals(originUri.getScheme()) && originUri.getPort() == 80) || ("https".equals(originUri.getScheme()) && originUri.getPort() == 443)) {
      originUri = stripPort(originUri);
    }

    if (corsPolicy.isAllowWildcard()) {
      return "*";
    } else {
      URI comparisonURI = originUri;
      if (corsPolicy.getAllowOriginPredicates().stream().anyMatch(p -> p.test(comparisonURI))) {
        return originHeader;
      }
      throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.OriginNotAllowed", originHeader));
    }
  }

  /**
   * The requested method must pass checkMethodIsAllowed. The result is the path's methods narrowed
   * by the policy's method set, sorted and comma-joined. For example, a path with GET and POST and
   * no policy set gives "GET, HEAD, OPTIONS, POST".
   */
  private String checkMethodForPreflight(String requestMethodHeader, SwaggerCorsPolicy corsPolicy, SwaggerPathItem pathItem) {
    Set<String> allowedPathMethods = computeAllowedMethods(pathItem);
    checkMethodIsAllowed(requestMethodHeader, corsPolicy, allowedPathMethods);
    if (corsPolicy.getAllowMethodsSet() != null) {
      allowedPathMethods.retainAll(corsPolicy.getAllowMethodsSet());
    }
    return allowedPathMethods.stream().sorted().collect(Collectors.joining(", "));
  }

  /**
   * Rebuilds the URI from only the scheme and host, with -1 meaning no port. checkOrigin has
   * already rejected any path, query, fragment or user info, so nothing else is lost.
   */
  private URI stripPort(URI uri) {
    try {
      return new URI(uri.getScheme(), null, uri.getHost(), -1, null, null, null);
    } catch (URISyntaxException e) {
      //Shouldn't ever happen
      throw new RuntimeException(e);
    }
  }

  /**
   * A null policy set allows every path method. The requested method is upper-cased before both
   * lookups, so the policy set only matches upper-case names.
   */
  private void checkMethodIsAllowed(String requestedMethod, SwaggerCorsPolicy corsPolicy, Set<String> allowedPathMethods) {
    if (allowedPathMethods.contains(requestedMethod.toUpperCase())) {
      if (corsPolicy.getAllowMethodsSet() == null || corsPolicy.getAllowMethodsSet().contains(requestedMethod.toUpperCase())) {
        return;
      }
    }
    throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.MethodNotAllowed", requestedMethod));
  }

  /**
   * Checks each requested header against the safe headers, the GW standard headers and the headers allowed by the policy.
   */
  private String checkHeaders(String requestHeadersHeader, SwaggerCorsPolicy corsPolicy) {
    // With no allow-header set in the policy, every requested header is echoed back unchecked.
    if (corsPolicy.getAllowHeadersSet() == null) {
      return requestHeadersHeader;
    }
    // Each comma-separated name is trimmed and upper-cased before lookup. For example,
    // "content-type, GW-Locale" passes through SAFE_HEADERS and GW_STANDARD_HEADERS, and the raw
    // header value is returned unchanged.
    String[] requestedHeaders = requestHeadersHeader.split(",");
    for (String s : requestedHeaders) {
      String normalizedHeader = s.trim().toUpperCase();
      if (!SAFE_HEADERS.contains(normalizedHeader) && !GW_STANDARD_HEADERS.contains(normalizedHeader) && !corsPolicy.getAllowHeadersSet().contains(normalizedHeader)) {
        throw new CorsException(DisplayKey.get("Java.REST.Runtime.CORS.HeaderNotAllowed", s.trim()));
      }
    }

    return requestHeadersHeader;
  }

  /**
   * Builds a fresh set on each call, so the retainAll in checkMethodForPreflight changes only its
   * own copy. OPTIONS is always included.
   */
  private Set<String> computeAllowedMethods(SwaggerPathItem pathItem) {
    Set<String> allowedPathMethods = pathItem.getOperations().keySet().stream().map(String::toUpperCase).collect(Collectors.toSet());
    allowedPathMethods.add("OPTIONS");
    if (allowedPathMethods.contains("GET")) {
      allowedPathMethods.add("HEAD"); // HEAD is allowed wherever GET is
    }
    return allowedPathMethods;
  }
}
