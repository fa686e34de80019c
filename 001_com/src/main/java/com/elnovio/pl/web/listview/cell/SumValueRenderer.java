/*
 * Renders the footer cell of a list view column that shows a column sum as HTML spans, and answers
 * AJAX requests that recompute that sum from edited entry values. renderReadOnlyItem reads the
 * widget's IteratorSumValue and writes up to two spans: one for the primary sum and one for an
 * alternate sum, which gets a leading "= " when a primary sum value exists. With no
 * IteratorSumValue it writes the label, or a 1px spacer if there is no label. Both the page path
 * and the AJAX path format numbers through getFormattedSumValue. renderAJAXResponse is reached
 * from SumValueWidget when the request carries a calSum object.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.value.ValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SumValueRenderer extends ValueRenderer
{
  /**
   * Attribute names written on every sum span by renderCommonSumValueAttributes; the second is
   * given a value only when the widget has sum reflection turned on.
   */
  private static final String GET_SUM_LABEL_ATTR = "getSumLabel";
  private static final String SUM_REFLECTION_ATTR = "sumReflection";

  protected void renderReadOnlyItem( RenderContext ctx, ValueWidget value, boolean asLink )
  {
    SumValueWidget sumValueWidget = (SumValueWidget) value;
    IteratorSumValue sum = sumValueWidget.getSumValue();
    Writer out = ctx.getOut();
    String renderId = sumValueWidget.getRenderId( ctx );
    Number sumValue = null;

    if( sum != null )
    {
      FormatType formatType = sumValueWidget.getFormatType();

      if( sum.isSumAvailable() )
      {
        //
        // Render the primary sum
        //

        String fontColor = sumValueWidget.getFontColor();
        // A style override is built only for a non-empty colour other than "Normal"; for example
        // "red" gives "color: red", while null, "" or "Normal" leave the override null.
        boolean bUseStyle = fontColor != null && !fontColor.equals( "" ) && ! "Normal".equals(fontColor)  ;
        String styleOverride = bUseStyle ? "color: " + fontColor : null;
        String styleClass = sumValueWidget.getStyleClass();

        sumValue = sum.getSum();

        // For currency sums, the class from getCurrencyStyleClass is appended to any configured
        // class, so a configured "total" becomes "total" plus a space and the currency class.
        if( formatType == FormatType.CURRENCY )
        {
          // choose negative/positive style
          String currencyClass = getCurrencyStyleClass( sumValue );
          if( styleClass == null )
            styleClass = currencyClass;
          else
            styleClass = styleClass + ' ' + currencyClass;
        }

        // render sum value
        HTMLRenderUtil.printTagPrefix( out, "span" );
        HTMLRenderUtil.printAttribute( out, "id", renderId );
        HTMLRenderUtil.printAttribute( out, "class", styleClass );
        HTMLRenderUtil.printAttribute( out, "style", styleOverride );
        renderCommonSumValueAttributes( sumValueWidget, out );
        HTMLRenderUtil.printTagSuffix( out );

        // sumValue keeps its value after this block, and the alternate sum uses it to decide on
        // the "= " prefix; it stays null when the primary sum is not available.
        sumValue = sum.getSum();
        // With a null sum the span is still opened and closed, so the footer keeps its id and
        // attributes but shows no text.
        if( sumValue != null )
        {
          String sumValueString = getFormattedSumValue( sumValueWidget, sumValue, formatType, sum.getSumCurrency() );

          ctx.writeEscaped( sumValueString );
          buildWebInputDescription( ctx, value, isEditable( sumValueWidget ), sumValueString, false );
        }
        HTMLRenderUtil.printEndTag( out, "span" );
      }

      if( sum.isAltSumAvailable() )
      {
        Number altSumValue = sum.getAltSum();

        // The alternate span always carries "altVal", with the currency class appended for
        // currency sums.
        String styleClass = "altVal";
        if( formatType == FormatType.CURRENCY )
          styleClass += ' ' + getCurrencyStyleClass( altSumValue );

        // render alt sum value
        HTMLRenderUtil.printTagPrefix( out, "span" );
        // The "_altFooter" suffix keeps this span's id distinct from the primary span, which uses
        // the plain render id.
        HTMLRenderUtil.printAttribute( out, "id", renderId+"_altFooter" );
        HTMLRenderUtil.printAttribute( out, "class", styleClass );
        renderCommonSumValueAttributes( sumValueWidget, out );
        HTMLRenderUtil.printTagSuffix( out );

        if( altSumValue != null )
        {
          // if the primary sum was shown, add a leading "= "
          if( sumValue != null )
            ctx.writeEscaped( "= " );

          String altSumValueString = getFormattedSumValue( sumValueWidget, altSumValue, formatType, sum.getAltSumCurrency() );
          ctx.writeEscaped( altSumValueString );
        }
        HTMLRenderUtil.printEndTag( out, "span" );
      }
    }
    else
    {
      // Render empty footer with the sum label (if any)
      String sumLabel;
      // Reached when the widget returned no IteratorSumValue, which happens when no sum expression
      // is configured.
      if( !StringUtils.isEmpty( sumLabel = sumValueWidget.getLabel() ) )
      {
        HTMLRenderUtil.printStartTag( out, "span", "id", renderId );
        ctx.writeEscaped( sumLabel );
        HTMLRenderUtil.printEndTag( out, "span" );
        buildWebInputDescription( ctx, value, false, sumLabel, false );
      }
      else
      {
        // Without a label, a 1px spacer is written in place of text.
        HTMLRenderUtil.printSpacer( out, "1px", "1px" );
      }
    }
  }

  /**
   * The format key is written only for a non-default format type.
   */
  private void renderCommonSumValueAttributes( SumValueWidget sumValueWidget, Writer out )
  {
    FormatType formatType = sumValueWidget.getFormatType();
    if( formatType != null && formatType != FormatType.getDefaultFormat() )
      HTMLRenderUtil.printAttribute( out, "format", formatType.getKey() );
    HTMLRenderUtil.printAttribute( out, GET_SUM_LABEL_ATTR, PLDisplayKeys.Java_ListView_GetSum.localize());
    HTMLRenderUtil.printAttribute( out, SUM_REFLECTION_ATTR, sumValueWidget.isSumReflectionOn() ? Boolean.TRUE.toString() : null );
  }

  /**
   * Currency sums use the given currency, percentage points go through getPercentageValue, and
   * every other type goes through formatReadonlyValue. Callers pass a non-null value, because
   * value.toString() is called here.
   */
  private String getFormattedSumValue( SumValueWidget sumValueWidget, Number value, FormatType formatType, Currency currency )
  {
    String sumValueString;
    if( formatType == FormatType.CURRENCY )
    {
      sumValueString = CurrencyFormatUtil.render( value, currency, false );
    }
    else if( formatType == FormatType.PERCENTAGEPOINTS )
    {
      sumValueString = getPercentageValue( sumValueWidget, value, value.toString(), false );
    }
    else
    {
      sumValueString = formatReadonlyValue( sumValueWidget, value, value.toString() );
    }
    return sumValueString;
  }

  /**
   * SumValueWidgetConfig sets editable to false in its constructor, so this branch is not expected
   * to be reached.
   */
  protected void renderEditableItem( RenderContext ctx, ValueWidget value )
  {
    throw new UnsupportedOperationException( "A sum value widget can never be editable" );
  }


  /**
   * updatedValues maps cell render ids to their new text. Each id is reduced to an entry index,
   * and the iterator recomputes the sum with those values.
   */
  public void renderAJAXResponse( RenderContext cxt, SumValueWidget sumValueWidget, JSONObject updatedValues ) throws IOException
  {
    Map<Integer, String> entryIndexToNewValueMap = new HashMap<Integer, String>();
    Iterator keys = updatedValues.keys();
    while (keys.hasNext()) {
      String renderId = (String) keys.next();
      // Keeps the second-to-last colon-separated segment; for example "lv:3:amount" gives "3". An
      // id with fewer than two colons is returned whole, and Integer.parseInt then throws
      // NumberFormatException.
      String index = renderId.replaceFirst( "^.*:([^:]+):[^:]+$", "$1");
      entryIndexToNewValueMap.put( Integer.parseInt( index ), updatedValues.getString( renderId ) );
    }
    IteratorSumValue sumValue = sumValueWidget.getReflectedSumValue( entryIndexToNewValueMap );

    FormatType formatType = sumValueWidget.getFormatType();
    JSONObject result = new JSONObject();
    Number sumAmount;
    if (sumValue.isSumAvailable() && (sumAmount = sumValue.getSum()) != null) {
      // Values are escaped here because the page path's writeEscaped is not used for JSON.
      result.put("sum", HTMLRenderUtil.escape( getFormattedSumValue( sumValueWidget, sumAmount, formatType, sumValue.getSumCurrency() ) ) );
    }
    Number altSumAmount;
    if (sumValue.isAltSumAvailable() && (altSumAmount = sumValue.getAltSum()) != null) {
      // The "= " prefix depends only on isSumAvailable, so it is added even when the primary sum
      // value itself is null.
      result.put("altSum", (sumValue.isSumAvailable() ? "= " : "") + HTMLRenderUtil.escape( getFormattedSumValue( sumValueWidget, altSumAmount, formatType, sumValue.getAltSumCurrency() ) ) );
    }
    AJAXResponseUtil.renderReturnValue( cxt, result );
  }
}
