/*
 * Builds and caches table metadata keyed by entity root type, and derives from it the set of root
 * tables, the persistent tables, and an ordering of persistent tables in which each table follows
 * the tables it references. start must be called before getTableMetadata, which throws otherwise,
 * and both start and stop clear the cache map and every lazy list so they are rebuilt on next use.
 * All lazy lists and the cache-building path share one reentrant lock, which lets a lazy list's
 * init call getTableMetadata or another list's get while already holding it.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.ArgCheck;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.SystemUtils;

public class TableMetadataFactoryImpl implements TableMetadataFactory {
  private volatile boolean _isStarted = false;
  private final ReentrantLock _lock = new ReentrantLock();
  private final ConcurrentHashMap<IEntityType, TableMetadata> _types = new ConcurrentHashMap<IEntityType, TableMetadata>();
  /**
   * Holds a TableMetadata for every persistent entity type; subtypes resolve to their root's
   * metadata, so each table appears once in the set.
   */
  private final LockingLazyVar<Set<TableMetadata>> _rootTableList = new LockingLazyVar<Set<TableMetadata>>(_lock) {

    @Override
    protected Set<TableMetadata> init() {
      HashSet<TableMetadata> rootTableList = new HashSet<TableMetadata>();

      for (IEntityType iEntityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
        IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal(iEntityType);
        if (type.isPersistent()) {
          //only interested in persistent entities
          TableMetadata tm = getTableMetadata(type);
          rootTableList.add(tm);
        }
      }
      return rootTableList;
    }
  };

  private final LockingLazyVar<Set<TableMetadata>> _persistentTables = new LockingLazyVar<Set<TableMetadata>>(_lock) {

    @Override
    protected Set<TableMetadata> init() {
      HashSet<TableMetadata> persistentTables = new HashSet<TableMetadata>(_rootTableList.get());
      Iterator<TableMetadata> iterator = persistentTables.iterator();
      while (iterator.hasNext()) {
        TableMetadata tableMetadata = iterator.next();
        if (!tableMetadata.getType().isPersistent()) {
          iterator.remove();
        }
      }
      return persistentTables;
    }
  };

  private final LockingLazyVar<List<TableMetadata>> _safelyOrderedPersistentTableList = new LockingLazyVar<List<TableMetadata>>(_lock) {

    @Override
    protected List<TableMetadata> init() {
      return buildSafelyOrderedPersistentTableList();
    }
  };

  public static void init()
  {
    DatabaseDependencies.setTableMetadataFactory(new TableMetadataFactoryImpl());
  }

  TableMetadataFactoryImpl() {
  }

  public TableMetadata getTableMetadata(IEntityType type) {
    if (!_isStarted) {
      throw new IllegalStateException("TableMetadataFactory cannot be used before it is started");
    }

    // Metadata is cached per root type, so a subtype and its supertype receive the same
    // TableMetadata instance.
    IEntityType rootType = type.getRootType();
    TableMetadata tableMetadata = _types.get(rootType);

    //if the metadata is not cached yet, obtain the lock and build it there.
    if (tableMetadata == null) {
      _lock.lock();
      try {
        // Checks again under the lock so that two threads missing the cache at once build only one
        // instance and both return it.
        tableMetadata = _types.get(rootType);
        if (tableMetadata == null) {
          tableMetadata = new TableMetadata(rootType);
          _types.put(rootType, tableMetadata);
        }
      } finally {
        _lock.unlock();
      }
    }

    return tableMetadata;
  }

  public DBColumnMetadata getColumn(IPropertyInfo entityPropertyInfo) {
    ArgCheck.nonNull(entityPropertyInfo, "entityPropertyInfo");
    ArgCheck.isTrue(entityPropertyInfo instanceof IEntityPropertyInfo, "entityPropertyInfo");

    // The argument checks above guarantee an entity property, whose owner is cast to an entity
    // type to find its table.
    TableMetadata tableMD = getTableMetadata((IEntityType)entityPropertyInfo.getOwnersType());

    return tableMD.getColumn((IEntityPropertyInfo)entityPropertyInfo);
  }

  public Collection<TableMetadata> getRootTables() {
    return _rootTableList.get();
  }

  public TableMetadata getRootTypeForTableName(String tableName) {
    for (TableMetadata tableMetadata : getRootTables()) {
      // Table names are matched ignoring case; null is returned when no root table matches.
      if (tableMetadata.getTableName().equalsIgnoreCase(tableName)) {
        return tableMetadata;
      }
    }
    return null;
  }

  public Collection<TableMetadata> getPersistentTables() {
    return _persistentTables.get();
  }

  public List<TableMetadata> getSafelyOrderedPersistentTables() {
    return _safelyOrderedPersistentTableList.get();
  }

  public boolean isStarted() {
    return _isStarted;
  }

  /**
   * This builds a list of persistent tables such that every table comes after the tables it references
   * (as given by getSafeOrderingTables).  Tables are sorted by type name first so the order is stable.
   * Throws IllegalStateException if no such ordering can be found.
   */
  private List<TableMetadata> buildSafelyOrderedPersistentTableList() {

    //
    // Create a sorted list of tables, and a set we can use to check
    // whether the tables we reference have been placed yet.
    //
    List<TableMetadata> safeList = new ArrayList<TableMetadata>();
    Set<TableMetadata> safeSet = new HashSet<TableMetadata>();
    // Sorting by type relative name first means each pass visits tables in the same order, so the
    // result is the same between runs.
    List<TableMetadata> tableList = new ArrayList<TableMetadata>(sortTablesByTypeName(getPersistentTables()));

    //Find NameValueMetadata table and place it first
    Iterator<TableMetadata> nvIT = tableList.iterator();
    // NameValueMetadata, when present, is placed first without checking which tables it
    // references.
    while (nvIT.hasNext()) {
      TableMetadata tm = nvIT.next();
      if (tm.getEntityName().equalsIgnoreCase("NameValueMetadata")) {
        safeList.add(tm);
        safeSet.add(tm);
        nvIT.remove();
        break;
      }
    }


    // Each pass places every table whose referenced tables are all placed already, and a table
    // placed early in a pass can satisfy one later in the same pass. For example, if A references
    // B and the sorted list is A, B, the first pass places only B and the second places A, giving
    // B, A.
    while (tableList.size() != 0) {
      boolean progressMade = false;
      Iterator<TableMetadata> tableIT = tableList.iterator();
      while (tableIT.hasNext()) {
        TableMetadata table = tableIT.next();
        boolean satisfied = true;
        for (TableMetadata referencedTable : table.getSafeOrderingTables()) {
          if (!safeSet.contains(referencedTable)) {
            satisfied = false;
            break;
          }
        }
        if (satisfied) {
          safeList.add(table);
          safeSet.add(table);
          tableIT.remove();
          progressMade = true;
        }
      }
      // A pass that places nothing means the remaining tables reference only each other or
      // unplaced tables, so the loop could never finish; the message lists each remaining table
      // with its still-unplaced references.
      if (!progressMade) {
          StringBuilder remainingTables = new StringBuilder();
          for (TableMetadata tableMetadata : tableList) {
              remainingTables.append(SystemUtils.LINE_SEPARATOR);
              remainingTables.append(tableMetadata.getEntityName()).append(" (").append(tableMetadata.getTableName()).append("): ").append(getUnplacedReferences( tableMetadata, safeSet));
          }
          throw new IllegalStateException("Cannot calculate safe ordering, " +
                  "as the data model probably contains a cycle. " +
                  "Remaining tables are: " + remainingTables.toString());
      }
    }
    return safeList;
  }

  private Collection<String> getUnplacedReferences(TableMetadata table, Set<TableMetadata> safeSet) {
      Set<String> unplacedSet = new HashSet<String>();
      for (TableMetadata referencedTable: table.getSafeOrderingTables()) {
        if (!safeSet.contains(referencedTable)) {
            unplacedSet.add(referencedTable.getEntityName() + " (" + referencedTable.getTableName() + ")");
        }
      }
      return unplacedSet;
  }

  /**
   * Utility method - Sort metadata by type name so that the resulting table order is stable.
   */
  private Collection<TableMetadata> sortTablesByTypeName(Collection<TableMetadata> tables) {
    Collection<TableMetadata> sortedTables = new TreeSet<TableMetadata>(new Comparator<TableMetadata>() {
      public int compare(TableMetadata o1, TableMetadata o2) {
        // Tables whose types share a relative name compare as equal here, and the TreeSet keeps
        // only one of them.
        return o1.getType().getRelativeName().compareTo(o2.getType().getRelativeName());
      }
    });

    sortedTables.addAll(tables);
    return sortedTables;
  }

  public  void start() throws Exception {
    _lock.lock();
    try {
      // A second start without an intervening stop fails; stop has no such check and may be called
      // repeatedly.
      if (_isStarted) {
        throw new IllegalStateException("TableMetadataFactory already started. Cannot start again");
      }
      _isStarted = true;
      // Clearing the map and every lazy list means nothing built before this start is reused.
      _types.clear();
      _rootTableList.clear();
      _persistentTables.clear();
      _safelyOrderedPersistentTableList.clear();
    } finally {
      _lock.unlock();
    }
  }

  public void stop() throws Exception {
    _lock.lock();
    try {
      _isStarted = false;
      _types.clear();
      _rootTableList.clear();
      _persistentTables.clear();
      _safelyOrderedPersistentTableList.clear();
    } finally {
      _lock.unlock();
    }
  }
}
