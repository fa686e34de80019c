/*
 * Represents one entry of an iterator: it holds the entry value, an optional list-detail panel,
 * and a name-indexed map of its VariableElement children. Property lookups go through that map,
 * except the config's entry name, which resolves to the value itself. Children are generated from
 * the config's child configs after creation. onEnter and onPreRender share the
 * VARIABLES_WERE_INITIALIZED_ON_ENTER flag so variables are not initialized twice in one
 * enter/render pass. A blank entry stops being blank once any value widget in it, or in the
 * selected detail card, has changed. setNewlyCreated records this row as focused and makes the
 * next pre-render focus an editable field.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IteratorEntryWidget extends Widget implements PCFNativePropertyProvider {

  private ListDetailPanelWidget _listDetailPanel;
  private Object _value;
  private Map<String, PCFElement> _variables = new HashMap<String, PCFElement>();
  private boolean _newlyCreated ;
  /**
   * Matches value widgets that are editable, focusable and allowed a render id, excluding
   * selection check boxes.
   */
  private static final PCFElementFindCriteria EDITABLE_VALUE_WIDGET_CRITERIA = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {

      // Selection check boxes are not candidates for focus on a newly created entry

      return  pcfElement instanceof ValueWidget &&
              !(pcfElement instanceof IteratorEntryCheckBoxWidget) &&
              ((ValueWidget) pcfElement).isEditable(null) &&
              ((Widget) pcfElement).allowsRenderId() &&
              ((ValueWidget) pcfElement).isFocusable();
    }
  };

  public IteratorEntryWidget(IteratorEntryWidgetConfig config, Object value, boolean blank, ListDetailPanelWidget listDetailPanel) {
    super(config);
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, blank);
    _listDetailPanel = listDetailPanel;
    _value = value;
  }

  protected void addToChildren(PCFElement element, int index) {
    super.addToChildren(element, index);
    // Keeps the name map in step with the children; a later variable with the same name replaces
    // the earlier one in the map.
    if (element instanceof VariableElement) {
      _variables.put(((VariableElement) element).getName(), element);
    }
  }

  protected void clearChildren() {
    super.clearChildren();
    _variables.clear();
  }

  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    generateChildElements();
  }

  protected void generateChildElements() {
    for (Iterator childConfigIterator = getConfig().getChildConfigs().iterator(); childConfigIterator.hasNext();) {
      PCFElementConfig config = (PCFElementConfig) childConfigIterator.next();
      PCFElement element = config.generatePCFElements();
      add(element);
    }
  }

  public IteratorWidget getIteratorWidget() {
    return PCFElementFindUtil.findAncestor(this, IteratorWidget.class);
  }

  /**
   * The toRemove call gets the iterator ancestor and the entry value; the entry is then dropped
   * from the direct parent's iterator data, so the parent must be an IteratorWidget. Without a
   * toRemove expression nothing is removed and IllegalStateException is thrown.
   */
  public Object removeValue() {
    Object deletedValue = getValue();
    BaseMethodCall toRemove = getConfig().getIteratorConfig().getToRemove();
    if (toRemove != null) {
      toRemove.invoke(getIteratorWidget(), _value);
      IteratorWidget parent = (IteratorWidget) getParent();
      parent.getIteratorData().removeEntry(deletedValue);
      return deletedValue;
    } else {
      throw new IllegalStateException("No toRemove expression found on " + this);
    }
  }

  public Object getValue() {
    return _value;
  }

  public void setValue(Object entryValue) {
    _value = entryValue;
    // Clearing the flag makes the next onPreRender run initVars again, so the variables are
    // rebuilt from the new value.
    setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false);
  }

  public boolean isChecked() {
    return isChecked(this);
  }

  /**
   * A visible, checked IteratorEntryCheckBoxWidget at this element counts as checked; otherwise
   * the search recurses through children but never into nested IteratorEntryWidget children.
   */
  private boolean isChecked(PCFElement element) {
    if (element instanceof IteratorEntryCheckBoxWidget && ((IteratorEntryCheckBoxWidget) element).isVisible()) {
      IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget) element;
      if (checkBox.isChecked()) {
        return true;
      }
    }
    Iterator it = element.iterateChildren();
    while (it.hasNext()) {
      PCFElement child = (PCFElement) it.next();
      // Skip nested entries: a check box inside a nested entry selects that nested row, not this one
      // X
      // |-ROW: 7
      //   |- -cb1
      //   |-DLV
      //     |- -cb2
      //     |-ROW: 8

      // cb2 is not a selection on row 7, it is a selection on row 8
      if (!(child instanceof IteratorEntryWidget)) {
        if (isChecked(child)) {
          return true;
        }
      }
    }
    return false;
  }

  public void setChecked(boolean checked) {
    // Only the one check box that findDescendent returns is updated; with no check box this is a
    // no-op.
    IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget) PCFElementFindUtil.findDescendent(this, IteratorEntryCheckBoxWidget.class);
    if (checkBox != null) {
      checkBox.setChecked(checked);
    }
  }

  public boolean isSelected() {
    if (_listDetailPanel != null) {
      Object currentSelection = _listDetailPanel.getCurrentSelection();
      // Selection is decided by equals between the panel's current selection and this entry's
      // value; without a panel the entry is never selected.
      return currentSelection != null && currentSelection.equals(_value);
    } else {
      return false;
    }
  }

  public boolean isBlankEntry() {
    // The blank flag only goes from true to false here; apart from the constructor, nothing in
    // this class sets it back to true.
    if (getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK) && (
        ValueWidget.anyValueWidgetChanged(this) ||
        (isSelected() && ValueWidget.anyValueWidgetChanged(_listDetailPanel.getCardView().getCurrentCard())))) {
      markEntryChanged();
    }
    return getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK);
  }

  public void markEntryChanged() {
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, false);
  }

  protected boolean onValidateModel() {
    // Short-circuit: a blank entry passes validation without running the superclass validation at
    // all.
    return isBlankEntry() || super.onValidateModel();
  }

  ListDetailPanelWidget getListDetailPanel() {
    return _listDetailPanel;
  }

  public IteratorEntryWidgetConfig getConfig() {
    return (IteratorEntryWidgetConfig) getCompiledElement();
  }

  public Object getPropertyValue(String name) {
    // Any name other than the entry name must be a registered variable child, because the map
    // lookup result is used directly.
    if (name.equals(getConfig().getEntryName())) {
      return _value;
    } else {
      return ((VariableElement) _variables.get(name)).getValue();

    }
  }

  public void setPropertyValue(String name, Object value) {
    if (name.equals(getConfig().getEntryName())) {
      throw new IllegalStateException("Cannot set the value of an iterator entry widget");
    } else {
      ((VariableElement) _variables.get(name)).setValue(value);
    }
  }

  protected void onEnter() {
    getConfig().initVars(this);
    // Example: onEnter sets the flag, the next onPreRender skips initVars and clears it, and any
    // later pre-render without a new enter runs initVars again.
    setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, true);
    super.onEnter();
  }

  public void secondPassVerify(PCFVerificationContext context) {
    super.secondPassVerify(context);

    // When a canPick expression is configured, the pick value return type check is skipped
    // entirely.
    BaseMethodCall canPick = getConfig().getCanPickMethod();
    if (canPick != null) {
      return;
    }

    BaseMethodCall pickValueHandler = getConfig().getPickValue();
    if (pickValueHandler != null) {
      Location location = getLocation();
      if (location != null) {
        location.verifyPickValueTypeMatchesReturnType(context, pickValueHandler.getRealReturnType(), this, true);
      }
    }
  }

  protected boolean onPreRender(RenderContext context, boolean visible) {
    if (!getFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER)) {
      getConfig().initVars(this);
    } else {
      setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false);
    }
    // generateAutoId derives the id from the entry's position among sibling entries, which changes
    // as entries are added or removed, so the auto id is cleared before rendering.
    clearAutoId();
    boolean rtn = super.onPreRender(context, visible);

    if (_newlyCreated) {

      ValueWidget valueWidget = (ValueWidget) PCFElementFindUtil.findDescendent(this, EDITABLE_VALUE_WIDGET_CRITERIA);
      // If no matching widget exists yet, each PanelRefWidget is pre-rendered in turn so its
      // children get created. The loop stops at the first ref after which a match appears.
      if (valueWidget == null) {
        // immediate list view row child may be a panel set ref (child widgets have not yet been created)
        List refs = PCFElementFindUtil.findDescendents(this, PanelRefWidget.class);
        for (Iterator it = refs.iterator(); valueWidget == null && it.hasNext();) {
          PanelRefWidget ref = (PanelRefWidget) it.next();
          ref.preRender(context, null);
          valueWidget = (ValueWidget) PCFElementFindUtil.findDescendent(this, EDITABLE_VALUE_WIDGET_CRITERIA);
        }
      }
      if (valueWidget != null) {
        valueWidget.focus();
      }
      // Reset so the focus search happens only on the first pre-render after setNewlyCreated.
      _newlyCreated = false;
    }
    return rtn;
  }

  public Boolean startChecked() {
    IteratorWidget iterator = getIteratorWidget();
    BaseMethodCall startCheckedExpression = ((RowIteratorWidgetConfig) iterator.getConfig()).getStartChecked();
    // With no startChecked expression rows start unchecked. Otherwise the expression is invoked
    // with the iterator and the entry value, and must return a Boolean.
    if (startCheckedExpression == null) {
      return Boolean.FALSE;
    } else {
      return (Boolean) startCheckedExpression.invoke(iterator, getValue());
    }
  }

  public Boolean isCheckboxVisible() {
    // When no expression is configured, the defaults apply: the check box is visible, the entry
    // can be picked, and there is no select label.
    return (getConfig().getCheckBoxVisibleExpression() == null) ? Boolean.TRUE :
            (Boolean) getConfig().getCheckBoxVisibleExpression().invoke(this);
  }

  public Boolean canPick() {
    return (getConfig().getCanPickMethod() == null) ? Boolean.TRUE :
            (Boolean) getConfig().getCanPickMethod().invoke(this);
  }

  public String getSelectLabel() {
    return (getConfig().getSelectLabelMethod() == null) ? null :
            (String) getConfig().getSelectLabelMethod().invoke(this);
  }

  public void setNewlyCreated() {
    _newlyCreated  = true;
    // These request attributes are what IteratorEntryRenderer.renderExtBegin compares against when
    // it rewrites the focus index for the row being rendered.
    selectWidgetRow();
  }

  public void selectWidgetRow() {
    RequestAttributeUtil.setFocusedDataRecordIndex(getRenderId(null));
    RequestAttributeUtil.setFocusedRowParentId(generateFocusId());
  }

  public String generateFocusId() {
    // Could have multiple iterator entries with same ID, so generate an id from parent's context as well
    List<String> renderIds = Lists.newArrayList();
    // Ids are collected from the nearest naming container outward and then joined root-first with
    // colons. Example: nearest "lv", then "panel", then "page" gives "page:panel:lv". The entry
    // needs at least one parent naming container.
    for (PCFElement elem = getParentNamingContainer(); elem != null; elem = elem.getParentNamingContainer()) {
      renderIds.add(elem.getNonEmptyId());
    }
    StringBuilder buf = new StringBuilder();
    int renderIdSize = renderIds.size();
    buf.append(renderIds.get(renderIdSize - 1));
    for (int i = renderIdSize - 2; i >= 0 ; i--) {
      buf.append(':').append(renderIds.get(i));
    }
    return buf.toString();

  }

  /**
   * The auto id is this entry's index among the parent's IteratorEntryWidget children, matched by
   * identity; for example, the third entry gets "2". IllegalStateException is thrown if it is not
   * among them.
   */
  protected String generateAutoId() {
    List entries = getParent().getChildren(IteratorEntryWidget.class);
    int numEntries = entries.size();
    for (int i = 0; i < numEntries; ++i) {
      if (entries.get(i) == this) {
        return String.valueOf(i);
      }
    }
    throw new IllegalStateException();
  }
}
