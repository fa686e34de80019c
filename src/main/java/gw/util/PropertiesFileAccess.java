/*
 * Loads .properties files from the current module's source path and caches each one by the file
 * name it was requested under. getProperty goes through getProperties, which reads the shared
 * concurrent map and loads the file only on a miss. A file that is not found is never cached, so
 * each later request searches the source path again and logs the warning again.
 */
package gw.util;

import gw.api.system.PLLoggerCategory;
import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesFileAccess {
  /**
   * Holds only files that loaded; a missing file leaves no entry.
   */
  private static final Map<String, Properties> _propertiesByFile = new ConcurrentHashMap<>();

  public static String getProperty(String file, String property) {
    Properties properties = getProperties(file);
    return properties != null ? properties.getProperty(property) : null;
  }

  public static Properties getProperties(String file) {
    Properties properties;
    if (_propertiesByFile.containsKey(file)) {
      properties = _propertiesByFile.get(file);
    } else {
      properties = loadProperties(file);
      if (properties != null) {
        _propertiesByFile.put(file, properties);
      }
      else {
        PLLoggerCategory.SERVER.warn("Requested properties file {} not found", file);
      }
    }


    return properties;
  }

  private static Properties loadProperties(String file) {
    // Directories are searched in source-path order, and the first one holding the file wins.
    for (IDirectory dir : TypeSystem.getCurrentModule().getSourcePath()) {
      IFile propFile = dir.file(file);
      if (propFile != null && propFile.exists()) {
        try (InputStream in = propFile.openInputStream()) {
          Properties properties = new Properties();
          properties.load(in);
          return properties;
        }
        catch (IOException e) {
          // A read failure propagates unchecked rather than returning null, so it is not logged as
          // not found.
          throw new UncheckedIOException(e);
        }
      }
    }

    return null;
  }
}
