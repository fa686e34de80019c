/*
 * Represents one row of an iterator as a live widget that holds that row's value. On post-create
 * it builds its children from the entry config, and it also indexes each VariableElement child by
 * name so that getPropertyValue and setPropertyValue can serve the entry's properties. The entry
 * is flagged blank from construction until a value widget in it, or in the selected detail card,
 * reports a change, and a blank entry passes model validation. Before each render the config's
 * variable initializer runs again, and once after setNewlyCreated focus moves to an editable value
 * widget. Removal goes through a configured toRemove call or the backing entity collection, and
 * then through the parent's iterator data.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IteratorEntryWidget extends Widget implements PCFNativePropertyProvider {

  /**
   * Null when the entry has no list detail panel, in which case isSelected reports false.
   */
  private ListDetailPanelWidget _listDetailPanel;
  /**
   * Maps each variable name to its element, kept in step with the child list by addToChildren and
   * clearChildren.
   */
  private Map<String, PCFElement> _variables = new HashMap<String, PCFElement>();
  /**
   * Set by setNewlyCreated and cleared after the next onPreRender, so the focus search runs once
   * per creation.
   */
  private boolean _newlyCreated;
  /**
   * Matches value widgets that are editable with a null context, allowed a render id and
   * focusable; IteratorEntryCheckBoxWidget instances never match.
   */
  private static final PCFElementFindCriteria EDITABLE_VALUE_WIDGET_CRITERIA = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {
      return pcfElement instanceof ValueWidget && !(pcfElement instanceof IteratorEntryCheckBoxWidget)
              && ((ValueWidget) pcfElement).isEditable(null)
              && ((Widget)pcfElement).allowsRenderId()
              && ((ValueWidget) pcfElement).isFocusable();
    }
  };

  public IteratorEntryWidget(IteratorEntryWidgetConfig config, Object value, boolean blank, ListDetailPanelWidget listDetailPanel) {
    super(config);
    // Every entry starts with the blank flag as given; isBlankEntry can later clear it but never
    // sets it again.
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, blank);
    _listDetailPanel = listDetailPanel;
    _value = value;
  }

  protected void addToChildren(PCFElement element, int index) {
    super.addToChildren(element, index);
    // A later variable with the same name replaces the earlier one in the index, although both
    // stay children.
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
    // Children are built only after the base post-create step has finished.
    generateChildElements();
  }

  protected void generateChildElements() {
    List childConfigs = getConfig().getChildConfigs();
    for (Object childConfigObject : childConfigs) {
      PCFElementConfig config = (PCFElementConfig) childConfigObject;
      // Each child config yields one element, and the elements are added in config order.
      PCFElement element = config.generatePCFElements();
      add(element);
    }
  }

  public IteratorWidget getIteratorWidget() {
    return PCFElementFindUtil.findAncestor(this, IteratorWidget.class);
  }

  public Object removeValue() {
    // The value is read before removal and is both removed from the iterator data and returned.
    Object deletedValue = getValue();
    BaseMethodCall toRemove = getConfig().getIteratorConfig().getToRemove();
    if (toRemove != null) {
      // A configured toRemove call takes precedence over the entity collection; with neither, the
      // method throws before the iterator data is touched.
      toRemove.invoke(getIteratorWidget(), _value);
    } else if (getIteratorWidget().isBoundToEntityCollection()) {
      getIteratorWidget().getBackingEntityCollection().remove(_value);
    } else {
      throw new IllegalStateException("No toRemove expression found on " + this);
    }
    // Casts the direct parent, so this step needs the entry to sit directly under an
    // IteratorWidget, whereas getIteratorWidget searches all ancestors.
    IteratorWidget iteratorWidget = (IteratorWidget) getParent();
    iteratorWidget.getIteratorData().removeEntry(deletedValue);
    return deletedValue;
  }

  public Object getValue() {
    return _value;
  }

  public void setValue(Object entryValue) {
    _value = entryValue;
  }

  /**
   * @return <code>true</code> if any check box within this entry (excluding
   * nested iterator entries) is checked.
   */
  public boolean isChecked() {
    return isChecked(this);
  }

  private boolean isChecked(PCFElement element) {
    if (element instanceof IteratorEntryCheckBoxWidget) {
      IteratorEntryCheckBoxWidget checkBox = (IteratorEntryCheckBoxWidget) element;
      if (checkBox.isChecked()) {
        return true;
      }
    }
    // Depth-first search that returns at the first checked box; child IteratorEntryWidgets are not
    // entered, so boxes in nested entries are ignored.
    Iterator it = element.iterateChildren();
    while (it.hasNext()) {
      PCFElement child = (PCFElement) it.next();
      if (!(child instanceof IteratorEntryWidget)) {
        if (isChecked(child)) {
          return true;
        }
      }
    }
    return false;
  }

  public void setChecked(boolean checked) {
    // Only the first check box found is changed; an entry without one is left as it is.
    IteratorEntryCheckBoxWidget checkBox = PCFElementFindUtil.findDescendent(this, IteratorEntryCheckBoxWidget.class);
    if (checkBox != null) {
      checkBox.setChecked(checked);
    }
  }

  /**
   * @return <code>true</code> if this entry's value is the current selection
   * of the list detail panel.
   */
  public boolean isSelected() {
    if (_listDetailPanel != null) {
      Object currentSelection = _listDetailPanel.getCurrentSelection();
      // Compares with equals, so an equal but distinct object also counts as selected; a null
      // selection never matches.
      return currentSelection != null && currentSelection.equals(_value);
    }
    return false;
  }

  /**
   * @return true iff this entry is still marked blank.  A blank entry stops
   * being blank once any of its value widgets, or those of the detail card
   * while it is selected, have changed.
   */
  public boolean isBlankEntry() {
    if (getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK)) {
      // The detail card is checked only while this entry is selected, and isSelected is true only
      // when the panel is non-null, so getCardView is never reached with a null panel.
      if (ValueWidget.anyValueWidgetChanged(this) ||
              (isSelected() &&
                      ValueWidget.anyValueWidgetChanged(_listDetailPanel.getCardView().getCurrentCard()))) {
        markEntryChanged();
      }
    }
    return getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK);
  }

  public void markEntryChanged() {
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, false);
  }

  protected boolean onValidateModel() {
    // A blank entry short-circuits to valid without running the base validation.
    return isBlankEntry() || super.onValidateModel();
  }

  ListDetailPanelWidget getListDetailPanel() {
    return _listDetailPanel;
  }

  public IteratorEntryWidgetConfig getConfig() {
    return (IteratorEntryWidgetConfig) getCompiledElement();
  }

  public Object getPropertyValue(String name) {
    // The entry name returns the row value; any other name is looked up among the variable
    // children and must be present there.
    if (name.equals(getConfig().getEntryName())) {
      return _value;
    }
    return ((VariableElement) _variables.get(name)).getValue();
  }

  public void setPropertyValue(String name, Object value) {
    if (name.equals(getConfig().getEntryName())) {
      // The row value cannot be written through this path; only setValue replaces it.
      throw new IllegalStateException("Cannot set the value of an iterator entry widget");
    }
    ((VariableElement) _variables.get(name)).setValue(value);
  }

  private Object _value;

  protected void onEnter() {
    // Variable initializers run before the base enter step, and they run again in onPreRender.
    getConfig().initVars(this);
    super.onEnter();
  }

  public void secondPassVerify(PCFVerificationContext context) {
    super.secondPassVerify(context);

    // When a canPick expression is configured, the pick-value type check is skipped.
    BaseMethodCall canPick = getConfig().getCanPickMethod();
    if (canPick != null) {
      return;
    }

    BaseMethodCall pickValueHandler = getConfig().getPickValue();
    if (pickValueHandler != null) {
      Location location = getLocation();
      if (location != null) {
        // The resolved pickValue type is checked against the enclosing location; without a
        // location no check is made.
        location.verifyPickValueTypeMatchesReturnType(context, (IType) pickValueHandler.resolveType(null).get(), this, true);
      }
    }
  }

  protected boolean onPreRender(RenderContext context, boolean visible) {
    // Variables are reset before the base pre-render, so child widgets render against freshly
    // initialized values.
    getConfig().initVars(this);

    clearAutoId();

    boolean rtn = super.onPreRender(context, visible);

    if (_newlyCreated) {
      ValueWidget valueWidget = (ValueWidget) PCFElementFindUtil.findDescendent(this, EDITABLE_VALUE_WIDGET_CRITERIA);
      // If nothing matches yet, each PanelRefWidget descendant is pre-rendered in turn and the
      // search is repeated after each one, stopping at the first match.
      if (valueWidget == null) {
        List refs = PCFElementFindUtil.findDescendents(this, PanelRefWidget.class);
        for (Iterator it = refs.iterator(); it.hasNext() && valueWidget == null; ) {
          PanelRefWidget ref = (PanelRefWidget) it.next();
          ref.preRender(context, null);
          valueWidget = (ValueWidget) PCFElementFindUtil.findDescendent(this, EDITABLE_VALUE_WIDGET_CRITERIA);
        }
      }
      if (valueWidget != null) {
        valueWidget.focus();
      }
      // Cleared even when no widget was focused, so later renders skip the search.
      _newlyCreated = false;
    }

    return rtn;
  }

  public Boolean startChecked() {
    IteratorWidget iterator = getIteratorWidget();
    // Needs the iterator's config to be a RowIteratorWidgetConfig; a missing startChecked
    // expression means unchecked.
    BaseMethodCall startCheckedExpression = ((RowIteratorWidgetConfig) iterator.getConfig()).getStartChecked();
    if (startCheckedExpression == null) {
      return Boolean.FALSE;
    }
    return (Boolean) startCheckedExpression.invoke(iterator, getValue());
  }

  public Boolean isCheckboxVisible() {
      // Without an expression the check box counts as visible.
      return getConfig().getCheckBoxVisibleExpression() == null ? Boolean.TRUE : (Boolean) getConfig().getCheckBoxVisibleExpression().invoke(this);
  }

  public Boolean canPick() {
    // Without an expression the entry can be picked; setCanPick leaves the expression unset for a
    // literal true.
    return getConfig().getCanPickMethod() == null ? Boolean.TRUE : (Boolean) getConfig().getCanPickMethod().invoke(this);
  }

  public String getSelectLabel() {
    // Returns null when no select label expression is configured.
    return getConfig().getSelectLabelMethod() == null ? null : (String) getConfig().getSelectLabelMethod().invoke(this);
  }

  public void setNewlyCreated() {
    _newlyCreated = true;
  }

  protected String generateAutoId() {
    // The id is the entry's zero-based position among its sibling entries, compared by identity;
    // for example the third entry gets "2". The exception is thrown only when this entry is not
    // among its parent's entries.
    List entries = getParent().getChildren(IteratorEntryWidget.class);
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i) == this) {
        return String.valueOf(i);
      }
    }
    throw new IllegalStateException();
  }
}
