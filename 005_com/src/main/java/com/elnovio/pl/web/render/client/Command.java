/*
 * Builds named client commands and turns them into JSON. Each public constant is a Builder that
 * pairs one fixed command type with whatever argument map the caller passes. Callers pick a
 * constant, call build with the arguments, then call asJSONObject to get the message.
 */
package com.elnovio.pl.web.render.client;

import java.util.Map;

import org.json.JSONObject;

public class Command
{
  public static final Builder REDIRECT = arguments -> new Command( "REDIRECT", arguments );

  public static final Builder POPUP = arguments -> new Command( "POPUP", arguments );

  public static final Builder EDITABLE_CONTROLLERS = arguments -> new Command( "EDITABLE_CONTROLLERS", arguments );

  public static final Builder REGISTER_KEY_SHORTCUTS = arguments -> new Command( "REGISTER_KEY_SHORTCUTS", arguments );

  public static final Builder REGISTER_DROPZONES = arguments -> new Command( "REGISTER_DROPZONES", arguments );

  public static final Builder DEFERRED_DOWNLOAD = arguments -> new Command( "DEFERRED_DOWNLOAD", arguments );

  public static final Builder FOCUS = arguments -> new Command( "FOCUS", arguments );

  public static final Builder TITLE = arguments -> new Command( "TITLE", arguments );

  private String _type;
  private Map<String, Object> _arguments;

  private Command( String type, Map<String, Object> arguments )
  {
    _type = type;
    _arguments = arguments;
  }

  /**
   * The result has the form {"command": type, "args": {...}}. The arguments are wrapped in their
   * own JSONObject, so each map key becomes a field of "args". The map is read when this method
   * runs, not when the command is built.
   */
  public JSONObject asJSONObject()
  {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put( "command", _type );
    jsonObject.put( "args", new JSONObject( _arguments ) );
    return jsonObject;
  }

  /**
   * Functional interface, so each constant above is a lambda that fixes the type string.
   */
  public interface Builder
  {
    Command build( Map<String, Object> commandArguments );
  }
}
