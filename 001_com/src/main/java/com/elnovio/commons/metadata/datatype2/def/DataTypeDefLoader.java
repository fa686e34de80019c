/*
 * Parses datatype definition files named "<name>.dti" from the configured datatypes directory on
 * demand, and caches each parsed node by name in a process-wide singleton. getInstance builds the
 * singleton on first use. reset drops it, so the next getInstance starts with an empty cache and
 * rereads the files.
 */
package com.elnovio.commons.metadata.datatype2.def;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.file.FileBlock;

import gw.util.concurrent.LazyVar;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataTypeDefLoader {
  public static final String FILE_EXTENSION = ".dti";

  private static final LazyVar<DataTypeDefLoader> _instanceCache = new LazyVar<DataTypeDefLoader>() {
    @Override
    protected DataTypeDefLoader init() {
      return new DataTypeDefLoader();
    }
  };

  public static DataTypeDefLoader getInstance() {
    return _instanceCache.get();
  }

  private final ConcurrentHashMap<Object, DataTypeDefNode> _dataTypeDefsByName = new ConcurrentHashMap<>();

  private DataTypeDefLoader() { }

  /**
   * A parse or schema failure throws out of this method and leaves nothing cached for that name,
   * so a later call tries the file again.
   */
  public DataTypeDefNode getDataTypeDef(String name) {
    DataTypeDefNode def = _dataTypeDefsByName.get(name);
    if (def == null) {
      File defFile = getDataTypeDefFile(name);
      def = DataTypeDefNode.parse(defFile);
      // Two threads may both miss and parse the same file. putIfAbsent keeps whichever node was
      // stored first, and both callers return that one, so each name maps to a single shared node.
      DataTypeDefNode prev = _dataTypeDefsByName.putIfAbsent(name, def);
      if (prev != null) {
        def = prev;
      }
    }
    return def;
  }

  public Set<String> getDataTypeDefNames() {
    // The set is rebuilt from a directory scan on every call and is not cached.
    final HashSet<String> names = new HashSet<String>();
    CommonsConfigResourceKeys.DATATYPES_DIR.getDir().eachFileWithSuffix(new FileBlock() {
      @Override
      public void run(File file) {
        String fileName = file.getName();
        // Strips the extension from the file name, e.g. "money.dti" becomes "money".
        names.add(fileName.substring(0, fileName.length() - FILE_EXTENSION.length()));
      }
    }, FILE_EXTENSION);
    return names;
  }

  public static void reset() {
    _instanceCache.clear();
  }

  private File getDataTypeDefFile(String name) {
    return CommonsConfigResourceKeys.DATATYPES_DIR.getDir().getFile(name + FILE_EXTENSION);
  }
}
