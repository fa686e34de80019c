/*
 * Holds one named object that a document template expects in its context, filled either by the XML
 * parser through setters and addChild or directly by code, and written back out as a ContextObject
 * element by createNode. Child nodes supply the default value, the possible values and per-locale
 * display names. The localized names are gathered into a map keyed by resolved locale. On the
 * first locale-specific display name request they are turned into a LocalizedString. The parent
 * descriptor is used only to name the template in error messages.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.xml.parser.ParentNode;

import gw.i18n.ILocale;
import gw.xml.parser2.BaseAbstractNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ContextObject extends BaseAbstractNode implements ParentNode
{
  private String _name;
  private String _type;
  private String _displayname;
  private boolean _allownull;
  private DefaultObjectValue _defaultValue;
  private PossibleObjectValues _possibleValues;

  /**
   * Display names per resolved locale, filled by addChild with at most one entry per locale;
   * createNode writes one ContextObjectLocalization element per entry, in the map's iteration
   * order.
   */
  HashMap<GWLocale, String> _localizedNames = new HashMap<>();
  /**
   * Built by addLocalizations on the first getDisplayname(ILocale) call with a non-null locale; it
   * is not rebuilt when the map changes afterwards.
   */
  private LocalizedString _locName;

  private DocumentTemplateDescriptor _parent;

  public static final String NAME_ATTRIB = "name";
  private static final String TYPE_ATTRIB = "type";
  private static final String ELEMENT_NAME = "ContextObject";

  public void addChild(final Object obj)
  {
    if (obj instanceof DefaultObjectValue)
    {
      _defaultValue = (DefaultObjectValue) obj;
    }
    else if (obj instanceof PossibleObjectValues)
    {
      _possibleValues = (PossibleObjectValues) obj;
    }
    else if (obj instanceof ContextObjectLocalization)
    {
      ContextObjectLocalization co = (ContextObjectLocalization) obj;
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      GWLocale locale = localeFactory.getLocaleByCode(co.getLocale());
      // put returns the name already stored for that locale, so a second localization for the same
      // locale code fails here, as does a code the factory cannot resolve; the second name has
      // already replaced the first when the exception is thrown.
      if (locale == null || _localizedNames.put(locale, co.getDisplayName()) != null)
      {
        // The template id appears only when a parent has been set; without one the message starts
        // with an empty id.
        throw new RuntimeException("In " + (_parent == null ? "" : _parent.getTemplateid()) +
                " ContextObject " + getName() +
                " locale " + co.getLocale() + " not configured or duplicated.");
      }
    }
  }

  public void setParent(final BaseAbstractNode parent)
  {
    // The cast means a parent of any other node type fails with ClassCastException.
    _parent = (DocumentTemplateDescriptor) parent;
  }

  public DocumentTemplateDescriptor getParent()
  {
    return _parent;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(final String name)
  {
    _name = name;
  }

  public String getDisplayname()
  {
    // A null or empty display name falls back to the name: with display name "" and name "claim",
    // this returns "claim".
    return ((_displayname != null) && (_displayname.length() != 0)) ? _displayname : _name;
  }

  public String getDisplayname( ILocale locale )
  {
    if ( locale == null )
    {
      return getDisplayname();
    }
    if ( _locName == null )
    {
      addLocalizations();
    }
    // The fallback handed to LocalizedString is the same text that getDisplayname() would return.
    return _locName.get( locale ).getValue();
  }

  public void setDisplayname(final String displayname)
  {
    _displayname = displayname;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(final String type)
  {
    _type = type;
  }

  public boolean isAllownull()
  {
    return _allownull;
  }

  public void setAllownull(final boolean allownull)
  {
    _allownull = allownull;
  }

  /**
   * Requires a default value to have been set through addChild or setDefaultValue; createNode
   * calls this for every object.
   */
  public String getDefaultValue()
  {
    return _defaultValue.getText();
  }

  public void setDefaultValue(final String value)
  {
    _defaultValue = new DefaultObjectValue();
    _defaultValue.addText(value);
  }

  public void setPossibleValues(String possibleValues)
  {
    // Null or empty input clears the possible values, so createNode then omits the
    // PossibleObjectValues element.
    _possibleValues = null;
    if (possibleValues != null && possibleValues.length() != 0) {
      _possibleValues = new PossibleObjectValues();
      _possibleValues.addText(possibleValues);
    }
  }

  public String getPossibleObjectValues()
  {
    if (_possibleValues == null)
    {
      return null;
    } else
    {
      return _possibleValues.getText();
    }
  }

  /**
   * @return a node representing this template context object (within a Document).
   */
  public Node createNode(final Document doc)
  {
    final Element element = doc.createElement(ELEMENT_NAME);
    element.setAttribute(NAME_ATTRIB, getName());

    if (!StringUtils.isEmpty(getType()))
    {
      element.setAttribute(TYPE_ATTRIB, getType());
    }

    // Conditionally set the non-localized display name
    if (_displayname != null && _displayname.length() > 0)
        {
          element.setAttribute("display-name", _displayname);
        }

    for ( Map.Entry<GWLocale, String> entry : _localizedNames.entrySet() )
    {
      final Element co = doc.createElement("ContextObjectLocalization");
      co.setAttribute("locale", entry.getKey().getCode());
      co.setAttribute("display-name", entry.getValue());
      element.appendChild(co);
    }

    // The default value element is written for every object, unlike the possible values below.
    final Element d = doc.createElement("DefaultObjectValue");
    final Text t = doc.createTextNode(getDefaultValue());

    d.appendChild(t);
    element.appendChild(d);

    if (_possibleValues != null)
    {
      final Element po = doc.createElement("PossibleObjectValues");
      final Text p = doc.createTextNode(getPossibleObjectValues());

      po.appendChild(p);
      element.appendChild(po);
    }

    return element;
  }

  private void addLocalizations()
  {
    _locName = new LocalizedString( _localizedNames,
            (_displayname != null) && (_displayname.length() > 0) ?
                    _displayname : _name );
  }
}
