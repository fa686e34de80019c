/*
 * Writes the cluster members report. index.html holds a table for this server, a table of unused
 * server roles when there are any, and one row per clustered server linking to a details page. For
 * each server, printDetailsPage first writes that page, combining member data with the components
 * from ClusterStateProvider's cluster state and, when history is enabled, past runs from the
 * helper. It then returns the file name that the index row links to. The index page is printed
 * last, after all details pages.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import entity.ClusterMemberData;

import gw.api.system.cluster.ClusterMemberState;
import gw.api.system.cluster.ClusterStateProvider;
import gw.api.system.cluster.ComponentInfo;
import gw.api.tools.ClusterMembersData;
import gw.api.tools.ClusteredServer;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

public class ClusterMembersPagePrinter extends PagePrinterBase {
  private final ClusterMembersData _helper;
  /**
   * Caps the history rows on each details page; a value of zero or less leaves the History table
   * out entirely.
   */
  private final int _maxHistoryRecords;

  public ClusterMembersPagePrinter(TDirectory directory, ClusterMembersData helper, int maxHistoryRecords) {
    super(directory);
    _helper = helper;
    _maxHistoryRecords = maxHistoryRecords;
  }

  @Override
  public void print() throws IOException {
    final String title = "Cluster Members";
    final HTMLPagePrinter page = new HTMLPagePrinter(title, "index.html", _directory);
    page.addChild(new HTMLContentPrinter(title).withTag("h1"));
    printCurrentServerDescription(page);
    printUnusedServerRoles(page);
    printClusterMembersTable(page);

    addGeneratedDate(page);
    page.print();
  }

  private void printCurrentServerDescription(HTMLPagePrinter page) {
    // Each row pairs a label with a value the helper reports for this instance.
    TablePrinter printer = new TablePrinter("This Application Server Instance").makeUnsortable();
    printer.addCells(0, "Host", _helper.getHostName());
    printer.addCells(1, "Server ID", _helper.getServerId());
    printer.addCells(2, "UUID", _helper.getUuid());
    printer.addCells(3, "Server Roles", _helper.getServerRolesAsString());

    page.addChild(printer);
  }

  private void printUnusedServerRoles(HTMLPagePrinter page) {
    Set<String> unusedServerRoles = _helper.getUnusedServerRoles();
    // Nothing is added when every role is in use, so the page never shows an empty roles table.
    if (unusedServerRoles.isEmpty()) {
      return;
    }

    TablePrinter printer = new TablePrinter("Unused Server Roles").makeUnsortable();
    for (String role : unusedServerRoles) {
      // The role is passed both as the first argument, which other tables fill with a row number
      // or key, and as the only cell.
      printer.addCells(role, role);
    }
    page.addChild(printer);
  }

  private void printClusterMembersTable(HTMLPagePrinter page) throws IOException {
    TablePrinter printer = new TablePrinter("Cluster Members (Application Server Instances)");
    printer.addColumn("Server ID", "Status", "Host",
        "Env", "UUID", "User Sessions", "Run Level", "Build", "Server Roles", "Server Started",
        "Connection Started", "Last Update", "Planned Shutdown Initiated",
        "Planned Shutdown Time", "Bg. Tasks Stopped", "Connection Stopped");

    List<ClusteredServer> servers = _helper.getAllServers();
    int idx = 0;
    // Built once before the loop so each server can look up its states by ID; Guava's multimap get
    // returns an empty collection, not null, for a server with no state.
    Multimap<String, ClusterMemberState> serverIdToState = getServerState();
    for (ClusteredServer server : servers) {
      Collection<ClusterMemberState> serverStateList = serverIdToState.get(server.getServerId());
      // The details page is printed before the index row is built, and its returned file name
      // becomes the link target.
      String detailsPageFile = printDetailsPage(server, serverStateList);
      ClusterMemberData member = server.getMember();
      String serverId = server.getServerId();

      // The row key appends the loop index so two entries with the same server ID stay distinct,
      // e.g. "app1 0" and "app1 1". lastUpdate holds epoch milliseconds, as
      // ClusterMemberDataFinder compares it with system time in millis, so longValue turns it into
      // a Date.
      printer.addCells(serverId + " " + idx,
          new LinkPrinter(detailsPageFile, serverId), server.getStatus(), server.getLogicalName(),
          member.getEnv(), member.getUuid(),
          member.getUserSessions(), member.getRunLevel(), member.getBuild(), server.getServerRolesAsString(),
          formatDateTime(member.getServerStarted()), formatDateTime(member.getConnectionStarted()),
          formatDateTime(new Date(member.getLastUpdate().longValue())), formatDateTime(member.getPlannedShutdownInitiated()), 
          formatDateTime(member.getPlannedShutdownTime()), formatDateTime(member.getBgTasksStopped()),
          formatDateTime(member.getConnectionStopped()));
      idx++;
    }

    page.addChild(printer);
  }

  public  ImmutableListMultimap<String, ClusterMemberState> getServerState() {
    // Groups every member state in the cluster state by server ID, keeping the provider's order
    // within each group.
    return Multimaps.index(ClusterStateProvider.instance().getClusterState().getMembers(), 
        new Function<ClusterMemberState, String>() {
          @Override
          public String apply(ClusterMemberState input) {
            return input.getServerId();
          }
        });
  }
  
  private String printDetailsPage(ClusteredServer server, Collection<ClusterMemberState> states) throws IOException {
    final String title = server.getServerId() + ": Details";
    final HTMLPagePrinter page = new HTMLPagePrinter(title,
        "$" + server.getServerId() + "_details.html", _directory);
    page.addChild(new HTMLContentPrinter(title).withTag("h1"));

    ClusterMemberData member = server.getMember();
    TablePrinter printer = new TablePrinter("").withoutHeader();
    printer.addCells(0, "UUID", member.getUuid());
    printer.addCells(1, "Host", member.getLogicalName());
    printer.addCells(2, "Status", server.getStatus());
    printer.addCells(3, "Build", member.getBuild());
    printer.addCells(4, "Run Level", member.getRunLevel());
    printer.addCells(5, "Server Roles", server.getServerRolesAsString());
    printer.addCells(6, "Server Started", formatDateTime(member.getServerStarted()));
    page.addChild(printer);
    // Only the first state reported for the server supplies the components; when there is no
    // state, the Components table is printed with no rows.
    printComponents(states.isEmpty() 
        ? Collections.<ComponentInfo>emptyList() 
        : Iterables.getFirst(states, null).getComponents(), page);
    // History is read from the helper only when a positive limit is configured, and that limit is
    // passed as the maximum.
    if (_maxHistoryRecords > 0) {
      printHistory(server, page);
    }

    addGeneratedDate(page);
    page.print();
    return page.getFilename();
  }

  private void printComponents(List<ComponentInfo> components, HTMLPagePrinter page) {
    TablePrinter printer = new TablePrinter("Components").alwaysDoHeaders();

    printer.addColumn("Type","Code", "Name", "State", "Started", "Retry Failover");

    int i = 0;
    for (ComponentInfo comp : components) {
      printer.addCells(i++, comp.getType(), comp.getCode(), comp.getName(), comp.getState(),
          formatDateTime(comp.getStarted()), formatDateTime(comp.getRetryFailover()));
    }
    page.addChild(printer);
  }

  private void printHistory(ClusteredServer server, HTMLPagePrinter page) {
    TablePrinter printer = new TablePrinter("History");

    // The Server Stopped column shows the run's connection-stopped time.
    printer.addColumn("Host","UUID", "Env", "User Sessions", "Last Run Level", "Server Roles", "Server Started",
        "Planned Shutdown Initiated", "Planned Shutdown Time", "Bg. Tasks Stopped", "Server Stopped");

    List<ClusterMemberData> historyOfRuns = _helper.getHistory(server.getServerId(), _maxHistoryRecords);
    int i = 0;
    for (ClusterMemberData run : historyOfRuns) {
      printer.addCells(i++,
          run.getLogicalName(), run.getUuid(), run.getEnv(),
          run.getUserSessions(), run.getRunLevel(), ClusterMembersData.serverRolesToString(run.getServerRoles()),
          formatDateTime(run.getServerStarted()), formatDateTime(run.getPlannedShutdownInitiated()),
          formatDateTime(run.getPlannedShutdownTime()), formatDateTime(run.getBgTasksStopped()),
          formatDateTime(run.getConnectionStopped()));
    }
    page.addChild(printer);
  }

  ClusterMembersData getHelper() {
    return _helper;
  }

}
