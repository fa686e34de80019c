/*
 * Builds and caches one TableMetadata per root entity type, plus several derived table
 * collections. getTableMetadata is the only place that creates table metadata, and the lazy
 * collections below are filled by walking all entity types from the intrinsic type factory and
 * passing each through it, so subtypes collapse onto their root's table. All caches share one
 * ReentrantLock and are emptied by both start and stop, and getTableMetadata throws until start
 * has been called.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.util.concurrent.LazyVar;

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

public class TableMetadataFactoryImpl implements TableMetadataFactory
  {
    /**
     * Volatile so that the unlocked check in getTableMetadata sees start and stop made on other
     * threads.
     */
    private volatile boolean _isStarted = false;
    /**
     * Guards creation of entries in _types and the start/stop resets, and is handed to every
     * LazyVar below.
     */
    private final ReentrantLock _lock = new ReentrantLock();
    /**
     * Keyed by root entity type only, so subtypes never get their own entry.
     */
    private final ConcurrentHashMap<IEntityType, TableMetadata> _types = new ConcurrentHashMap<IEntityType, TableMetadata>();
    private final LazyVar<Collection<TableMetadata>> _consistentChildren = new LazyVar<Collection<TableMetadata>>(_lock)
    {
      protected Collection<TableMetadata> init()
      {
        return buildConsistentChildren();
      }
    };
    /**
     * Holds a table for every persistent, non-component entity type; because each type maps to its
     * root, several subtypes yield one shared TableMetadata, which the set keeps once.
     */
    private final LazyVar<Set<TableMetadata>> _rootTableList = new LazyVar<Set<TableMetadata>>(_lock)
    {
      protected Set<TableMetadata> init()
      {
        HashSet<TableMetadata> rootTableList = new HashSet<TableMetadata>();
        for (IEntityType iEntityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
        {
          IEntityTypeInternal type = (IEntityTypeInternal) iEntityType;
          if (!type.isComponent() && type.isPersistent())
          {
            TableMetadata tm = getTableMetadata(type);
            rootTableList.add(tm);
          }
        }
        return rootTableList;
      }
    };
    /**
     * Copies the root set before filtering, so removing non-persistent types here leaves the root
     * set unchanged.
     */
    private final LazyVar<Set<TableMetadata>> _persistentTables = new LazyVar<Set<TableMetadata>>(_lock)
    {
      protected Set<TableMetadata> init()
      {
        HashSet<TableMetadata> persistentTables = new HashSet<TableMetadata>(_rootTableList.get());
        Iterator<TableMetadata> iterator = persistentTables.iterator();
        while (iterator.hasNext())
        {
          TableMetadata tableMetadata = iterator.next();
          if (!tableMetadata.getType().isPersistent())
          {
            iterator.remove();
          }
        }
        return persistentTables;
      }
    };
    private final LazyVar<List<TableMetadata>> _safelyOrderedPersistentTableList = new LazyVar<List<TableMetadata>>(_lock)
    {
      protected List<TableMetadata> init()
      {
        return buildSafelyOrderedPersistentTableList();
      }
    };

    public static void init()
      {
        DatabaseDependencies.setTableMetadataFactory(new TableMetadataFactoryImpl());
      }

    TableMetadataFactoryImpl()
    {
    }

    /**
     * Every type, subtypes included, is resolved to its root type first, so a whole hierarchy
     * shares one TableMetadata.
     */
    public TableMetadata getTableMetadata(IEntityType type)
      {
        if (!_isStarted)
          {
            throw new IllegalStateException("TableMetadataFactory cannot be used before it is started");
          }

        IEntityType rootType = type.getRootType();
        TableMetadata tableMetadata = _types.get(rootType); // lock free fast path - safe due to concurrent HashMap
        if (tableMetadata == null)
          {
            _lock.lock();
            try
              {
                // Checked again under the lock because another thread may have created the entry
                // between the unlocked read and taking the lock; without it, one root type could
                // get two TableMetadata objects.
                tableMetadata = _types.get(rootType);
                if (tableMetadata == null)
                  {
                    tableMetadata = new TableMetadata(rootType);
                    _types.put(rootType, tableMetadata);
                  }
              }
            finally
              {
                _lock.unlock();
              }
          }

        return tableMetadata;
      }

    /**
     * Uses a list, so a root table is added once for each of its persistent types that reports
     * consistent children.
     */
    private Collection<TableMetadata> buildConsistentChildren()
    {
      ArrayList<TableMetadata> consistentChildren = new ArrayList<TableMetadata>();
      for (IEntityType entityIntrinsicType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes())
      {
        if (entityIntrinsicType.isPersistent())
        {
          TableMetadata cd = getTableMetadata(entityIntrinsicType);
          if (cd.hasConsistentChildren())
          {
            consistentChildren.add(cd);
          }
        }
      }

      return consistentChildren;
    }

    public Collection<TableMetadata> getConsistentChildren()
    {
      return _consistentChildren.get();
    }

    /**
     * The owner type is cast to IEntityType and mapped to its root, so a property declared on a
     * subtype resolves through its root's table.
     */
    public DBColumnMetadata getColumn(IPropertyInfo entityPropertyInfo)
      {
        ArgCheck.nonNull(entityPropertyInfo, "entityPropertyInfo");

        TableMetadata tableMD = getTableMetadata((IEntityType) entityPropertyInfo.getOwnersType());
        return tableMD.getColumn(entityPropertyInfo);
      }

    public Collection<TableMetadata> getRootTables()
      {
        return _rootTableList.get();
      }

    /**
     * Linear scan of the root tables with an exact, case-sensitive name match; returns null when
     * nothing matches.
     */
    public TableMetadata getRootTypeForTableName(String tableName)
      {
        for (TableMetadata tableMetadata : getRootTables())
          {
            if (tableMetadata.getTableName().equals(tableName))
              return tableMetadata;
          }
        return null;
      }

    public Collection<TableMetadata> getPersistentTables()
      {
        return _persistentTables.get();
      }

    public List<TableMetadata> getSafelyOrderedPersistentTables()
    {
      return _safelyOrderedPersistentTableList.get();
    }

    /**
     * Each pass over the remaining tables places every table whose referenced tables are all
     * placed. For example, with A referencing B in name order A, B, the first pass skips A and
     * places B, and the second places A, giving B, A.
     */
    private List<TableMetadata> buildSafelyOrderedPersistentTableList()
    {
      List<TableMetadata> safeList = new ArrayList<TableMetadata>();
      Set<TableMetadata> safeSet = new HashSet<TableMetadata>();
      List<TableMetadata> tableList = new ArrayList<TableMetadata>(sortTablesByTypeName(getPersistentTables())); // Sort the tables so the final order is deterministic and repeatable

      // NameValueMetadata is always placed first
      Iterator<TableMetadata> nvIT = tableList.iterator();
      while (nvIT.hasNext())
      {
        TableMetadata tm = nvIT.next();
        // Matched on entity name ignoring case, and the break stops at the first match.
        if (tm.getEntityName().equalsIgnoreCase("NameValueMetadata"))
        {
          safeList.add(tm);
          safeSet.add(tm);
          nvIT.remove();
          break;
        }
      }

      while (tableList.size() != 0)
      {
        // A pass that places nothing means the remaining tables can never be satisfied, and this
        // flag is what ends the loop with an exception.
        boolean progressMade = false;
        Iterator<TableMetadata> tableIT = tableList.iterator();
        while (tableIT.hasNext())
        {
          TableMetadata table = tableIT.next();

          boolean satisfied = true;
          for (TableMetadata referencedTable : table.getSafeOrderingTables())
          {
            if (!safeSet.contains(referencedTable))
            {
              satisfied = false;
              break;
            }
          }

          if (satisfied)
          {
            safeList.add(table);
            // Added to safeSet at once, so later tables in the same pass may already depend on
            // this one.
            safeSet.add(table);
            tableIT.remove();
            progressMade = true;
          }
        }

        if (!progressMade)
        {
          StringBuffer remainingTables = new StringBuffer();
          for (TableMetadata tableMetadata : tableList)
          {
            remainingTables.append(SystemUtils.LINE_SEPARATOR);
            remainingTables.append(tableMetadata.getEntityName()).append(" (").append(tableMetadata.getTableName()).append("): ").append(getUnplacedReferences(tableMetadata, safeSet));
          }
          throw new IllegalStateException("Cannot calculate safe ordering, as the data model probably contains a cycle. Remaining tables are: " + remainingTables.toString());
        }
      }

      return safeList;
    }

    /**
     * Lists, for the error message, the referenced tables of one stuck table that are still
     * unplaced, each as entity name with table name in parentheses.
     */
    private Collection<String> getUnplacedReferences(TableMetadata table, Set<TableMetadata> safeSet)
    {
      Set<String> unplacedSet = new HashSet<String>();
      for (TableMetadata referencedTable : table.getSafeOrderingTables())
      {
        if (!safeSet.contains(referencedTable))
        {
          unplacedSet.add(referencedTable.getEntityName() + " (" + referencedTable.getTableName() + ")");
        }
      }
      return unplacedSet;
    }

    private Collection<TableMetadata> sortTablesByTypeName(Collection<TableMetadata> tables)
    {
      Collection<TableMetadata> sortedTables = new TreeSet<TableMetadata>(new Comparator<TableMetadata>()
      {
        public int compare(TableMetadata o1, TableMetadata o2)
        {
          return o1.getType().getRelativeName().compareTo(o2.getType().getRelativeName());
        }
      });
      sortedTables.addAll(tables);
      return sortedTables;
    }

    /**
     * Throws if already started; otherwise clears the type cache and every lazy collection, so
     * each is rebuilt from the current entity types on first use.
     */
    public void start() throws Exception
      {
        _lock.lock();
        try
          {
            if (_isStarted)
              {
                throw new IllegalStateException("TableMetadataFactory already started. Cannot start again");
              }
            _isStarted = true;
            _types.clear();
            _consistentChildren.clear();
            _rootTableList.clear();
            _persistentTables.clear();
            _safelyOrderedPersistentTableList.clear();
          }
        finally
          {
            _lock.unlock();
          }
      }

    /**
     * Unlike start, this can be called repeatedly; it marks the factory stopped and drops all
     * cached metadata.
     */
    public void stop() throws Exception
      {
        _lock.lock();
        try
          {
            _isStarted = false;
            _types.clear();
            _consistentChildren.clear();
            _rootTableList.clear();
            _persistentTables.clear();
            _safelyOrderedPersistentTableList.clear();
          }
        finally
          {
            _lock.unlock();
          }
      }
  }
