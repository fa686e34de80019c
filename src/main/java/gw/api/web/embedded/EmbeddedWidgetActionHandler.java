/*
 * Callback contract that receives a JSON payload and returns nothing.
 */
package gw.api.web.embedded;

import gw.api.json.JsonObject;

public interface EmbeddedWidgetActionHandler
{
  void action( JsonObject json );
}
