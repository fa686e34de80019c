/*
 * Mutable, chainable settings for a mapping run: throw on errors (default true), allow schema
 * recursion (default false), and an optional filter (default null).
 */
package gw.api.json.mapping;

import gw.api.json.JsonConfigAccess;
import gw.api.json.filter.Filter;

public class JsonMappingOptions {

  private boolean _throwOnErrors;
  private boolean _allowSchemaRecursion;
  private Filter _filter;

  public JsonMappingOptions() {

    _throwOnErrors = true;
    _allowSchemaRecursion = false;

  }

  /**
   * Looks the filter up by name through JsonConfigAccess; the overload below takes a Filter that
   * is already built.
   */
  public JsonMappingOptions withFilter(String filter) {
    _filter = JsonConfigAccess.getFilter(filter);
    return this;
  }

  public JsonMappingOptions withFilter(Filter filter) {
    _filter = filter;
    return this;
  }

  public JsonMappingOptions withThrowOnErrors(boolean throwOnErrors) {
    _throwOnErrors = throwOnErrors;
    return this;
  }

  public JsonMappingOptions withAllowSchemaRecursion(boolean allowSchemaRecursion) {
    _allowSchemaRecursion = allowSchemaRecursion;
    return this;
  }

  public boolean isThrowOnErrors() {
    return _throwOnErrors;
  }

  public boolean isAllowSchemaRecursion() {
    return _allowSchemaRecursion;
  }

  public Filter getFilter() {
    return _filter;
  }

}
