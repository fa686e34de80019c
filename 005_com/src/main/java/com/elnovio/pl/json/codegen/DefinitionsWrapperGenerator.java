/*
 * Produces the Java source of one wrapper class for a single JSON schema definition, entirely
 * during construction. generateCode appends the class body to a CodeBuilder, then addHeader
 * prepends the package line and the imports gathered while the body was written. Each named
 * property becomes a getter and setter, plus an addTo method for arrays. A scalar's type comes
 * from a data converter and an object's type from the referenced definition's own wrapper. Class,
 * package and property names are made into legal identifiers and de-duplicated with numeric
 * suffixes through shared name sets, so the results depend on the order in which names are
 * requested.
 */
package com.elnovio.pl.json.codegen;

import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaPropertyImpl;

import gw.api.financials.CurrencyAmount;
import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Generated;

import org.apache.commons.lang3.StringEscapeUtils;

public class DefinitionsWrapperGenerator
{
  /**
   * Prefix for every generated package; packageNameForSchema puts the schema name and version
   * beneath it.
   */
  public static final String ROOT_PACKAGE = "jsonschema";

  /**
   * Holds the generated source: the body is appended first and the header is inserted at offset 0
   * afterwards.
   */
  private CodeBuilder                _sb;
  /**
   * Resolves classes to the names written into the code and supplies the import list that
   * addHeader emits.
   */
  private TypeNameMap                _typeNameMap;

  private JsonSchemaDefinitionImpl   _schemaDef;

  /**
   * Java property names already handed out for this wrapper; makeUniqueName reads and extends it
   * so two JSON names that map to the same identifier get distinct accessors.
   */
  private Set<String> _propertyNames;
  /**
   * A separate name set for the addTo methods, so their uniqueness is tracked apart from the
   * property names.
   */
  private Set<String> _methodNames;

  /**
   * Generates Java source code for a schema.
   */
  public static DefinitionsWrapperGenerator generateForDefinition(JsonSchemaDefinitionImpl schemaDef)
  {
    // The returned object already holds the finished code, because the constructor runs the
    // generation.
    return new DefinitionsWrapperGenerator(schemaDef);
  }

  /**
   * Returns the complete Java code for the wrapper for the schema specified when creating this object.
   */
  public String getCode()
  {
    // Code is built with plain newline breaks, and they become the platform separator only here,
    // on output.
    return _sb.toString().replace("\n", System.lineSeparator());
  }

  /**
   * Returns the full class name for the wrapper for the schema definition specified when creating this object.
   */
  public String getClassName()
  {
    return fullyQualifiedWrapperName(_schemaDef);
  }

  private DefinitionsWrapperGenerator(JsonSchemaDefinitionImpl schemaDef)
  {
    _schemaDef = schemaDef;
    _typeNameMap = new TypeNameMap();
    _propertyNames = new HashSet<>();
    // Seeded with Class because a property by that name would generate getClass(), which would
    // clash with the final Object.getClass() every class inherits; such a property becomes Class2
    // instead.
    _propertyNames.add("Class");
    _methodNames = new HashSet<>();
    _sb = new CodeBuilder();
    // Runs after all fields are set; _definitionNamesBySchema is ready as well, since field
    // initializers run before the constructor body.
    generateCode();
  }

  private void initializeDefaultImports()
  {
    _typeNameMap.addTypes(JsonWrapper.class, JsonObject.class, JsonDeserializationOptions.class,
                          JsonValidationResult.class, SimplePropertyProcessing.class, Generated.class, Autocreate.class,
                          Boolean.class, Double.class, Float.class, Integer.class, Long.class, String.class,
                          BigDecimal.class, BigInteger.class, Date.class, List.class, LocalDate.class, LocalTime.class,
                          CurrencyAmount.class, MonetaryAmount.class);
  }

  private void generateCode()
  {
    String fqn = fullyQualifiedWrapperName(_schemaDef);
    _typeNameMap.addType(fqn);

    initializeDefaultImports();

    appendDescriptionComment(_schemaDef.getDescription(), "");
    // Annotation and superclass classes go through CodeBuilder.append(Class), which writes the
    // name the type map gives for them.
    _sb.append("@").append(SimplePropertyProcessing.class).append("\n");
    // The comments attribute records the definition's fully qualified name, and value records the
    // generator class name.
    _sb.append("@").append(Generated.class).append("(comments = \"").append(_schemaDef.getFullyQualifiedName())
        .append("\", value = \"").append(SchemaWrappersGenerator.class.getName()).append("\")\n");
    _sb.append("public class ").append(wrapperName(_schemaDef)).append(" extends ").append(JsonWrapper.class).append(" {\n");
    _sb.append("\n");
    addNoArgConstructor();
    addOneArgConstructor();
    addWrapMethod();
    addParseMethod();
    addParseMethodWithThreeArgs();
    // Properties are emitted sorted by JSON name, so the output and the numeric suffixes from
    // makeUniqueName are the same on every run.
    _schemaDef.getNamedProperties().values().stream()
        .sorted(Comparator.comparing(JsonBasePropertyImpl::getName))
        .forEach(this::addProperty);
    // The default property adds a name-keyed getter and setter pair after the named ones.
    if (_schemaDef.getDefaultProperty() != null)
    {
      addAdditionalPropertiesGetter(_schemaDef.getDefaultProperty());
    }
    _sb.append("}");

    // Must run last: the import list is only complete once every type in the body has been
    // resolved.
    addHeader();
  }

  private void addNoArgConstructor()
  {
    String wrapperName = wrapperName(_schemaDef);
    _sb.append("  public ").append(wrapperName).append("() {\n");
    _sb.append("    super();\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addOneArgConstructor()
  {
    String wrapperName = wrapperName(_schemaDef);
    // Private, so callers obtain instances through wrap, which maps a null JsonObject to null.
    _sb.append("  private ").append(wrapperName).append("(").append(JsonObject.class)
        .append(" jsonObject) {\n");
    _sb.append("    super(jsonObject);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addWrapMethod()
  {
    String wrapperName = wrapperName(_schemaDef);
    _sb.append("  public static ").append(wrapperName).append(" wrap(").append(JsonObject.class)
        .append(" jsonObject) {\n");
    _sb.append("    return jsonObject == null ? null : new ").append(wrapperName).append("(jsonObject);\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseMethod()
  {
    String wrapperName = wrapperName(_schemaDef);
    _sb.append("  public static ").append(wrapperName).append(" parse(").append(String.class).append(" json) {\n");
    // A null string yields null without calling JsonWrapper.parse; otherwise the schema's fully
    // qualified name and the definition name are embedded as string literals to tell parse which
    // definition to read.
    _sb.append("    return json == null ? null : wrap(").append(JsonWrapper.class).append(".parse(json, \"")
        .append(_schemaDef.getContainer().getFullyQualifiedName()).append("\", \"").append(_schemaDef.getName())
        .append("\"));\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addParseMethodWithThreeArgs()
  {
    String wrapperName = wrapperName(_schemaDef);
    _sb.append("  public static ").append(wrapperName).append(" parse(").append(String.class).append(" json, ")
        .append(JsonValidationResult.class).append(" jsonValidationResult, ").append(JsonDeserializationOptions.class)
        .append(" jsonDeserializationOptions) {\n");
    // Same as the one-argument parse, but forwards the validation result and the deserialization
    // options to JsonWrapper.parse.
    _sb.append("    return json == null ? null : wrap(").append(JsonWrapper.class).append(".parse(json, \"")
        .append(_schemaDef.getContainer().getFullyQualifiedName()).append("\", \"").append(_schemaDef.getName())
        .append("\", jsonValidationResult, jsonDeserializationOptions));\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addHeader()
  {
    // We defer making the header until we generate the body, since we need to know all the types that need imports
    // for the body.
    StringBuilder headerBuilder = new StringBuilder();
    String packageName = packageNameForSchema(_schemaDef.getContainer());
    headerBuilder.append("package ").append(packageName).append(";\n");
    headerBuilder.append("\n");
    // Import values are fully qualified names, and those whose package part equals the generated
    // package are dropped; for example, jsonschema.orders.v1_0.Item is not imported into package
    // jsonschema.orders.v1_0.
    _typeNameMap.getImports().values().stream()
        .sorted()
        .filter(v -> ! v.substring(0, v.lastIndexOf('.')).equals(packageName))
        .forEach(v -> headerBuilder.append("import ").append(v).append(";\n"));
    headerBuilder.append("\n");
    _sb.insert(0, headerBuilder);
  }

  private boolean isValidProperty(JsonSchemaPropertyImpl property)
  {
    // Scalars and scalar arrays need a formatted type that the converter factory can handle, and a
    // RuntimeException from the factory marks the property invalid rather than failing the whole
    // class.
    if (property.isScalar() || property.isScalarArray())
    {
      FormattedJsonType formattedJsonType = property.isScalar() ? property.getFormattedType() : property.getItems().getFormattedType();
      if (formattedJsonType == null)
      {
        return false;
      }
      try
      {
        JsonDataConverterFactoryImpl.getInstance().forJsonType(formattedJsonType);
      }
      catch (RuntimeException e)
      {
        return false;
      }
    }
    else if (property.isObject() && property.getReferencedDefinition() == null ||
             property.isObjectArray() && property.getItems().getReferencedDefinition() == null)
    {
      return false;
    }
    return true;
  }

  private void addProperty(JsonSchemaPropertyImpl property)
  {
    // Invalid properties are skipped silently, with no accessor and no description comment.
    if (!isValidProperty(property))
    {
      return;
    }

    String javaPropertyName = makeLegalPropertyName(property);
    appendDescriptionComment(property.getDescription(), "  ");
    // The JSON name, not the Java name, is the key used in the generated bodies, escaped so that
    // quotes or backslashes still form a valid literal.
    String escapedName = escapeStringConstant(property.getName());
    if (property.isScalar())
    {
      String propertyType = _typeNameMap.getQualifiedName(scalarType(property.getFormattedType()));
      addGetterAndSetter(javaPropertyName, propertyType, "getTyped(" + escapedName + ")",
                         "put(" + escapedName + ", value)");
    }
    else if (property.isScalarArray())
    {
      String componentType = _typeNameMap.getQualifiedName(scalarType(property.getItems().getFormattedType()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addGetterAndSetter(javaPropertyName, propertyType, "getTyped(" + escapedName + ")",
                         "put(" + escapedName + ", value)");
      // Scalar and object arrays also get an addTo method keyed by the raw JSON name.
      addAddToMethod(property.getName(), javaPropertyName, componentType);
    }
    else if (property.isObject())
    {
      String propertyType = _typeNameMap.getQualifiedName(objectType(property.getReferencedDefinition()));
      // Only single-object properties are marked with Autocreate.
      _sb.append("  @").append(Autocreate.class).append("\n");
      // The getter wraps the stored JsonObject in the referenced wrapper class, and the setter
      // stores the unwrapped object, keeping null as null.
      addGetterAndSetter(javaPropertyName, propertyType, propertyType + ".wrap(getTyped(" + escapedName + "))",
                         "put(" + escapedName + ", value == null ? null : value.unwrap())");
    }
    else if (property.isObjectArray())
    {
      String componentType = _typeNameMap.getQualifiedName(objectType(property.getItems().getReferencedDefinition()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      // Object lists are read through getWrappedList with the component's wrap method reference,
      // so each element comes back as a wrapper.
      addGetterAndSetter(javaPropertyName, propertyType, "getWrappedList(" + escapedName + ", " +
                                                         componentType + "::wrap)", "putWrappedList(" + escapedName + ", value)");
      addAddToMethod(property.getName(), javaPropertyName, componentType);
    }
    else
    {
      throw new IllegalArgumentException("Property " + property.getFullyQualifiedName() +
                                         " wasn't a scalar, scalar array, object, or object array");
    }
  }

  /**
   * Emits getAdditionalProperty and setAdditionalProperty, which take the key as a parameter; the
   * four type cases and bodies match addProperty, but no addTo method is added.
   */
  private void addAdditionalPropertiesGetter(JsonSchemaPropertyImpl property)
  {
    if (!isValidProperty(property))
    {
      return;
    }

    appendDescriptionComment(property.getDescription(), "  ");
    if (property.isScalar())
    {
      String propertyType = _typeNameMap.getQualifiedName(scalarType(property.getFormattedType()));
      addAdditionalPropertiesGetterAndSetter(propertyType, "getTyped(name)", "put(name, value)");
    }
    else if (property.isScalarArray())
    {
      String componentType = _typeNameMap.getQualifiedName(scalarType(property.getItems().getFormattedType()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addAdditionalPropertiesGetterAndSetter(propertyType, "getTyped(name)", "put(name, value)");
    }
    else if (property.isObject())
    {
      String propertyType = _typeNameMap.getQualifiedName(objectType(property.getReferencedDefinition()));
      addAdditionalPropertiesGetterAndSetter(propertyType, propertyType + ".wrap(getTyped(name))",
                                             "put(name, value == null ? null : value.unwrap())");
    }
    else if (property.isObjectArray())
    {
      String componentType = _typeNameMap.getQualifiedName(objectType(property.getItems().getReferencedDefinition()));
      String propertyType = _typeNameMap.getQualifiedName(List.class) + "<" + componentType + ">";
      addAdditionalPropertiesGetterAndSetter(propertyType, "getWrappedList(name, " +
                                                         componentType + "::wrap)", "putWrappedList(name, value)");
    }
    else
    {
      throw new IllegalArgumentException("additionalProperties declaration on " + property.getContainerType().getFullyQualifiedName() +
                                         " wasn't a scalar, scalar array, object, or object array");
    }
  }

  private String makeLegalPropertyName(JsonSchemaPropertyImpl property)
  {
    // For example, first-name becomes first_name, and a later property that also maps to
    // first_name gets first_name2.
    return makeUniqueName(IdentifierUtil.makeLegalShortName(property.getName()), _propertyNames);
  }

  private String makeUniqueName(String name, Set<String> existingNames)
  {
    // Suffixes start at 2, so the first holder keeps the bare name.
    if (existingNames.contains(name))
    {
      for (int i = 2; i < 100; i++)
      {
        if (!existingNames.contains(name + i))
        {
          name = name + i;
          break;
        }
      }
    }
    // The chosen name is recorded so that later calls on the same set avoid it.
    existingNames.add(name);
    return name;
  }

  private void appendDescriptionComment(String description, String indent)
  {
    if (description != null)
    {
      _sb.append(indent).append("/**\n");
      String[] parts = description.split("\n");
      for (String part : parts)
      {
        // Each line is trimmed, and the Javadoc end marker is broken up with a space so
        // description text cannot close the comment early.
        _sb.append(indent).append(" * ").append(part.replace("*/", "* /").trim()).append("\n");
      }
      _sb.append(indent).append(" */\n");
    }
  }

  private void addGetterAndSetter(String javaPropertyName, String propertyType, String getterBody, String setterBody)
  {
    _sb.append("  public ").append(propertyType).append(" get").append(javaPropertyName).append("() {\n");
    _sb.append("    return ").append(getterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
    _sb.append("  public void set").append(javaPropertyName).append("(").append(propertyType).append(" value) {\n");
    _sb.append("    ").append(setterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private void addAdditionalPropertiesGetterAndSetter(String propertyType, String getterBody, String setterBody)
  {
    _sb.append("  public ").append(propertyType).append(" getAdditionalProperty(String name) {\n");
    _sb.append("    return ").append(getterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
    _sb.append("  public void setAdditionalProperty(String name, ").append(propertyType).append(" value) {\n");
    _sb.append("    ").append(setterBody).append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private String escapeStringConstant(String s)
  {
    // escapeJava turns quotes, backslashes and control characters into escapes, so any JSON name
    // becomes a valid Java string literal.
    return "\"" + StringEscapeUtils.escapeJava(s) + "\"";
  }

  private void addAddToMethod(String propertyName, String javaPropertyName, String componentType)
  {
    // The first letter is upper-cased, so items gives addToItems, and the result is de-duplicated
    // against _methodNames.
    String methodName = makeUniqueName("addTo" + Character.toUpperCase(javaPropertyName.charAt(0)) +
                                       javaPropertyName.substring(1), _methodNames);
    _sb.append("  public void ").append(methodName).append("(").append(componentType).append(" value) {\n");
    _sb.append("    ").append("addToListHelper(").append(escapeStringConstant(propertyName)).append(", value)")
        .append(";\n");
    _sb.append("  }\n");
    _sb.append("\n");
  }

  private String scalarType(FormattedJsonType jsonType)
  {
    // The Java type for a scalar is the object type of the converter chosen for its formatted JSON
    // type.
    JsonDataConverter dataConverter = JsonDataConverterFactoryImpl.getInstance().forJsonType(jsonType);
    return _typeNameMap.getQualifiedName(dataConverter.getObjectType().getName());
  }

  private String objectType(JsonSchemaDefinitionImpl referencedType)
  {
    // A referenced definition may belong to another schema, so its wrapper name is built from its
    // own container.
    return _typeNameMap.getQualifiedName(fullyQualifiedWrapperName(referencedType));
  }

  private String fullyQualifiedWrapperName(JsonSchemaDefinitionImpl schemaDefinition)
  {
    return packageNameForSchema(schemaDefinition.getContainer()) + '.' + wrapperName(schemaDefinition);
  }

  static String packageNameForSchema(JsonSchemaImpl schema)
  {
    // Each dot-separated part of the schema name is made legal separately, then the version
    // follows with its dots turned into underscores: schema orders.api with a version printing as
    // 1.2 gives jsonschema.orders.api.v1_2.
    String[] nameParts = schema.getName().split("\\.");
    StringBuilder packageName = new StringBuilder();
    for (String part : nameParts)
    {
      packageName.append(IdentifierUtil.makeLegalShortName(part));
      packageName.append(".");
    }
    packageName.append(IdentifierUtil.makeLegalShortName("v" + schema.getVersion().toString().replace('.', '_')));
    return ROOT_PACKAGE + "." + packageName.toString();
  }

  /**
   * Cache from a schema's fully qualified name to its map of definition key to wrapper class name,
   * filled once per schema.
   */
  private Map<String, Map<String,String>> _definitionNamesBySchema = new HashMap<>();
  private String wrapperName(JsonSchemaDefinitionImpl schemaDefinition)
  {
    JsonSchemaImpl schema = schemaDefinition.getContainer();
    // Every definition of a schema is named at once, so the suffixes do not depend on which
    // definition is asked for first.
    return _definitionNamesBySchema.computeIfAbsent(schema.getFullyQualifiedName(),
                                                    s -> computeDefinitionToSchemaNames(schema)).get(schemaDefinition.getName());
  }

  private Map<String, String> computeDefinitionToSchemaNames(JsonSchemaImpl schema)
  {
    Map<String, String> results = new HashMap<>();
    Set<String> names = new HashSet<>();
    // Keys are sorted before naming: with keys a-b and a_b, a-b comes first and becomes a_b, so
    // the key a_b becomes a_b2.
    schema.getDefinitions().keySet().stream()
        .sorted()
        .forEach(key ->
                 {
                   final String definitionName = makeUniqueName(IdentifierUtil.makeLegalShortName(key), names);
                   results.put(key, definitionName);
                 });
    return results;
  }

  /**
   * A thin wrapper over a StringBuilder whose Class overload routes class names through the type
   * map, whose imports addHeader later emits.
   */
  private class CodeBuilder
  {
    private StringBuilder _sb = new StringBuilder();

    public CodeBuilder append(CharSequence str)
    {
      _sb.append(str);
      return this;
    }

    public CodeBuilder append(Class cls)
    {
      return append(_typeNameMap.getQualifiedName(cls));
    }

    public CodeBuilder insert(int offset, CharSequence s)
    {
      _sb.insert(offset, s);
      return this;
    }

    @Override
    public String toString()
    {
      return _sb.toString();
    }
  }
}
