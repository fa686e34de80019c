/*
 * Represents one entry of an iterator. It holds the entry value, builds its children from the
 * config after creation, and exposes the entry value and its named variable children as properties
 * to expressions. Checked state comes from searching visible entry checkboxes in its own subtree.
 * Blank status is a flag that is cleared once a value widget in the entry, or in its selected
 * detail card, changes. onEnter initializes variables and sets a flag so the next onPreRender
 * skips reinitializing; setValue clears that flag so the next onPreRender reinitializes. A newly
 * created entry moves focus to an editable value widget on its next pre-render.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IteratorEntryWidget<T extends IteratorEntryWidgetConfig> extends Widget<T> implements PCFNativePropertyProvider {
  /**
   * May be null; isSelected then returns false and the detail card is never consulted.
   */
  private ListDetailPanelWidget _listDetailPanel;
  private Object _value;
  /**
   * Maps each VariableElement child's name to that element, kept in step with the children by
   * addToChildren and clearChildren; the property accessors look names up here.
   */
  private Map<String, PCFElement> _variables = new HashMap<String, PCFElement>();
  private boolean _newlyCreated;

  /**
   * Finds a focus target: an editable, focusable value widget that allows a render id, excluding
   * entry checkboxes; null is passed as the context to isEditable and isFocusable.
   */
  private static final PCFElementFindCriteria EDITABLE_VALUE_WIDGET_CRITERIA = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {
      return pcfElement instanceof ValueWidget
              && !(pcfElement instanceof IteratorEntryCheckBoxWidget)
              && ((ValueWidget)pcfElement).isEditable(null)
              && ((Widget)pcfElement).allowsRenderId()
              && ((ValueWidget)pcfElement).isFocusable(null);
    }
  };

  public IteratorEntryWidget(T config, Object value, boolean blank, ListDetailPanelWidget<?> listDetailPanel) {
    super(config);
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, blank);
    _listDetailPanel = listDetailPanel;
    _value = value;
  }

  @Override
  protected void addToChildren(PCFElement element, int index) {
    super.addToChildren(element, index);
    if (element instanceof VariableElement) {
      _variables.put(((VariableElement)element).getName(), element);
    }
  }

  @Override
  protected void clearChildren() {
    super.clearChildren();
    _variables.clear();
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    generateChildElements();
  }

  /**
   * Generates one element per child config, in config order; called from onPostCreate.
   */
  protected void generateChildElements() {
    List childConfigIterator = getConfig().getChildConfigs();
    for (Object aChildConfigIterator : childConfigIterator) {
      PCFElementConfig config = (PCFElementConfig) aChildConfigIterator;
      PCFElement element = config.generatePCFElements();
      add(element);
    }
  }

  public IteratorWidget<?> getIteratorWidget() {
    return PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_WIDGET);
  }

  /**
   * Invokes the configured toRemove expression with the iterator as context and this entry's
   * value. It then removes the value from the data of the direct parent, which must itself be the
   * IteratorWidget, unlike getIteratorWidget, which searches ancestors. Throws
   * IllegalStateException when no toRemove expression is configured.
   */
  public Object removeValue() {
    Object deletedValue = getValue();
    IMethodHandle toRemove = ((IteratorEntryWidgetConfig) getConfig()).getIteratorConfig().getToRemove();
    if (toRemove != null) {
      toRemove.invoke(getIteratorWidget(), _value);
      IteratorWidget iteratorWidget = (IteratorWidget) getParent();
      iteratorWidget.getIteratorData().removeEntry(deletedValue);
    } else {
      throw new IllegalStateException("No toRemove expression found on " + this);
    }
    return deletedValue;
  }

  public Object getValue() {
    return _value;
  }

  /**
   * Clearing the flag makes the next onPreRender run initVars against the new value.
   */
  public void setValue(Object entryValue) {
    _value = entryValue;
    setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false);
  }

  public boolean isChecked() {
    return isChecked(this);
  }

  /**
   * Depth-first search that returns true if this element is a visible, checked entry checkbox, or
   * if any descendant is. It does not descend into nested IteratorEntryWidgets, so checkboxes of
   * inner entries don't count for this one.
   */
  private boolean isChecked(PCFElement element) {
    if (element instanceof IteratorEntryCheckBoxWidget
            && ((IteratorEntryCheckBoxWidget) element).isVisible()) { // only visible checkboxes count
      IteratorEntryCheckBoxWidget<?> checkBox = (IteratorEntryCheckBoxWidget<?>) element;
      if (checkBox.isChecked()) {
        return true;
      }
    }
    for (Iterator it = element.iterateChildren(); it.hasNext(); ) {
      PCFElement child = (PCFElement) it.next();
      if (!(child instanceof IteratorEntryWidget) && isChecked(child)) {
        return true;
      }
    }


    return false;
  }

  /**
   * Updates only the checkbox returned by findDescendentByClass, whether visible or not; if there
   * is none, nothing happens.
   */
  public void setChecked(boolean checked) {
    IteratorEntryCheckBoxWidget checkBox = PCFElementFindUtil.findDescendentByClass(this, IteratorEntryCheckBoxWidget.class);
    if (checkBox != null) {
      checkBox.setCheckedValue(checked);
    }
  }

  /**
   * True only when a list-detail panel exists and its current selection equals this entry's value
   * by equals.
   */
  public boolean isSelected() {
    if (_listDetailPanel != null) {
      Object currentSelection = _listDetailPanel.getCurrentSelection();
      return currentSelection != null && currentSelection.equals(_value);
    } else {
      return false;
    }
  }

  /**
   * A blank entry stops being blank once any value widget in it has changed. When the entry is
   * selected, a change to any value widget on the panel's current card also counts. The flag is
   * then cleared for good by markEntryChanged.
   */
  public boolean isBlankEntry() {
    if (getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK) 
            && (ValueWidget.anyValueWidgetChanged(this)
            || (isSelected() && ValueWidget.anyValueWidgetChanged(_listDetailPanel.getCardView().getCurrentCard())))) {
      markEntryChanged();
    }

    return getFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK);
  }

  public void markEntryChanged() {
    setFlag(PCFElementFlag.ITERATOR_ENTRY_BLANK, false);
  }

  @Override
  protected boolean onValidateModel() {
    // A blank entry returns true without running the superclass validation; calling isBlankEntry
    // may clear the blank flag as a side effect.
    return isBlankEntry() || super.onValidateModel();
  }

  ListDetailPanelWidget getListDetailPanel() {
    return _listDetailPanel;
  }

  /**
   * The entry name resolves to the entry value. Any other name must be a registered variable; an
   * unknown name gets null from the map and the getValue call throws NullPointerException.
   */
  public Object getPropertyValue(String name) {
    if (name.equals(getConfig().getEntryName())) {
      return _value;
    } else {
      return ((VariableElement) _variables.get(name)).getValue();
    }
  }

  /**
   * The entry value is read-only through this interface; only variables can be set.
   */
  public void setPropertyValue(String name, Object value) {
    if (name.equals(getConfig().getEntryName())) {
      throw new IllegalStateException("Cannot set the value of an iterator entry widget");
    } else {
      ((VariableElement) _variables.get(name)).setValue(value);
    }
  }

  /**
   * The recursive call runs the enclosing entry's own override, which again compares against the
   * same config. A whole chain of same-config entries is therefore skipped, not just one.
   */
  public PCFElement getParentScopeContainer() {
    PCFElement element = super.getParentScopeContainer();
    if (element instanceof IteratorEntryWidget && ((IteratorEntryWidget<?>) element).getConfig() == getConfig()) {
      // skip an enclosing entry that shares this entry's config
      return element.getParentScopeContainer();
    }
    return element;
  }

  @Override
  protected void onEnter() {
    // Sets the flag so the following onPreRender skips initVars once and clears the flag instead.
    getConfig().initVars( this );
    setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, true);
    super.onEnter();
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // Without a preceding onEnter, or after setValue cleared the flag, variables are initialized
    // here. Otherwise the flag is consumed, so later pre-renders initialize again.
    if (!getFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER)) {
      getConfig().initVars( this );
    } else {
      setFlag(PCFElementFlag.VARIABLES_WERE_INITIALIZED_ON_ENTER, false);
    }
    clearAutoId();
    boolean rtn = super.onPreRender(visible);

    // if it's newly created, focus
    if (_newlyCreated) {
      // If no candidate exists yet, each PanelRefWidget is pre-rendered in turn and the subtree is
      // searched again after each one. The loop stops at the first match.
      ValueWidget valueWidget = (ValueWidget)PCFElementFindUtil.findDescendantByCriteria(this, EDITABLE_VALUE_WIDGET_CRITERIA);
      if (valueWidget == null) {
        List<PanelRefWidget> refs = PCFElementFindUtil.findDescendentsByClass(this, PanelRefWidget.class);
        for (Iterator<PanelRefWidget> it = refs.iterator(); valueWidget == null && it.hasNext(); ) {
          PanelRefWidget ref = it.next();
          ref.preRender(null);
          valueWidget = (ValueWidget)PCFElementFindUtil.findDescendantByCriteria(this, EDITABLE_VALUE_WIDGET_CRITERIA);
        }
      }

      if (valueWidget != null) {
        valueWidget.focus();
      }

      // Cleared even when nothing was focused, so focusing is tried only on the first pre-render
      // after setNewlyCreated.
      _newlyCreated = false;
    }

    return rtn;
  }

  /**
   * Only row iterators supply a startChecked expression, which is evaluated with the iterator as
   * context and this entry's value. Any other iterator, or a missing expression, gives FALSE.
   */
  public Boolean startChecked() {
    IteratorWidget iterator = getIteratorWidget();
    if (iterator instanceof RowIteratorWidget) {
      IMethodHandle startCheckedExpression = ((RowIteratorWidget) iterator).getStartChecked();
      return startCheckedExpression == null ? Boolean.FALSE : ((Boolean) startCheckedExpression.invoke(iterator, getValue()));
    }
    return Boolean.FALSE;
  }

  /**
   * FALSE unless the row iterator has checkboxes; in that case the config's expression decides,
   * defaulting to TRUE when it is absent.
   */
  public Boolean isCheckboxVisible() {
    IteratorWidget iterator = getIteratorWidget();
    if (iterator instanceof RowIteratorWidget && (((RowIteratorWidget) iterator).hasCheckBoxes())) {
      IMethodHandle checkBoxVisibleExpression = getConfig().getCheckBoxVisibleExpression();
      return checkBoxVisibleExpression == null ? Boolean.TRUE : (Boolean) checkBoxVisibleExpression.invoke(this);
    }
    return Boolean.FALSE;
  }

  /**
   * Same pattern for the picker column: FALSE outside a row iterator that has one, otherwise the
   * canPick expression, or TRUE when it is absent.
   */
  public Boolean canPick() {
    IteratorWidget iterator = getIteratorWidget();
    if (iterator instanceof RowIteratorWidget
            && (((RowIteratorWidget) iterator).hasPickerColumn())) {
      IMethodHandle canPickMethod = getConfig().getCanPickMethod();
      return canPickMethod == null ? Boolean.TRUE : (Boolean) canPickMethod.invoke(this);
    }
    return Boolean.FALSE;
  }

  /**
   * Null when no select label method is configured.
   */
  public String selectLabel() {
    return getConfig().getSelectLabelMethod() == null ? null : (String) getConfig().getSelectLabelMethod().invoke(this);
  }

  public void setNewlyCreated() {
    _newlyCreated = true;
  }

  public boolean isNewlyCreated() {
    return _newlyCreated;
  }

  /**
   * Returns a colon-delimited renderId built from the enclosing naming containers
   */
  public String generateFocusId() {
    // Ids are collected innermost first and appended in reverse. For naming containers page, lv, 3
    // (outermost to innermost), the list is [3, lv, page] and the result is page:lv:3. With no
    // naming container, get(-1) throws.
    List<String> renderIds = Lists.newArrayList();

    for (PCFElement elem = this.getParentNamingContainer(); elem != null; elem = elem.getParentNamingContainer()) {
      renderIds.add(elem.getNonEmptyId());
    }

    StringBuilder buf = new StringBuilder();
    int renderIdSize = renderIds.size();
    buf.append(renderIds.get(renderIdSize - 1));
    for (int i = renderIdSize - 2; i >= 0; i--) {
      buf.append(':').append(renderIds.get(i));
    }
    return buf.toString();
  }

  @Override
  protected String generateAutoId() {
    // the id is this entry's index among its sibling entries
    List entries = getParent().getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    int numEntries = entries.size();
    for (int i = 0; i < numEntries; i++) {
      // Identity comparison, so entries that are equal by equals still get distinct indexes; the
      // second of three entries gets "1".
      if (entries.get(i) == this) {
        return String.valueOf(i);
      }
    }
    // Reached only when this entry is not among its parent's entry children.
    throw new IllegalStateException();
  }

}
