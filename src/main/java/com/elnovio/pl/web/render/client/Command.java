/*
 * Builds client commands of a few fixed types and turns each into JSON with a "command" type
 * string and an "args" object. Each public constant registers its builder in a static
 * type-to-builder map as the class loads, so builderForType can find a builder by type string.
 */
package com.elnovio.pl.web.render.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class Command
{
  /**
   * This must stay declared above the builder constants, because static initializers run in
   * textual order and builder() writes into this map.
   */
  private static final Map<String, Builder> BUILDERS_BY_TYPE = new HashMap<>();

  public static final Builder REDIRECT = builder("REDIRECT");

  public static final Builder POPUP = builder("POPUP");

  public static final Builder REGISTER_DROPZONES = builder("REGISTER_DROPZONES");

  public static final Builder DEFERRED_DOWNLOAD = builder("DEFERRED_DOWNLOAD");

  public static final Builder FOCUS = builder("FOCUS");

  private String _type;
  private Map<String, Object> _arguments;

  private static Builder builder(String type)
  {
    Builder builder = arguments -> new Command(type, arguments);

    BUILDERS_BY_TYPE.put(type, builder);

    return builder;
  }

  private Command(String type, Map<String, Object> arguments)
  {
    _type = type;
    _arguments = arguments;
  }

  public JSONObject asJSONObject()
  {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("command", _type);
    jsonObject.put("args", new JSONObject(_arguments));

    return jsonObject;
  }

  public static Optional<Builder> builderForType(String type)
  {
    // An unregistered type gives an empty Optional rather than null.
    return Optional.ofNullable(BUILDERS_BY_TYPE.get(type));
  }

  public interface Builder
  {
    Command build(Map<String, Object> arguments);
  }
}
