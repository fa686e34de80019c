/*
 * Serves the AJAX request that recalculates a sum while a user edits cells. The JSON parameter
 * carries a map from cell widget ids to typed strings, and the id of the sum widget. Each id is
 * resolved to a text value widget whose wrapper is a CellWidget. The collected map goes to the sum
 * widget's reflected calculation, and the JSON reply always carries a ready flag, plus the sum
 * strings when a result exists.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.controller.AjaxWebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.value.ValueWidget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * The handler for requests to calculate a sum value.
 */
public class SumValueRequestHandler extends AjaxWebRequestHandler {

  /**
   * The request parameter name
   */
  public static final String SUM_VALUE_PARAM = "__calcSum";

  private static final String UPDATED_VALUES_PARAM = "updatedValues";
  private static final String SUM_VALUE_WIDGET_ID_PARAM = "sumValueWidgetId";

  @Override
  protected void handleAjaxRequest(WebRequestInfo request) throws IOException {
    // The JSONObject constructor throws JSONException if the parameter is not valid JSON.
    JSONObject requestObj = new JSONObject(request.getRequestWrapper().getParameterValue(SUM_VALUE_PARAM));

    Navigator navigator = request.getSession().getNavigator();
    // The main frame is selected before any of the widget lookups below.
    request.setCurrentWindow(FrameId.MAIN);

    Map<CellWidget<?>, String> updatedValues = new HashMap<CellWidget<?>, String>();
    JSONObject updatedValuesObj = requestObj.getJSONObject(UPDATED_VALUES_PARAM);
    Iterator<String> keys = updatedValuesObj.keys();
    // Ids that do not resolve, or whose wrapper is not a CellWidget, are silently skipped. Two ids
    // that lead to the same cell keep only the later string.
    keys.forEachRemaining(cellId -> {
      getWidgetFromTopThenWorksheet(cellId, navigator, TextValueWidget.class)
              .map( ValueWidget::getValueWrapperWidget)
              .filter(CellWidget.class::isInstance)
              .map(w -> (CellWidget)w )
              .ifPresent( cell -> {
                      String s = updatedValues.put(cell, updatedValuesObj.getString(cellId));
              });
    });

    String sumValueWidgetId = requestObj.getString(SUM_VALUE_WIDGET_ID_PARAM);
    Optional<SumValueWidget> sumValueWidget = getWidgetFromTopThenWorksheet(sumValueWidgetId, navigator, SumValueWidget.class);

    // When the sum widget cannot be found, this method writes no response.
    if (sumValueWidget.isPresent()) {
      calculateSum(request, sumValueWidget.get(), updatedValues);
    }
  }

  /**
   * Calculates the sum using the specified request, widget and updated values.
   *
   * @param requestInfo                    The request being processed.
   * @param sumValueWidget                 The sum value widget to do the calculation for
   * @param updatedValues                  A map of updated cell values.
   * @throws IOException if an error occurs writing the response.
   */
  private void calculateSum(WebRequestInfo requestInfo, SumValueWidget<?> sumValueWidget, Map<CellWidget<?>, String> updatedValues) throws IOException {
    JSONObject response = new JSONObject();
    // Starting with ready=false means the client still gets a reply when no reflected sum can be
    // calculated.
    response.put("ready",false);

    // Example: a present result yields {ready:true, sum:..., altSum:...}. A null formatted value
    // leaves its key out, since JSONObject.put with null removes the key.
    sumValueWidget.getReflectedSumValue(updatedValues).ifPresent( sumValue -> {
      String sum = sumValueWidget.getFormattedSum(sumValue);
      String altSum = sumValueWidget.getFormattedAltSum(sumValue);
      response.put("sum",sum);
      response.put("altSum",altSum);
      response.put("ready",true);
    });

    writeJsonResponse(requestInfo, response);
  }

  @Override
  protected String ajaxRequestParameterValueKey() {
    return SUM_VALUE_PARAM;
  }

}
