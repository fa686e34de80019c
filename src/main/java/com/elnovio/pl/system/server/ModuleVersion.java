package com.elnovio.pl.system.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.annotation.Nullable;

/**
 * A representation of properties file describing a name and a version of Elnovio module.
 * Final jar files with these properties files are expected to contain properties file "gw-module-version.properties"
 * with following properties: "name", "version", "commit".
 * Where name corresponds to name of the module, commit corresponds to a hash of the commit in source control
 * this version of jar file was generated from, and version corresponds to specific version of the module.
 */
public class ModuleVersion {

  private static final String NAME_PROPERTY = "name";
  private static final String VERSION_PROPERTY = "version";
  private static final String COMMIT_PROPERTY = "commit";

  static final String MODULE_VERSION_FILENAME = "gw-module-version.properties";

  private String moduleName;
  private String version;
  private String commit;

  ModuleVersion(String moduleName, String version, String commit) {
    this.moduleName = moduleName;
    this.version = version;
    this.commit = commit;
  }

  /**
   * @return a name of the module
   */
  public String getModuleName() {
    return moduleName;
  }

  /**
   * @return a version of the module
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return a hash of the commit in source control this version of jar file was generated from
   */
  public String getCommit() {
    return commit;
  }

  private static String getOrFail(Properties properties, String property, URL url) {
    String value = properties.getProperty(property);
    if (value == null || value.trim().isEmpty()) {
      throw new RuntimeException(String.format("Property %s not found in resource %s", property, url));
    }
    return value;
  }

  /**
   * @param url location of properties file describing module version.
   * @return a ModuleVersion object which represents its instance
   */
  @Nullable
  static ModuleVersion loadModuleVersion(URL url) {
    try (InputStream is = url.openStream()) {
      Properties properties = new Properties();
      properties.load(is);
      return new ModuleVersion(getOrFail(properties, NAME_PROPERTY, url),
          getOrFail(properties, VERSION_PROPERTY, url),
          getOrFail(properties, COMMIT_PROPERTY, url));
    } catch (IOException e) {
      throw new RuntimeException(String.format("Failed to read module version from url %s", url), e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ModuleVersion)) {
      return false;
    }

    ModuleVersion version1 = (ModuleVersion) o;

    return commit.equals(version1.commit)
        && moduleName.equals(version1.moduleName)
        && version.equals(version1.version);
  }

  @Override
  public int hashCode() {
    int result = moduleName.hashCode();
    result = 31 * result + version.hashCode();
    result = 31 * result + commit.hashCode();
    return result;
  }

}
