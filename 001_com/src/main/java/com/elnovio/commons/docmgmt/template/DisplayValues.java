/*
 * Turns a template form field value into display text and writes its settings back out as a
 * DisplayValues element with createNode. The settings are per-type replacement texts and format
 * patterns, taken from the parsed element or from the setters. getFormFieldDisplayValue picks at
 * most one configured override from the value's type. If none applies, it formats the value from a
 * resolved locale instead, and the chosen override decides whether the caller's prefix and suffix
 * wrap the result. Number, date and time patterns are applied through the platform coercion
 * manager, and a formatting failure becomes the text "#Error" rather than an exception.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.xml.parser.ParentNode;

import gw.api.financials.IMoney;
import gw.config.CommonServices;
import gw.i18n.DateTimeFormat;
import gw.i18n.ILocale;
import gw.xml.parser2.BaseAbstractNode;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DisplayValues extends BaseAbstractNode implements ParentNode
{
  /**
   * A null field means no override for that kind of value: a null value then renders as empty
   * text, and other values go to locale-based formatting.
   */
  private NullDisplayValue _nullValue;
  private TrueDisplayValue _trueValue;
  private FalseDisplayValue _falseValue;
  private NumberFormat _numberFormat;
  private DateFormat _dateFormat;
  private TimeFormat _timeFormat;
  /**
   * Resolved from a code by setDocLocale; createNode writes the docLocale attribute only when this
   * is non-null.
   */
  private GWLocale _docLocale;

  public void setDocLocale( String docLocale )
  {
    _docLocale = MetadataDependencies.getLocaleFactory().getLocaleByCode( docLocale );
  }

  public GWLocale getGWLocale()
  {
    return _docLocale;
  }

  public String getDocLocale()
  {
    return _docLocale.getCode();
  }

  public NullDisplayValue getNullValue()
  {
    return _nullValue;
  }

  /**
   * Null or empty text clears the override rather than storing an empty one; every setter below
   * follows the same rule.
   */
  public void setNullValue(String value)
  {
    _nullValue = null;
    if (value != null && value.length() != 0)
    {
      _nullValue = new NullDisplayValue();
      _nullValue.addText(value);
    }
  }

  public TrueDisplayValue getTrueValue()
  {
    return _trueValue;
  }

  public void setTrueValue(String value)
  {
    _trueValue = null;
    if (value != null && value.length() != 0)
    {
      _trueValue = new TrueDisplayValue();
      _trueValue.addText(value);
    }
  }

  public FalseDisplayValue getFalseValue()
  {
    return _falseValue;
  }

  public void setFalseValue(String value)
  {
    _falseValue = null;
    if (value != null && value.length() != 0)
    {
      _falseValue = new FalseDisplayValue();
      _falseValue.addText(value);
    }
  }

  public NumberFormat getNumberFormat()
  {
    return _numberFormat;
  }

  public void setNumberFormat(String value)
  {
    _numberFormat = null;
    if (value != null && value.length() != 0)
    {
      _numberFormat = new NumberFormat();
      _numberFormat.addText(value);
    }
  }

  public DateFormat getDateFormat()
  {
    return _dateFormat;
  }

  public void setDateFormat(String value)
  {
    _dateFormat = null;
    if (value != null && value.length() != 0)
    {
      _dateFormat = new DateFormat();
      _dateFormat.addText(value);
    }
  }

  public TimeFormat getTimeFormat()
  {
    return _timeFormat;
  }

  public void setTimeFormat(String value)
  {
    _timeFormat = null;
    if (value != null && value.length() != 0)
    {
      _timeFormat = new TimeFormat();
      _timeFormat.addText(value);
    }
  }

  /**
   * Children of any other type are ignored; a later child of the same type replaces the earlier
   * one.
   */
  public void addChild(Object obj)
  {
    if (obj instanceof NullDisplayValue)
    {
      _nullValue = (NullDisplayValue) obj;
    }
    else if (obj instanceof TrueDisplayValue)
    {
      _trueValue = (TrueDisplayValue) obj;
    }
    else if (obj instanceof FalseDisplayValue)
    {
      _falseValue = (FalseDisplayValue) obj;
    }
    else if (obj instanceof NumberFormat)
    {
      _numberFormat = (NumberFormat) obj;
    }
    else if (obj instanceof DateFormat)
    {
      _dateFormat = (DateFormat) obj;
    }
    else if (obj instanceof TimeFormat)
    {
      _timeFormat = (TimeFormat) obj;
    }
  }

  public String getFormFieldDisplayValue(Object value, String prefix, String suffix)
  {
    // With no document locale, the four-argument form receives null and uses the current locale.
    return getFormFieldDisplayValue(value, prefix, suffix, _docLocale);
  }

  public String getFormFieldDisplayValue(Object value, String prefix, String suffix, ILocale locale)
  {
    StringBuffer newValue = new StringBuffer();
    DisplayValueModifierNode activeNode = null;
    // Only the first matching branch runs; if no override is configured for that kind, activeNode
    // stays null.
    if (value == null)
    {
      if (_nullValue != null)
      {
        newValue.append(_nullValue.getText());
        activeNode = _nullValue;
      }
    }
    else if (value == Boolean.TRUE)
    {
      // The branch compares by reference, so it matches the Boolean.TRUE instance that autoboxing
      // yields; any other Boolean instance holding true is rendered by toString instead.
      if (_trueValue != null)
      {
        newValue.append(_trueValue.getText());
        activeNode = _trueValue;
      }
    }
    else if (value == Boolean.FALSE)
    {
      if (_falseValue != null)
      {
        newValue.append(_falseValue.getText());
        activeNode = _falseValue;
      }
    }
    else if (value instanceof Number)
    {
      if (_numberFormat != null)
      {
        // The number is converted to double before the pattern is applied.
        newValue.append(formatNumber(((Number) value).doubleValue(), _numberFormat.getText()));
        activeNode = _numberFormat;
      }
    }
    else if (value instanceof Date)
    {
      // A date pattern takes precedence; the time pattern is used only when no date pattern is
      // set.
      if (_dateFormat != null)
      {
        newValue.append(formatDate((Date) value, _dateFormat.getText()));
        activeNode = _dateFormat;
      }
      else if (_timeFormat != null)
      {
        newValue.append(formatTime((Date) value, _timeFormat.getText()));
        activeNode = _timeFormat;
      }
    }

    // Reached for non-null values without an applicable override, including Booleans when no true
    // or false text is set.
    if (activeNode == null && value != null)
    {
      GWLocale gwLocale;
      if ( locale instanceof GWLocale )
      {
        gwLocale = (GWLocale) locale;
      }
      else if ( locale == null )
      {
        gwLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      }
      else
      {
        // Any other ILocale is resolved again by its code.
        gwLocale = MetadataDependencies.getLocaleFactory().getLocaleByCode( locale.getCode() );
      }

      if (value instanceof Date)
      {
        // Dates use the locale's long output date format.
        newValue.append(gwLocale.getOutputDateFormat(DateTimeFormat.LONG, null).format(value));
      }
      else if (value instanceof Number)
      {
        newValue.append(gwLocale.getNumberFormat().getJavaNumberFormat().format(value));
      }
      else if (value instanceof IMoney)
      {
        IMoney money = (IMoney) value;
        // Money uses the currency format the locale defines for the amount's own currency code,
        // not the locale's plain number format.
        GWCurrencyFormat currencyFormat = gwLocale.getCurrencyFormat(money.getCurrency().getCode());
        newValue.append(currencyFormat.getJavaNumberFormat().format(money.getAmount()));
      }
      else
      {
        newValue.append(value.toString());
      }
    }

    // With no override, the prefix and suffix wrap the result even when it is empty: a null value
    // with no null text and prefix "$" yields "$". An override applies them only if its
    // includePrefixAndSuffix flag is set, so true text "Yes" with the flag unset yields "Yes"
    // whatever the prefix.
    if (activeNode == null || activeNode.getIncludePrefixAndSuffix())
    {
      if (!StringUtils.isEmpty(prefix))
      {
        newValue.insert(0, prefix);
      }
  
      if (!StringUtils.isEmpty(suffix))
      {
        newValue.append(suffix);
      }
    }
    return newValue.toString();
  }

  public Node createNode(Document doc)
  {
    final Element element = doc.createElement("DisplayValues");
    if( _docLocale != null )
    {
      element.setAttribute( "docLocale", _docLocale.getCode() );
    }

    if(_nullValue != null)
    {
      element.appendChild(createDisplayValueNode(doc, "NullDisplayValue", _nullValue));
    }
    if(_trueValue != null)
    {
      element.appendChild(createDisplayValueNode(doc, "TrueDisplayValue", _trueValue));
    }
    if(_falseValue != null)
    {
      element.appendChild(createDisplayValueNode(doc, "FalseDisplayValue", _falseValue));
    }
    if(_numberFormat != null)
    {
      element.appendChild(createDisplayValueNode(doc, "NumberFormat", _numberFormat));
    }
    if(_dateFormat != null)
    {
      element.appendChild(createDisplayValueNode(doc, "DateFormat", _dateFormat));
    }
    if(_timeFormat != null)
    {
      element.appendChild(createDisplayValueNode(doc, "TimeFormat", _timeFormat));
    }
    return element;
  }

  private Node createDisplayValueNode(Document doc, String name, DisplayValueModifierNode node)
  {
    final Element element = doc.createElement(name);
    // The attribute is written only when true, so a false flag is shown by its absence.
    if(node.getIncludePrefixAndSuffix())
    {
      element.setAttribute( "includePrefixAndSuffix", Boolean.toString(node.getIncludePrefixAndSuffix()));
    }
    final Text text = doc.createTextNode(node.getText());
    element.appendChild(text);
    return element;
  }

  private String formatNumber( Double value, String strFormat )
  {
    try
    {
      if (value == null) {
        return null;
      }

      return CommonServices.getCoercionManager().formatNumber(value, strFormat);
    }
    catch( Throwable ignore )
    {
      return "#Error";
    }
  }

  private String formatDate( Date value, String strFormat )
  {
    try
    {
      if (value == null) {
        return null;
      }

      return CommonServices.getCoercionManager().formatDate(value, strFormat);
    }
    catch (Throwable ignore)
    {
      return "#Error";
    }
  }

  private String formatTime( Date value, String strFormat )
  {
    try
    {
      if (value == null) {
        return null;
      }

      return CommonServices.getCoercionManager().formatTime(value, strFormat);
    }
    catch( Throwable ignore )
    {
      return "#Error";
    }
  }
}
