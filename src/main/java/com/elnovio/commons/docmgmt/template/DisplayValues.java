/*
 * Holds a document template's display configuration and turns field values into display strings.
 * It keeps the document locale and language plus optional nodes for null, true and false text and
 * for number, date and time format patterns. These nodes come either from the string setters or
 * from parsed child nodes via addChild. getFormFieldDisplayValue picks the node that matches the
 * value's kind and formats with it. When no node applies it falls back to the locale's formatting,
 * then wraps the result in a prefix and suffix. createNode writes the configuration back out as a
 * DOM element.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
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

public class DisplayValues extends BaseAbstractNode implements ParentNode {

  private NullDisplayValue _nullValue;
  private TrueDisplayValue _trueValue;
  private FalseDisplayValue _falseValue;
  private NumberFormat _numberFormat;
  private DateFormat _dateFormat;
  private TimeFormat _timeFormat;
  private GWLocale _docLocale;
  private GWLanguage _docLanguage;

  public DisplayValues() {
  }

  /**
   * Resolves the code through the locale factory, so the stored value is a GWLocale and not the
   * raw string; getDocLocale gives back its code.
   */
  public void setDocLocale(String docLocale){
    _docLocale = MetadataDependencies.getLocaleFactory().getLocaleByCode(docLocale);
  }

  public void setDocLanguage(String docLanguage){
    _docLanguage = MetadataDependencies.getLocaleFactory().getLanguageByCode(docLanguage);
  }

  public GWLanguage getGWLanguage() {
    return _docLanguage;
  }

  public GWLocale getGWLocale() {
    return _docLocale;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public String getDocLocale() {
    return _docLocale.getCode();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public String getDocLanguage() {
    return _docLanguage.getCode();
  }

  public NullDisplayValue getNullValue() {
    return _nullValue;
  }

  /**
   * A null or empty string clears the node, so that case falls through to locale formatting; any
   * other text creates a fresh node whose text is the given string.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public void setNullValue(String value) {
    _nullValue = null;
    if (value != null && value.length() != 0) {
      _nullValue = new NullDisplayValue();
      _nullValue.addText(value);
    }
  }

  public TrueDisplayValue getTrueValue() {
    return _trueValue;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void setTrueValue(String value) {
    _trueValue = null;
    if (value != null && value.length() != 0) {
      _trueValue = new TrueDisplayValue();
      _trueValue.addText(value);
    }
  }

  public FalseDisplayValue getFalseValue() {
    return _falseValue;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void setFalseValue(String value) {
    _falseValue = null;
    if (value != null && value.length() != 0) {
      _falseValue = new FalseDisplayValue();
      _falseValue.addText(value);
    }
  }

  public NumberFormat getNumberFormat() {
    return _numberFormat;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void setNumberFormat(String value) {
    _numberFormat = null;
    if (value != null && value.length() != 0) {
      _numberFormat = new NumberFormat();
      _numberFormat.addText(value);
    }
  }

  public DateFormat getDateFormat() {
    return _dateFormat;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void setDateFormat(String value) {
    _dateFormat = null;
    if (value != null && value.length() != 0) {
      _dateFormat = new DateFormat();
      _dateFormat.addText(value);
    }
  }

  public TimeFormat getTimeFormat() {
    return _timeFormat;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void setTimeFormat(String value) {
    _timeFormat = null;
    if (value != null && value.length() != 0) {
      _timeFormat = new TimeFormat();
      _timeFormat.addText(value);
    }
  }

  /**
   * Receives parsed children and stores each by its runtime type; a later child of the same type
   * replaces an earlier one, and objects of any other type are ignored.
   */
  @Override
  public void addChild(Object obj) {
    if (obj instanceof NullDisplayValue) {
      _nullValue = (NullDisplayValue) obj;
    } else if (obj instanceof TrueDisplayValue) {
      _trueValue = (TrueDisplayValue) obj;
    } else if (obj instanceof FalseDisplayValue) {
      _falseValue = (FalseDisplayValue) obj;
    } else if (obj instanceof NumberFormat) {
      _numberFormat = (NumberFormat) obj;
    } else if (obj instanceof DateFormat) {
      _dateFormat = (DateFormat) obj;
    } else if (obj instanceof TimeFormat) {
      _timeFormat = (TimeFormat) obj;
    }
  }

  /**
   * Formats with the document locale; if that is null, the four-argument overload uses the current
   * locale.
   */
  @SuppressWarnings({"WeakerAccess"})
  public String getFormFieldDisplayValue(Object value, String prefix, String suffix) {
    return getFormFieldDisplayValue( value, prefix, suffix, _docLocale);
  }

  /**
   * Checks null first, then the two Boolean constants, then Number, then Date, so each value uses
   * at most one configured node; for a Date a date format wins over a time format.
   */
  public String getFormFieldDisplayValue(Object value, String prefix, String suffix, ILocale locale) {
    StringBuilder newValue = new StringBuilder();
    DisplayValueModifierNode activeNode = null;
    if (value == null) {
      if (_nullValue != null) {
        newValue.append(_nullValue.getText());
        activeNode = _nullValue;
      }
    } else if (value.equals(Boolean.TRUE)) {
      if (_trueValue != null) {
        newValue.append(_trueValue.getText());
        activeNode = _trueValue;
      }
    } else if (value.equals(Boolean.FALSE)) {
      if (_falseValue != null) {
        newValue.append(_falseValue.getText());
        activeNode = _falseValue;
      }
    } else if (value instanceof Number) {
      if (_numberFormat != null) {
        // The number is widened to double before formatting, and any exception from the coercion
        // manager yields "#Error" instead of propagating.
        newValue.append(formatNumber(((Number)value).doubleValue(), _numberFormat.getText()));
        activeNode = _numberFormat;
      }
    } else if (value instanceof Date) {
      if (_dateFormat != null) {
        newValue.append(formatDate((Date)value, _dateFormat.getText()));
        activeNode = _dateFormat;
      } else if (_timeFormat != null) {
        newValue.append(formatTime((Date)value, _timeFormat.getText()));
        activeNode = _timeFormat;
      }
    }

    // No configured display value applies: fall back to locale-based formatting
    if (activeNode == null && value != null) {
      // The locale is resolved in order: null means the current locale, a GWLocale is used as is,
      // a GWLanguage gives its own locale, and any other ILocale is looked up again by its code.
      GWLocale gwLocale;
      if( locale == null ) {
        gwLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      } else if( locale instanceof GWLocale ) {
        gwLocale = (GWLocale) locale;
      } else if( locale instanceof GWLanguage ) {
        gwLocale = ((GWLanguage) locale).getGWLocale();
      } else {
        gwLocale = MetadataDependencies.getLocaleFactory().getLocaleByCode(locale.getCode());
      }
      if( value instanceof Date ) {
        newValue.append(gwLocale.getOutputDateFormat( DateTimeFormat.LONG, null ).format(value));
      } else if( value instanceof Number ) {
        newValue.append(gwLocale.getNumberFormat().getJavaNumberFormat().format(value) );
      } else if( value instanceof IMoney ) {
        IMoney money = (IMoney)value;
        GWCurrencyFormat currencyFormat = gwLocale.getCurrencyFormat( money.getCurrency().getCode() );
        newValue.append(currencyFormat.formatUsingJavaNumberFormat(money.getAmount()) );
      } else {
        newValue.append(value.toString());
      }

    }

    // Prefix and suffix are added when locale fallback was used or the chosen node allows them.
    // For example, null with no null node and prefix "$" yields "$", because activeNode stays
    // null.
    if ((activeNode == null) || activeNode.getIncludePrefixAndSuffix()) {
      if (!StringUtils.isEmpty(prefix)) {
        newValue.insert(0, prefix);
      }

      if (!StringUtils.isEmpty(suffix)) {
        newValue.append(suffix);
      }
    }

    return newValue.toString();
  }

  /**
   * Emits a DisplayValues element with an optional docLocale attribute and one child per
   * configured node, in a fixed order: null, true, false, number, date, time.
   */
  public Node createNode(Document doc) {
    Element element = doc.createElement("DisplayValues");  //$NON-NLS-1$
    if (_docLocale != null) {
      element.setAttribute("docLocale", _docLocale.getCode());  //$NON-NLS-1$
    }

    if (_nullValue != null) {
      element.appendChild(createDisplayValueNode(doc, "NullDisplayValue", _nullValue));  //$NON-NLS-1$
    }

    if (_trueValue != null) {
      element.appendChild(createDisplayValueNode(doc, "TrueDisplayValue", _trueValue));  //$NON-NLS-1$
    }

    if (_falseValue != null) {
      element.appendChild(createDisplayValueNode(doc, "FalseDisplayValue", _falseValue));  //$NON-NLS-1$
    }

    if (_numberFormat != null) {
      element.appendChild(createDisplayValueNode(doc, "NumberFormat", _numberFormat));  //$NON-NLS-1$
    }

    if (_dateFormat != null) {
      element.appendChild(createDisplayValueNode(doc, "DateFormat", _dateFormat));  //$NON-NLS-1$
    }

    if (_timeFormat != null) {
      element.appendChild(createDisplayValueNode(doc, "TimeFormat", _timeFormat));  //$NON-NLS-1$
    }

    return element;
  }

  private Node createDisplayValueNode(Document doc, String name, DisplayValueModifierNode node) {
    Element element = doc.createElement(name);
    // The includePrefixAndSuffix attribute is written only when true, so false is shown by its
    // absence.
    if (node.getIncludePrefixAndSuffix()) {
      element.setAttribute("includePrefixAndSuffix", Boolean.toString(node.getIncludePrefixAndSuffix()));  //$NON-NLS-1$
    }

    Text text = doc.createTextNode(node.getText());
    element.appendChild(text);

    return element;
  }

  /**
   * A null value returns null before any formatting is attempted; formatDate and formatTime below
   * follow the same pattern and the same "#Error" result.
   */
  private String formatNumber(Double value, String strFormat) {
    try {
      if (value == null) {
        return null;
      } else {
        return CommonServices.getCoercionManager().formatNumber(value, strFormat);
      }
    } catch (Throwable ignore) {
      return "#Error";  //$NON-NLS-1$
    }
  }

  private String formatDate(Date value, String strFormat) {
    try {
      if (value == null) {
        return null;
      } else {
        return CommonServices.getCoercionManager().formatDate(value, strFormat);
      }
    } catch (Throwable ignore) {
      return "#Error";  //$NON-NLS-1$
    }
  }

  private String formatTime(Date value, String strFormat) {
    try {
      if (value == null) {
        return null;
      } else {
        return CommonServices.getCoercionManager().formatTime(value, strFormat);
      }
    } catch (Throwable ignore) {
      return "#Error";  //$NON-NLS-1$
    }
  }
}
