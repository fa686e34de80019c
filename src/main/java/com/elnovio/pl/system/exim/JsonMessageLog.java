/*
 * A message log that renders each message as a JSON string holding the display key as code, the
 * level, the localized text and the raw detail map.
 */
package com.elnovio.pl.system.exim;

import gw.api.locale.DisplayKey;
import gw.logging.LogLevel;

import java.util.LinkedHashMap;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class JsonMessageLog extends MessageLogBase {

  protected String serialize(Message message) {
    return serializeError(message.getLevel(), message.getDisplayKey(), message.getDetails());
  }

  /**
   * Being static, this can format one error without a log instance. Detail values become the text
   * arguments in insertion order.
   */
  public static String serializeError(LogLevel level, String displayKey, @Nullable LinkedHashMap<String, String> details) {
    JSONObject json = new JSONObject();
    json.put("code", displayKey);
    json.put("level", level);
    json.put("message", DisplayKey.get(displayKey, details != null ? details.values().toArray(new String[details.size()]) : null));
    json.put("details", details);
    return json.toString();
  }


}
