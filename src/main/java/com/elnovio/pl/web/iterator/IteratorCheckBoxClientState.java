/*
 * Collects the iterators that enclose a given iterator, up to the nearest list view, and orders
 * them outermost first. From them it derives a scope render id and a comma-separated target of
 * ids.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.cells.CellIteratorWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IteratorCheckBoxClientState {

  private final List<Widget> _enclosingIterators;

  public IteratorCheckBoxClientState(IteratorWidget iterator) {
    List<Widget> result = new ArrayList<>();
    result.add(iterator);
    PCFElement search = iterator;
    // The walk stops right after adding a ListViewWidget, or at the root; enclosing elements of
    // other types are skipped.
    while(search.getParent() != null && !(search instanceof ListViewWidget)) {
      search = search.getParent();
      if(search instanceof RowIteratorWidget || search instanceof ListViewWidget || search instanceof CellIteratorWidget) {
        result.add((Widget) search);
      }
    }

    _enclosingIterators = Lists.reverse(result);
  }

  public String getScope() {
    return _enclosingIterators.get(0).getRenderId();
  }

  public String getTarget() {
    return _enclosingIterators.stream()
            .map(widget -> widget.getId() != null ? widget.getId() : "-")
            .collect(Collectors.joining(","));
  }
}
