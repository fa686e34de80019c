/*
 * Holds one page element and the permission references found in it. The constructor gathers these
 * eagerly into two reference maps: one for the page's own attributes and one for every attribute
 * of its nested elements. It also keeps the canVisit and canEdit attributes as parsed expressions.
 * buildPage then assembles a Page model from the name, mode, file name, those two expressions and
 * all references, with the SecurityDictionaryBuilder building the permission part of each
 * reference.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PermissionRef;

import gw.lang.parser.exceptions.ParseException;

import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import typekey.SystemPermissionType;

public class PagePermissionUsage {
  private Node _node;
  private PermissionExpressionWrapper _canVisit;
  private PermissionExpressionWrapper _canEdit;
  private String _fileName;
  /**
   * Keyed by permission, each value names the page attribute that mentioned it; a permission used
   * in two attributes gets two entries.
   */
  private PermissionReferenceMap<PageAttributePermissionReference> _pageReferences = new PermissionReferenceMap<>();
  private PermissionReferenceMap<ScreenElementPermissionReference> _elementReferences = new PermissionReferenceMap<>();

  public PagePermissionUsage(Node node, String fileName) throws ParseException {
    _node = node;
    _fileName = fileName;
    mapPageReferences();
    mapElementReferences();
  }

  public String getPageName() {
    Node id = _node.getAttributes().getNamedItem("id");

    // Gives an empty string rather than null when there is no id, so the name sort always has a
    // string to compare.
    return id == null ? "" : id.getNodeValue();
  }

  public String getMode() {
    Node mode = _node.getAttributes().getNamedItem("mode");

    // Unlike getPageName, a missing mode yields null, and buildPage passes that null on to the
    // Page.
    return mode == null ? null : mode.getNodeValue();
  }

  public String getFileName() {
    return _fileName;
  }

  private void mapPageReferences() throws ParseException {
    // Every attribute is scanned, not only canVisit and canEdit, so a permission named in any page
    // attribute becomes a reference tagged with that attribute's name.
    for (int i = 0; i < _node.getAttributes().getLength(); i++) {
      Node attr = _node.getAttributes().item(i);
      PermissionExpressionWrapper wrapper = new PermissionExpressionWrapper(attr.getNodeValue());
      wrapper.mapPageReferences(_pageReferences, attr.getNodeName());
      // Only these two attributes are also kept as whole expressions; if one is absent its field
      // stays null and buildPage leaves that part of the Page unset.
      switch (attr.getNodeName()) {
        case "canEdit":
          _canEdit = wrapper;
          break;
        case "canVisit":
          _canVisit = wrapper;
          break;
      }
    }
  }

  private void mapElementReferences() {
    NodeList children = _node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // we get the comments and blanks as nodes as well ; we just ignore them
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        // Only direct child elements are wrapped here; WidgetWrapper descends into deeper elements
        // itself, so every nested widget feeds the same map.
        WidgetWrapper wrapper = new WidgetWrapper(child);
        wrapper.mapReferences(_elementReferences);
      }
    }
  }

  public Page buildPage(SecurityDictionaryBuilder builder) {
    Page page = new Page();
    page.setName(getPageName());
    page.setMode(getMode());
    page.setFileName(_fileName);
    if (_canVisit != null) {
      page.setCanVisit(_canVisit.buildExpression());
    }
    if (_canEdit != null) {
      page.setCanEdit(_canEdit.buildExpression());
    }
    Page.PermissionRefs refs = new Page.PermissionRefs();
    // Page attribute references are added before element references, and within each map system
    // permissions come before permission keys, which fixes the order in the output.
    addReferences(builder, refs, _pageReferences);
    addReferences(builder, refs, _elementReferences);
    page.setPermissionRefs(refs);

    return page;
  }

  private void addReferences(SecurityDictionaryBuilder builder, Page.PermissionRefs permissionRefs, PermissionReferenceMap<?> referenceMap) {
    for (Map.Entry<SystemPermissionType, ? extends PermissionReference> entry: referenceMap.getSortedSystemReferences()) {
      // Each reference builds its own PermissionRef, and the builder then supplies the system
      // permission part from the map key.
      PermissionRef permissionRef = entry.getValue().buildReference();
      permissionRef.setSystemPermission(builder.buildSystemPermissionRef(entry.getKey()));

      permissionRefs.addRef(permissionRef);
    }

    for (Map.Entry<PermissionKey, ? extends PermissionReference> entry: referenceMap.getSortedKeyReferences()) {
      PermissionRef permissionRef = entry.getValue().buildReference();
      permissionRef.setPermissionKey(builder.buildPermissionKeyRef(entry.getKey()));

      permissionRefs.addRef(permissionRef);
    }
  }
}
