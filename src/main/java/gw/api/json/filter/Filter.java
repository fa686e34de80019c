/*
 * Holds an immutable, versioned query together with the location it came from. Instances are made
 * directly or through the fluent Builder. Name and version are combined into a fully qualified
 * name by JsonFileUtil.
 */
package gw.api.json.filter;

import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonLocation;

import org.jetbrains.annotations.NotNull;

public class Filter {

  private final String _name;
  private final String _version;
  private final JsonLocation _location;
  private final String _query;

  public Filter(String name, String version, @NotNull JsonLocation location, String query) {

    _name = name;
    _version = version;
    _location = location;
    _query = query;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each with-method overwrites one field and returns the same builder, so calls chain; fields
   * never set keep the defaults below when build is called.
   */
  static public class Builder {

    /**
     * Defaults when nothing else is set: name "inline", version "0.1" and an unknown location;
     * query stays null.
     */
    String name = "inline";
    JsonLocation location = JsonLocation.UNKNOWN;
    String version = "0.1";
    String query;

    @NotNull
    public Builder withName(@NotNull String name) {
      this.name = name;
      return this;
    }

    @NotNull
    public Builder withVersion(@NotNull String version) {
      this.version = version;
      return this;
    }

    @NotNull
    public Builder withLocation(@NotNull JsonLocation location) {
      this.location = location;
      return this;
    }

    @NotNull
    public Builder withQuery(String query) {
      this.query = query;
      return this;
    }

    @NotNull
    public Filter build() {
      return new Filter(name, version, location, query);
    }

  }

  @NotNull
  public String getName() {
    return _name;
  }

  @NotNull
  public String getVersion() {
    return _version;
  }

  @NotNull
  public JsonLocation getLocation() {
    return _location;
  }

  @NotNull
  public String getQuery() {
    return _query;
  }

  @NotNull
  public String getFullyQualifiedName() {
    return JsonFileUtil.getFullyQualifiedName(_name, _version);
  }

  @NotNull
  @Override
  public String toString() {
    // Renders the fully qualified name followed by the query in square brackets.
    return getFullyQualifiedName() + '[' + _query + ']';
  }

}
