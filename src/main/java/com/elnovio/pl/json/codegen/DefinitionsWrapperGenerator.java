/*
 * Generates the Java source of a wrapper class for one JSON schema definition: a subclass of
 * JsonWrapper with constructors, wrap and parse factories, and a typed getter and setter per
 * schema property. All work happens in the constructor; afterwards getCode and getClassName only
 * read the results. The class body is written first, and every type it refers to goes through the
 * shared type name map. The package line and imports are built last from that map's collected
 * imports and inserted at the front, because they are only known once the body is complete.
 * Property and wrapper class names are made legal identifiers and given numeric suffixes when they
 * collide.
 */
package com.elnovio.pl.json.codegen;

import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.runtime.JsonWrapperList;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.financials.CurrencyAmount;
import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.api.json.schema.FormattedJsonType;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;
import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Each instance generates code for exactly one definition, and its state is filled once by the
 * constructor.
 */
public class DefinitionsWrapperGenerator {

  /**
   * Holds the generated text, using "\n" line ends; the package and import header is inserted at
   * offset 0 after the body is finished.
   */
  private CodeBuilder _sb;
  /**
   * Shared by CodeBuilder.append(Class) and the type helpers below; every type reference made
   * while writing the body passes through it, and its imports later feed addHeader.
   */
  private TypeNameMap _typeNameMap;
  private JsonSchemaDefinitionImpl _schemaDef;
  /**
   * Java property names already used by generated accessors; suffixes are chosen against this set.
   */
  private Set<String> _propertyNames;
  /**
   * Names already used by generated addTo methods, kept apart from property names because they
   * have a different prefix.
   */
  private Set<String> _methodNames;
  private String _wrapperName;
  private String _fqn;

  /**
   * Resolved once when the class loads and shared by every instance; null means the generated
   * source carries no Generated annotation.
   */
  public static final Class<?> GENERATED_ANNOTATION_TYPE = chooseGeneratedAnnotationType();

  /**
   * Selects the Generated annotation type, or null if it isn't available on the classpath.
   */
  private static Class<?> chooseGeneratedAnnotationType() {
    Class<?> generatedCls;
    try{
      // javax.annotation.Generated is not part of newer JDKs unless a library supplies it, so its
      // absence is tolerated rather than treated as an error.
      generatedCls = Class.forName("javax.annotation.Generated");
    } catch (ClassNotFoundException e) {
      generatedCls = null;
    }
    return generatedCls;
  }

  public static DefinitionsWrapperGenerator generateForDefinition(JsonSchemaDefinitionImpl schemaDef) {
    return new DefinitionsWrapperGenerator(schemaDef);
  }

  /**
   * Returns the generated Java code for this schema definitions wrapper.
   */
  public String getCode() {
    // Text is built with "\n" throughout and converted here, so the returned source uses the
    // platform's line separator.
    return _sb.toString().replace("\n", System.lineSeparator());
  }

  /**
   * Returns the class name that should be used for this schema definition wrapper.
   */
  public String getClassName() {
    // Goes through the same per-schema name cache as the constructor, so it returns the same value
    // as _fqn.
    return fullyQualifiedWrapperName(_schemaDef);
  }

  private DefinitionsWrapperGenerator(JsonSchemaDefinitionImpl schemaDef) {
    _schemaDef = schemaDef;
    _typeNameMap = new TypeNameMap();
    _propertyNames = new HashSet<>();
    // Reserved up front so a JSON property that legalizes to "Class" becomes Class2; otherwise its
    // getter would be getClass and clash with Object.getClass.
    _propertyNames.add("Class");
    _methodNames = new HashSet<>();
    // The name cache is a field initializer, so it already exists when this line runs in the
    // constructor body.
    _wrapperName = wrapperName(_schemaDef);
    _fqn = fullyQualifiedWrapperName(_schemaDef);
    _sb = new CodeBuilder();
    // Runs last, because it reads every field set above.
    generateCode();
  }

  /**
   * Registers the standard types the generated body may use. It runs after the body is written and
   * just before addHeader reads the map's imports.
   */
  private void initializeDefaultImports() {
    _typeNameMap.addTypes(JsonParser.class,
                          JsonWrapper.class,
                          JsonWrapperList.class,
                          JsonObject.class,
                          JsonDeserializationOptions.class,
                          JsonValidationResult.class,
                          SimplePropertyProcessing.class,
                          Autocreate.class,
                          Boolean.class,
                          Double.class,
                          Float.class,
                          Integer.class,
                          Long.class,
                          String.class,
                          BigDecimal.class,
                          BigInteger.class,
                          Date.class,
                          List.class,
                          LocalDate.class,
                          LocalTime.class,
                          CurrencyAmount.class,
                          MonetaryAmount.class);
    // The annotation is registered only when it could be resolved, matching the check in
    // generateCode.
    if (GENERATED_ANNOTATION_TYPE != null) {
      _typeNameMap.addTypes(GENERATED_ANNOTATION_TYPE);
    }
  }

  private void generateCode() {
    // Registers the wrapper's own fully qualified name before any property type is resolved
    // through the map.
    _typeNameMap.addType(_fqn);

    // An empty indent places the definition's description as a Javadoc directly above the class
    // annotations.
    appendDescriptionComment(_schemaDef.getDescription(), "");
    _sb.append("@").append(SimplePropertyProcessing.class).append("\n");
    if (GENERATED_ANNOTATION_TYPE != null) {
      // The annotation records the schema definition's fully qualified name in comments and the
      // generator class name in value.
      _sb.append("@").append(GENERATED_ANNOTATION_TYPE).append("(comments = \"")
        .append(_schemaDef.getFullyQualifiedName())
        .append("\", value = \"").append(SchemaWrappersGenerator.class.getName()).append("\")\n");
    }
    // The same name as _wrapperName, because both come from the per-schema name cache.
    _sb.append("public class ").append(wrapperName(_schemaDef)).append(" extends ").append(JsonWrapper.class).append(" {\n");

    _sb.append("\n");
    addFQN();
    addNoArgConstructor();
    addOneArgConstructor();
    addWrapMethod();
    addFullyQualifiedNameMethod();
    addParseMethod();
    addParseMethodWithThreeArgs();
    addParseArrayMethod();
    addParseArrayMethodWithThreeArgs();
    // Properties are sorted by JSON name, so output is repeatable and name suffixes go in a fixed
    // order. For example, the property that comes first alphabetically keeps a legal name and the
    // later one gets suffix 2.
    _schemaDef.getNamedProperties().values()
      .stream()
      .sorted(Comparator.comparing(JsonBasePropertyImpl::getName))
      .forEach(this::addProperty);
    // The definition's default property becomes the getAdditionalProperty and
    // setAdditionalProperty pair, keyed by a runtime name.
    if (_schemaDef.getDefaultProperty() != null) {
      addAdditionalPropertiesGetter(_schemaDef.getDefaultProperty());
    }
    _sb.append("}\n");

    // Default imports and the header come after the body, because the import list depends on every
    // type the body referenced.
    initializeDefaultImports();
    addHeader();
  }

  private void addFQN() {
    // The generated parse and parseArray methods pass this constant to JsonParser so the parser
    // knows which definition to apply.
    _sb.append("  private static final String FQN = \"" + _schemaDef.getFullyQualifiedName() + "\";\n");
    _sb.append("\n");
  }

  private void addNoArgConstructor() {
    // The public no-argument constructor gives callers an empty wrapper they can fill through the
    // setters.
    _sb.append("  public ").append(_wrapperName).append("() {\n");
    _sb.append("    super();\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addOneArgConstructor() {
    // Kept private so outside code wraps an existing JsonObject through wrap, which handles null.
    _sb.append("  private ").append(_wrapperName).append("(").append(JsonObject.class).append(" jsonObject) {\n");
    _sb.append("    super(jsonObject);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addWrapMethod() {
    _sb.append("  public static ").append(_wrapperName).append(" wrap(").append(JsonObject.class).append(" jsonObject) {\n");
    // A null JsonObject gives null instead of a wrapper around nothing.
    _sb.append("    return jsonObject == null ? null : new ").append(_wrapperName).append("(jsonObject);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addFullyQualifiedNameMethod() {
    _sb.append("  public static String getFullyQualifiedName() {\n");
    _sb.append("    return FQN;\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseMethod() {
    _sb.append("  public static ").append(_wrapperName).append(" parse(").append(String.class).append(" json) {\n");
    // Null input returns null without calling the parser; otherwise the parsed object is wrapped.
    _sb.append("    return json == null ? null : wrap(").append(JsonParser.class).append(".OBJECT.parse(json, FQN));\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseMethodWithThreeArgs() {
    _sb.append("  public static ").append(_wrapperName).append(" parse(").append(String.class).append(" json, ")
      .append(JsonValidationResult.class).append(" jsonValidationResult, ")
      .append(JsonDeserializationOptions.class).append(" jsonDeserializationOptions) {\n");
    // Same as the one-argument form, but forwards the caller's validation result and
    // deserialization options to the parser.
    _sb.append("    return json == null ? null : wrap(").append(JsonParser.class).append(".OBJECT.parse(json, FQN, jsonValidationResult, jsonDeserializationOptions));\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseArrayMethod() {
    _sb.append("  public static ").append(List.class).append("<").append(_wrapperName).append("> parseArray(").append(String.class).append(" json) {\n");
    // The parsed array is handed to JsonWrapperList together with the wrapper's wrap method as the
    // element conversion.
    _sb.append("    return json == null ? null : new ").append(JsonWrapperList.class).append("<>(").append(JsonParser.class).append(".OBJECT.parseArray(json, FQN), ").append(_wrapperName).append("::wrap);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseArrayMethodWithThreeArgs() {
    _sb.append("  public static ").append(List.class).append("<").append(_wrapperName).append("> parseArray(").append(String.class).append(" json, ")
      .append(JsonValidationResult.class).append(" jsonValidationResult, ")
      .append(JsonDeserializationOptions.class).append(" jsonDeserializationOptions) {\n");
    _sb.append("    return json == null ? null : new ").append(JsonWrapperList.class).append("<>(")
      .append(JsonParser.class).append(".OBJECT.parseArray(json, FQN, jsonValidationResult, jsonDeserializationOptions), ")
      .append(_wrapperName).append("::wrap);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  /**
   * Fills in the package and imports of the generated Java file for this wrapper.
   */
  private void addHeader() {
    StringBuilder headerBuilder = new StringBuilder();
    // Uses the package of the schema that contains the definition, the same one
    // fullyQualifiedWrapperName uses.
    String packageName = SchemaWrappersGenerator.packageNameForSchema(_schemaDef.getContainer());

    headerBuilder.append("package ").append(packageName).append(";\n");
    headerBuilder.append("\n");

    // Drops imports from the wrapper's own package. For example, with package com.a.s, the import
    // com.a.s.Foo has prefix com.a.s and is skipped, while com.a.t.Bar is kept. The list is sorted
    // so each group below comes out in alphabetical order.
    Collection<String> imports = _typeNameMap.getImports().values().stream()
      .filter(v -> !v.substring(0, v.lastIndexOf('.')).equals(packageName))
      .sorted()
      .collect(Collectors.toList());

    Consumer<String> writeImport =
      v -> headerBuilder.append("import ").append(v).append(";\n");

    // Import order is com.elnovio first, then other packages, then a blank line, then javax and
    // java.
    imports.stream()
      .filter(v -> v.startsWith("com.elnovio."))
      .forEach(writeImport);

    // Second group: anything outside com.elnovio, java and javax.
    imports.stream()
      .filter(v -> !v.startsWith("com.elnovio.") && !v.startsWith("java.") && !v.startsWith("javax."))
      .forEach(writeImport);

    // The blank line and the java/javax block appear only if at least one such import exists, so
    // no stray blank line is written.
    if (imports.stream().anyMatch(v -> v.startsWith("javax.") || v.startsWith("java."))) {
      headerBuilder.append("\n");
      imports.stream()
        .filter(v -> v.startsWith("javax."))
        .forEach(writeImport);
      imports.stream()
        .filter(v -> v.startsWith("java."))
        .forEach(writeImport);
    }

    // Separates the header from the class Javadoc or annotations that follow.
    headerBuilder.append("\n");

    // Inserting at the front is why the header can be built last.
    _sb.insert(0, headerBuilder);
  }

  /**
   * Returns true if no accessors can be generated for this property.
   */
  private boolean isInvalidProperty(JsonSchemaPropertyImpl property) {
    // A scalar or scalar array is usable only if it has a formatted type that the converter
    // factory accepts; any RuntimeException from the factory counts as unusable. An object or
    // object array needs a referenced definition. Every other kind returns false here and reaches
    // the throwing branch of the caller.
    if (property.isScalar() || property.isScalarArray()) {

      FormattedJsonType formattedJsonType = property.isScalar() ?
        property.getFormattedType() :
        property.getRequiredItems().getFormattedType();

      if (formattedJsonType == null) {
        return true;
      }

      try {
        JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
      } catch (RuntimeException e) {
        return true;
      }

    } else if (property.isObject() && property.getReferencedDefinition() == null) {
      return true;
    } else if (property.isObjectArray() &&
               property.getRequiredItems().getReferencedDefinition() == null) {
      return true;
    }
    return false;
  }

  private void addProperty(JsonSchemaPropertyImpl property) {
    // A skipped property writes nothing and reserves no name, because the legal name is only
    // claimed on the next line.
    if (isInvalidProperty(property)) {
      return;
    }

    // The name is claimed before the description is written, so the Javadoc lands directly above
    // the getter.
    String javaPropertyName = makeLegalPropertyName(property);
    appendDescriptionComment(property.getDescription(), "  ");
    // The generated calls use the original JSON name as a Java string literal, so the runtime key
    // matches the schema even when the accessor name was changed.
    String escapedName = escapeStringConstant(property.getName());
    if (property.isScalar()) {
      // The Java type comes from the converter registered for the formatted JSON type, the same
      // lookup that isInvalidProperty checked.
      String propertyType = _typeNameMap.getQualifiedName(scalarType(property.getFormattedType()));
      addGetterAndSetter(javaPropertyName, propertyType,
        "getTyped(" + escapedName + ")",
        "put(" + escapedName + ", value)");
    } else if (property.isScalarArray()) {
      String componentType = _typeNameMap.getQualifiedName(scalarType(property.getRequiredItems().getFormattedType()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addGetterAndSetter(javaPropertyName, propertyType,
        "getTyped(" + escapedName + ")",
        "put(" + escapedName + ", value)");
      // Scalar and object arrays also get an addTo method that appends one element under the JSON
      // key.
      addAddToMethod(property.getName(), javaPropertyName, componentType);
    } else if (property.isObject()) {
      String propertyType = _typeNameMap.getQualifiedName(objectType(property.getReferencedDefinition()));
      // Written before addGetterAndSetter, which emits the getter first, so the annotation applies
      // to the getter.
      _sb.append("  @").append(Autocreate.class).append("\n");
      addGetterAndSetter(javaPropertyName,
        propertyType,
        propertyType + ".wrap(getTyped(" + escapedName + "))",
        "put(" + escapedName + ", value == null ? null : value.unwrap())");
    } else if (property.isObjectArray()) {
      String componentType = _typeNameMap.getQualifiedName(objectType(property.getRequiredItems().getRequiredReferencedDefinition()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addGetterAndSetter(javaPropertyName,
        propertyType,
        "getWrappedList(" + escapedName + ", " + componentType + "::wrap)",
        "putWrappedList(" + escapedName + ", value)");
      addAddToMethod(property.getName(), javaPropertyName, componentType);
    } else {
      // Reached only for a property of no recognised kind, because isInvalidProperty returns false
      // for such properties.
      throw new IllegalArgumentException("Property " + property.getFullyQualifiedName() + " wasn't a scalar, scalar array, object, or object array");
    }
  }

  /**
   * Mirrors addProperty, but the generated accessors take the property name as a parameter and no
   * addTo method is produced.
   */
  private void addAdditionalPropertiesGetter(JsonSchemaPropertyImpl property) {
    if (isInvalidProperty(property)) {
      return;
    }

    appendDescriptionComment(property.getDescription(), "  ");
    if (property.isScalar()) {
      String propertyType = _typeNameMap.getQualifiedName(scalarType(property.getFormattedType()));
      addAdditionalPropertiesGetterAndSetter(propertyType, "getTyped(name)", "put(name, value)");
    } else if (property.isScalarArray()) {
      String componentType = _typeNameMap.getQualifiedName(scalarType(property.getRequiredItems().getFormattedType()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addAdditionalPropertiesGetterAndSetter(propertyType, "getTyped(name)", "put(name, value)");
    } else if (property.isObject()) {
      String propertyType = _typeNameMap.getQualifiedName(objectType(property.getReferencedDefinition()));
      addAdditionalPropertiesGetterAndSetter(propertyType,
        propertyType + ".wrap(getTyped(name))",
        "put(name, value == null ? null : value.unwrap())");
    } else if (property.isObjectArray()) {
      String componentType = _typeNameMap.getQualifiedName(objectType(property.getRequiredItems().getRequiredReferencedDefinition()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addAdditionalPropertiesGetterAndSetter(propertyType,
        "getWrappedList(name, " + componentType + "::wrap)",
        "putWrappedList(name, value)");
    } else {
      throw new IllegalArgumentException("additionalProperties declaration on " + property.getContainerType().getFullyQualifiedName() + " wasn't a scalar, scalar array, object, or object array");
    }
  }

  private String makeLegalPropertyName(JsonSchemaPropertyImpl property) {
    // Legalizes the JSON name first, then ensures it is unique among this wrapper's accessor
    // names.
    return makeUniqueName(IdentifierUtil.makeLegalShortName(property.getName()), _propertyNames);
  }

  private String makeUniqueName(String name, Set<String> existingNames) {
    // Find a name that isn't taken
    if (existingNames.contains(name)) {
      // Tries suffixes 2 to 99. For example, with "Name" and "Name2" taken, the result is "Name3".
      // If every suffix up to 99 is taken, the name is left unchanged.
      for (int i = 2; i < 100; i++) {
        if (!existingNames.contains(name + i)) {
          name = name + i;
          break;
        }
      }
    }
    // The chosen name is recorded so later calls against the same set avoid it.
    existingNames.add(name);
    return name;
  }

  private void appendDescriptionComment(String description, String indent) {
    if (description != null) {
      _sb.append(indent).append("/**\n");
      String[] parts = description.split("\n");
      for (String part : parts) {
        _sb.append(indent).append(" * ").append(part.replace("*/", "* /").trim()).append("\n");
      }
      _sb.append(indent).append(" */\n");
    }
  }

  private void addGetterAndSetter(String javaPropertyName, String propertyType, String getterBody, String setterBody) {
    // The getter is always written before the setter; callers that emit an annotation first depend
    // on this order.
    _sb.append("  public ").append(propertyType).append(" get").append(javaPropertyName).append("() {\n");
    _sb.append("    return ").append(getterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
    _sb.append("  public void set").append(javaPropertyName).append("(").append(propertyType).append(" value) {\n");
    _sb.append("    ").append(setterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addAdditionalPropertiesGetterAndSetter(String propertyType, String getterBody, String setterBody) {
    // The name parameter is the runtime key the getter and setter bodies pass to getTyped, put,
    // getWrappedList and putWrappedList.
    _sb.append("  public ").append(propertyType).append(" getAdditionalProperty(String name) {\n");
    _sb.append("    return ").append(getterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
    _sb.append("  public void setAdditionalProperty(String name, ").append(propertyType).append(" value) {\n");
    _sb.append("    ").append(setterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  /**
   * Returns the escaped String of the input.
   */
  private String escapeStringConstant(String s) {
    // Escapes quotes, backslashes and control characters and adds the surrounding quotes. For
    // example, a"b becomes "a\"b" in the generated source.
    return "\"" + StringEscapeUtils.escapeJava(s) + "\"";
  }

  private void addAddToMethod(String propertyName, String javaPropertyName, String componentType) {
    // Capitalizes the Java property name, so items gives addToItems. Uniqueness is checked only
    // against other addTo names.
    String methodName = makeUniqueName("addTo" + Character.toUpperCase(javaPropertyName.charAt(0)) + javaPropertyName.substring(1), _methodNames);
    _sb.append("  public void ").append(methodName).append("(").append(componentType).append(" value) {\n");
    _sb
      .append("    ")
      .append("addToListHelper(").append(escapeStringConstant(propertyName)).append(", value)")
      .append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private String scalarType(FormattedJsonType jsonType) {
    // Maps a formatted JSON type to the name of the converter's Java object type, and resolves
    // that name through the type name map.
    JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(jsonType);
    return _typeNameMap.getQualifiedName(dataConverter.getObjectType().getName());
  }

  private String objectType(JsonSchemaDefinitionImpl referencedType) {
    // The referenced definition may belong to another schema, so its wrapper name is built with
    // that schema's package.
    return _typeNameMap.getQualifiedName(fullyQualifiedWrapperName(referencedType));
  }

  private String fullyQualifiedWrapperName(JsonSchemaDefinitionImpl schemaDefinition) {
    // Package of the containing schema, a dot, then the cached wrapper name for the definition.
    return SchemaWrappersGenerator.packageNameForSchema(schemaDefinition.getContainer()) + "." + wrapperName(schemaDefinition);
  }

  /**
   * Maps a schema's fully qualified name to a map from definition name to wrapper class name, so
   * each schema's names are computed once per generator.
   */
  private Map<String, Map<String, String>> _definitionNamesBySchema = new HashMap<>();

  private String wrapperName(JsonSchemaDefinitionImpl schemaDefinition) {
    JsonSchemaImpl schema = schemaDefinition.getContainer();
    // Names are computed for all definitions of a schema at once. A separate generator handling
    // another definition of the same schema derives the same names, so cross-references resolve to
    // the right class.
    return _definitionNamesBySchema.computeIfAbsent(schema.getFullyQualifiedName(),
      s -> computeDefinitionToSchemaNames(schema))
      .get(schemaDefinition.getName());
  }

  private Map<String, String> computeDefinitionToSchemaNames(JsonSchemaImpl schema) {
    Map<String, String> results = new HashMap<>();
    Set<String> names = new HashSet<>();
    // Keys are sorted so suffixes are repeatable. If two keys legalize to the same name, the key
    // that sorts first keeps it and the later key gets suffix 2.
    schema.getDefinitions().keySet().stream()
      .sorted()
      .forEach(key -> {
        String definitionName = makeUniqueName(IdentifierUtil.makeLegalShortName(key), names);
        results.put(key, definitionName);
      });
    return results;
  }

  /**
   * Simple class that supports string concatenation to build up a chunk of Java code.
   */
  private class CodeBuilder {
    private StringBuilder _sb = new StringBuilder();

    public CodeBuilder append(CharSequence str) {
      _sb.append(str);
      return this;
    }

    public CodeBuilder append(Class cls) {
      // Writes a class reference as the text the type name map returns for it, which also records
      // the type for the import list.
      return append(_typeNameMap.getQualifiedName(cls));
    }

    public CodeBuilder insert(int offset, CharSequence content) {
      // Used only by addHeader to put the package and imports at offset 0.
      _sb.insert(offset, content);
      return this;
    }

    @Override
    public String toString() {
      return _sb.toString();
    }
  }

}
