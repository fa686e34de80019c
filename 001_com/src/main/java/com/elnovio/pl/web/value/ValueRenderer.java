/*
 * Renders value widgets as HTML. renderBegin hands editable widgets to the subclass's
 * renderEditableItem. Read-only widgets become a span, or a mailto anchor, holding formatted text,
 * wrapped in an outer anchor when an enabled action makes the value a link. updateValue pushes the
 * posted request parameter keyed by the render id into the widget, then queues an action event if
 * the request flags one. Read-only text goes through formatReadonlyValue, which picks currency,
 * percentage-point, number-format or truncation handling from the widget's format type. Besides
 * the HTML, rendering registers smoke-test descriptions with the render context, and active values
 * add their reflector aspects to the reflection context.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.system.util.NumberUtil;
import com.elnovio.pl.system.util.PercentFormatUtil;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.EventRenderUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.HTMLAttributeWriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.reflect.ReflectionContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.financials.IMoney;
import gw.api.system.PLConfigParameters;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;

import java.io.Writer;
import java.text.DecimalFormat;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang.StringUtils;

/**
 * Subclasses supply only renderEditableItem. renderBegin and renderChildren are final, so the
 * read-only path, the footnote, the helper span and the aspect registration keep their order in
 * every subclass.
 */
public abstract class ValueRenderer
    extends ActionRenderer
{
  /**
   * The inline onchange handler stops the browser event when EventHandlers.valueChanged returns
   * false. prepareChangedEventJS rewrites its first "this", the argument in valueChanged(event,
   * this), to add a confirmation message argument.
   */
  public final static String VALUE_CHANGED_JS = "if (EventHandlers.valueChanged(event, this)==false) return false;";

  private static final String ON_KEY_PRESS_JS = "return EventHandlers.onKeyPress()";
  private static final String ON_PASTE_JS     = "return EventHandlers.onPaste()";
  private static final String HELPER_EXT_STRING = "_helper";
  protected static final String FORMAT_ATTRIBUTE = "format";
  private static final String POST_CHANGE_ON_ENTER = "postChangeOnEnter";

  /**
   * Written as the helpText attribute in place of the help text itself when mouse-over help
   * already puts that text into the title attribute.
   */
  private static final String USE_TITLE_AS_HELP_TEXT = "__UseTitle__";

  //-------------------------------------------------------------------------------------------------------------------
  /** @see com.elnovio.pl.web.action.ActionRenderer#updateValue(com.elnovio.pl.web.render.ValueUpdateContext, com.elnovio.pl.web.widget.Widget, Boolean)  */
  public void updateValue( ValueUpdateContext context, Widget widget, Boolean parentEditable ) {
    // Only ValueWidgets may reach this renderer; any other widget fails here with a
    // ClassCastException.
    ValueWidget value = (ValueWidget) widget;
    // The posted value is applied before the event check, so the widget already holds the new
    // value when its ActionEvent is queued.
    updateWidgetRequestValue( value, context );
    checkForEvents( value, context );
  }

  //-------------------------------------------------------------------------------------------------------------------
  /** @see com.elnovio.pl.web.action.Renderer#renderBegin(com.elnovio.pl.web.render.RenderContext, Widget) */
  public final void renderBegin( RenderContext context, Widget widget ) {
    // Same cast rule as updateValue; the widget must be a ValueWidget.
    ValueWidget value = (ValueWidget) widget;
    if( isEditable( value ) ) {
      renderEditableItem( context, value );
    }
    else {
      // A read-only value with an enabled action is wrapped in an anchor. Passing asLink=true
      // makes renderReadOnlySpan leave the inner element without the render id, which the anchor
      // already carries.
      if ( isLinkNeeded( value, context ) ) {
        renderValueLinkBegin( context, value );
        renderReadOnlyItem( context, value, true );
        renderValueLinkEnd( context, value );
      }
      else {
        renderReadOnlyItem( context, value, false );
      }
    }
    // The alternate-value footnote is written after both editable and read-only output.
    renderFootNoteSpan(context, value);
    Location location = value.getLocation();
    // && binds tighter than ||, so aspects are added when the location exists and is in edit mode,
    // or when the widget itself is editable; a null location only rules out the first half.
    if( location != null && location.isInEditMode() ||
        value.isEditable( null ) ) {   //Only add the aspects if the value is active
      ReflectionContext reflectionContext = context.getReflectionContext();
      reflectionContext.addAspects( value.getReflectorAspects() );
    }
  }

    /**
     * Runs only when the widget allows an alternate read-only value. It writes a line break, then
     * a span with id renderId + "_altFooter" and class altVal showing "= " plus the formatted
     * alternate value, with smoke-test output turned off. A null alternate value passes null text
     * rather than "= ".
     */
    private void renderFootNoteSpan(RenderContext context, ValueWidget widget) {
        if(widget.allowAltROModelValue()){
            Object altModelValue = widget.getAltROModelValue();
            String altValue = altModelValue == null ? null : "= " + formatReadonlyValue(widget, altModelValue, widget.convertValueToString( altModelValue ));
            context.write("<br>");
            renderReadOnlySpan(context,widget, altValue, widget.getRenderId(context) + "_altFooter", true, false, "altVal");
        }
    }

  //-------------------------------------------------------------------------------------------------------------------
  protected boolean isRenderChildren( RenderContext context, Widget widget ) {
    // Children are rendered only when the superclass allows it and at least one child matches the
    // WIDGET criteria, so a value with no widget children gets no empty helper span.
    boolean result = super.isRenderChildren( context, widget );
    result = result && widget.hasChildrenByCriteria( PCFElementByClassCriteria.WIDGET );

    return result;
  }

  //-------------------------------------------------------------------------------------------------------------------
  /** @see com.elnovio.pl.web.action.Renderer#renderChildren(com.elnovio.pl.web.render.RenderContext, Widget) */
  protected final void renderChildren( RenderContext context, Widget widget ) {
    // Children write through a ValueChildrenRenderContext built around the given context. They are
    // placed inside a span whose id is the render id plus "_helper" and whose class is
    // valueHelper. An unavailable widget keeps the span in the layout but hidden.
    ValueChildrenRenderContext valueChildrenRenderContext = new ValueChildrenRenderContext( context );
    Writer out = valueChildrenRenderContext.getOut();
    HTMLRenderUtil.printStartTag( out, "span",
      "id", new StringBuffer( widget.getRenderId( valueChildrenRenderContext ) ).append( HELPER_EXT_STRING ).toString(),
      "class", "valueHelper",
      "style", widget.isAvailable() ? null : "visibility:hidden" );
    // renderChildren is final, so subclasses change child output by overriding renderItemChildren
    // instead.
    renderItemChildren( valueChildrenRenderContext, widget );
    HTMLRenderUtil.printEndTag( out, "span" );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected void renderItemChildren( RenderContext context, Widget widget ) {
    super.renderChildren( context, widget );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected void updateWidgetRequestValue( ValueWidget value, ValueUpdateContext context ) {
    // The request parameter is looked up by the widget's render id, taken here with a null render
    // context.
    String renderId = value.getRenderId( null );
    String valueFromRequest = context.getParameterValue( renderId );
    // A missing parameter, meaning the field was not posted, leaves the widget's value untouched;
    // an empty string is still applied.
    if( valueFromRequest == null ) {
      return;
    }
    value.setValueFromRequest( valueFromRequest, context );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected void checkForEvents( ActionWidget value, ValueUpdateContext context ) {
    // An ActionEvent is queued only when the request carries the "act" event for this widget.
    if( EventRenderUtil.checkForEvent( context, value, "act" ) ) {
      context.queueEvent( new ActionEvent( value, false ) );
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  /**
   *  Prepare JavaScript string for onchange() event in InputWidgets
   */
  protected static String prepareChangedEventJS( ValueWidget value, RenderContext context ){
     // Has side effects before returning the script: a post-on-change widget and a spell-checked
     // widget each register their render id with the reflection context.
     ReflectionContext reflectionContext = context.getReflectionContext();
     if ( value.isPostOnChange() ) {
             reflectionContext.addPostOnChangeWidget( value.getRenderId( context ) );
           }
     if ( value.isCheckSpelling() ) {
             reflectionContext.addSpellCheckWidget( value.getRenderId( context ) );
           }
     // When confirmation is on, the widget's own message is used, or the localized default if none
     // is set. Example: message M turns the script into valueChanged(event, this, M), where M is
     // written as a JavaScript string literal made safe for use as regex replacement text.
     if ( value.showConfirmMessage() ) {
             String msg = value.getConfirmMessage();
             if ( msg == null ) {
                     msg = getDefaultConfirmMessage( value );
                   }
             return VALUE_CHANGED_JS
                 .replaceFirst("this", "this, " + JavaScriptRenderUtil.stringLiteralForRegex( msg ));
           }
     return VALUE_CHANGED_JS;
  }

  //-------------------------------------------------------------------------------------------------------------------
  private static String getDefaultConfirmMessage( ValueWidget value ){
     // The localized confirmation text is parameterized by the widget label.
     // buildWebInputDescription also uses it, so the smoke-test description shows the same default
     // message.
     return PLDisplayKeys.Java_Web_Value_ConfirmChange.localize( value.getLabel() );
  }

  //-------------------------------------------------------------------------------------------------------------------
  /** For elements of the DOM, that are inlined by stylesheets, those attributes provide a way
   *  to store the values but they won't be processed in order to create popups for example.
   *
   *  Note :
   *   - the stored attribute here has a value : that was just not to loose data. That because we
   *  cut the power of compressed HTML when adding attributes.
   */
  protected final String[][] prepareCommonValueAttributes( ValueWidget valueWidget ) {
    ServerDependencies.getSystemConfiguration();
    boolean helpOnFocus = PLConfigParameters.InputHelpTextOnFocus.getValue();
    boolean helpOnMouseOver = PLConfigParameters.InputHelpTextOnMouseOver.getValue();
    String helpText = valueWidget.getHelpText();
    // Each row is an attribute name and its value, null where the attribute does not apply.
    // Example: with both help settings on, title gets the help text and helpText gets the
    // __UseTitle__ marker; with only focus help on, there is no title and helpText carries the
    // text itself. onfocus and onblur handlers are set only for editable widgets.
    String[][] result = {
      {"title", (helpOnMouseOver ? helpText : null)},
      {"helpText", (helpOnFocus ? (helpOnMouseOver ? USE_TITLE_AS_HELP_TEXT : helpText) : null)},
      {"onfocus", (isEditable( valueWidget ) ? "EventHandlers.onFocus(event)" : null)},
      {"onblur", (isEditable( valueWidget ) ? "EventHandlers.onBlur(event)" : null)},
      {POST_CHANGE_ON_ENTER, valueWidget.isPostChangeOnEnter() ? Boolean.TRUE.toString() : null}
    };
    return result;
  }

  //-------------------------------------------------------------------------------------------------------------------
  /** For elements of the DOM, that are inlined by stylesheets, those attributes provide a way
   *  to store the values but they won't be processed in order to create popups for example.
   *
   *  Note :
   *   - the stored attribute here has a value : that was just not to loose data. That because we
   *  cut the power of compressed HTML when adding attributes.
   */
  protected final void printCommonValueAttributes( RenderContext context, ValueWidget valueWidget, Writer out ) {
    ServerDependencies.getSystemConfiguration();
    boolean helpOnFocus = PLConfigParameters.InputHelpTextOnFocus.getValue();
    boolean helpOnMouseOver = PLConfigParameters.InputHelpTextOnMouseOver.getValue();
    String helpText = valueWidget.getHelpText();
    // Applies the same attribute rules as prepareCommonValueAttributes, but writes them straight
    // to out and adds the sumId attribute at the end.
    HTMLRenderUtil.printAttribute( out, "title", (helpOnMouseOver ? helpText : null) );
    HTMLRenderUtil.printAttribute( out, "helpText", (helpOnFocus ? (helpOnMouseOver ? USE_TITLE_AS_HELP_TEXT : helpText) : null) );
    HTMLRenderUtil.printAttribute( out, "onfocus", (isEditable( valueWidget ) ? "EventHandlers.onFocus(event)" : null) );
    HTMLRenderUtil.printAttribute( out, "onblur", (isEditable( valueWidget ) ? "EventHandlers.onBlur(event)" : null) );
    HTMLRenderUtil.printAttribute( out, POST_CHANGE_ON_ENTER, valueWidget.isPostChangeOnEnter() ? Boolean.TRUE.toString() : null );

    printSumIdAttribute( context, valueWidget, out );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected void printSumIdAttribute( RenderContext context, ValueWidget valueWidget, Writer out ) {
    // Only values whose direct parent is a list cell get sumId. It holds the render id of the
    // value widget of that cell's sum cell, and is null when the cell has no sum cell.
    PCFElement parentWidget = valueWidget.getParent();
    if ( parentWidget instanceof CellWidget ) {
          CellWidget sumCell = ((CellWidget)parentWidget).getSumCell();
          HTMLRenderUtil.printAttribute( out, "sumId", sumCell == null ? null : sumCell.getValueWidget().getRenderId( context ) );
        }
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected final String getOnKeyPressJS() {
    return ON_KEY_PRESS_JS;
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected final String getOnPasteJS() {
    return ON_PASTE_JS;
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected boolean isEditable( Widget value ) {
    // Asks the widget with a null argument. This method is protected and not final, so a subclass
    // can override it to change which branch renderBegin takes and whether focus and blur handlers
    // are written.
    return value.isEditable( null );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected abstract void renderEditableItem( RenderContext context, ValueWidget value );

  //-------------------------------------------------------------------------------------------------------------------
  protected void renderReadOnlyItem( RenderContext context, ValueWidget value, boolean asLink ) {
    // The default read-only output is the current string value, formatted by formatReadonlyValue.
    // It gets the widget's own render id unless asLink is set, and carries the widget's style
    // class.
    String valueAsString = value.getCurrentValueAsString();
    renderReadOnlySpan( context, value, formatReadonlyValue( value, valueAsString ), null, false, asLink, null );
  }

  //-------------------------------------------------------------------------------------------------------------------
  /**
   *  Generate the SPAN HTML element with the specified text user.
   *
   *  This function can be used for any @see ValueWidget derivated.
   *
   * @param readOnlyRenderId     the render name to generate, can be null
   * @param noSmokeTest          turn off the smoke test generation for this span ?
   * @param styleClass           style class to be used, or null to use the class from the value
   */
  protected final void renderReadOnlySpan( RenderContext context, ValueWidget value, String userText, String readOnlyRenderId, boolean noSmokeTest, boolean asLink, String styleClass ) {
    FormatType formatType = value.getFormatType();

    // Text is escaped before newlines become <br>, so the inserted line breaks are the only markup
    // in the user text.
    String htmlText = escapeUserText( value, context, userText );
    htmlText = StringUtils.replace( htmlText, "\n", "<br>" );

    String fontColor = value.getFontColor();
    // An inline color is applied only when the font color is non-null, not empty and not "Normal".
    boolean bUseStyle = (fontColor != null && !fontColor.equals( "" ) && !"Normal".equals( fontColor ));
    boolean isLink = isLinkNeeded( value, context );

    // A link gets no default style class here; the surrounding anchor carries the link class from
    // getLinkStyleClass.
    if ( styleClass == null && !isLink ) {
      styleClass = value.getStyleClass();
    }
    StringBuffer styleOverride = bUseStyle ? new StringBuffer("color: ").append( fontColor ) : null;
    Integer width = value.getWidth();
    // The width in pixels is appended to the style override, which is created first if no color
    // was set.
    if ( width != null ) {
      if ( styleOverride == null ) {
        styleOverride = new StringBuffer();
      }
      styleOverride.append( "width:" ).append( width ).append( "px" );
    }
    //Special handling of formatType email
    String tagType;
    String href;
    // EMAIL renders an anchor whose href is mailto: followed by the escaped text, and adds the
    // underlined class to any existing class.
    if ( formatType == FormatType.EMAIL ) {
      tagType = "a";
      href = "mailto:" + htmlText;
      if ( styleClass == null ) {
        styleClass = "underlined";
      }
      else {
        styleClass = styleClass + " underlined";
      }
    }
    else {
      tagType = "span";
      href = null;
      // CURRENCY adds currency_negative or currency_positive, chosen by the sign of the model
      // value, after any existing class.
      if ( formatType == FormatType.CURRENCY ) {
        Object modelValue = value.getModelValue();
        String currencyClass = getCurrencyStyleClass( modelValue );
        if ( styleClass == null ) {
          styleClass = currencyClass;
        }
        else {
          styleClass = styleClass + ' ' + currencyClass;
        }
      }
    }
    // With asLink and no explicit id, the element gets neither name nor id, leaving the render id
    // to the enclosing anchor. An explicit id, such as the _altFooter one, is always used.
    if ( readOnlyRenderId == null && !asLink ) {
      readOnlyRenderId = value.getRenderId( context );
    }

    Writer out = context.getOut();
    HTMLRenderUtil.printTagPrefix( out, tagType );
    HTMLRenderUtil.printAttribute( out, "name", readOnlyRenderId );
    HTMLRenderUtil.printAttribute( out, "id", readOnlyRenderId );
    HTMLRenderUtil.printAttribute( out, "label", value.getLabel() );
    // The value attribute carries the raw current string, while the element body carries the
    // formatted and escaped text.
    HTMLRenderUtil.printAttribute( out, "value", value.getCurrentValueAsString() );
    HTMLRenderUtil.printAttribute( out, "href", href );
    HTMLRenderUtil.printAttribute( out, "class", styleClass );
    HTMLRenderUtil.printAttribute( out, "style", styleOverride == null ? null : styleOverride.toString() );

    // non-default formats other than currency widgets get a format attribute
    if ( !(value instanceof CurrencyValueWidget) &&
        formatType != null && formatType != FormatType.getDefaultFormat() ) {
        HTMLRenderUtil.printAttribute( out, FORMAT_ATTRIBUTE, formatType.getKey() );
    }

    printSumIdAttribute( context, value, out );

    HTMLRenderUtil.printTagSuffix( out );

    // Write out the user text
    if ( StringUtils.isEmpty( htmlText ) ) {
      context.write("&nbsp;");
    }
    else {
      context.write( htmlText );
    }
    HTMLRenderUtil.printEndTag( context.getOut(), tagType );

    // Linked values are described for smoke tests by renderValueLinkBegin instead. Other values
    // get an input description here unless noSmokeTest is set, marked not editable and disabled
    // when the widget is unavailable.
    if ( !isLink ) {
      if ( !noSmokeTest ) {
        buildWebInputDescription( context, value, false, userText, !value.isAvailable() );
      }
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected final String getCurrencyStyleClass( Object modelValue ) {
    // Any model value that NumberUtil.isNegative does not report as negative gets
    // currency_positive.
    String currencyClass = NumberUtil.isNegative( modelValue ) ? "currency_negative" : "currency_positive";
    return currencyClass;
  }

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * Escape user data sent to an output in a HTML SPAN. This method is used only by readonly widgets,
   * so it can easily be customized for the needing of escaping user data in the render context.
   */
  protected String escapeUserText( ValueWidget value, RenderContext context, String userText ) {
    return HTMLRenderUtil.escape( userText );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected static String truncatePlainContent( ValueWidget value, String currentValueAsString ) {
    // Only a TextValueWidget with a positive entry count is shortened. The text is split on
    // commas, and if there are more parts than the count, the first numEntries parts are kept.
    // Example: numEntries 2 and "[a, b, c]" split into "[a", " b", " c]", giving "[a , b , ...]".
    // The method is static so ValueWidgetPrinter can reuse it.
    if ( value instanceof TextValueWidget ) {
      int numEntries = ((TextValueWidget) value).getNumEntries();
      if ( numEntries > 0 ) {
        String[] strings = currentValueAsString.split( "," );
        if ( strings.length > numEntries ) {
          currentValueAsString = "";
          for ( int i = 0; i < numEntries; i++ ) {
            String string = strings[i];
            currentValueAsString += string + " ,";
          }
          currentValueAsString += " ...]";
        }
      }
    }
    return currentValueAsString;
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected boolean isLinkNeeded( ValueWidget value, RenderContext context ) {
    //value is a link if it has a visible action associated with it
    return isRenderActionAsEnabled( value, context );
  }

  //-------------------------------------------------------------------------------------------------------------------
  /**
   * Render the a href needed for read only items that have invokeMode. If you need to
   * override renderReadOnlyItem, you should consider if you also need to do this.
   */
  protected void renderValueLinkBegin( RenderContext context, ValueWidget value ) {
    // Opens the anchor with the render id, a no-op href, and an onclick running the invoke-event
    // script, escaped for an attribute value. renderValueLinkEnd closes it after the read-only
    // content.
    Writer out = context.getOut();
    HTMLRenderUtil.printTagPrefix( out, "a" );

    String renderId = value.getRenderId( context );

    context.write( " id=\"" + renderId + "\"" );
    context.write( " href=\"javascript:void(0)\"" );
    context.write( " onclick=\"javascript:" );
    writeInvokeEventJS( value, context, HTMLAttributeWriteEscape.INSTANCE, false );
    context.write( "\"" );

    HTMLRenderUtil.printAttribute( out, "class", getLinkStyleClass( value ) );

    HTMLRenderUtil.printTagSuffix( out );

    // The link is registered for smoke tests with its displayed text and any alternate value,
    // standing in for the input description that renderReadOnlySpan skips for links.
    WebLinkDescription linkDescription = buildWebLinkDescription( context, value );
    linkDescription.setUserValue(getSmokeTestLinkText(value));
    linkDescription.setAltValue(getAltValue(value));
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected String getSmokeTestLinkText( ValueWidget value ) {
    // Applies the same formatting as the default read-only text, so the smoke-test link text
    // matches what renderReadOnlyItem shows.
    return formatReadonlyValue( value, value.getCurrentValueAsString() );
  }
  //-------------------------------------------------------------------------------------------------------------------
  protected void renderValueLinkEnd( RenderContext context, ValueWidget value ) {
    // Repeats the check renderBegin made before opening the anchor, so </a> is written only when
    // an anchor was opened.
    if ( isLinkNeeded( value, context ) ) {
      Writer out = context.getOut();
      HTMLRenderUtil.printEndTag( out, "a" );
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected String getLinkStyleClass( ValueWidget value ) {
    // Falls back to underlined when the widget has no style class.
    String styleClass = value.getStyleClass();
    if ( styleClass == null ) {
      styleClass = "underlined";
    }
    return styleClass;
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected final String formatReadonlyValue( ValueWidget value, String valueText ) {
    // Formats against the widget's current model value; renderFootNoteSpan and getAltValue call
    // the three-argument form with the alternate value instead.
    return formatReadonlyValue (value, value.getModelValue(), valueText );
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected  String formatReadonlyValue( ValueWidget value, Object modelValue, String valueText ) {

    // Currency and percentage-point formats return early with their own formatting and are never
    // truncated.
    if ( value.getFormatType() == FormatType.CURRENCY ) {
      // Special handling for currency value widgets
      return getCurrencyValue( modelValue, valueText, false );
    }
    else
    if ( value.getFormatType() == FormatType.PERCENTAGEPOINTS ) {
      return getPercentageValue( value, modelValue, valueText, false );
    }
    else {
      // Plain old value widget.  If a number format exists set, then use it.
      DecimalFormat format;
      // A number format applies only with a non-null model value. A Number is formatted directly;
      // anything else gets the prefix and suffix wrapped around valueText when either is set.
      // Example: prefix "$", no suffix, valueText "12" gives "$12".
      if ( (format = value.getNumberFormat()) != null && modelValue != null ) {
        // number format...
        if ( modelValue instanceof Number ) {
          return format.format( modelValue );
        }
        else {
          // allowed to add prefix/suffix based on attribute values.
          String prefix = value.getFormatPrefix();
          String suffix = value.getFormatSuffix();
          if ( prefix != null || suffix != null ) {
            StringBuffer buf = new StringBuffer();
            buf.append( prefix == null ? "" : prefix );
            buf.append( valueText );
            buf.append( suffix == null ? "" : suffix );
            return buf.toString();
          }
        }
      }
    }

    // Reached for values without a number format, a null model value, or a non-Number value with
    // neither prefix nor suffix; the text is then only truncated.
    return truncatePlainContent( value, valueText );
  }



  //-------------------------------------------------------------------------------------------------------------------
  protected static String getPercentageValue( ValueWidget valueWidget, Object modelValue, String strValue, boolean escapeHTML ) {
    // A string model value is first parsed to a number; if the result is still not a Number,
    // strValue is returned unchanged, escaped if asked.
    Object value = getNumericValue( modelValue );
    if ( value instanceof Number ) {
      Number points = (Number)value;
      int decimalPlaces = -1;
      IPropertyInfo propertyInfo = valueWidget.getPropertyInfo();
      // Decimal places come from the scale of the property's data type, and a null scale means 0.
      // With no property info or no data type, -1 stays and selects the formatter's own default
      // precision.
      if ( propertyInfo != null ) {
        IDataType dataType = DataTypes.get( propertyInfo );
        if ( dataType != null ) {
          Integer scale = dataType.asConstrainedDataType().getScale( valueWidget.getValueOwner(), propertyInfo );
          if ( scale != null ) {
            decimalPlaces = scale.intValue();
          }
          else {
            decimalPlaces = 0;
          }
        }
      }
      if ( decimalPlaces == -1 ) {
        strValue = PercentFormatUtil.formatPercentagePoints( points );
      }
      else {
        strValue = PercentFormatUtil.formatPercentagePoints( points, decimalPlaces );
      }
    }
    if ( escapeHTML ) {
      return HTMLRenderUtil.escape( strValue );
    }
    return strValue;
  }

  //-------------------------------------------------------------------------------------------------------------------
  protected static String getCurrencyValue( Object value, String strValue, boolean escapeHTML ) {

    // Money with a non-null amount is formatted with its own currency, and a plain Number uses the
    // render without a currency argument. Money with a null amount, or any value still not numeric
    // after parsing, falls back to strValue.
    value = getNumericValue( value );

    if ( value instanceof IMoney && ((IMoney) value).getAmount() != null ) {
      IMoney money = (IMoney) value;
      return CurrencyFormatUtil.render( money.getAmount(), money.getCurrency(), escapeHTML );
    }
    else
    if ( value instanceof Number ) {
      return CurrencyFormatUtil.render( (Number) value, escapeHTML );
    }
    else
    if ( escapeHTML ) {
      return HTMLRenderUtil.escape( strValue);
    }
    else {
      return strValue;
    }
  }

  //-------------------------------------------------------------------------------------------------------------------
  private static Object getNumericValue( Object value ) {
    // Only strings are parsed. A string that fails with ConversionException is returned unchanged,
    // so callers test the result with instanceof rather than catching.
    if ( value instanceof String ) {
      try {
        value = NumberFormatUtil.parse( (String)value );
      }
      catch ( ConversionException e ) {// ConversionException is OK.
      }
    }
    return value;
  }

  //-------------------------------------------------------------------------------------------------------------------
  public WebInputDescription buildWebInputDescription( RenderContext context, ValueWidget value, boolean editable, boolean disabled ) {
    // The overloads default the user-visible value to the current string value and alwaysPost to
    // false, and all delegate to the six-argument version; only some of them return the
    // description.
    return buildWebInputDescription( context, value, editable, value.getCurrentValueAsString(), false, disabled );
  }

  //-------------------------------------------------------------------------------------------------------------------
  public void buildWebInputDescription( RenderContext context, ValueWidget value, boolean editable, boolean alwaysPost, boolean disabled ) {
    buildWebInputDescription( context, value, editable, value.getCurrentValueAsString(), alwaysPost, disabled );
  }

  //-------------------------------------------------------------------------------------------------------------------
  public void buildWebInputDescription( RenderContext context, ValueWidget value, boolean editable, String userVisibleValue, boolean disabled ) {
    buildWebInputDescription( context, value, editable, userVisibleValue, false, disabled );
  }

  //-------------------------------------------------------------------------------------------------------------------
  public WebInputDescription buildWebInputDescription( RenderContext context, ValueWidget value, boolean editable, String userVisibleValue, boolean alwaysPost, boolean disabled ) {
    // The description is keyed by render id and records the raw value, displayed value, alternate
    // value, refresh-on-change and the flags passed in.
    WebInputDescription input = new WebInputDescription( value.getRenderId( context ) );
    input.setValue( value.getCurrentValueAsString() );
    input.setRefreshes( value.isPostOnChange() );
    input.setUserValue( userVisibleValue );
    input.setAltValue(getAltValue(value));
    input.setEditable( editable );
    input.setDisabled( disabled );
    input.setAlwaysPost( alwaysPost );
    if ( value.getIcon() != null ) {
      String source = value.getIcon().getSource();
      // An icon source under images/ is stored without that prefix; for example,
      // images/calendar.gif becomes calendar.gif.
      if ( source.startsWith( "images/" ) ) {
        source = source.substring( "images/".length() );
      }
      input.setIcon( source );
    }
    if ( value.showConfirmMessage() ) {
      String confirmMsg = value.getConfirmMessage();
      input.setConfirmMessage( confirmMsg != null ? confirmMsg : getDefaultConfirmMessage( value ) );
    }
    if ( value.isCheckSpelling() ) {
      input.setAlertMessage( "Spell check done!" );
    }
    // After registration the label is taken from the nearest InputWidget ancestor, or else the
    // nearest CellWidget ancestor; with neither, no label is set.
    context.addElementDescription( input );
    InputWidget inputAncestor = PCFElementFindUtil.findAncestor( value, InputWidget.class );
    if ( inputAncestor != null ) {
      input.setLabel( inputAncestor.getLabel() );
    }
    else {
      CellWidget cellAncestor = PCFElementFindUtil.findAncestor( value, CellWidget.class );
      if ( cellAncestor != null ) {
        input.setLabel( cellAncestor.getLabel() );
      }
    }
    return input;
  }
  private String getAltValue(ValueWidget value){
      // Builds the same "= " plus formatted text as the footnote. Unlike renderFootNoteSpan, a
      // null alternate model value is still formatted here rather than giving null.
      if(value.allowAltROModelValue()){
          Object altModelValue = value.getAltROModelValue();
          return "= " + formatReadonlyValue(value, altModelValue, value.convertValueToString( altModelValue ));
      }
      else return null;
  }
}
