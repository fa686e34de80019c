/*
 * Answers reflection calls sent over AJAX. The __reflect parameter holds a JSON object that names
 * the firing trigger and the reflector and carries all trigger values. The handler finds the
 * reflector widget and builds a ReflectRequest from those values. It then asks the reflector for
 * its recomputed values per aspect and writes them back as JSON under reflectorValues.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.ValueWidget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Web request handler for reflection
 */
public class ReflectionWebRequestHandler extends AjaxWebRequestHandler {
  public static final String REFLECTION_PARAM = "__reflect";
  private static final String ACTIVE_TRIGGER_ID_PARAM = "activeTriggerId";
  private static final String ALL_TRIGGER_VALUES_PARAM = "allTriggerValues";
  private static final String REFLECTOR_ID_PARAM = "reflectorId";

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void handleAjaxRequest(WebRequestInfo request) throws IOException {
    // getString throws when either ID key is absent, so a malformed request fails before any
    // lookup.
    JSONObject requestObj = new JSONObject(request.getRequestWrapper().getParameterValue(REFLECTION_PARAM));
    String activeTriggerId = requestObj.getString(ACTIVE_TRIGGER_ID_PARAM);
    String reflectorId = requestObj.getString(REFLECTOR_ID_PARAM);
    // A missing reflector is logged with both render IDs, and then an IllegalArgumentException
    // ends the request.
    ValueWidget reflector = findReflector(request, reflectorId).orElseThrow(() -> {
      PLLoggerCategory.UI_RENDER.error("Unable to find trigger or reflector with renderIds: {}, {}", activeTriggerId, reflectorId);
      throw new IllegalArgumentException("Unable to find trigger or reflector");
    });

    // ask the reflector to provide its recalculated values
    Map<ReflectAspectType, Map<String, Object>> reflectorValuesByAspectType = reflector
        .getReflectionValues(new ReflectRequest(convertJsonToMapOfTriggerValues((JSONObject) requestObj.get(ALL_TRIGGER_VALUES_PARAM)),
      activeTriggerId));

    // send them back to the client
    writeReflectorValuesToResponse(reflectorValuesByAspectType, request);
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return REFLECTION_PARAM;
  }

  private Map<String, String> convertJsonToMapOfTriggerValues(JSONObject jsonObject) {
    Map<String, String> requestValuesByTriggerId = new HashMap<>();
    // Each JSON key becomes a trigger ID in the map, and its value is read with getString.
    jsonObject.keys().forEachRemaining(key -> {
      final String triggerId = String.valueOf((Object) key);
      requestValuesByTriggerId.put(triggerId, jsonObject.getString(triggerId));
    });
    return requestValuesByTriggerId;
  }

  private void writeReflectorValuesToResponse(Map<ReflectAspectType, Map<String, Object>> valuesByAspectType, WebRequestInfo requestInfo) throws IOException {
    JSONObject responseObject = new JSONObject();
    responseObject.put("reflectorValues", valuesByAspectType);
    writeJsonResponse(requestInfo, responseObject);
  }

  private Optional<ValueWidget> findReflector(WebRequestInfo requestInfo, String reflectorId) {
    Navigator navigator = requestInfo.getSession().getNavigator();
    // The reflector is looked up in the MAIN frame first, then on the worksheet
    requestInfo.setCurrentWindow(FrameId.MAIN);
    return getWidgetFromTopThenWorksheet(reflectorId, navigator, ValueWidget.class, Reflector::isReflector);
  }
}
