/*
 * Builds named client events and turns them into JSON, {"event": type, "args": {...}}. Each
 * constant is a Builder that fixes the event type. Callers pass an argument map to build, then
 * call asJSONObject.
 */
package com.elnovio.pl.web.render.client;

import java.util.Map;

import org.json.JSONObject;

public class Event
{
  public static final Builder STARTED_EDITING = arguments -> new Event( "STARTED_EDITING", arguments );

  public static final Builder CANCELED_EDITING = arguments -> new Event( "CANCELED_EDITING", arguments );

  public static final Builder COMMITTED = arguments -> new Event( "COMMITTED", arguments );

  public static final Builder FAILED_COMMITTING = arguments -> new Event( "FAILED_COMMITTING", arguments );

  private String _type;
  private Map<String, Object> _arguments;

  private Event( String type, Map<String, Object> arguments )
  {
    _type = type;
    _arguments = arguments;
  }

  /**
   * The key is "event" here, not "command", so client code can tell events from commands.
   */
  public JSONObject asJSONObject()
  {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put( "event", _type );
    jsonObject.put( "args", new JSONObject( _arguments ) );
    return jsonObject;
  }

  public interface Builder
  {
    Event build( Map<String, Object> eventArguments );
  }
}
