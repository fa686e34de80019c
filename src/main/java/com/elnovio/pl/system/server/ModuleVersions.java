package com.elnovio.pl.system.server;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container of ModuleVersion objects representing all Elnovio modules in a classpath.
 */
public class ModuleVersions {

  private static final Logger logger = LoggerFactory.getLogger(ModuleVersions.class);

  private Map<Key, Set<ModuleVersion>> moduleVersionsGrouped = new LinkedHashMap<>();
  private Set<ModuleVersion> moduleVersions = new LinkedHashSet<>();


  /**
   * A key for map from version & commit pair to list of modules with such pair.
   */
  public static final class Key {
    private String version;
    private String commit;

    private Key(String version, String commit) {
      this.version = version;
      this.commit = commit;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      Key that = (Key) o;

      return commit.equals(that.commit) && version.equals(that.version);
    }

    @Override
    public int hashCode() {
      int result = version.hashCode();
      result = 31 * result + commit.hashCode();
      return result;
    }

    public String getVersion() {
      return version;
    }

    public String getCommit() {
      return commit;
    }
  }

  private static final ModuleVersions INSTANCE;

  static {
    INSTANCE = new ModuleVersions();
    try {
      loadAllModuleVersions(INSTANCE);
    } catch (RuntimeException e) {
      logger.error("Failed to load module versions", e);
      throw e;
    }
  }

  public static ModuleVersions get() {
    return INSTANCE;
  }


  /**
   * @return A set of all modules specified as a set of ModuleVersion objects.
   */
  public Set<ModuleVersion> getModuleVersions() {
    return Collections.unmodifiableSet(moduleVersions);
  }

  /**
   * @return Map of modules grouped by version and commit hash from where they were built.
   *  Map contains Key constructed from version-commit pair and corresponding list of modules.
   */
  public Map<Key, Set<ModuleVersion>> getModuleVersionsGrouped() {
    return Collections.unmodifiableMap(moduleVersionsGrouped);
  }

  /**
   * Adds a ModuleVersion to this object corresponding to loaded module version object.
   * @param moduleVersion to add to this collection.
   */
  void add(ModuleVersion moduleVersion) {
    moduleVersions.add(moduleVersion);

    Key key = new Key(moduleVersion.getVersion(), moduleVersion.getCommit());
    Set<ModuleVersion> versionsByKey = moduleVersionsGrouped.get(key);
    if (versionsByKey == null) {
      versionsByKey = new LinkedHashSet<>();
      moduleVersionsGrouped.put(key, versionsByKey);
    }
    versionsByKey.add(moduleVersion);
  }

  static void loadAllModuleVersions(ModuleVersions moduleVersions) {
    final Enumeration<URL> resourceURLs;
    try {
      resourceURLs = ModuleVersion.class.getClassLoader().getResources(ModuleVersion.MODULE_VERSION_FILENAME);
    } catch (IOException e) {
      throw new RuntimeException(String.format("Failed to read resource URLs by name %s",
          ModuleVersion.MODULE_VERSION_FILENAME), e);
    }
    while (resourceURLs.hasMoreElements()) {
      URL resourceURL = resourceURLs.nextElement();
      logger.trace("Loading version from {} URL", resourceURL);
      ModuleVersion moduleVersion = ModuleVersion.loadModuleVersion(resourceURL);
      if (moduleVersion != null) {
        moduleVersions.add(moduleVersion);
      }
    }
  }

}
