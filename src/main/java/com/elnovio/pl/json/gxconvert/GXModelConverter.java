/*
 * Converts a set of .gx XML model files into one JSON schema and one JSON mapping document. A call
 * first indexes every .gx file under a source root, then works through a queue seeded with the
 * root model files. Each file becomes a schema definition and a mapper, and its include entries
 * become their properties. Include paths that step through an array ("[].") produce nested
 * intermediate definitions whose element types are found by Gosu type checking. Includes that name
 * another model queue that model's file, so referenced models are converted too. All builders,
 * indexes and queues are instance fields reset at the start of each conversion, and the private
 * methods depend on that setup.
 */
package com.elnovio.pl.json.gxconvert;

import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.builder.JsonMappingBuilder;
import com.elnovio.pl.json.builder.JsonMappingMapperBuilder;
import com.elnovio.pl.json.builder.JsonMappingPropertyBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilderFactory;
import com.elnovio.pl.json.builder.JsonSchemaDefinitionBuilder;
import com.elnovio.pl.json.builder.JsonSchemaPropertyBuilder;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.simplexml.SimpleXmlNode;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.internal.gosu.parser.Symbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GXModelConverter {
  /**
   * Both maps are keyed by the lowercased dotted model name, so model references in includes
   * resolve regardless of case; _modelNames gives back the original spelling.
   */
  private Map<String, File> _modelFiles;
  private Map<String, String> _modelNames;
  /**
   * A file moves from _toProcess to _processed only after its round in drainQueue ends, and
   * addToQueue checks both sets, so no file is converted twice.
   */
  private Set<File> _processed;
  private Set<File> _toProcess;
  private JsonSchemaBuilder _schemaBuilder;
  private JsonMappingBuilder _mappingBuilder;

  /**
   * The file index must be built before any include is processed, because model references look it
   * up. _toProcess is a LinkedHashSet, so root models are converted in the given order and
   * duplicate entries in rootModels collapse.
   */
  public ConvertedModel convertGxModelToJsonSchema(List<File> rootModels, File srcRoot, String schemaName, String schemaVersion) throws IOException {
    findModelFiles(srcRoot);
    _schemaBuilder = JsonSchemaBuilderFactory.create(schemaName, schemaVersion);
    _mappingBuilder = new JsonMappingBuilder(JsonFileUtil.getFullyQualifiedName(schemaName, schemaVersion), schemaName, schemaVersion);

    _processed = new HashSet<>();
    _toProcess = new LinkedHashSet<>();
    _toProcess.addAll(rootModels);

    drainQueue();

    return new ConvertedModel(_schemaBuilder.prettyPrint(), _mappingBuilder.prettyPrint());
  }

  private void findModelFiles(File srcRoot) throws IOException {
    _modelNames = new HashMap<>();
    _modelFiles = new HashMap<>();

    Files.walkFileTree(srcRoot.toPath(), new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (file.getFileName().toString().endsWith(".gx")) {
          // The model name is the path relative to srcRoot with either separator turned into dots,
          // e.g. com/acme/Policy.gx gives com.acme.Policy.gx; the next line drops the
          // three-character ".gx" suffix.
          String modelName = srcRoot.toPath().relativize(file).toString().replace('/', '.').replace('\\', '.');
          modelName = modelName.substring(0, modelName.length() - 3);
          // Two files whose names differ only in case share a key, so the one visited later wins.
          _modelNames.put(modelName.toLowerCase(), modelName);
          _modelFiles.put(modelName.toLowerCase(), file.toFile());
        }
        return super.visitFile(file, attrs);
      }
    });
  }

  /**
   * Works in rounds over a snapshot, so processFile can enqueue new files while the round
   * iterates; those stay in _toProcess for the next round. Files of the current round are still in
   * _toProcess, so addToQueue skips them when they reference each other.
   */
  private void drainQueue() {
    while(!_toProcess.isEmpty()) {
      Set<File> temp = new LinkedHashSet<>(_toProcess);
      temp.forEach(this::processFile);
      _toProcess.removeAll(temp);
      _processed.addAll(temp);
    }
  }

  /**
   * A null file comes from an unresolved model reference whose file lookup found nothing.
   */
  private void addToQueue(File f) {
    if(f != null && !_processed.contains(f) && !_toProcess.contains(f)) {
      _toProcess.add(f);
    }
  }

  private void processFile(File file) {
    SimpleXmlNode rootNode = SimpleXmlNode.parse(file);
    processNode(rootNode);
  }

  private void processNode(SimpleXmlNode node) {
    // The root type is the Gosu type the mapper reads from; its simple name becomes the symbol at
    // the start of mapping paths.
    final String rootType = node.getAttribute("type");

    String fileName = node.getParseLocation().getPath().getFileName().toString();
    // The definition and mapper name is the file name up to its first dot, e.g. Policy.gx gives
    // Policy, matching the simple name createPropertyForPath uses for references.
    String schemaDefinitionName = fileName.substring(0, fileName.indexOf('.'));

    JsonSchemaDefinitionBuilder typeBuilder = _schemaBuilder.withDefinition(schemaDefinitionName);
    JsonMappingMapperBuilder mapperBuilder = _mappingBuilder.withMappingMapper(schemaDefinitionName).withRoot(rootType);

    SimpleXmlNode includes = node.getChild("includes");
    includes.getChildren().forEach(n -> processInclude(rootType, n, typeBuilder, mapperBuilder));
  }

  private void processInclude(String rootType, SimpleXmlNode include, JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder) {
    String path = include.getAttribute("path");
    String type = include.getAttribute("type");
    String model = include.getAttribute("model");
    processPath(typeBuilder, mapperBuilder, rootType, path, type, model);
  }

  private void processPath(JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder, String rootType, String path, String leafType, String leafModel) {
    // e.g. entity.Policy gives Policy.
    String symbolName = rootType.substring(rootType.lastIndexOf('.') + 1);

    // Only the first "[]." splits the path; the rest goes to the recursive call, so each array
    // step adds one intermediate level.
    int midArrayIndex = path.indexOf("[].");
    if(midArrayIndex == -1) {
      createPropertyForPath(typeBuilder, mapperBuilder, symbolName, path, leafType, leafModel);
    } else {
      // Example: with rootType entity.Policy, definition PolicyModel and path Lines[].Amount,
      // rootPath is Lines, restOfPath is Amount, and the intermediate definition is
      // PolicyModel_Lines, mapped from Policy.Lines.
      String rootPath = path.substring(0, midArrayIndex);
      String restOfPath = path.substring(midArrayIndex + 3);
      String propertyName = getPropertyName(rootPath);
      String intermediateSchemaName = typeBuilder.getName() + "_" + propertyName;
      String rootPathType = determinePathType(rootType, rootPath);
      String mappingPath = symbolName + "." + rootPath;
      // A leading "(pkg-Type)" cast prefix is rewritten as a Gosu cast, e.g. (entity-Sub).Lines
      // becomes (Policy as entity.Sub).Lines.
      if(rootPath.startsWith("(")) {
        int lastParen = rootPath.indexOf(')');
        mappingPath = "(" + symbolName + " as " + rootPath.substring(1, lastParen).replace('-', '.') + ")" + rootPath.substring(lastParen + 1);
      }

      // The intermediate definition is created once and reused, so several includes under the same
      // array path add their properties to the same definition.
      if(_schemaBuilder.getTypeBuilder(intermediateSchemaName) == null) {
        createIntermediateBaseTypeBuilders(typeBuilder, mapperBuilder, propertyName, intermediateSchemaName, mappingPath, rootPathType);
      }
      JsonSchemaDefinitionBuilder subPathTypeBuilder = _schemaBuilder.getTypeBuilder(intermediateSchemaName);
      JsonMappingMapperBuilder subPathMapperBuilder = _mappingBuilder.getMappingMapper(intermediateSchemaName);

      // The recursion starts from the array's element type, so restOfPath is resolved against that
      // type.
      processPath(subPathTypeBuilder, subPathMapperBuilder, rootPathType, restOfPath, leafType, leafModel);
    }
  }

  /**
   * Returns the Gosu type name of path read from rootType, using the element type when the result
   * is an array; a cast prefix replaces rootType with the cast type first.
   */
  private String determinePathType(String rootType, String path) {
    if(path.startsWith("(")) {
      int lastParen = path.indexOf(')');
      rootType = path.substring(1, lastParen).replace('-', '.');
      // lastParen + 2 skips both the closing parenthesis and the dot after it.
      path = path.substring(lastParen + 2);
    }

    // The path is typed by parsing it as a Gosu expression on a symbol named Root bound to
    // rootType.
    GosuExpression gosuExpression = new GosuExpression("Root." + path);
    ISymbolTable symbolTable = new StandardSymbolTable();
    symbolTable.putSymbol(new Symbol("Root", TypeSystem.getByFullName(rootType), null));
    IType expressionType = gosuExpression.getType(symbolTable);

    if(expressionType.isArray()) {
      return expressionType.getComponentType().getName();
    }
    return expressionType.getName();
  }

  /**
   * Adds an array property on the parent pointing to the intermediate definition and mapper, then
   * creates that definition and a mapper rooted at the array element type.
   */
  private void createIntermediateBaseTypeBuilders(JsonSchemaDefinitionBuilder definitionBuilder, JsonMappingMapperBuilder mapperBuilder, String propertyName, String schemaDefinitionName, String path, String pathType) {
    definitionBuilder.withProperty(propertyName).withArrayRef(JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinitionName);
    JsonMappingPropertyBuilder mappingPropertyBuilder = mapperBuilder.withProperty(propertyName).withPath(path);
    mappingPropertyBuilder.withMapper(JsonMappingImpl.getMapperStanzaImpl() + schemaDefinitionName);
    if(path.startsWith("(")) {
      int asIndex = path.indexOf(" as ");
      // For a cast path such as (Policy as entity.Sub).Lines the predicate becomes Policy typeis
      // entity.Sub.
      mappingPropertyBuilder.withPredicate(path.substring(1, asIndex) + " typeis " + path.substring(asIndex + 4, path.indexOf(')')));
    }
    _schemaBuilder.withDefinition(schemaDefinitionName);
    _mappingBuilder.withMappingMapper(schemaDefinitionName).withRoot(pathType);
  }

  /**
   * Adds the leaf property: a scalar typed from the include's type when no model is given,
   * otherwise a reference to the other model's definition and mapper.
   */
  private void createPropertyForPath(JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder, String symbolName, String path, String type, String model) {
    String typePredicate = null;

    if(path.startsWith("(")) {
      int lastParen = path.indexOf(')');
      typePredicate = path.substring(1, lastParen).replace('-', '.');
      path = path.substring(lastParen + 2);
    }

    String propertyName = getPropertyName(path);
    String pathRoot = typePredicate == null ? symbolName : "(" + symbolName + " as " + typePredicate + ")";

    JsonSchemaPropertyBuilder propertyBuilder = typeBuilder.withProperty(propertyName);
    // The mapping path drops a trailing "[]", e.g. Tags[] on Policy maps from Policy.Tags while
    // the schema property becomes an array.
    JsonMappingPropertyBuilder mappingPropertyBuilder = mapperBuilder.withProperty(propertyName).withPath(pathRoot + "." + (path.endsWith("[]") ? path.substring(0, path.length() - 2) : path));

    if(model == null) {
      FormattedJsonType jsonType = objectToJsonType(type);
      if(path.endsWith("[]")) {
        propertyBuilder.withArrayType(jsonType);
      } else {
        propertyBuilder.withFormattedType(jsonType);
      }
    } else {
      // An unknown model still yields a reference under its given name, and its null file is then
      // ignored by addToQueue.
      String properModelName = _modelNames.get(model.toLowerCase());
      if(properModelName == null) {
        properModelName = model;
        System.out.println(">>> Unresolved reference to " + model);
      }
      addToQueue(_modelFiles.get(model.toLowerCase()));
      // References use the simple model name, matching the definition name processNode derives
      // from the file name.
      String typeName = properModelName.substring(properModelName.lastIndexOf('.') + 1);
      mappingPropertyBuilder.withMapper(JsonMappingImpl.getMapperStanzaImpl() + typeName);
      if(path.endsWith("[]")) {
        propertyBuilder.withArrayRef(JsonSchemaImpl.getDefinitionStanzaImpl() + typeName);
      } else {
        propertyBuilder.withObjectRef(JsonSchemaImpl.getDefinitionStanzaImpl() + typeName);
      }
    }
    // A cast prefix on the leaf also yields a predicate such as Policy typeis entity.Sub.
    if(typePredicate != null) {
      mappingPropertyBuilder.withPredicate(symbolName + " typeis " + typePredicate);
    }
  }

  /**
   * Type names that don't resolve, or that the converter factory rejects, fall back to a string
   * with format "unknown" carrying the type name.
   */
  private FormattedJsonType objectToJsonType(String typeName) {
    IType iType = TypeSystem.getByFullNameIfValid(typeName);
    if(iType == null) {
      return new FormattedJsonType(NativeJsonType.string, "unknown", typeName);
    }

    try {
      return JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType(iType);
    } catch (JsonValidationException e) {
      return new FormattedJsonType(NativeJsonType.string, "unknown", typeName);
    }
  }

  /**
   * Drops any cast prefix, turns dots into underscores and removes "[]", e.g.
   * (entity-Sub).Address.Lines[] gives Address_Lines.
   */
  private String getPropertyName(String path) {
    if(path.startsWith("(")) {
      int lastParen = path.indexOf(')');
      path = path.substring(lastParen + 2);
    }
    return path.replace('.', '_').replaceAll("\\[\\]", "");
  }

}
