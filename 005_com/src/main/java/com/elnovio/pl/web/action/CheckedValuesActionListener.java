/*
 * Runs the configured action on the rows checked in a named iterator when the event source fires.
 * Exactly one mode applies, in this priority: a per-row action, one action over an array of all
 * checked rows, or a pick value that is committed as the location's picked value. Errors that
 * users may see are collected per row value in a MultiValueMap and, after the run, shown against
 * that row's checkbox. The config read throughout is the event source's own config, cast to
 * CheckedValuesActionConfig.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WidgetEvent;

import entity.KeyableBean;

import gw.entity.IEntityType;
import org.apache.commons.collections.map.MultiValueMap;
import gw.lang.reflect.IType;
import gw.pl.exception.GWConfigurationException;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;
import java.util.Map;

/**
 * Action listener that runs the configured action on the checked entries of an iterator:
 * a per-row action, an action on all checked rows, or a pick value.
 */
public class CheckedValuesActionListener extends AbstractActionListener implements CustomActionListener {

  @Override
  public CustomActionListenerType getActionListenerType() {
    return CustomActionListenerType.CheckedValues;
  }

  private CheckedValuesActionConfig getConfig(SymbolProviderElement eventSource) {
    return ((CheckedValuesActionConfig) eventSource.getConfig());
  }

  @Override
  public void onAction(final SymbolProviderElement eventSource, WidgetEvent event) {
    IteratorWidget iteratorWidget = getIterator(eventSource);
    if (iteratorWidget == null) {
      // The iterator is located by the name in the config, and an unknown name stops the action
      // before any row is touched.
      throw new IllegalArgumentException("Iterator " + getConfig(eventSource).getIterator() + " is not defined on this page");
    }
    IteratorEntryWidget[] checkedEntries = iteratorWidget.getCheckedEntries();
    if (checkedEntries.length > 0) {

      // MultiValueMap.put appends rather than replaces, so a row that raises several displayable
      // errors keeps all of them under its value. The map is also passed to the all-rows action,
      // which may add errors to it.
      MultiValueMap map = new MultiValueMap();
      if (getConfig(eventSource).getCheckedRowAction() != null) {
        IType checkEntryType = iteratorWidget.getElementTypeForCells();
        Location location = eventSource.getLocation();
        // Each row is committed in its own bundle only when the rows are entities and the location
        // is not in edit mode. Otherwise the action runs on the value as it stands and the row is
        // only marked changed.
        boolean bCommitSingleValueChange = (checkEntryType instanceof IEntityType) && !location.isInEditMode();

        for (IteratorEntryWidget checkedEntry : checkedEntries) {
          Object checkedEntryValue = checkedEntry.getValue();
          try {
            processSingleCheckedEntry(eventSource, checkedEntry, bCommitSingleValueChange);
            // A row is unchecked only after its action succeeds, so rows that failed stay checked.
            checkedEntry.setChecked(false);
          } catch (RuntimeException e) {
            UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions(e);
            if (displayableExceptions.length > 0) {
              for (UserDisplayableException display : displayableExceptions) {
                ((Map) map).put(checkedEntryValue, display);
              }
            } else {
              // An exception with no user-displayable cause is rethrown, which skips all remaining
              // rows.
              throw e;
            }
          }
        }

      } else if (getConfig(eventSource).getAllCheckedRowsAction() != null) {
        Object valueArray = makeCheckedDataArray(checkedEntries, iteratorWidget.getElementTypeForCells());
        getConfig(eventSource).getAllCheckedRowsAction().invoke(eventSource, valueArray, map);

        // allCheckedRows does not commit; mark the entries changed instead
        for (IteratorEntryWidget checkedEntry : checkedEntries) {
          checkedEntry.markEntryChanged();
          // All rows are unchecked here whatever the action put into the error map.
          checkedEntry.setChecked(false);
        }
      } else if (getConfig(eventSource).getPickValue() != null) {
        Object valueArray = makeCheckedDataArray(checkedEntries, iteratorWidget.getElementTypeForCells());
        valueArray = getConfig(eventSource).getPickValue().invoke(eventSource, valueArray);
        Location location = event.getWidgetSource().getLocation();
        // The value returned by the pick method, not the raw array, becomes the picked value, and
        // it is committed through the location of the widget that raised the event.
        location.setPickedValueAndCommitChanges(valueArray);
      }

      if (!((Map) map).isEmpty()) {
        // The entries are read again because the actions may have changed the rows. Errors are
        // matched to rows through the map lookup on the row value, so a row whose value no longer
        // appears gets no message.
        IteratorEntryWidget[] newEntries = iteratorWidget.getEntries();
        for (IteratorEntryWidget entry : newEntries) {
          Collection errors = (Collection) ((Map) map).get(entry.getValue());
          if (errors != null) {
            IteratorEntryCheckBoxWidget entryCheckbox = PCFElementFindUtil.findDescendentByClass(entry, IteratorEntryCheckBoxWidget.class);
            for (Object error : errors) {
              eventSource.getLocation().getWebMessageContext().addRequestScopeMessage(
                new WebMessage(entryCheckbox, (Throwable) error));
            }
          }
        }
      }
    } else {
      PLLoggerCategory.UI.error("CheckedValuesActionListener.onAction() should not have been called by " + event + " since there are no checked entries.");
      // Calling this with no checked rows counts as a configuration error: it is logged and then
      // thrown.
      throw new GWConfigurationException("CheckedValuesActionListener.onAction() should not have been called by since there are no checked entries.");
    }
  }

  /**
   * Builds a typed array of the element type with one slot per checked entry, in check order. For
   * example, three checked entries yield an array of length 3 where slot i holds
   * checkedEntries[i].getValue().
   */
  public static Object makeCheckedDataArray(IteratorEntryWidget[] checkedEntries, IType entryDataType) {
    IType arrayType = entryDataType.getArrayType();
    Object valueArray = entryDataType.makeArrayInstance(checkedEntries.length);
    for (int i = 0; i < checkedEntries.length; i++) {
      IteratorEntryWidget checkedEntry = checkedEntries[i];
      Object checkedEntryValue = checkedEntry.getValue();
      arrayType.setArrayComponent(valueArray, i, checkedEntryValue);
    }
    return valueArray;
  }

  private IteratorWidget getIterator(SymbolProviderElement eventSource) {
    String iteratorName = getConfig(eventSource).getIterator();
    return ToolbarButtonWidget.findIterator(eventSource, iteratorName);
  }

  private boolean processSingleCheckedEntry(final SymbolProviderElement eventSource, IteratorEntryWidget entry, boolean isCommitingChange) {
    Object entryValue = entry.getValue();
    Bundle bundle = null;
    if (isCommitingChange) {
      bundle = new EntityBundleImpl();
      // The entity is added to the new bundle, and the returned copy is what the action receives,
      // so the commit below saves the changes made to that copy.
      entryValue = bundle.add((KeyableBean)entryValue);
    }
    // The same value is passed as both arguments to the per-row method handle.
    getConfig(eventSource).getCheckedRowAction().invoke(eventSource, entryValue, entryValue);
    if (isCommitingChange) {
      bundle.commit();
    } else {
      entry.markEntryChanged();
      return false;
    }
    return true;
  }
}
