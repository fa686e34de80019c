/*
 * Writes HTML reports of component state, fetched from ClusterStateProvider for the chosen
 * component types and stop-date cutoff. print fetches the list once, splits it with
 * _activePredicate into running and stopped components, and renders each part through
 * printComponents with its own sort order. The active table goes to index.html. A history.html
 * table is built only when something has stopped and is attached to the index page. Both pages get
 * a generated date before the index page is printed.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

/**
 * Collects and prints all component states from all servers.
 */
public class ClusterComponentsPagePrinter extends PagePrinterBase {
  private final Set<ComponentType> _componentTypes;
  private final Date _earliestStopDate;
  /**
   * A component counts as active exactly when it has no stop time; print uses the negation of this
   * test for the history page.
   */
  private final Predicate<ComponentInfo> _activePredicate = new Predicate<ComponentInfo>() {
    @Override
    public boolean apply(ComponentInfo compInfo) {
      return compInfo.getStopped() == null;
    }
  };

  public ClusterComponentsPagePrinter(TDirectory directory, Set<ComponentType> componentTypes, Date earliestStopDate) {
    super(directory);
    _componentTypes = componentTypes;
    _earliestStopDate = earliestStopDate;
  }

  @Override
  public void print() throws IOException {
    final List<ComponentInfo> allComponents = getAllComponents();
    final Iterable<ComponentInfo> activeComponents = Iterables.filter(allComponents, _activePredicate);

    HTMLPagePrinter indexPage = printComponents("index.html", "Active Components", activeComponents,
        new Comparator<ComponentInfo>() {
          @Override
          public int compare(ComponentInfo o1, ComponentInfo o2) {
            // Active rows sort by type, then by code within the same type.
            return ComparisonChain.start()
                .compare(o1.getType(), o2.getType())
                .compare(o1.getCode(), o2.getCode())
                .result();
          }
        });

    // Copied into a list so the emptiness check and the later sort run over one fixed set.
    final List<ComponentInfo> stoppedComponents = ImmutableList.copyOf(Iterables.filter(allComponents, Predicates.not(_activePredicate)));
    if (!stoppedComponents.isEmpty()) {
      final HTMLPagePrinter historyPage = printComponents("history.html", "Component History", stoppedComponents,
          new Comparator<ComponentInfo>() {
            @Override
            public int compare(ComponentInfo o1, ComponentInfo o2) {
              // Negated to sort the newest stop first; getStopped is never null here because only
              // stopped components reach this comparator.
              return -o1.getStopped().compareTo(o2.getStopped());
            }
          });
      indexPage.addChild(new HTMLContentPrinter(Collections.singletonList(historyPage)).withBreak());
      addGeneratedDate(historyPage);
    }

    addGeneratedDate(indexPage);
    indexPage.print();
  }

  private HTMLPagePrinter printComponents(String fileName, String title, Iterable<ComponentInfo> components, Comparator<ComponentInfo> comparator) {
    final HTMLPagePrinter page = new HTMLPagePrinter(title, fileName, _directory);
    final TablePrinter printer = new TablePrinter(title).alwaysDoHeaders();
    printer.addColumn("Type", "Code", "Name", "State", "Owner", "Start Requested", "Started", "Lease Expiration",
        "Retry Failover", "Stopped", "Terminate Requested", "Transfer Requested", "Transfer Target");

    int i = 0;
    // sortedCopy leaves the input untouched and returns a new sorted list; the running counter i
    // is passed as the first addCells argument for each row.
    for (ComponentInfo comp : Ordering.from(comparator).sortedCopy(components)) {
      printer.addCells(i++, comp.getType(), comp.getCode(), comp.getName(), comp.getState(), comp.getServerId(),
          formatDateTime(comp.getStartRequested()), formatDateTime(comp.getStarted()),
          formatDateTime(comp.getLeaseExpiration()), formatDateTime(comp.getRetryFailover()),
          formatDateTime(comp.getStopped()), formatDateTime(comp.getTerminateRequested()),
          formatDateTime(comp.getTransferRequested()), comp.getTransferTarget());
    }

    page.addChild(printer);
    return page;
  }

  @VisibleForTesting
  protected List<ComponentInfo> getAllComponents() {
    return ClusterStateProvider.instance().getComponents(_componentTypes, _earliestStopDate);
  }

}
