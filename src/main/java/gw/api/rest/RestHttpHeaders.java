/*
 * Holds the names of custom request headers and the standard header values used on REST responses.
 */
package gw.api.rest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RestHttpHeaders {

  public static final String GW_LANGUAGE_HEADER = "GW-Language";
  public static final String GW_LOCALE_HEADER = "GW-Locale";
  public static final String UNKNOWN_PROPERTY_HANDLING_HEADER = "GW-UnknownPropertyHandling";
  public static final String UNKNOWN_QUERY_PARAM_HANDLING_HEADER = "GW-UnknownQueryParamHandling";
  public static final String VALIDATE_RESPONSE_HANDLING_HEADER = "GW-ValidateResponseHandling";
  public static final String INCLUDE_SCHEMA_PROPERTY = "GW-IncludeSchemaProperty";
  public static final String DB_TRANSACTION_ID = "GW-DBTransaction-ID";
  public static final String CACHE_CONTROL_MAX_AGE_PREFIX = "max-age=";
  /**
   * Typed as List<Object> so that ResponseBuilder.withNoCacheHeaders can store it directly as a
   * header value list. Together these directives forbid caching and storing.
   */
  public static final List<Object> STD_CACHE_CONTROL = Collections.unmodifiableList(Arrays.asList(
      "must-revalidate", "post-check=0", "pre-check=0", "max-age=0",
      "no-store", "no-cache"));

  /**
   * An Expires value of 0 is not a valid date, and HTTP clients treat it as already expired.
   */
  public static final List<Object> STD_EXPIRES = Collections.unmodifiableList(Collections.singletonList("0"));


}
