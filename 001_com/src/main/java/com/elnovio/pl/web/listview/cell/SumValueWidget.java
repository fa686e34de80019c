/*
 * A footer value widget that gets a column sum from its enclosing iterator widget, using the sum
 * expression in its SumValueWidgetConfig. getSumValue feeds page rendering, printing and
 * getCurrentValueAsString. getReflectedSumValue recomputes the sum from edited entry values when
 * an AJAX request carries calSum, which renderAJAXResponse routes to SumValueRenderer.
 * getSumValueForEntryValue evaluates the sum expression for one entry.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.financials.IMoney;
import gw.datatype.IDataType;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class SumValueWidget extends IteratorFacetValueWidget
{
  /**
   * Key in the AJAX request object that selects reflective sum recalculation instead of the
   * inherited AJAX handling.
   */
  private static final String CAL_SUM_PARAM = "calSum";

  public SumValueWidget( SumValueWidgetConfig config ) {
    super(config);
  }

  /**
   * Returns null when no sum expression is configured; the renderer and printer treat that as an
   * empty footer.
   */
  IteratorSumValue getSumValue()
  {
    return getSumValueExpr() == null ? null :
           getIteratorWidget().getSumOfValue( getSumValueExpr(), this );
  }

  IteratorSumValue getReflectedSumValue(Map<Integer, String> entryIndexToNewValueMap) {
    // get cell ID of the data cell this footer belongs to
    String cellId = getId().replaceFirst("Footer$", "");
    return getIteratorWidget().getReflectedSumOfValue( getSumValueExpr(), this, cellId, entryIndexToNewValueMap );
  }

  private BaseMethodCall getSumValueExpr() {
    return getConfig().getSumValue();
  }

  /**
   * Returns an empty string when there is no sum expression.
   */
  public String getCurrentValueAsString() {
    IteratorSumValue sumValue = getSumValue();
    if (sumValue == null) {
      return "";
    } else {
      return sumValue.getSum().toString();
    }
  }

  private SumValueWidgetConfig getConfig() {
    return (SumValueWidgetConfig) getCompiledElement();
  }

  @Override
  public void renderAJAXResponse( RenderContext cxt, JSONObject viewRootInfo ) throws IOException {
    if (viewRootInfo.has(CAL_SUM_PARAM)) {
      // handle reflective sum calculation
      SumValueRenderer sumRenderer = (SumValueRenderer) getRenderer();
      sumRenderer.renderAJAXResponse(cxt, this, viewRootInfo.getJSONObject(CAL_SUM_PARAM));
    } else {
      super.renderAJAXResponse(cxt, viewRootInfo);
    }
  }

  boolean isSumReflectionOn() {
    return getConfig().isSumReflectionAvailable();
  }

  /**
   * Evaluates the sum expression with the entry value as its argument. A null result is replaced
   * by a money value with a null amount but the entry's currency, when the data type supplies one.
   */
  public Object getSumValueForEntryValue( BaseMethodCall sumExpr, Object entryValue ) {
    Object sumValue = sumExpr.invoke( this, entryValue );
    if( sumValue == null )
    {
      IDataType dataType = getDataType();
      if (dataType != null) {
        // The currency comes from the constrained data type, looked up with the owner of the
        // entry's value and this widget's property info.
        final Currency currency = dataType.asConstrainedDataType().getCurrency(getValueOwner(sumExpr, entryValue), getPropertyInfo());
        if (currency != null) {
          // empty money value that still carries the currency
          sumValue = new IMoney() {
            public BigDecimal getAmount() {
              return null;
            }

            public Currency getCurrency() {
              return currency;
            }
          };
        }
      }
    }
    return sumValue;
  }
}
