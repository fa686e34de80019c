package com.elnovio.pl.json.util;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;

import gw.api.json.JsonLocation;
import gw.api.json.JsonVersion;
import gw.pl.util.FileUtil;
import gw.util.Pair;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Example SwaggerDocument file name relative to the swagger directory:<br>
 * <pre>
 * ./foo-0.0.0.swagger.json
 * ./foo-0.0.0.swagger.xsd
 * ./folder1/folder2/foo-0.0.0.swagger.json
 * ./folder1/folder2/foo-0.0.0.swagger.yaml
 * </pre>
 */
public class JsonFileUtil
{
  /** Extension of a backing file for a JSON document yet to be determined on reading. */
  private static final String BASE_FILE_JSON_SUFFIX = ".json";

  /** Extension of a backing file for a YAML document yet to be determined on reading. */
  private static final String BASE_FILE_YAML_SUFFIX = ".yaml";

  /** Extension of a backing file for a XSD document yet to be determined on reading. */
  private static final String BASE_FILE_XSD_SUFFIX = ".xsd";

  /**
   * Extension (not including ".json") of a backing file containing a JSON Schema definition written in JSON. *
   */
  private static final String SCHEMA_EXT = ".schema";

  /**
   * Extension (not including ".json") of a backing file containing a JSON mapping defnition written in JSON. *
   */
  private static final String MAPPING_EXT = ".mapping";

  /**
   * Extension (not including the base suffix) of a backing file containing a JSON Schema definition written in swagger snippet *
   */
  private static final String SWAGGER_EXT = ".swagger";

  /**
   * Extension (not including ".json") of a backing file containing a JSON updater definition written in JSON. *
   */
  private static final String UPDATER_EXT = ".updater";

  /**
   * Extension (not including ".yaml") of a backing file containing an API config definition. *
   */
  private static final String APICONFIG_EXT = ".apiconfig";

  /**
   * Backing file suffix for a JSON Schema document.
   */
  public static final String SCHEMA_FILE_JSON_SUFFIX = SCHEMA_EXT + BASE_FILE_JSON_SUFFIX;

  /**
   * Backing file suffix for a XSD of Json's Schema document.
   */
  public static final String SCHEMA_XSD_FILE_SUFFIX = SCHEMA_EXT + BASE_FILE_XSD_SUFFIX;

  /**
   * Backing file suffix for a JSON Mapping document.
   */
  public static final String MAPPING_FILE_JSON_SUFFIX = MAPPING_EXT + BASE_FILE_JSON_SUFFIX;

  /**
   * Backing file suffix for a JSON Updater document.
   */
  public static final String UPDATER_FILE_JSON_SUFFIX = UPDATER_EXT + BASE_FILE_JSON_SUFFIX;

  /**
   * Backing file suffix for a API Config document.
   */
  public static final String APICONFIG_FILE_SUFFIX = APICONFIG_EXT + BASE_FILE_YAML_SUFFIX;

  /**
   * Backing file suffix for a swagger document.
   */
  public static final String SWAGGER_FILE_SUFFIX = SWAGGER_EXT + BASE_FILE_YAML_SUFFIX;

  /**
   * Backing file suffix for a JSON schema document converted from swagger.
   */
  public static final String SWAGGER_JSON_FILE_SUFFIX = SWAGGER_EXT + BASE_FILE_JSON_SUFFIX;

  /**
   * Backing file suffix for a XSD document converted from swagger.
   */
  public static final String SWAGGER_XSD_FILE_SUFFIX = SWAGGER_EXT + BASE_FILE_XSD_SUFFIX;

  /**
   * Filters carry a bare ".gql" suffix with no type extension, which is why getFileForFilter
   * passes an empty extension.
   */
  public static final String FILTER_FILE_SUFFIX = ".gql";

  /**
   * Root Directory name for integration resources.
   */
  public static final String ROOT_DIR = "integration";

  /**
   * Subdirectory name for Schema files.
   */
  public static final String SCHEMAS_DIR = "schemas";

  /**
   * Subdirectory name for Mapping files.
   */
  public static final String MAPPINGS_DIR = "mappings";

  /**
   * Subdirectory name for Filter files.
   */
  public static final String FILTERS_DIR = "filters";

  /**
   * Subdirectory for Swagger documents.
   */
  public static final String SWAGGER_DIR = "apis";

  /**
   * Subdirectory name for Updater files.
   */
  public static final String UPDATERS_DIR = "updaters";

  /**
   * When an opaque JSON Schema or Mapping name (aka base name) is paired with a
   * version, in the most general scheme, the character used to separate the two.
   */
  private static final String FQN_COMPONENT_SEPARATOR = "-";

  /**
   * The prefix which indicates a wrapped fully qualified name.
   * Example: "wrapper:foo-0.0.0"
   */
  private static final String WRAPPER_SCHEMA_NAME_PREFIX = "wrapper:";

  /**
   * The prefix to apply to the fully qualified name which indicates a Swagger schema.
   * Example: "swagger:foo-0.0.0"
   */
  private static final String SWAGGER_SCHEMA_NAME_PREFIX = "swagger:";

  /**
   * In opaque JSON Schema names, the semantic namespace component separator
   */
  private static final String PACKAGE_SEPARATOR = ".";

  /**
   * In opaque JSON Schema names, the semantic namespace component separator (regex!)
   */
  private static final String PACKAGE_SEPARATOR_REGEX = "\\.";

  /**
   * Enum of known file/fqn extension types used for Json/Swagger
   */
  public enum IView_FType {
    /**
     * fileType returns the first constant whose suffix ends the file name. No suffix here ends
     * another, so the order does not change the result. Files ending in ".swagger.json", ".xsd",
     * ".updater.json" or ".apiconfig.yaml" match no constant.
     */
    SCHEMA(SCHEMA_FILE_JSON_SUFFIX),
    MAPPING(MAPPING_FILE_JSON_SUFFIX),
    FILTER(FILTER_FILE_SUFFIX),
    SWAGGER(SWAGGER_FILE_SUFFIX),
    ;
    IView_FType(final String ext) {
      _ext = ext;
    }

    /**
     * For the given file, if it represents a known type return the type. This is
     * determined from the name of the file and the Schema,Mapping,Filter,Swagger extensions
     *
     * @param file a file to check
     * @return an optional file type, present only if the File has a known extension
     */
    public static Optional<IView_FType> fileType(File file) {
      final String fileName = file.getName();
      return Stream.of(values()).filter(type -> fileName.endsWith(type.ext())).findFirst();
    }

    /**
     * For the supplied file, determine the FQN
     * @param file the file whose fqn is to be determined
     * @return the FQN for that file
     * @throws JsonValidationException if the fqn cant be determined
     */
    public static String getFullyQualifiedNameFromFile(final File file){
      // The file must have a parent directory. The package comes from the directories below the
      // integration type folder, so "integration/schemas/foo/" gives "foo.".
      final String packageName = getPackageString(file.getParentFile().toPath());
      final Optional<IView_FType> fType = fileType(file);
      if(fType.isPresent()) {
        // Strips the matched suffix, so "bar-1.0.0.schema.json" becomes "bar-1.0.0".
        final String fileName = file.getName().substring(0, file.getName().length() - fType.get().ext().length());
        // The limit of 2 keeps later dashes in the version: "bar-1.0.0-beta" splits into "bar" and
        // "1.0.0-beta". The base name always ends at the first dash.
        final String[] tokens = fileName.split(FQN_COMPONENT_SEPARATOR, 2);
        // A file name without a dash gets version "0", so
        // "integration/schemas/foo/bar.schema.json" yields "foo.bar-0".
        return packageName + tokens[0] + FQN_COMPONENT_SEPARATOR + ((tokens.length == 2) ? tokens[1] : "0");
      } else {
        // Only files with a known suffix can be named; anything else is reported as a validation
        // error.
        throw new JsonValidationException(JsonLocation.create(file), "Java.Json.File.BadFile");
      }

    }

    /** The backing file suffix (extension) for a document with this FQN. */
    public String ext() {
      return _ext;
    }
    final String _ext;
  }

  /**
   * Get the file for a schema.
   *
   * @param packageQualifiedNameAndVersion package qualified name of schema
   * @return file for schema
   */
  public static File getFileForSchema(String packageQualifiedNameAndVersion) {
    return new JsonFileInfo(packageQualifiedNameAndVersion, SCHEMA_EXT, BASE_FILE_JSON_SUFFIX).file();
  }

  /**
   * Get the file for a mapping.
   *
   * @param packageQualifiedNameAndVersion package qualified name of mapping
   * @return file for mapping
   */
  public static File getFileForMapping(String packageQualifiedNameAndVersion) {
    return new JsonFileInfo(packageQualifiedNameAndVersion, MAPPING_EXT, BASE_FILE_JSON_SUFFIX).file();
  }

  /**
   * Get file for a filter.
   *
   * @param packageQualifiedNameAndVersion package qualified name of filter
   * @return file for filter
   */
  @SuppressWarnings("unused")
  public static File getFileForFilter(String packageQualifiedNameAndVersion) {
    // An empty extension plus ".gql" gives the suffix ".gql", which JsonFileInfo maps to the
    // filters directory.
    return new JsonFileInfo(packageQualifiedNameAndVersion, "", FILTER_FILE_SUFFIX).file();
  }

  /**
   * Get file for a Swagger schema.
   *
   * @param packageQualifiedNameAndVersion package qualified name of Swagger document
   * @return file for Swagger schema
   */
  public static File getFileForSwaggerSchema(String packageQualifiedNameAndVersion) {
    // A plain FQN gets ".swagger.yaml" and the swagger directory. A "swagger:" prefix is stripped
    // first and leads to the same file.
    return new JsonFileInfo(packageQualifiedNameAndVersion, SWAGGER_EXT, BASE_FILE_YAML_SUFFIX).file();
  }

  /**
   * Yields a File that may or may not exist, of the IO type signified the the passed baseExtension. That is, for a
   * type "Foo.Bar.B" at a version "1.2.3" will return "Path to integration schema directory>/Foo/Bar/B-1.2.3.json"
   * where ".json" and "integration schema directory" are determined by the passed arguments.
   *
   * @param packageQualifiedNameAndVersion a fully qualified type name (aka identity aka base name, possibly modified),
   *                                       and a version string separated by a character specified in this source,
   *                                       for example "Foo.Bar.B" and "1.2.3", with that character some dash character,
   *                                       the inputFqn the string "Foo.Bar.B-1.2.3" is used to determine the file
   *                                       path.
   *                                       The version can be in any format specified examples include "", "1",
   *                                       "1.8", "1.8.1", "1.8.1-SNAPSHOT", "1.8.1-beta"
   * @param dirKey                         the parent directory in which this file will be found, or not yet placed. If
   *                                       this is null then the current directory is used.
   * @param fileSuffix                     the suffix to _append to the resulting path's file name. Nominally json file
   *                                       extensions, i.e. Schema, mapping, swagger files, where the extension includes
   *                                       the preceding dot, for example ".json".
   * @return Java File where this type should be written into
   */
  private static File getFileImpl(@NotNull String packageQualifiedNameAndVersion, @Nullable final VDirKey dirKey, @Nullable final String fileSuffix) {
    // Splits at the first dash, so a name without a dash fails here with "BadName" before any
    // directory is resolved.
    String[] pathAndName = getNameAndVersion(packageQualifiedNameAndVersion);
    String versionStr = pathAndName[1];
    // Every dot-separated segment but the last becomes a directory: "Foo.Bar.B-1.2.3" gives
    // directories Foo/Bar and base name "B".
    String[] namespace = pathAndName[0].split(PACKAGE_SEPARATOR_REGEX);

    // This null allows a file located without reference to a base directory.
    VirtualDirectory directory = dirKey != null ? dirKey.getDir() : new VirtualDirectory(new File("."));
    for (int i = 0; i < namespace.length - 1; i++) {
      directory = directory.getDir(namespace[i]);
    }

    //Extract base name, and perform validation on it
    String validatedVersionStr = null;
    // Any exception from JsonVersion is rethrown as a JsonValidationException located at the FQN
    // plus suffix, so callers see one exception type for bad versions.
    try
    {
      //Additionally, a version of the name made canonical
      validatedVersionStr = new JsonVersion(versionStr).toString();
    }
    catch (Exception e)
    {
      //An invalid version is reported as a validation error
      throw new JsonValidationException(new JsonLocation(packageQualifiedNameAndVersion + fileSuffix, null), "Java.Json.File.BadVersion", packageQualifiedNameAndVersion, e.getMessage());
    }

    // Any occurrence of the canonical version text inside the last segment is removed before the
    // name is validated.
    String baseName = namespace[namespace.length - 1].replace(validatedVersionStr, "");

    // The last argument is the list of characters reported in the error message.
    if (!FileUtil.isValidPortableFileName(baseName)) {
      throw new JsonValidationException(new JsonLocation(packageQualifiedNameAndVersion, null), "Java.Json.File.BadBaseName", packageQualifiedNameAndVersion, baseName, "+'\"/\\[]:;|=,?<>*");
    }

    // The file name uses the version exactly as given, not its canonical form: "B" with "1.2.3"
    // and ".schema.json" becomes "B-1.2.3.schema.json".
    return directory.getFile(baseName + FQN_COMPONENT_SEPARATOR
                                     + versionStr
                                     + fileSuffix);
  }

  /**
   * Returns a filename with package
   *
   * @param file the file for which we want to make a filename with package
   * @return the filename with package
   */
  @NotNull
  public static String getFileNameAndPackage(File file){
    // For example, ".../integration/mappings/a/b/x.mapping.json" gives "a.b.x.mapping.json".
    String packageName = getPackageString(file.getParentFile().toPath());
    return packageName + file.getName();
  }

  /**
   * Recursively create a package string ending with a '.' character. Stops at the top of the path, or when one of the
   * directories "schemas", "mappings", "filters", "updaters" or "apis" directly under "integration" is found.
   *
   * @param path path for which we seek the package
   * @return the package ending in a '.' character, or an empty string
   */
  @SuppressWarnings("WeakerAccess")
  @NotNull
  private static String getPackageString(Path path){
    // Climbs one directory per call. It stops at a type folder (schemas, mappings, filters,
    // updaters, apis) directly under "integration", or when the parent has no name, so the topmost
    // path component never appears. Outside an integration tree, every other ancestor becomes a
    // package segment.
    if(path != null &&  path.getParent() != null && path.getParent().getFileName() != null
            && (!path.getParent().getFileName().toString().equals(ROOT_DIR) ||
        (!path.getFileName().toString().equals(SCHEMAS_DIR) && !path.getFileName().toString().equals(MAPPINGS_DIR)
            && !path.getFileName().toString().equals(FILTERS_DIR) && !path.getFileName().toString().equals(UPDATERS_DIR) && !path.getFileName().toString().equals(SWAGGER_DIR)))){
      // Parent segments come first, so "integration/schemas/a/b" gives "a.b.".
      return getPackageString(path.getParent()) + path.getFileName().toString() + PACKAGE_SEPARATOR;
    } else {
      return "";
    }
  }

  /**
   * Yields a filename string, that may or may not exist, for a <b>Schema</b> backing a type, using the default
   * configured file extensions and directories to build the filename, if the passed name is an identity and not a
   * semantic path, it separated by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   * character some dash character, otherwise any string will do.
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, the inputFqn the string "Foo.Bar.B-1.2.3" is used to
   *                           determine the file name Foo.Bar.B-1.2.3.schema.json. The version can be in any format
   *                           specified examples include "", "1", "1.8", "1.8.1", "1.8.1-SNAPSHOT", "1.8.1-beta"
   * @return Java String where this type should be written into
   */
  @NotNull
  public static String getFileNameWithPackageForSchema(String fullyQualifiedName){
    // A plain "Foo.Bar.B-1.2.3" gives "Foo.Bar.B-1.2.3.schema.json". A "swagger:foo-0.0.0" FQN
    // gives "foo-0.0.0.swagger.yaml" instead.
    final Pair<String, String> fqnAndSuffix = getFQNAndSuffix(fullyQualifiedName, SCHEMA_EXT, BASE_FILE_JSON_SUFFIX);
    return fqnAndSuffix.getFirst() + fqnAndSuffix.getSecond();
  }

  /**
   * Yields a filename string, that may or may not exist, for a <b>Swagger Document</b> backing a type, using the default
   * configured file extensions and directories to build the filename, if the passed name is an identity and not a
   * semantic path, it separated by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   * character some dash character, otherwise any string will do.
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, the inputFqn the string "Foo.Bar.B-1.2.3" is used to
   *                           determine the file name Foo.Bar.B-1.2.3.swagger.yaml. The version can be in any format
   *                           specified examples include "", "1", "1.8", "1.8.1", "1.8.1-SNAPSHOT", "1.8.1-beta"
   * @return Java String where this type should be written into
   */
  @NotNull
  public static String getFileNameWithPackageForSwagger(String fullyQualifiedName){
    // Both "foo-0.0.0" and "swagger:foo-0.0.0" give "foo-0.0.0.swagger.yaml".
    final Pair<String, String> fqnAndSuffix = getFQNAndSuffix(fullyQualifiedName, SWAGGER_EXT, BASE_FILE_YAML_SUFFIX);
    return fqnAndSuffix.getFirst() + fqnAndSuffix.getSecond();
  }

  /**
   * Yields a Path that may or may not exist, for a <b>Schema</b> backing a type, using the default
   * configured file extensions and directories to build the filename, if the passed name is an identity and not a
   * semantic path, it separated by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   * character some dash character, otherwise any string will do.
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, the inputFqn the string "Foo.Bar.B-1.2.3" is used to
   *                           determine the file Foo/Bar/B-1.2.3.schema.json and the Path that goes with it.
   * @return Java Path where this type should be written into
   */
  @NotNull
  public static Path getFilePathForSchema(String fullyQualifiedName){
    // Resolved under the schema directory, or under the swagger directory when the FQN has the
    // "swagger:" prefix.
    return new JsonFileInfo(fullyQualifiedName, SCHEMA_EXT, BASE_FILE_JSON_SUFFIX).path();
  }

  /**
   * Yields a filename string, that may or may not exist, for a <b>Mapping</b> backing a type, using the default
   * configured file extensions and directories to build the filename
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, the inputFqn the string "Foo.Bar.B-1.2.3" is used to
   *                           determine the file name Foo.Bar.B-1.2.3.mapping.json. The version can be in any format
   *                           specified examples include "", "1", "1.8", "1.8.1", "1.8.1-SNAPSHOT", "1.8.1-beta"
   * @return Java String where this type should be written into
   */
  @NotNull
  public static String getFileNameWithPackageForMapping(String fullyQualifiedName){
    final Pair<String, String> fqnAndSuffix = getFQNAndSuffix(fullyQualifiedName, MAPPING_EXT, BASE_FILE_JSON_SUFFIX);
    return fqnAndSuffix.getFirst() + fqnAndSuffix.getSecond();
  }

  /**
   * Yields a Path that may or may not exist, for a <b>Mapping</b> backing a type, using the default
   * configured file extensions and directories to build the filename
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, the inputFqn the string "Foo.Bar.B-1.2.3" is used to
   *                           determine the file Foo/Bar/B-1.2.3.mapping.json and the Path that goes with it.
   * @return Java Path where this type should be written into
   */
  @NotNull
  public static Path getFilePathForMapping(String fullyQualifiedName){
    return new JsonFileInfo(fullyQualifiedName, MAPPING_EXT, BASE_FILE_JSON_SUFFIX).path();
  }

  /**
   * Returns an array with two elements, the name and the version
   *
   * @param fullyQualifiedName a fully qualified type name (aka identity aka base name), and a version string separated
   *                           by a character specified in this source, for example "Foo.Bar.B" and "1.2.3", with that
   *                           character some dash character, for example the string "Foo.Bar.B-1.2.3". The version
   *                           can be in any format specified examples include "", "1", "1.8", "1.8.1",
   *                           "1.8.1-SNAPSHOT", "1.8.1-beta"
   * @return an array containing the name and version
   * @throws JsonValidationException if the name has no version separator
   */
  @NotNull
  public static String[] getNameAndVersion(String fullyQualifiedName){
    String[] pathAndName = fullyQualifiedName.split(FQN_COMPONENT_SEPARATOR, 2); //2 indicates that we want to keep any extra dashes in the version, allowing for pre-release versions (eg: 0.0.1-SNAPSHOT)
    // Only a name with no dash at all is rejected. "foo-" passes this check with an empty version.
    if (pathAndName.length != 2){
      throw new JsonValidationException(new JsonLocation(fullyQualifiedName, null), "Java.Json.File.BadName", fullyQualifiedName);
    }
    return pathAndName;
  }

  /**
   * Constructs and returns the fully qualified name for the provided name and version
   *
   * @param name the name of the file
   * @param version the version of the file
   * @return the fully qualified name
   */
  @NotNull
  @SuppressWarnings("WeakerAccess")
  public static String getFullyQualifiedName(String name, JsonVersion version){
    // The version's toString form is what ends up in the name.
    return name + FQN_COMPONENT_SEPARATOR + version.toString();
  }

  /**
   * Constructs and returns the fully qualified name for the provided name and versionStr
   *
   * @param name the name of the file
   * @param versionStr this will be converted to a version object
   * @return fully qualified name
   */
  @NotNull
  public static String getFullyQualifiedName(String name, String versionStr){
    // The raw string goes through JsonVersion, so the name carries its toString form rather than
    // the text as passed.
    return getFullyQualifiedName(name, new JsonVersion(versionStr));
  }

  /**
   * Constructs and returns the fully qualified name for the provided file, a wrapper for the
   * {@link  IView_FType#getFullyQualifiedNameFromFile(File)} implementation
   *
   * @param file a file to convert to a fqn
   * @return fully qualified name
   */
  @NotNull
  public static String getFullyQualifiedNameFromFile(File file) {
    return IView_FType.getFullyQualifiedNameFromFile(file);
  }

  /**
   * Get the name of the XSD file generated from the JSON Schema associated with this {@link JsonSchemaImpl}
   * @param jsonSchema Schema whose name is to be made available
   * @return the SchemaImpl's name with a JSON Schema specific appended version.
   */
  @NotNull
  public static String getJsonSchemaXSDFileNameWithPackage(@NotNull JsonSchemaImpl jsonSchema){
    // The ".schema.xsd" suffix maps to no configured directory. The package is rebuilt from the
    // resulting file's parent directories.
    return new JsonFileInfo(jsonSchema.getFullyQualifiedName(), SCHEMA_EXT, BASE_FILE_XSD_SUFFIX).packageQualifiedName();
  }

  /**
   * Get the name of the file associated with this {@link JsonSchemaImpl}.
   * @param jsonSchema Schema whose file name is to be made available
   * @return the SchemaImpl's file name
   */
  @NotNull
  public static String getFileNameWithPackage(@NotNull JsonSchemaImpl jsonSchema){
    return getFileNameWithPackageForSchema(jsonSchema.getFullyQualifiedName());
  }

  /**
   * Get the name of the file for this {@link SwaggerDocument}
   * @param swaggerSchema Swagger Schema whose file name is to be made available
   * @return the SchemaImpl's file name
   */
  @NotNull
  public static String getFileNameWithPackage(SwaggerDocument swaggerSchema){
    return getFileNameWithPackageForSwagger(swaggerSchema.getFullyQualifiedName());
  }

  /**
   * Get the name of the file associated with this {@link JsonMappingImpl}.
   * @param mapping mapping whose file name is to be made available
   * @return the MappingImpl's file name
   */
  @NotNull
  public static String getFileNameWithPackage(@NotNull JsonMappingImpl mapping){
    return getFileNameWithPackageForMapping(mapping.getFullyQualifiedName());
  }

  /**
   * Resolves a possibly prefixed FQN to its backing file. The combined suffix selects the root
   * directory. XSD suffixes use the current directory, and any other suffix, such as the updater
   * or API config ones, throws IllegalStateException.
   */
  private static class JsonFileInfo
  {
    JsonFileInfo(@NotNull final String possiblyModifiedFQN, @NotNull final String extension, @NotNull final String baseSuffix) {
      final Pair<String, String> fqnAndSuffix = getFQNAndSuffix(possiblyModifiedFQN, extension, baseSuffix);
      final String fqn = fqnAndSuffix.getFirst();
      final String suffix = fqnAndSuffix.getSecond();
      final VDirKey vdirKey;
      // Switching on these strings works because every suffix is a compile-time constant built
      // from literals.
      switch (suffix) {
        case SCHEMA_FILE_JSON_SUFFIX:
          vdirKey = PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY;
          break;
        case MAPPING_FILE_JSON_SUFFIX:
          vdirKey = PLConfigResourceKeys.JSON_MAPPING_DIR_KEY;
          break;
        case SWAGGER_FILE_SUFFIX:
          vdirKey = PLConfigResourceKeys.SWAGGER_DIR;
          break;
        case FILTER_FILE_SUFFIX:
          vdirKey = PLConfigResourceKeys.JSON_FILTERS_DIR_KEY;
          break;
        case SWAGGER_XSD_FILE_SUFFIX:
        case SCHEMA_XSD_FILE_SUFFIX:
          // getFileImpl treats a null key as the current directory.
          vdirKey = null;
          break;
        default:
          throw new IllegalStateException("Invalid file suffix: " + suffix);
      }
      _file = getFileImpl(fqn, vdirKey, suffix);
    }

    File file() {
      return _file;
    }

    Path path() {
      return _file.toPath();
    }

    /**
     * Applies the same package rule as getFileNameAndPackage to the resolved file.
     */
    String packageQualifiedName() {
      String packageName = getPackageString(_file.getParentFile().toPath());
      return packageName + _file.getName();
    }

    final File _file;
  }

  /**
   * Get the relative path for the given File. If the File ends with '.swagger.yaml' then the relative path for the
   * Swagger path will be used ({@link #getRelativeSwaggerSchemaPath}). Otherwise the relative path for the standard
   * JSON Schema will be given ({@link #getRelativeBasePath}).
   *
   * @param f
   *     the File whose relative path is desired
   * @return the relative path for the File, or the string representation of the File if it is not rooted
   */
  @NotNull
  public static String getRelativeSchemaPath(@NotNull File f) {
    // Swagger files live under their own root, so they are checked before falling back to the
    // schema root.
    if (f.getName().endsWith(SWAGGER_FILE_SUFFIX)) {
      return getRelativeSwaggerSchemaPath(f);
    }
    return getRelativeBasePath(PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY, f);
  }

  /**
   * Get the path of the given File relative to the root JSON mapping directory.
   *
   * @param f
   *     the File whose relative path is desired
   * @return the relative path of the File, or the string representation of the File if it is not rooted
   */
  @NotNull
  public static String getRelativeMappingPath(@NotNull File f) {
    return getRelativeBasePath(PLConfigResourceKeys.JSON_MAPPING_DIR_KEY, f);
  }

  /**
   * Get the relative path from the root JSON filter resource.
   *
   * @param f
   *     the File whose relative path is desired
   * @return the relative path for the File, or the string representation of the File if it is not rooted
   */
  @NotNull
  public static String getRelativeFilterPath(@NotNull File f) {
    return getRelativeBasePath(PLConfigResourceKeys.JSON_FILTERS_DIR_KEY, f);
  }

  /**
   * Get the relative path from the root swagger schema directory.
   *
   * @param f
   *     the File whose relative path is desired
   * @return the relative path for the File, or the string representation of the File if it is not rooted
   */
  @NotNull
  public static String getRelativeSwaggerSchemaPath(@NotNull File f) {
    return getRelativeBasePath(PLConfigResourceKeys.SWAGGER_DIR, f);
  }

  /**
   * Get the relative path of the given File from the given root directory key.
   *
   * @param root
   *     the directory whose path is a prefix of the returned String
   * @param f
   *     the File whose relative path is desired
   * @return the relative path from the given root directory, or the string representation of the File if no path can be derived
   */
  @NotNull
  private static String getRelativeBasePath(@NotNull VDirKey root, @NotNull File f) {
    // Any failure while resolving the root falls back to the file's own string form, so resolution
    // errors are not passed to the caller.
    try {
      File rootDirForFile = root.getDir().getRootDirForFile(f);
      // A file outside every configured root also falls back to its string form.
      if (rootDirForFile == null) {
        return f.toString();
      }
      return FileUtil.getRelativePath(rootDirForFile, f);
    } catch (Exception e) {
      return f.toString();
    }
  }

  /**
   * Get the given fully-qualified name with the Swagger JSON document prefix if it does not already have it. This will
   * convert the name to a string which can be used to access a swagger schema in the schema repository.
   *
   * @param fqn
   *     the FQN to format
   * @return the given name, with a Swagger schema prefix
   */
  public static String toSwaggerJsonFQN(String fqn) {
    // Idempotent: "foo-0.0.0" gains the prefix, and "swagger:foo-0.0.0" is returned unchanged.
    return isSwaggerJsonFQN(fqn) ? fqn : SWAGGER_SCHEMA_NAME_PREFIX + fqn;
  }

  /**
   * Determine whether the given FQN refers to a Swagger JSON schema.
   *
   * @param fqn
   *     the FQN to test
   * @return true if the swagger schema prefix is present in the given FQN, false otherwise
   */
  public static boolean isSwaggerJsonFQN(String fqn) {
    return fqn.startsWith(SWAGGER_SCHEMA_NAME_PREFIX);
  }

  /**
   * Get the given fully-qualified name in the standard form. This must be used for lookups from the schema cache and
   * from plugin configurations.
   *
   * @param fqn the FQN to format
   * @return the given name, in its standard, schema repository form
   */
  public static String toStandardJsonFQN(String fqn) {
    // Only the "swagger:" prefix is removed; a "wrapper:" prefix stays.
    return isSwaggerJsonFQN(fqn) ? fqn.substring(SWAGGER_SCHEMA_NAME_PREFIX.length()) : fqn;
  }

  /**
   * If the fully qualified name provided does not have a wrapper prefix indicated, append one at the beginning of the fully qualified name.
   * @param fullyQualifiedName the fully qualified name to be changed if not already a wrapped fully qualified name
   * @return the wrapped fully qualified name
   */
  public static String toWrappedFQN(final String fullyQualifiedName) {
    // Wrapping a swagger FQN gives "wrapper:swagger:foo-0.0.0". getFQNAndSuffix can undo this
    // because it strips the wrapper first.
    return fullyQualifiedName.startsWith(WRAPPER_SCHEMA_NAME_PREFIX) ? fullyQualifiedName : WRAPPER_SCHEMA_NAME_PREFIX + fullyQualifiedName;
  }

  /**
   * Get a pair containing the "proper" Fully Qualified Name (non-Swagger), and the standard filename suffix to apply
   * to it if it represents a Swagger schema. If the given FQN does not represent a Swagger schema, the initial FQN and the
   * 'standard extension' are merely returned.
   * @param possiblyModifiedFQN The FQN which may or may not be modified (ex. regular fqn: "foo.bar.bill-1.0.0", modified fqn: "wrapper:foo.bar.bill-1.0.0", "swagger:foo-0.0.0"
   * @param extension The extension of the file for the given FQN (unmodified fqn)
   * @param baseSuffix The 'base' suffix for the given FQN, eg .json, .yaml, .xsd or .gql
   * @return The properly formatted FQN, and proper Swagger filename suffix
   */
  @NotNull
  private static Pair<String, String> getFQNAndSuffix(@NotNull final String possiblyModifiedFQN, @NotNull final String extension, @NotNull final String baseSuffix) {
    String fqn = possiblyModifiedFQN;
    // The wrapper prefix must be removed before the swagger check. Otherwise
    // "wrapper:swagger:foo-0.0.0" would be taken as a plain FQN.
    if(fqn.startsWith(WRAPPER_SCHEMA_NAME_PREFIX)) {
      fqn = fqn.substring(WRAPPER_SCHEMA_NAME_PREFIX.length());
    }

    final String suffix;

    if (isSwaggerJsonFQN(fqn)) {
      fqn = toStandardJsonFQN(fqn);
      // A JSON base suffix on a swagger FQN is redirected to the YAML source, ".swagger.yaml".
      // Other bases are kept, so ".xsd" gives ".swagger.xsd".
      if (baseSuffix.equals(BASE_FILE_JSON_SUFFIX)) {
        suffix = SWAGGER_FILE_SUFFIX;
      } else {
        suffix = SWAGGER_EXT + baseSuffix;
      }
    } else {
      // For a plain FQN, extension and base are concatenated: ".mapping" and ".json" give
      // ".mapping.json".
      suffix = extension + baseSuffix;
    }
    return new Pair<>(fqn,suffix);
  }
}
