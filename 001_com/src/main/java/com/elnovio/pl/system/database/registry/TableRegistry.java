package com.elnovio.pl.system.database.registry;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.util.Assert;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map of table names to unique identifiers (short names).
 */
public class TableRegistry extends MetadataObjectRegistry {

  /* true when initObjects() has been called */
  private boolean _initObjectsCalled = false;
  private Map<String, UniqueTableIdentifier> _tableIdentifiersByName;
  private Set<String> _uniqueIdentifiers;
  private int _idLength;
  /**
   * Holds the last identifier handed out. It is seeded in initObjects once _idLength is known.
   */
  private char[] _lastUniqueId = null;
  
  /**
   * After sorting, the order is '0'..'9' and then 'b'..'z'. That order decides what each increment
   * produces.
   */
  private static final char[] LEGAL_ID_CHARS = {
    'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'q', 'r', 's', 't', 'v', 'w', 'x', 'z',
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

  private char[] _orderedLegalChars;
  private Map<Character, Integer> _legalCharIndexMap = new HashMap<Character, Integer>();

  public static void init() {
    DatabaseDependencies.setTableRegistry(new TableRegistry());
    EncryptedColumnRegistry.init();
  }

  /**
   * The index map gives each legal char's position in the sorted order, so an increment is a
   * single lookup.
   */
  public TableRegistry() {
    // We want the legal characters in ascending order.  We'll use this order when incrementing
    // the unique identifiers so they are predictable.
    _orderedLegalChars = new char[LEGAL_ID_CHARS.length];
    System.arraycopy(LEGAL_ID_CHARS, 0, _orderedLegalChars, 0, _orderedLegalChars.length);
    Arrays.sort(_orderedLegalChars);
    for (int ctr = 0; ctr < _orderedLegalChars.length; ctr++) {
      Character character = _orderedLegalChars[ctr];
      _legalCharIndexMap.put(character, StaticInt.get(ctr));
    }
  }

  @Override
  public void initObjects() {
    _initObjectsCalled = true;
    _tableIdentifiersByName = new CaseInsensitiveHashMap();
    _uniqueIdentifiers = new HashSet<String>();
    // Read the length of the ID column of the managed entity so generated identifiers fit into it
    _idLength = DBColumnMetadata.getColumn(TableRegistryEntry.IDNAME_PROP.get()).getDataType().asPersistentDataType().getLength();
    // This should be null here, but just in case it isn't...
    resetLastUniqueId();

    if (managedTableExists()) {
      Query q = new QueryImpl<>(TableRegistryEntry.TYPE.get());
      IQueryResult<KeyableBean, QueryRow> qp = q.select(new QueryColumnBeanPath(TableRegistryEntry.TABLENAME_PROP.get()),
                                 new QueryColumnBeanPath(TableRegistryEntry.IDNAME_PROP.get()));
      qp.orderBy(new QueryColumnBeanPath(TableRegistryEntry.TABLENAME_PROP.get()));
      Iterator it = qp.iterator();
      while (it.hasNext()) {
        QueryRow row = (QueryRow) it.next();
        String tableName = (String) row.getColumn(0);
        String uniqueIdentifier = (String) row.getColumn(1);
        // Identifiers loaded from the table are flagged true, and generated ones false. Name
        // lookups ignore case.
        _tableIdentifiersByName.put(tableName, new UniqueTableIdentifier(tableName, uniqueIdentifier, true));
        _uniqueIdentifiers.add(uniqueIdentifier);
      }
    }
  }

  @Override
  IEntityType getManagedEntity() {
    return TableRegistryEntry.TYPE.get();
  }

  /**
   * Gets the short name for a managed table.  Creates a new short name for unmanaged tables.
   * If it's a managed table, a unique identifier will have already been created.
   *
   * @param tableName - the table to find the identifier for
   */
  public UniqueTableIdentifier getId(String tableName) {
    Assert.check(_initObjectsCalled ? null : "initObjects() hasn't been called yet");
    UniqueTableIdentifier uti = _tableIdentifiersByName.get(tableName);
    return uti != null ? uti : getUniqueId(tableName);
  }

  /**
   * @return the tableIdentifiersByName
   */
  public Map<String, UniqueTableIdentifier> getTableIdentifiersByName() {
    return _tableIdentifiersByName;
  }

  /**
   * Creates a new unique identifier for a table, starting from the last generated identifier and
   * skipping identifiers that are already in use, and caches it.
   *
   * @param tableName the table to create the identifier for
   */
  protected synchronized UniqueTableIdentifier getUniqueId(String tableName) {
    Assert.check(_initObjectsCalled ? null : "initObjects() hasn't been called yet");
    // The first candidate is the last identifier itself. After a reset this is all '0's, which is
    // handed out if unused.
    String candidate = String.valueOf(_lastUniqueId);
    while (_uniqueIdentifiers.contains(candidate)) {
      // Each increment works on a fresh copy of candidate, so _lastUniqueId changes only once a
      // free identifier is found.
      candidate = String.valueOf(incrementId(candidate.toCharArray(), _lastUniqueId.length -1));
    }
    _lastUniqueId = candidate.toCharArray();
    UniqueTableIdentifier uti = new UniqueTableIdentifier(tableName, candidate, false);
    _tableIdentifiersByName.put(tableName, uti);
    _uniqueIdentifiers.add(candidate);
    return uti;
  }

  /**
   * Increments a fixed-length char array like ['2', '2', 'z'].  The algorithm works through the array
   * from right to left, finding the first character that can be incremented.  For 'z' we do a roll-over to '0'
   * and continue shifting to the left.  The array has the same length as the datamodel column that the
   * unique identifiers are stored in.
   *
   * @param lastId the current value of the last generated unique id
   * @param pos    the position in the array to bubble into.  Shifts right to left.
   */
  private char[] incrementId(char[] lastId, int pos) {
    Assert.check(pos >= 0 ? null : "pos expected to be >= 0");
    // The comparison relies on the chars being sorted. For example, ['2','2','z'] becomes
    // ['2','3','0'], and '9' steps to 'b'.
    if (lastId[pos] < _orderedLegalChars[_orderedLegalChars.length - 1]) {
      Integer currIndex = _legalCharIndexMap.get(lastId[pos]);
      lastId[pos] = _orderedLegalChars[currIndex + 1];
      return lastId;
    }
    // we can't increment this element - roll over and bubble-shift into the lower-priority char
    char[] newId = incrementId(lastId, pos - 1);
    newId[pos] = _orderedLegalChars[0];
    return newId;
  }

  protected void resetLastUniqueId() {
    _lastUniqueId = new char[_idLength];
    for (int ctr = 0; ctr < _idLength; ctr++) {
      _lastUniqueId[ctr] = _orderedLegalChars[0];
    }    
  }

  /**
   * Removes existing ids by table name.
   */
  protected void resetIdsByTableName() {
    _tableIdentifiersByName.clear();
  }
}
