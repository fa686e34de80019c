/*
 * Answers autocomplete AJAX calls whose __autocomplete parameter holds a JSON object with the
 * widget id, the text typed so far, the caret position and optional string arguments. The widget
 * is either the navigator's quickjump widget, matched by render id, or a TextValueWidget found on
 * the top location and then the worksheet. The lookup happens after the request has been pointed
 * at the main frame. The widget's results are written back as {"results": [...]}. An id that
 * matches no widget raises IllegalArgumentException and no response is written.
 */
package com.elnovio.pl.web.controller.autocomplete;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.TextValueWidget;

import gw.api.contact.AutocompleteResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutocompleteWebRequestHandler extends AjaxWebRequestHandler {

  private static final String AUTOCOMPLETE_PARAM = "__autocomplete";
  private static final String TEXT_SO_FAR_PARAM = "textSoFar";
  private static final String CARET_PARAM = "caretPos";
  private static final String ADDITIONAL_ARGS_PARAM = "additionalArgs";

  @Override
  public void handleAjaxRequest(WebRequestInfo request) throws IOException {
    //Determine the autocomplete widget
    final String acRequestJson = request.getRequestWrapper().getParameterValue(AUTOCOMPLETE_PARAM);
    // Malformed JSON in the parameter makes this constructor throw JSONException before any lookup
    // happens.
    final JSONObject acRequest = new JSONObject(acRequestJson);
    // optString yields an empty string, not null, when widgetId is absent, so the equals call in
    // findAutocompleteWidget never receives null.
    final String acWidgetId = acRequest.optString("widgetId");
    final Optional<TextValueWidget> acWidget = findAutocompleteWidget(request, acWidgetId);

    if (acWidget.isPresent()) {
      // This starts as an empty array, so the response is {"results": []} unless the widget
      // returns something.
      AutocompleteResult[] results = new AutocompleteResult[0];
      if (acWidget != null) {
        //Parse "textSoFar" param
        final String textSoFar = acRequest.has(TEXT_SO_FAR_PARAM) ?
            acRequest.getString(TEXT_SO_FAR_PARAM) : "";
        //Parse "caretPos" param
        final int caretPos = acRequest.has(CARET_PARAM) ?
            acRequest.getInt(CARET_PARAM) : -1;
        //Parse "additionalArgs" param
        final ImmutableMap.Builder<String, String> argMapBuilder = ImmutableMap.builder();
        // Each key and its string value are copied into the map; for example {"additionalArgs":
        // {"a": "1"}} gives the map a -> 1, and an absent additionalArgs gives an empty map.
        if (acRequest.has(ADDITIONAL_ARGS_PARAM)) {
          final JSONObject additionalArgs = acRequest.getJSONObject(ADDITIONAL_ARGS_PARAM);
          additionalArgs.keys().forEachRemaining(key -> {
            String keyAsString = key;
            argMapBuilder.put(keyAsString, additionalArgs.getString(keyAsString));
          });
        }

        //Fetch the autocomplete array of results
        results = acWidget.get().getAutoCompleteResults(textSoFar, caretPos, argMapBuilder.build());
      }
      // Encode the results
      writeJsonResponse(request, encodeResults(results));
    } else {
      throw new IllegalArgumentException("Unable to find AutoComplete widget with id: " + acWidgetId);
    }
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return AUTOCOMPLETE_PARAM;
  }

  private Optional<TextValueWidget> findAutocompleteWidget(WebRequestInfo request, String acWidgetId) {
    Navigator navigator = request.getSession().getNavigator();
    // The request's current window is set to the main frame before either lookup below.
    request.setCurrentWindow(FrameId.MAIN);

    // The quickjump widget is checked first, by its render id, because the general lookup below
    // runs only when that id does not match.
    if (acWidgetId.equals(navigator.getQuickjumpWidget().getRenderId())) {
      return Optional.of(navigator.getQuickjumpWidget());
    }

    return getWidgetFromTopThenWorksheet(acWidgetId, navigator, TextValueWidget.class);
  }

  private JSONObject encodeResults(AutocompleteResult[] results) {
    // Encode the results as a JSON array
    final JSONArray resultArray = new JSONArray();
    // Each result becomes one object; for example a terminal result with display text "abc (x)"
    // and text "abc" becomes {"displayText":"abc (x)","text":"abc","isTerminal":true}.
    Arrays.stream(results).forEach(result -> {
      final JSONObject resultObject = new JSONObject();
      resultObject.put("displayText", result.getDisplayText());
      resultObject.put("text", result.getText());
      resultObject.put("isTerminal", result.isTerminal());
      resultArray.put(resultObject);
    });

    // Wrap it within a JSON object
    final JSONObject responseObject = new JSONObject();
    responseObject.put("results", resultArray);
    return responseObject;
  }

}
