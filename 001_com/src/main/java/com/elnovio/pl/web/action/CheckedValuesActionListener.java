/*
 * Runs a checked-values widget's action: it finds the configured iterator, collects its checked
 * entries and dispatches to one of three modes, tried in a fixed order. Per-row mode invokes the
 * statement once for each entry, committing each entity in its own bundle when the page is not in
 * edit mode, and collects user-displayable errors by row value. All-rows mode passes a typed array
 * and an error map to a single call. Pick mode hands the expression's result to the location. Any
 * errors collected are then shown as request-scope messages beside each failing row's checkbox.
 */
package com.elnovio.pl.web.action;

import com.elnovio.GWConfigurationException;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;

public class CheckedValuesActionListener extends AbstractActionListener {

  /**
   * Counts the configured options and reports one error for more than one and another for none.
   * Exactly one passes without error, and the two errors can never both be added.
   */
  public void secondPassVerify(PCFVerificationContext context, SymbolProviderElement eventSource) {
    super.secondPassVerify(context, eventSource);

    int numActionOption = 0;
    if (getConfig(eventSource).getCheckedRowAction() != null) {
      numActionOption++;
    }
    if (getConfig(eventSource).getAllCheckedRowsAction() != null) {
      numActionOption++;
    }
    if (getConfig(eventSource).getPickValue() != null) {
      numActionOption++;
    }
    if (numActionOption > 1) {
      context.addError(eventSource, "Only one of checkedRowAction, allCheckedRowsAction, or pickValue should be specified", null);
    }

    if (getConfig(eventSource).getCheckedRowAction() == null &&
            getConfig(eventSource).getAllCheckedRowsAction() == null &&
            getConfig(eventSource).getPickValue() == null) {
      context.addError(eventSource, "One of checkedRowAction, allCheckedRowsAction, or pickValue should be specified", null);
    }
  }

  /**
   * Assumes the compiled element of the event source implements CheckedValuesActionConfig; the
   * cast fails otherwise.
   */
  private CheckedValuesActionConfig getConfig(SymbolProviderElement eventSource) {
    return (CheckedValuesActionConfig) eventSource.getCompiledElement();
  }

  /**
   * If more than one option is configured, checkedRowAction wins over allCheckedRowsAction, which
   * wins over pickValue.
   */
  public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
    IteratorWidget iteratorWidget = getIterator(eventSource);
    if (iteratorWidget == null) {
      throw new IllegalArgumentException("Iterator " + getConfig(eventSource).getIterator() + " is not defined on this page");
    }

    // An empty selection is treated as a configuration error (see the else branch) rather than as
    // a no-op.
    IteratorEntryWidget[] checkedEntries = iteratorWidget.getCheckedEntries();
    if(checkedEntries.length > 0){
      // Map of rows to Errors
      MultiValueMap map = new MultiValueMap();
      if( getConfig(eventSource).getCheckedRowAction() != null ){

        IType checkEntryType = iteratorWidget.getElementTypeForCells();
        Location location = eventSource.getLocation();
        // A bundle is committed per row only for entity-typed rows on a page that is not in edit
        // mode. Otherwise the action runs on the row's own value and the row is just marked
        // changed.
        boolean bCommitSingleValueChange = (checkEntryType instanceof IEntityType) && (!location.isInEditMode());

        for (IteratorEntryWidget checkedEntry : checkedEntries) {
          // The value is captured before processing so the error map is keyed on the row value the
          // iterator holds.
          Object checkedEntryValue = checkedEntry.getValue();
          try {
            processSingleCheckedEntry(eventSource, checkedEntry, bCommitSingleValueChange);
            // Only rows that succeed are unchecked, so rows that fail stay checked next to their
            // messages.
            checkedEntry.setChecked(false);
          } catch (RuntimeException e) {
            // Only failures that wrap user-displayable exceptions are recorded; any other
            // RuntimeException propagates and stops the loop, leaving earlier rows already
            // processed and unchecked.
            final UserDisplayableException[] displayableExceptions = UserDisplayableException.getAllDisplayableExceptions(e);
            if (displayableExceptions.length > 0) {
              for (UserDisplayableException display : displayableExceptions) {
                map.put(checkedEntryValue, display);
              }
            } else {
              throw e;
            }
          }
        }
      } else if(getConfig(eventSource).getAllCheckedRowsAction() != null){
        // The all-rows action gets the whole array and the shared map. Every checked row is then
        // marked changed and unchecked whether or not the action recorded errors.
        Object valueArray = makeCheckedDataArray(checkedEntries, iteratorWidget.getElementTypeForCells());
        getConfig(eventSource).getAllCheckedRowsAction().invoke(eventSource, valueArray, map);
        for (IteratorEntryWidget checkedEntry : checkedEntries) {
          checkedEntry.markEntryChanged();
          checkedEntry.setChecked(false);
        }
      } else if( getConfig(eventSource).getPickValue() != null){
        Object valueArray = makeCheckedDataArray(checkedEntries, iteratorWidget.getElementTypeForCells());
        // The pick result replaces the array, and it is set on the location of the widget that
        // raised the event rather than on eventSource's location.
        valueArray = getConfig(eventSource).getPickValue().invoke(eventSource, valueArray);
        Location location = event.getWidgetSource().getLocation();
        location.setPickedValueAndCommitChanges(valueArray);
      }


      if (!map.isEmpty()) {
        // Entries are re-read after the action and matched to errors by row value, so lookup
        // depends on the values' equals and hashCode.
        final IteratorEntryWidget[] newEntries = iteratorWidget.getEntries();
        for (IteratorEntryWidget entry : newEntries) {
          Collection errors = (Collection) map.get(entry.getValue());
          if (errors != null) {
            // find the checkbox
            IteratorEntryCheckBoxWidget entryCheckbox = PCFElementFindUtil.findDescendent(entry, IteratorEntryCheckBoxWidget.class);
            for (Object error : errors) {
              eventSource.getLocation().getWebMessageContext().addRequestScopeMessage(new WebMessage(entryCheckbox, (Throwable)error));
            }
          }
        }
      }

    } else {
      throw new GWConfigurationException("CheckedValuesActionListener.onAction() should not have been called since there are no checked entries.");
    }

  }

  /**
   * Builds an array of the element type in checked order, e.g. three checked Foo rows give a
   * Foo[3] whose slots 0 to 2 hold their values.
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
    // Looks up the element whose id is the configured iterator name. If that element is a
    // container rather than an iterator, its first iterator descendant is used; null means none
    // was found.
    PCFElement<?> widget = PCFElementFindUtil.findAfter(eventSource, new PCFElementByIdCriteria(getConfig(eventSource).getIterator()));
    if (widget != null && !(widget instanceof IteratorWidget)) {
      widget = PCFElementFindUtil.findDescendent(widget, PCFElementByClassCriteria.ITERATOR_WIDGET);
    }
    return (IteratorWidget) widget;
  }

  /**
   * Performs the actual operation on a checked value listed in the iterator on
   * this page.  When committing, this method copies the value into a new bundle,
   * executes the checked row action, and then commits the bundle so that the
   * value is persisted.
   *
   * @param isCommitingChange True will cause the bundle to be committed; false it will not.
   * @return whether the value was added to the bundle and committed
   */
  private boolean processSingleCheckedEntry(SymbolProviderElement eventSource, IteratorEntryWidget entry, boolean isCommitingChange) {
    Object entryValue = entry.getValue();
    EntityBundle bundle = null;

    if (isCommitingChange) {
      // Gets the value into the bundle, and returns the bundle's copy of the value so that the
      // side effects of the action performed on it land in that bundle
      bundle = new EntityBundleImpl();
      entryValue = bundle.add((KeyableBean) entryValue);
    }

    // Run the checked row action on the value (the bundle copy when committing)
    getConfig(eventSource).getCheckedRowAction().invoke(eventSource, entryValue);

    if (isCommitingChange) {
      bundle.commit();
      return true;
    } else {
      // With no bundle nothing is committed here; the row is only marked changed.
      entry.markEntryChanged();
      return false;
    }
  }

}
