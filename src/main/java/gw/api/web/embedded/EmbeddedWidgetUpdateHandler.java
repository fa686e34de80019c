/*
 * Callback contract that maps a JSON payload to a JSON reply.
 */
package gw.api.web.embedded;

import gw.api.json.JsonObject;

public interface EmbeddedWidgetUpdateHandler
{
  JsonObject update( JsonObject json );
}
