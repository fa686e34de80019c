/*
 * Backs a page that lists loader integrity checks by staging table or by load error type, with
 * each view split by the allowRefsToExistingNonAdminRows flag. Three layers of Suppliers.memoize
 * wrappers hang off each flag value. The first holds checks per table from the data model. The
 * second is a multimap by load error type built from the first. The third is the sorted list of
 * types built from the second. download flattens the per-table map and hands it to
 * LoadIntegrityCheckPagePrinter inside a zip download. The staging tables are read and sorted by
 * name in the constructor.
 */
package gw.api.tools;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.CompoundLoaderSQLIntegrityCheck;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.Suppliers;

import gw.api.database.WebStagingTable;
import gw.api.web.AbstractPageHelperImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import typekey.LoadErrorType;

public class LoadIntegrityChecksHelper extends AbstractPageHelperImpl {
  /**
   * Keyed by the flag value. Each supplier fetches from the data model through
   * getLoaderIntegrityChecks.
   */
  private final Map<Boolean, Supplier<Map<? extends WebStagingTable, List<LoaderSQLIntegrityCheck>>>> _checksByTable = ImmutableMap.of(
    true, Suppliers.memoize(() -> getLoaderIntegrityChecks(true)),
    false, Suppliers.memoize(() -> getLoaderIntegrityChecks(false))
  );

  /**
   * The data model's result is returned as a typed map with no runtime check of its key or value
   * types.
   */
  @SuppressWarnings("unchecked")
  private static Map<DBStagingTable, List<LoaderSQLIntegrityCheck>> getLoaderIntegrityChecks(boolean allowRefsToExistingNonAdminRows) {
    //noinspection StaticMethodReferencedViaSubclass
    return DatabaseDependencies.getDatabase().getDataModel().getDataModelLoaderSupport().getLoaderIntegrityChecks(null, false, allowRefsToExistingNonAdminRows);
  }

  /**
   * Each supplier reads the per-table layer for the same flag value and regroups it by load error
   * type.
   */
  private final Map<Boolean, Supplier<ListMultimap<LoadErrorType, LoaderSQLIntegrityCheck>>> _checksByType = ImmutableMap.of(
    true, Suppliers.memoize(() -> getChecksByType(_checksByTable.get(true).get())),
    false, Suppliers.memoize(() -> getChecksByType(_checksByTable.get(false).get()))
  );

  /**
   * Flattens every per-table list and groups the checks by getLoadErrorType, keeping list order
   * within each type. A check found under two tables appears twice under its type, since a list
   * multimap keeps duplicate entries.
   */
  private static ListMultimap<LoadErrorType, LoaderSQLIntegrityCheck> getChecksByType(Map<? extends WebStagingTable, List<LoaderSQLIntegrityCheck>> map) {
    return map.values().stream()
      .flatMap(Collection::stream)
      .collect(new ListMultimapCollector<>(LoaderSQLIntegrityCheck::getLoadErrorType, Function.identity()));
  }

  /**
   * Types are sorted by their natural ordering and returned unmodifiable, so callers cannot
   * reorder or change the shared list.
   */
  private final Map<Boolean, Supplier<List<LoadErrorType>>> _allChecks = ImmutableMap.of(
    true, Suppliers.memoize(() -> {
      List<LoadErrorType> types = new ArrayList<>(_checksByType.get(true).get().keySet());
      Collections.sort(types);
      return Collections.unmodifiableList(types);
    }),
    false, Suppliers.memoize(() -> {
      List<LoadErrorType> types = new ArrayList<>(_checksByType.get(false).get().keySet());
      Collections.sort(types);
      return Collections.unmodifiableList(types);
    })
  );

  private final List<DBStagingTable> _sortedStagingTables;

  public LoadIntegrityChecksHelper() {
    // The data model's collection is copied into a new list, so sorting here leaves the original
    // order untouched.
    _sortedStagingTables = new ArrayList<>(DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables());
    _sortedStagingTables.sort(new NameableComparator());
  }

  public List<LoaderSQLIntegrityCheck> getIntegrityChecksByStagingTable(boolean allowRefsToExistingNonAdminRows, WebStagingTable stagingTable) {
    // A null table short-circuits to an empty list instead of a map lookup.
    if (stagingTable == null) {
      return Collections.emptyList();
    }
    // A table with no checks, or one not found as a key, gives an empty list.
    return _checksByTable.get(allowRefsToExistingNonAdminRows).get().getOrDefault(stagingTable, Collections.emptyList());
  }

  public List<LoaderSQLIntegrityCheck> getIntegrityChecksByLoadErrorType(boolean allowRefsToExistingNonAdminRows, LoadErrorType loadErrorType) {
    if (loadErrorType == null) {
      return Collections.emptyList();
    }

    // A type with no checks gives an empty list. The non-null result is returned as the multimap's
    // own list.
    List<LoaderSQLIntegrityCheck> checks = _checksByType.get(allowRefsToExistingNonAdminRows).get().get(loadErrorType);
    if (checks == null) {
      return Collections.emptyList();
    } else {
      return checks;
    }
  }

  public List<? extends WebStagingTable> getStagingTables() {
    return _sortedStagingTables;
  }

  public void download(boolean withAdmin) {
    // withAdmin selects the same flag value as allowRefsToExistingNonAdminRows in the other
    // methods.
    download(getAllChecks(withAdmin));
  }

  private void download(final List<LoaderSQLIntegrityCheck> checks) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("LoaderSQLIntegrityCheck");
    // The printer writes its pages into the directory supplied by the action.
    action.perform(directory -> new LoadIntegrityCheckPagePrinter(checks, directory).print());
  }

  private List<LoaderSQLIntegrityCheck> getAllChecks(boolean withAdmin) {
    // Concatenates every table's checks in the map's iteration order.
    return _checksByTable.get(withAdmin).get().values().stream()
      .flatMap(Collection::stream)
      .collect(Collectors.toList());
  }

  public List<LoadErrorType> getLoadErrorTypes(boolean allowRefsToExistingNonAdminRows) {
    return _allChecks.get(allowRefsToExistingNonAdminRows).get();
  }

  public boolean multiQuery(LoaderSQLIntegrityCheck check) {
    // True only for compound check instances. A null check gives false.
    return check instanceof CompoundLoaderSQLIntegrityCheck;
  }

  /**
   * Stream collector that puts each element into a Guava ImmutableListMultimap builder, with the
   * key and value each computed by its own function.
   */
  private static final class ListMultimapCollector<E, K, V> implements
    Collector<E, ImmutableListMultimap.Builder<K, V>, ImmutableListMultimap<K, V>>
  {
    private final Function<E, K> _keyFunction;
    private final Function<E, V> _valueFunction;

    private ListMultimapCollector(Function<E, K> keyFunction, Function<E, V> valueFunction) {
      _keyFunction = keyFunction;
      _valueFunction = valueFunction;
    }

    @Override
    public Supplier<ImmutableListMultimap.Builder<K, V>> supplier() {
      return ImmutableListMultimap::builder;
    }

    @Override
    public Function<ImmutableListMultimap.Builder<K, V>, ImmutableListMultimap<K, V>> finisher() {
      return ImmutableListMultimap.Builder::build;
    }

    @Override
    public BiConsumer<ImmutableListMultimap.Builder<K, V>, E> accumulator() {
      return (builder, element) -> builder.put(_keyFunction.apply(element), _valueFunction.apply(element));
    }

    @Override
    public BinaryOperator<ImmutableListMultimap.Builder<K, V>> combiner() {
      // Appends the second builder's entries after the first's, so encounter order is kept when
      // partial results are merged.
      return (builder1, builder2) -> {
        builder1.putAll(builder2.build());
        return builder1;
      };
    }

    @Override
    public Set<Characteristics> characteristics() {
      // No characteristics are declared, so the finisher is always applied and the collector is
      // treated as ordered and not concurrent.
      return Collections.emptySet();
    }
  }
}
