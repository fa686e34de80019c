/*
 * Maps between fully qualified names of the form "pkg.sub.Name-version" and files kept under the
 * configured schema, mapping, filter and swagger virtual directories, and back again. A name is
 * split at its first "-" into a dotted name and a version; the dotted prefix picks subdirectories
 * and the last component becomes the file's base name. The reverse direction, getPackageString,
 * walks a file's parent directories up to an integration/<kind> base directory to rebuild the
 * dotted prefix. checkPath compares a filter file's actual location with the one its name and
 * version imply.
 */
package com.elnovio.pl.json.util;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;

import gw.api.json.JsonLocation;
import gw.api.json.JsonVersion;
import gw.api.json.filter.Filter;
import gw.pl.util.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFileUtil
{
  private static final String BASE_FILE_JSON_SUFFIX = ".json";
  private static final String BASE_FILE_XSD_SUFFIX = ".xsd";

  /**
   * Each suffix holds the full compound extension, so getFileImpl, getFileName and IView_FType
   * match or append it directly after "name-version".
   */
  public static final String SCHEMA_FILE_JSON_SUFFIX = ".schema.json";
  public static final String SCHEMA_FILE_XSD_SUFFIX = ".schema.xsd";
  public static final String MAPPING_FILE_JSON_SUFFIX = ".mapping.json";
  public static final String FILTER_FILE_SUFFIX = ".gql";
  public static final String SWAGGER_FILE_SUFFIX = ".swagger.yaml";
  public static final String SWAGGER_JSON_FILE_SUFFIX = ".swagger.json";

  /**
   * ROOT_DIR followed by one of the four directory names below marks the base directory where
   * package paths begin, both in getPackageString and in checkPath.
   */
  public final static String ROOT_DIR = "integration";
  public final static String SCHEMAS_DIR = "schemas";
  public final static String MAPPINGS_DIR = "mappings";
  public final static String FILTERS_DIR = "filters";
  public final static String SWAGGER_DIR = "apis";


  /**
   * Names are split only at the first "-", so a version may contain further dashes, but a base
   * name may not.
   */
  private static final String FQN_COMPONENT_SEPARATOR = "-";
  private static final String PACKAGE_SEPARATOR = ".";
  private static final String PACKAGE_SEPARATOR_REGEX = "\\.";

  /**
   * The four getFileFor... methods differ only in the root directory key and suffix they hand to
   * getFileImpl.
   */
  public static File getFileForSchema(String nameAndVersion)
  {
    return getFileImpl(nameAndVersion, PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY, SCHEMA_FILE_JSON_SUFFIX);
  }

  public static File getFileForMapping(String nameAndVersion)
  {
    return getFileImpl(nameAndVersion, PLConfigResourceKeys.JSON_MAPPING_DIR_KEY, MAPPING_FILE_JSON_SUFFIX);
  }

  public static File getFileForFilter(String nameAndVersion)
  {
    return getFileImpl(nameAndVersion, PLConfigResourceKeys.JSON_FILTERS_DIR_KEY, FILTER_FILE_SUFFIX);
  }
  
  public static File getFileForSwaggerSchema(String nameAndVersion) {
    return getFileImpl(nameAndVersion, PLConfigResourceKeys.SWAGGER_DIR, SWAGGER_FILE_SUFFIX);
  }

  // returns File as specified as name
  private static File getFileImpl(String nameAndVersion, VDirKey rootDir, String fileSuffix)
  {
    // Example: "a.b.Policy-1.0" splits into ["a.b.Policy", "1.0"], the namespace becomes
    // ["a","b","Policy"], and the result is the file "Policy-1.0" plus the suffix in root/a/b.
    String[] parts = getNameAndVersion(nameAndVersion);
    String versionStr = parts[1];
    String[] namespace = parts[0].split(PACKAGE_SEPARATOR_REGEX);

    VirtualDirectory directory = rootDir.getDir();
    // Every namespace component except the last is a subdirectory; a name with no dots stays in
    // the root directory.
    for (int i = 0; i < namespace.length - 1; i++)
    {
      directory = directory.getDir(namespace[i]);
    }

    String validatedVersionStr;
    try
    {
      // Building a JsonVersion rejects a malformed version; any failure is rethrown as a
      // JsonValidationException located at name plus suffix.
      validatedVersionStr = new JsonVersion(versionStr).toString(); // to ensure the specified version string is valid
    }
    catch (Exception e)
    {
      throw new JsonValidationException(new JsonLocation(nameAndVersion + fileSuffix, null),
        "Java.Json.File.BadVersion", nameAndVersion, e.getMessage());
    }
    // Any occurrence of the normalised version text is removed from the base name, while the file
    // name built below still uses the raw versionStr.
    String baseName = namespace[namespace.length - 1].replace(validatedVersionStr, "");
    if (!FileUtil.isValidPortableFileName(baseName))
    {
      throw new JsonValidationException(new JsonLocation(nameAndVersion, null),
        "Java.Json.File.BadBaseName", nameAndVersion, baseName, "+'\"/\\[]:;|=,?<>*");
    }
    return directory.getFile(baseName + FQN_COMPONENT_SEPARATOR + versionStr + fileSuffix);
  }

  // A simple function for casual consumers to return a file name that includes its file-based package name.
  @NotNull
  public static String getFileNameAndPackage(final File file) {
    // Example: a file "F-1.gql" in integration/filters/a/b yields "a.b.F-1.gql", extension kept.
    String packageName = getPackageString(file.getParentFile().toPath());
    return packageName + file.getName();
  }

  /**
   * Converts a directory path into a package prefix, made of the directory names below the
   * ROOT_DIR/(SCHEMAS_DIR|MAPPINGS_DIR|FILTERS_DIR|SWAGGER_DIR) base directory, each followed by a period.
   *
   * Note the trailing period is always included when the result is not empty.
   *
   * @param path the directory path to convert.
   * @return a string, representing #path#'s package component.
   */
  @NotNull
  private static String getPackageString(final Path path) {
    // Recursion also stops at the filesystem top, so for a path outside any base directory the
    // prefix holds the directory names below the topmost one.
    if(path == null || path.getParent() == null || path.getParent().getFileName() == null) {
      return "";
    }

    // The base directory itself contributes nothing; each level beneath it adds "dir." in top-down
    // order because the recursive call is prepended.
    if(path.getParent().getFileName().toString().equals(ROOT_DIR) &&
      (path.getFileName().toString().equals(SCHEMAS_DIR) ||
        path.getFileName().toString().equals(MAPPINGS_DIR) ||
        path.getFileName().toString().equals(FILTERS_DIR) ||
        path.getFileName().toString().equals(SWAGGER_DIR))) {
      return "";
    } else {
      return getPackageString(path.getParent()) + path.getFileName().toString() + PACKAGE_SEPARATOR;
    }
  }
  
  @NotNull
  public static String getSchemaFileName(String fullyQualifiedName)
  {
    String[] parts = getNameAndVersion(fullyQualifiedName);
    return getFileName(parts[0], parts[1], SCHEMA_FILE_JSON_SUFFIX);
  }

  /**
   * Example: "a.B-1-beta" gives ["a.B", "1-beta"]; a name with no "-" at all throws
   * JsonValidationException.
   */
  @NotNull
  public static String[] getNameAndVersion(String fullyQualifiedName)
  {
    String[] parts = fullyQualifiedName.split(FQN_COMPONENT_SEPARATOR, 2);
    if (parts.length != 2)
    {
      throw new JsonValidationException(new JsonLocation(fullyQualifiedName, null), "Java.Json.File.BadName", fullyQualifiedName);
    }
    return parts;
  }

  @NotNull
  public static String getFullyQualifiedName(String name, JsonVersion version)
  {
    // The version text comes from JsonVersion.toString, so the String overload below also
    // validates versionStr by constructing a JsonVersion.
    return String.format("%s%s%s", name, FQN_COMPONENT_SEPARATOR, version.toString());
  }

  @NotNull
  public static String getFullyQualifiedName(String name, String versionStr)
  {
    return getFullyQualifiedName(name, new JsonVersion(versionStr));
  }

  @NotNull
  public static String getFullyQualifiedNameFromFile(File file)
  {
    return IView_FType.getFullyQualifiedNameFromFile(file);
  }

  @NotNull
  public static String getFileName(@NotNull JsonBaseImpl base)
  {
    String ext;
    // Only schemas and mappings have a file type here; any other JsonBaseImpl subtype throws
    // IllegalStateException.
    if (base instanceof JsonSchemaImpl)
    {
      ext = SCHEMA_FILE_JSON_SUFFIX;
    }
    else if (base instanceof JsonMappingImpl)
    {
      ext = MAPPING_FILE_JSON_SUFFIX;
    }
    else
    {
      throw new IllegalStateException("getFileName() requires JsonSchema or JsonMapping");
    }
    return getFileName(base.getName(), base.getVersion().toString(), ext);
  }
  
  @NotNull
  public static String getFileName(SwaggerDocument swaggerSchema) {
    return getFileName(swaggerSchema.getName(), swaggerSchema.getVersion(), SWAGGER_FILE_SUFFIX);
  }

  @NotNull
  private static String getFileName(@NotNull String name, @NotNull String version, @NotNull String ext)
  {
    return name + FQN_COMPONENT_SEPARATOR + version + ext;
  }

  /**
   * Validates that a .gql file is both in the right root directory, represented by const String FILTERS_DIR,
   * and also has the package structure expected from the filter's name.
   *
   * We expect files to have the path P = '/$path_to$/[FILTERS_DIR]/$package_structure$/filename.gql'.
   *
   * @param file the file that must come from specified filter.
   * @param filter the filter defined in the file.
   * @return the expected path as error text if a mismatch was detected, else 'null' if the file is placed correctly.
   */
  @Nullable
  public static String checkPath(@NotNull File file,
                                 @NotNull Filter filter) {
    return checkPath(file.toPath(), filter.getName(), filter.getVersion(), FILTER_FILE_SUFFIX);
  }

  @Nullable
  private static String checkPath(@NotNull Path path,
                                 @NotNull String name,
                                 @NotNull String version,
                                 @NotNull String extension) {
    // Reversing the dotted name lets the loop consume components from the file upward: the first
    // removed is the base name, the rest are package directories checked against successive
    // parents.
    String[] tokens = name.split(PACKAGE_SEPARATOR_REGEX);
    List<String> pathElements = new ArrayList<>(Arrays.asList(tokens));
    Collections.reverse(pathElements);
    String fileName = pathElements.remove(0);
    String returnPath = fileName + FQN_COMPONENT_SEPARATOR + version + extension;
    boolean error = !path.getFileName().toString().equals(returnPath);
    path = path.getParent();
    // Every mismatch is OR-ed into error instead of returning early, so returnPath always grows to
    // the full expected relative path.
    while(!pathElements.isEmpty()) {
      String dir = pathElements.remove(0);
      error |= !path.getFileName().toString().equals(dir);
      returnPath = dir + "/" + returnPath;
      path = path.getParent();
    }
    String baseDir;
    // The switch works on the suffix constants because they are compile-time String constants; an
    // unknown extension expects an empty base directory name.
    switch (extension) {
      case SCHEMA_FILE_JSON_SUFFIX:
      baseDir = SCHEMAS_DIR;
      break;
      case MAPPING_FILE_JSON_SUFFIX:
      baseDir = MAPPINGS_DIR;
      break;
      case FILTER_FILE_SUFFIX:
      baseDir = FILTERS_DIR;
      break;
      case SWAGGER_FILE_SUFFIX:
      baseDir = SWAGGER_DIR;
      break;
      default:
      baseDir = "";
      break;
    }
    returnPath = baseDir + "/" + returnPath;
    // After the loop, path is the directory just above the topmost package directory, which must
    // be the kind's base directory. Example: name "a.b.F", version "1" and ".gql" expect
    // "filters/a/b/F-1.gql".
    error |= !path.getFileName().toString().equals(baseDir);
    return error ? returnPath : null;
  }

  @NotNull
  public static String getRelativeSchemaPath(@NotNull File f)
  {
    return getRelativeBasePath(PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY, f);
  }

  @NotNull
  public static String getRelativeMappingPath(@NotNull File f)
  {
    return getRelativeBasePath(PLConfigResourceKeys.JSON_MAPPING_DIR_KEY, f);
  }

  @NotNull
  public static String getRelativeFilterPath(@NotNull File f)
  {
    return getRelativeBasePath(PLConfigResourceKeys.JSON_FILTERS_DIR_KEY, f);
  }
  
  @NotNull
  public static String getRelativeSwaggerSchemaPath(@NotNull File f) 
  {
    return getRelativeBasePath(PLConfigResourceKeys.SWAGGER_DIR, f);
  }

  @NotNull
  private static String getRelativeBasePath(@NotNull VDirKey root, @NotNull File f)
  {
    try
    {
      // Both a file outside the root directory (null) and any exception fall back to the file's
      // own full path string.
      File rootDirForFile = root.getDir().getRootDirForFile(f);
      if (rootDirForFile == null) {
        return f.toString();
      }
      return FileUtil.getRelativePath(rootDirForFile, f);
    }
    catch (Exception ignore)
    {
      return f.toString();
    }
  }

  @NotNull
  public static String getXSDFileName(@NotNull JsonSchemaImpl schema)
  {
    // Built from the fully qualified name with ".schema.xsd", so the version goes through
    // JsonVersion formatting.
    return getFullyQualifiedName(schema.getName(), schema.getVersion()) + SCHEMA_FILE_XSD_SUFFIX;
  }

  public enum IView_FType {
    SCHEMA(SCHEMA_FILE_JSON_SUFFIX),
    MAPPING(MAPPING_FILE_JSON_SUFFIX),
    FILTER(FILTER_FILE_SUFFIX),
    SWAGGER(SWAGGER_FILE_SUFFIX);

    /**
     * @param file the file being evaluated by the type matcher.
     * @return the matched file type if possible.
     */
    public static Optional<IView_FType> fileType(File file) {
      String fileName = file.getName();
      // The first suffix that matches, in declaration order, wins; a name ending in
      // ".swagger.json" matches none of the four.
      return Stream.of(IView_FType.values()).filter(type -> fileName.endsWith(type.ext())).findFirst();
    }

    /**
     * @param file to extract package information from.
     * @return Fully qualified name as would be inferred from the file path.
     * @throws JsonValidationException when extension isn't recognized as one of the provided IView_FType enums.
     */
    public static String getFullyQualifiedNameFromFile(File file) {
      String packageName = getPackageString(file.getParentFile().toPath());
      Optional<IView_FType> fType = fileType(file);
      if(fType.isPresent()) {
        // The extension is stripped before splitting, and a name with no "-" gets version "0"; for
        // example integration/schemas/a/P.schema.json gives "a.P-0".
        String fileName = file.getName().substring(0, file.getName().length() - fType.get().ext().length());
        String[] tokens = fileName.split(FQN_COMPONENT_SEPARATOR, 2);
        return packageName + tokens[0] + FQN_COMPONENT_SEPARATOR + (tokens.length == 2 ? tokens[1] : "0");
      }
      throw new JsonValidationException(JsonLocation.create(file), "Java.Json.File.BadFile");
    }

    public String ext() {
      return _ext;
    }

    final String _ext;

    IView_FType(String ext) {
      _ext = ext;
    }
  }
}
