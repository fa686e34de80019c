/*
 * Collects the profiler keys of the REST operations in the registered path tree into a sorted set,
 * and derives the keys that have no stored REST profiler configuration. getUnprofiledOperations
 * builds a fresh set with getOperations and removes each configured entry point from it.
 */
package gw.api.profiler;

import com.elnovio.pl.rest.dispatch.PathHandlers;
import com.elnovio.pl.rest.dispatch.PathTree;
import com.elnovio.pl.rest.dispatch.handler.OperationHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.RestProfilerConfig;

import gw.api.database.Queries;

import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class RestProfilerPageHelper extends ProfilerPageHelper {

  @NotNull
  public static TreeSet<String> getOperations() {
    TreeSet<String> operations = new TreeSet<>();

    // The supplier and its tree may each be null, and then an empty set is returned rather than an
    // error.
    if (PLDependencies.getRestPathTreeSupplier() != null) {
      PathTree<PathHandlers> pathTree = PLDependencies.getRestPathTreeSupplier().getTree();
      if (pathTree != null) {
        // Visits each node's operation handlers and keeps only the non-null profiler keys; the
        // TreeSet sorts them and drops duplicates when several handlers share a key.
        pathTree.visit(ph -> operations.addAll(ph.getOperations().values().stream().map(OperationHandler::getProfilerKey).filter(Objects::nonNull).collect(Collectors.toList())));
      }
    }

    return operations;
  }

  public static TreeSet<String> getUnprofiledOperations() {
    TreeSet<String> operations = getOperations();
    // Removes the entry point of every RestProfilerConfig row; an entry point that is not among
    // the operations leaves the set unchanged.
    Queries.createQuery(RestProfilerConfig.TYPE.get()).select().forEach(c -> operations.remove(((RestProfilerConfig) c).getEntryPoint()));
    return operations;
  }
}
