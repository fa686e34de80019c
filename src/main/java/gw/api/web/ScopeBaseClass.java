/*
 * Serves as the base for generated scope accessors. Each instance holds the widget it was created
 * for and that widget's nesting depth. Every accessor takes a target depth, walks up the parent
 * scope containers to the widget at that depth, casts it to the widget kind that owns the
 * requested value, and reads or writes through it. A depth deeper than the instance's own is
 * rejected, and a widget of a different kind at that depth fails at the cast. getCurrentLocation
 * wraps the widget's navigation location in a new instance of that location's generated code type.
 */
package gw.api.web;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.codegen.LocationBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFNativePropertyProvider;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.print.PLPrintSectionWidget;
import com.elnovio.pl.web.search.SearchPanelWidget;
import com.elnovio.pl.web.treeview.TreeViewWidget;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.io.Serializable;

import pcf.api.Location;

/**
 * Base class for the generated scope classes, which are used for widget-scoped accessors. These accessors have the following forms:
 *    WIDGET_ID.variableName
 *    WIDGET_ID.Require("RequireName").variableName
 */
public abstract class ScopeBaseClass {

  private PCFElement _widget;
  private int _scopeDepth;

  public ScopeBaseClass(Object element, int scopeDepth) {
    // The element must be a PCFElement, or this cast throws.
    _widget = (PCFElement)element;
    _scopeDepth = scopeDepth;
  }

  protected Object getVariableValue(String variableName, int scopeDepth) {
    PCFNativePropertyProvider variableContainer = (PCFNativePropertyProvider) getWidget(scopeDepth);
    return variableContainer.getPropertyValue(variableName);
  }

  protected void setVariableValue(String variableName, int scopeDepth, Object value) {
    PCFNativePropertyProvider variableContainer = (PCFNativePropertyProvider) getWidget(scopeDepth);
    variableContainer.setPropertyValue(variableName, value);
  }
  
  /**
   * Require values are resolved exactly like variables, by name through the property provider of
   * the widget at the given depth.
   */
  protected Object getRequireValue(String variableName, int scopeDepth) {
    PCFNativePropertyProvider sectionContainer = (PCFNativePropertyProvider) getWidget(scopeDepth);
    return sectionContainer.getPropertyValue(variableName);
  }
  
  protected void setRequireValue(String variableName, int scopeDepth, Object value) {
    PCFNativePropertyProvider sectionContainer = (PCFNativePropertyProvider) getWidget(scopeDepth);
    sectionContainer.setPropertyValue(variableName, value);
  }
  
  protected Object getIteratedValue(int scopeDepth) {
    return ((IteratorEntryWidget) getWidget(scopeDepth)).getValue();
  }
  
  protected Object getWizardStepIteratedValue(int scopeDepth) {
    return ((WizardStep) getWidget(scopeDepth)).getIteratedValue();
  }
  
  protected Object getArgValue(int scopeDepth) {
    return ((ActionWidget)getWidget(scopeDepth)).getArgValue();
  }

  protected void setArgValue(int scopeDepth, Object value) {
    ((ActionWidget)getWidget(scopeDepth)).setArgValue(value);
  }

  protected Object getCurrentSelection(int scopeDepth) {
    return ((ListDetailPanelWidget) getWidget(scopeDepth)).getCurrentSelection();
  }

  protected void setCurrentSelection(int scopeDepth, Object value) {
    ((ListDetailPanelWidget) getWidget(scopeDepth)).setCurrentSelection(value);
  }

  protected Serializable getCriteriaValue(int scopeDepth) {
    return ((SearchPanelWidget) getWidget(scopeDepth)).getCriteriaValue();
  }

  protected void setCriteriaValue(int scopeDepth, Serializable value) {
    ((SearchPanelWidget) getWidget(scopeDepth)).setCriteriaValue(value);
  }

  protected Object getResultsValue(int scopeDepth) {
    return ((SearchPanelWidget) getWidget(scopeDepth)).getResultsValue();
  }

  protected Object getTreeViewValue(int scopeDepth) {
    return ((TreeViewWidget)getWidget(scopeDepth)).getElementStorageValue();
  }

  protected void setTreeViewValue(int scopeDepth, Object value) {
    ((TreeViewWidget)getWidget(scopeDepth)).setElementStorageValue(value);
  }

  protected Boolean getPrintSectionSelectedValue(int scopeDepth) {
    return ((PLPrintSectionWidget) getWidget(scopeDepth)).getSelectedValue();
  }

  protected void setPrintSectionSelectedValue(int scopeDepth, Boolean value) {
    ((PLPrintSectionWidget) getWidget(scopeDepth)).setSelectedValue(value);
  }

  protected PCFElement getWidget(int scopeDepth) {
    // The walk only moves toward parents, so a target deeper than this instance's own depth cannot
    // be reached.
    if (scopeDepth > _scopeDepth) {
      throw new IllegalStateException("Request for widget at depth " + scopeDepth +
              ", but this class is at depth " + _scopeDepth);
    }

    // For example, with _scopeDepth 3 and scopeDepth 1 the loop takes two parent steps, and equal
    // depths return _widget itself.
    int openSteps = _scopeDepth;
    PCFElement toReturn = _widget;
    while (openSteps > scopeDepth) {
      toReturn = toReturn.getParentScopeContainer();
      openSteps--;
    }
    return toReturn;
  }

  protected pcf.api.Location getCurrentLocation() {
    com.elnovio.pl.web.navigation.Location actualLocation = _widget.getCurrentLocation();
    if (actualLocation == null) {
      // Returns null when the widget has no current navigation location.
      return null;
    } else {
      IType pcfType = actualLocation.getConfig().getCodeType();
      // Instantiate the generated location class through its no-argument constructor
      LocationBase toReturn = (LocationBase)ITypeInfo.FIND.callableConstructor(pcfType.getTypeInfo().getConstructors(), new IType[0])
              .getConstructor().newInstance(new Object[0]);
      // Binds the new wrapper to the underlying location so that its calls act on that location.
      toReturn.__setWidget(actualLocation);
      return toReturn;
    }
  }

  protected boolean canChangeSelection() {
    // Always allows a selection change here; because the method is protected and not final,
    // subclasses may override it.
    return true;
  }
  
  protected boolean isInEditMode() {
    // Needs the widget to have a current location, because getCurrentLocation returns null without
    // one.
    return getCurrentLocation().isInEditMode();
  }

}
