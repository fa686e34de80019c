/*
 * Reads a JSON object from the __progressinput parameter and takes its "ids" array. It looks up
 * matching ProgressValueWidgets in the main window's top location and in the active worksheet,
 * then answers with a "results" array of id, percentDone and status. An empty id list or no
 * matching widgets both give an empty results array. Encoding can also refresh a widget's
 * container as a side effect.
 */
package com.elnovio.pl.web.controller.progressinput;

import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.ProgressValueWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles ajax requests to refresh one or more ProgressValueWidgets, ultimately to return a JSON object containing
 * the progress widgets status and progress percentage complete
 */
public class ProgressInputWebRequestHandler extends AjaxWebRequestHandler
{
  private static final String PROGRESSINPUT_PARAM = "__progressinput";

  public void handleAjaxRequest( WebRequestInfo request )
    throws IOException
  {
    // Malformed JSON text makes the org.json constructor throw JSONException, which is not caught
    // here.
    JSONObject progressRequestObject = new JSONObject(request.getRequestWrapper().getParameterValue(PROGRESSINPUT_PARAM));

    JSONObject jsonResponse = new JSONObject();
    List<String> parseTargetIds = parseRequest(progressRequestObject);
    if (parseTargetIds.isEmpty()) {
      //place empty results json object in response...
      jsonResponse.put("results", new JSONArray());
    }
    else {
      List<ProgressValueWidget> progressValueUpdates = findProgressValueWidgets( request, parseTargetIds );
      if (progressValueUpdates.isEmpty()) {
        //place empty results json object in response...
        jsonResponse.put("results", new JSONArray());
      }
      else {
        // Replaces the response object outright. Here results is never empty.
        jsonResponse = encodeResults(progressValueUpdates);
      }
    }

    writeJsonResponse( request, jsonResponse );
  }

  private List<String> parseRequest(JSONObject progressRequestObj) {
    // getJSONArray throws JSONException if "ids" is missing or is not an array.
    JSONArray ids = progressRequestObj.getJSONArray("ids");
    List<String> targetIds = new ArrayList<>();
    for(int i =0; i < ids.length(); i++) {
      targetIds.add(ids.getString(i));
    }
    return targetIds;
  }

  private JSONObject encodeResults(List<ProgressValueWidget> progressValueWidgets) {
    JSONArray resultArray = new JSONArray();
    progressValueWidgets.stream().forEach(progressValueWidget -> {
      JSONObject resultObject = new JSONObject();
      resultObject.put("id", progressValueWidget.getRenderId());
      int percentDone =  progressValueWidget.getProgressPercentage();
      resultObject.put("percentDone", percentDone);
      // Only a widget at exactly 100 percent with no completion action gets its container
      // refreshed. 99 or an existing action skips the refresh. Status is read after this call.
      if (percentDone == 100 && !progressValueWidget.hasActionOnComplete()) {
        progressValueWidget.refreshContainer();
      }
      resultObject.put("status", progressValueWidget.getProgressStatus());
      resultArray.put(resultObject);
    });
    JSONObject responseObject = new JSONObject();
    responseObject.put("results", resultArray);
    return responseObject;
  }

  private List<ProgressValueWidget> findProgressValueWidgets( WebRequestInfo request, List<String> progressWidgetIds )
  {
    Navigator navigator = request.getSession().getNavigator();
    // First, look in the main window...
    request.setCurrentWindow( FrameId.MAIN );
    Location topLocation = navigator.getTopLocation();
    List<ProgressValueWidget> progressValueWidgets = new ArrayList<>();
    progressValueWidgets.addAll( getWidgetsByRenderIds( topLocation, progressWidgetIds, ProgressValueWidget.class ) );

    // Second, look in the active worksheet...
    Location worksheet = navigator.getWorkspace().getActiveWorksheet();
    if( worksheet != null )
    {
      // Matches from the worksheet are appended after those from the main window.
      progressValueWidgets.addAll( getWidgetsByRenderIds( worksheet, progressWidgetIds, ProgressValueWidget.class ) );
    }
    return progressValueWidgets;
  }

  protected String ajaxRequestParameterValueKey()
  {
    return PROGRESSINPUT_PARAM;
  }
}
