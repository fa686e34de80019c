/*
 * Adapts an XMLAttributePropertyInfo to presentation info, taking presentability, requiredness,
 * primacy, category, mask and default from the property and its field, with fixed editing flags.
 */
package gw.xml.parser2;

import gw.lang.reflect.FeatureCategory;
import gw.lang.reflect.IPresentationInfo;

@Deprecated
public class XmlAttributePresentationInfo implements IPresentationInfo {
  private XMLAttributePropertyInfo _pi;

  public XmlAttributePresentationInfo(XMLAttributePropertyInfo XMLAttributePropertyInfo) {

    _pi = XMLAttributePropertyInfo;
  }

  public boolean isPresentable() {
    // A prohibited attribute is hidden; any other attribute is presentable.
    return !_pi.isProhibited();
  }

  public boolean isRequired() {
    return _pi.isRequired();
  }

  public FeatureCategory getCategory() {
    return _pi.getField().getCategory();
  }

  /**
   * Multi-edit and auto-update are always on and multi-line is always off, whatever the attribute.
   */
  public boolean isMultiEdit() {
    return true;
  }

  public boolean isAutoUpdate() {
    return true;
  }

  public boolean isPrimary() {
    return _pi.isPrimary();
  }

  public String getCharacterMask() {
    return _pi.getCharacterMask();
  }

  public String getDefaultValue() {
    return _pi.getField().getDefault();
  }

  public boolean isMultiLine() {
    return false;
  }
}
