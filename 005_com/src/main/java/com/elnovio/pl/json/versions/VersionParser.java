package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.yaml.YamlUtils;
import com.elnovio.util.Loader;
import com.elnovio.util.StreamUtil;

import gw.api.json.JsonLocation;
import gw.api.locale.DisplayKey;
import gw.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Reads the versions.json files.
 * <ul>
 * <li>Parse exclusions</li>
 * <li>Parse the `versions.json` file</li>
 * </ul>
 */
public class VersionParser {
	public static String VERSIONS_NODE = "versions";
	public static String VERSION_NAME = "name";
	public static String VERSION_HASH = "hash";
	public static String VERSION_FILTERED = "filtered";
	public static final String VERSIONS_API_PATH = "config/integration/apis/versions.json";
	public static final String VERSIONS_SCHEMA_PATH = "config/integration/schemas/versions.json";

	final Path _module_path;
	final Path _api_versions_path;
	final Path _schema_versions_path;

	private VersionParser(Path module, Path api, Path schema) {
		_module_path = Objects.requireNonNull(module);
		_api_versions_path = Objects.requireNonNull(api);
		_schema_versions_path = Objects.requireNonNull(schema);
	}

	public static class VersionsParserBuilder {
		Path _module;
		Path _target;

		public static VersionsParserBuilder builder() {
			return new VersionsParserBuilder();
		}

		public VersionsParserBuilder withModule(Path module) {
			// A null module throws NullPointerException here.
			_module = module.toAbsolutePath();
			return this;
		}

		public VersionsParserBuilder withTarget(Path target) {
			_target = target.toAbsolutePath();
			return this;
		}

		public VersionParser build() {
			if (Objects.isNull(_target) && Objects.isNull(_module)) {
				throw throwLocalizedException("Java.Json.Versions.Validation.TargetModule");
			}
			// When both are set, the target wins and the module given is replaced.
			if (_target != null) {
				_module = resolveModuleRoot(_target);
			}
			return new VersionParser(
					_module,
					_module.resolve(VERSIONS_API_PATH),
					_module.resolve(VERSIONS_SCHEMA_PATH)
			);
		}

		/**
		 * Given a target path, strip off the 4 elements to find the module root.
		 *
		 * @param target given filesystem path
		 * @return path to module root
		 */
		private Path resolveModuleRoot(Path target) {
			Path root = target.toAbsolutePath();

			// For /work/mod/config/integration/apis/foo.yaml the four parents are apis,
			// integration, config and mod, giving /work/mod. The target must sit three directories
			// below the module, as in VERSIONS_API_PATH.
			for (int i = 0; i < 4; i++) {
				Path parent = root.getParent();
				if (parent == null)
					throw throwLocalizedException("Java.Json.Versions.Validation.TargetModule");
				root = parent;
			}

			return root;
		}
	}

	/**
	 * Test if {@param type} uppercase value matches any one of the <code>Version.SchemaType</code>
	 * enumerated values.
	 *
	 * @param type a string value.
	 * @return the {@link Version.SchemaType} value.
	 */
	public static Version.SchemaType parseVersionType(String type) {
		// "api" gives API and "ignore" gives IGNORE; an unknown name throws
		// IllegalArgumentException.
		return Version.SchemaType.valueOf(type.toUpperCase());
	}

	/**
	 * Parse the versions configuration for the given module. Allows for
	 * either schemas or API types to be parsed. The resulting structure
	 * will include the parsed contents of the existing configuration file
	 * or an empty one - if the configuration file does not exist.
	 *
	 * @param module the gradle module for which the verions applies.
	 * @param kind   the schema type of the versions.
	 * @return the parsed versions
	 */
	public static Versions parseVersionsModule(Path module, Version.SchemaType kind) {
		return VersionsParserBuilder.builder()
						.withModule(module)
						.build()
						.parse(kind);
	}

	/**
	 * Parse the versions configuration for the given module for integration
	 * APIs. The resulting structure will include the parsed contents of the
	 * existing configuration file or an empty one - if the configuration
	 * file does not exist.
	 *
	 * @param module the gradle module for which the verions applies.
	 * @return the parsed versions
	 */
	public static Versions parseVersionsModuleAPI(Path module) {
		return VersionsParserBuilder.builder()
						.withModule(module)
						.build()
						.parse(Version.SchemaType.API);
	}

	/**
	 * Parse the versions configuration for the given module for integration
	 * schemas. The resulting structure will include the parsed contents of the
	 * existing configuration file or an empty one - if the configuration
	 * file does not exist.
	 *
	 * @param module the gradle module for which the verions applies.
	 * @return the parsed versions
	 */
	public static Versions parseVersionsModuleSchema(Path module) {
		return VersionsParserBuilder.builder()
						.withModule(module)
						.build()
						.parse(Version.SchemaType.SCHEMA);
	}

	public static Versions parseAPIVersions(Path target) {
		return VersionsParserBuilder.builder()
						.withTarget(target)
						.build()
						.parse(Version.SchemaType.API);
	}

	public static Versions parseSchemaVersions(Path target) {
		return VersionsParserBuilder.builder()
						.withTarget(target)
						.build()
						.parse(Version.SchemaType.SCHEMA);
	}

	/**
	 * Return resolved path to the version configuration file of the given kind.
	 */
	private Path getVersionsPath(Version.SchemaType kind) {
		switch (kind) {
			case API:
				return _api_versions_path;
			case SCHEMA:
				return _schema_versions_path;
			default:
				// Only IGNORE reaches here.
				throw throwLocalizedException("Java.Json.Versions.Validation.ParseError.UnexpectedKind",kind);
		}
	}

	/**
	 * Parse the contents of the `versions.json` file. If it does not exist
	 * or is empty, a warning is logged and an empty result is returned.
	 *
	 * @return an instance of the parsed content
	 */
	public Versions parse(Version.SchemaType kind) {
		try {
			Path target = getVersionsPath(kind);
			// A missing or zero-length file yields an empty list instead of an error. A file
			// holding only whitespace is not zero-length and goes to the parser.
			if (Files.notExists(target) || target.toFile().length() == 0) {
				PLLoggerCategory.VERSIONS.warn(geti18nMsg("Java.Json.Versions.Validation.FileNotExists", target));
				return new Versions(target, new ArrayList<>());
			}
			Pair<JsonNode, JsonLineNumberMap> parsed = JsonUtils.parseConfigWithLineNumbers(target.toFile());
			JsonNode _node = parsed.getFirst();
			JsonLineNumberMap _lineNumberMap = parsed.getSecond();
			JsonNodeWrapper _root = new JsonNodeWrapper(_node);
			List<JsonNodeWrapper> versions = _root.objectArrayProperty(VERSIONS_NODE);

			if (!_node.isObject()) {
				JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
				// throwLocalizedException throws, so execution never continues past these calls.
				throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedObjectPath", location);
			}

			// The literal must stay equal to VERSIONS_NODE.
			JsonNode vers = _node.path("versions");
			if (vers.isMissingNode()) {
				JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
				throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedObjectPath", location);
			}

			if (!vers.isArray()) {
				JsonLocation location = _lineNumberMap.getLocation(_root.getNodePath());
				throwLocalizedException("Java.Json.Versions.Validation.ParseError.ExpectedArrayPath", location);
			}

			// Entries keep file order. Duplicate names are not rejected here.
			return new Versions(target,
							versions.stream().map(v -> parseVersion(v, _lineNumberMap, kind)).collect(Collectors.toList())
			);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Build a {@link Version} from a single entry of the versions array.
	 */
	private Version parseVersion(JsonNodeWrapper node, JsonLineNumberMap lineNumberMap, Version.SchemaType kind) {
		JsonLocation location = lineNumberMap.getLocation(node.getNodePath());

		// A missing name or hash fails with the JSON location of the entry.
		if (node == null || node.getNode().path(VERSION_NAME).isMissingNode()) {
			throwLocalizedException("Java.Json.Versions.Validation.ParseError.BadNamePath", location);
		}

		if (node == null || node.getNode().path(VERSION_HASH).isMissingNode()) {
			throwLocalizedException("Java.Json.Versions.Validation.ParseError.BadHashPath", location);
		}

		String name = node.stringProperty(VERSION_NAME);
		String hash = node.stringProperty(VERSION_HASH);

		// The hash must have a dash and a known algorithm prefix, or the constructor throws
		// IllegalArgumentException.
		return new Version(kind, name, hash);
	}

	private static VersionException throwLocalizedException(String key, Object... parameters) {
		throw new VersionException(geti18nMsg(key, parameters));
	}

	private static String geti18nMsg(String key, Object... parameters) {
		return DisplayKey.get(key, parameters);
	}

	static TreeNode loadFile(final Version.SchemaType kind, final Path path) {
		// API content is read as YAML and SCHEMA content as JSON. IGNORE falls through and throws.
		switch (kind) {
			case API:
				return loadYaml(path);
			case SCHEMA:
				return loadJson(path);
		}
		throw new IllegalArgumentException("Unknown kind: " + kind);
	}

	static TreeNode loadJson(final Path path) {
		// The loader is closed in every case, and any failure is rethrown wrapped in a
		// RuntimeException.
		try (Loader loader = Loader.load(path)) {
			return JsonUtils.getOrderedSerializerObjectMapper().readTree(loader.getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static TreeNode loadYaml(final Path path) {
		try (Loader loader = Loader.load(path)) {
			return YamlUtils.getStandardConfigObjectMapper().readTree(loader.getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parse the list of filter elements used to exclude changes in a hash calculation. The
	 * stream is parsed and supplied as a <code>TreeSet<String></code> sorted into
	 * lexicographical order by the natural comparison of the strings.
	 *
	 * @param is the stream containing the filtered list of string elements.
	 * @return a <code>TreeSet<String></code> sorted into lexicographical order by the.
	 * natural comparison of the strings.
	 */
	public static Set<String> parseFilterList(InputStream is) {
		try {
			JsonNode node = JsonUtils.getOrderedSerializerObjectMapper().readTree(is);
			// A missing "filtered" key yields an empty set. Duplicates collapse. A non-text
			// element maps to null, which TreeSet rejects with NullPointerException.
			return StreamUtil.asStream(node.path(VERSION_FILTERED).iterator())
							.map(n -> n.textValue())
							.collect(Collectors.toCollection(TreeSet::new));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
