package com.elnovio.commons.metadata.datatype2.def;

import com.elnovio.commons.config.CommonsConfigResourceKeys;

import gw.pl.file.FileBlock;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and caches *.dti files within the datatypes directory, including
 * parsed versions of those files.
 */
public class DataTypeDefLoader {

  /**
   * Default file extension for data-type definition files.
   */
  public static final String FILE_EXTENSION = ".dti";

  /**
   * Built on the first getInstance call. reset() clears it so the next call builds a new loader
   * with an empty cache, while callers that kept the old instance keep its old cache.
   */
  private static final LockingLazyVar<DataTypeDefLoader> _instanceCache =
      new LockingLazyVar<DataTypeDefLoader>() {
        @Override
        protected DataTypeDefLoader init() {
          return new DataTypeDefLoader();
        }
      };

  private final ConcurrentHashMap<Object, DataTypeDefNode>
          _dataTypeDefsByName = new ConcurrentHashMap<>();

  /**
   * Returns the singleton instance of the data-type definition loader for this JVM.
   *
   * @return  The singleton instance of the data-type definition loader for this JVM.
   */
  public static DataTypeDefLoader getInstance() {
    return _instanceCache.get();
  }

  private DataTypeDefLoader() {
  }

  /**
   * Returns the definition for the named data type as it is stored on
   * disk within the datatypes directory.
   *
   * @return  The definition for the named data type, or null if the file name
   *          found on disk does not match the name exactly.
   */
  public DataTypeDefNode getDataTypeDef(String name) {
    // Only successful lookups are cached. A name with no matching file is read from disk again on
    // every call. A null name throws, because ConcurrentHashMap rejects null keys.
    DataTypeDefNode def = _dataTypeDefsByName.get(name);
    if (def == null) {
      File defFile = getDataTypeDefFile(name);
      try {
        String fileFound = defFile.getCanonicalFile().getName();
        // The canonical name is the name as stored on disk. A request that differs from it returns
        // null and is not cached. For "money" the stored name must be exactly "money.dti".
        if (name.equals(fileFound.substring(0, fileFound.length() - FILE_EXTENSION.length()))) {
          def = DataTypeDefNode.parse(defFile);
          // Two threads may both parse the same file. putIfAbsent keeps the first result, so every
          // caller gets the same node instance.
          DataTypeDefNode prev = _dataTypeDefsByName.putIfAbsent(name, def);
          if(prev != null) {
            def = prev;
          }
        }
      } catch(IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return def;
  }

  /**
   * Returns the names of all data-type definitions by walking the
   * datatypes directory looking for all definitions.
   *
   * @return  The names of all data-type definitions by walking the
   *          datatypes directory looking for all definitions.
   */
  public Set<String> getDataTypeDefNames() {
    final HashSet<String> names = new HashSet<String>();
    CommonsConfigResourceKeys.DATATYPES_DIR.getDir().eachFileWithSuffix(
            new FileBlock() {
              @Override
              public void run(File file) {
                String fileName = file.getName();
                // Strips the suffix, so "money.dti" becomes "money". Only files with that suffix
                // reach this block.
                names.add(fileName.substring(0, fileName.length() - FILE_EXTENSION.length()));
              }
            }, FILE_EXTENSION);
    return names;
  }

  public static void reset() {
    _instanceCache.clear();
  }

  public File getDataTypeDefFile(String name) {
    return CommonsConfigResourceKeys.DATATYPES_DIR.getDir().getFile(name + FILE_EXTENSION);
  }
}
