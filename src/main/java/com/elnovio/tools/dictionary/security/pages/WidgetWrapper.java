/*
 * Wraps one element of a page in order to collect permission references from it and from all its
 * descendant elements into a single shared map. It also gives the element a readable name. The
 * name comes from the label, resolved through display keys when the label is a display-key call,
 * or else from the id, and the element's tag is appended. Equality and hashing rely on that name
 * alone.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WidgetWrapper {
  /**
   * Matches a label that consists only of a DisplayKey.get call with a quoted key, optionally
   * prefixed by gw.api.locale. and padded with spaces; group 2 holds the key.
   */
  private static final Pattern DISPLAY_KEY_PATTERN =
      Pattern.compile(" *(gw\\.api\\.locale\\.)?DisplayKey\\.get\\( *[\"']([^\"']+)[\"'] *\\) *");
  private Node _node;

  public WidgetWrapper(Node node) {
    _node = node;
  }

  public void mapReferences(PermissionReferenceMap<ScreenElementPermissionReference> elementReferences) {
    // Every attribute is scanned, so permissions in any attribute of any nested element are
    // recorded under that element's name and attribute.
    for (int i = 0; i < _node.getAttributes().getLength(); i++) {
      Node attr = _node.getAttributes().item(i);
      PermissionExpressionWrapper wrapper = new PermissionExpressionWrapper(attr.getNodeValue());
      wrapper.mapElementReferences(elementReferences, this, attr.getNodeName());
    }

    NodeList children = _node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // we get the comments and blanks as nodes as well ; we just ignore them
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        WidgetWrapper wrapper = new WidgetWrapper(child);
        wrapper.mapReferences(elementReferences);
      }
    }
  }

  @Override
  public boolean equals(Object obj) {
    if(!(obj instanceof WidgetWrapper)){
      return false;
    }

    WidgetWrapper other = (WidgetWrapper) obj;
    // Two distinct elements with the same label and tag therefore compare equal.
    return ObjectUtils.equals(getName(), other.getName());
  }

  @Override
  public int hashCode() {
    // getName never returns null, since it falls back to the node name.
    return getName().hashCode();
  }

  public String getName() {


      String label = null;
      Node labelAttr = _node.getAttributes().getNamedItem("label");

      if (labelAttr != null) {
          String labelExp = labelAttr.getNodeValue();
          Matcher matcher = DISPLAY_KEY_PATTERN.matcher(labelExp);
          if (matcher.matches()) {
              Languages languages = PLDependencies.getLanguages();
              String tag = matcher.group(2);

              // An unknown key leaves the label null, so the id is used instead.
              if (languages.hasProperty(tag)) {
                  label = languages.getPropertyInDefaultLocale(tag);
              } else {
                  label = null;
              }


          } else {
              // A label that is not a plain display-key call is used verbatim; an empty label
              // stays empty and yields a name like " (Button)".
              label = labelExp;
          }
      }

      if (label == null) {
          Node id = _node.getAttributes().getNamedItem("id");
          if (id != null) {
              label = id.getNodeValue();
          }
      }

      // For example, a Button whose label DisplayKey.get("Web.Ok") resolves to "OK" is named "OK
      // (Button)"; with no label and no id it is just "Button".
      return label != null ? label + " (" + _node.getNodeName() + ")" : _node.getNodeName();
  }
}
