/*
 * A toolbar button widget that works out which iterator it acts on. That is either the iterator
 * named in its config or the nearest row or input iterator found after it in the element tree.
 * getIteratorWidget caches the result in _iteratorWidget and resolves it again when nothing is
 * cached or the cached iterator reports isLeaveCalled. The static findIterator first looks through
 * an enclosing ToolbarButtonSetRefWidget when the config root is a toolbar button set. It then
 * searches from the element's iterator boundary, using either an exposed reference id or a plain
 * element id. Flags, entries per column and flattening are read straight from the config.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.ButtonWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFExposeElementUtil;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.widget.MenuContainer;

import gw.pl.exception.GWConfigurationException;

import java.util.List;

public class ToolbarButtonWidget<T extends ToolbarButtonWidgetConfig> extends ButtonWidget<T> implements MenuContainer {
  /**
   * Matches an iterator entry whose own iterator is a row or input iterator; used to tell when the
   * button sits inside such an entry.
   */
  private static final PCFElementFindCriteria ENTRY_OF_ROW_OR_INPUT_ITERATOR = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {
      return PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET.isMatch(pcfElement) &&
              PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET.isMatch(((IteratorEntryWidget) pcfElement).getIteratorWidget());
    }
  };
  public static final String ANYTHING_CHECKED_CONDITION = "any *";

  private IteratorWidget _iteratorWidget;

  public ToolbarButtonWidget(T config) {
    super(config);
  }

  public String getFlags() {
    return getConfig().getFlags();
  }

  public final IteratorWidget getIteratorWidget() {
    // Resolves again when nothing is cached or the cached iterator has had leave called; a null
    // result is not kept as final, so every later call searches again.
    if (_iteratorWidget == null || _iteratorWidget.isLeaveCalled()) {
      if(getConfig().getIterator() != null) {
        setIteratorWidget(findIterator(this, getConfig().getIterator()));
      }
      else {
        populateImplicitIterator();
      }
    }
    return _iteratorWidget;
  }

  /**
   * Find the nearest iterator to the PCFElement
   */
  private void populateImplicitIterator() {

    // Takes the first row or input iterator found after this button. If the button sits inside an
    // entry of such an iterator, the found iterator is kept only when that same entry is among its
    // ancestors, meaning it lies within the button's own entry.
    IteratorWidget it1 = (IteratorWidget) PCFElementFindUtil.findAfter(this, PCFElementByClassCriteria.ROW_OR_INPUT_ITERATOR_WIDGET);
    setIteratorWidget(it1);
    if (_iteratorWidget != null) {
      final PCFElement containingEntry = PCFElementFindUtil.findAncestorByCriteria(this, ENTRY_OF_ROW_OR_INPUT_ITERATOR);
      if (containingEntry != null) {
        final PCFElement finalContainingEntry = containingEntry;
        PCFElement firstFindAncestorWidget = PCFElementFindUtil.findAncestorByCriteria(_iteratorWidget, new PCFElementFindCriteria() {
          @Override
          public boolean isMatch(PCFElement pcfElement) {
            return pcfElement == finalContainingEntry;
          }
        });

        // The found iterator lies outside the button's entry, so null is stored instead.
        if (firstFindAncestorWidget == null)
          setIteratorWidget(null);

      }
    }
  }

  private void setIteratorWidget(IteratorWidget it) {
    _iteratorWidget = it;
  }

  public int getNumEntriesPerColumn() {
    return getConfig().getNumEntriesPerColumn();
  }

  public boolean isFlatten() {
    return getConfig().isFlatten();
  }

  public static IteratorWidget findIterator(PCFElement eventSource, String iteratorName) {
    final PCFElementConfig cfg = eventSource.getConfig();
    // Walks up the parents to the first ToolbarButtonSetRefWidget and asks its button set for the
    // named iterator. If that set has no such iterator, or no reference exists up to the root, the
    // search continues below.
    if (cfg.getRoot() instanceof ToolbarButtonSetWidgetConfig) {
      // Find possible ToolbarButtonSetWidget referenced through ToolbarButtonSetRefWidget
      PCFElement e = eventSource;
      do {
        if (e.getParent() == null) {
          break;
        }
        e = e.getParent();
        if (e instanceof ToolbarButtonSetRefWidget) {
          final ToolbarButtonSetRefWidget refWidget = (ToolbarButtonSetRefWidget) e;
          // Assumes the referenced child is a ToolbarButtonSetWidget.
          final ToolbarButtonSetWidget toolbarSet = (ToolbarButtonSetWidget) refWidget.getReferencedChild();
          IteratorWidget iteratorWidget = toolbarSet.findIteratorWidget(iteratorName);
          if (iteratorWidget != null) {
            return iteratorWidget;
          }
          break;
        }
      } while (true);
    }

    final PCFElement root = eventSource.getBoundaryElementForIterator();
    final IteratorWidget iterator;

    // A reference id is split into two parts that locate an exposed element. If that element is
    // not itself an iterator, exactly one non-nested iterator beneath it is taken. More than one
    // throws GWConfigurationException, and none gives null.
    if (PCFIteratorConfigUtil.isRefedId(iteratorName)) {
      String[] refParts = PCFIteratorConfigUtil.parseRefId(iteratorName);
      PCFElement widget = PCFExposeElementUtil.findExposedElement(root, refParts[0], refParts[1]);
      if (widget != null && !(widget instanceof IteratorWidget)) {
        List<IteratorWidget> widgets = PCFElementFindUtil.findNonNestedDescendents(widget, PCFElementByClassCriteria.ITERATOR_WIDGET);
        if (widgets.size() == 1) {
          widget = widgets.get(0);
        }
        else if (widgets.size() > 1) {
          throw new GWConfigurationException("Found multiple child iterators in LV " + widget);
        }
        else {
          widget = null;
        }
      }
      return (IteratorWidget)widget;
    }
    else {
      // Otherwise the first element after eventSource with this id is used; when it is not an
      // iterator, the search descends to an iterator below it, and the result may still be null.
      PCFElement widget = PCFElementFindUtil.findAfter(eventSource, new PCFElementByIdCriteria(iteratorName));
      if(widget != null && !(widget instanceof IteratorWidget)) {
        widget = PCFElementFindUtil.findDescendantByCriteria(widget, PCFElementByClassCriteria.ITERATOR_WIDGET);
      }

      iterator = (IteratorWidget) widget;
    }
    return iterator;
  }

  /**
   * True only when the config names an iterator explicitly; an iterator found by the implicit
   * search does not count.
   */
  public boolean hasIteratorDefined() {
    return(getConfig().getIterator() != null);
  }


}
