// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSchemaTypeToJavaTypeMappings (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.IXmlSchemaEnumValue;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlSimpleValueException;
import gw.xml.util.Pair;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.namespace.QName;

/**
 * Which XML Schema simple type goes with which Java type, and the factories that turn text into values of it and back.
 */
public class XmlSchemaTypeToJavaTypeMappings {

  public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  private static final Map<QName, XmlSimpleValueFactory> SCHEMA_TO_JAVA = new ConcurrentHashMap<>();
  private static final Map<TypeRef, Pair<QName, XmlSimpleValueFactory>> JAVA_TO_SCHEMA = new ConcurrentHashMap<>();

  private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  public static final XmlSimpleValueFactory STRING = builtIn("string", String.class, s -> s, Object::toString);
  public static final XmlSimpleValueFactory BOOLEAN = builtIn("boolean", Boolean.class, XmlSchemaTypeToJavaTypeMappings::parseBoolean, Object::toString);
  public static final XmlSimpleValueFactory INT = builtIn("int", Integer.class, s -> Integer.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory LONG = builtIn("long", Long.class, s -> Long.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory SHORT = builtIn("short", Short.class, s -> Short.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory BYTE = builtIn("byte", Byte.class, s -> Byte.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory DOUBLE = builtIn("double", Double.class, s -> Double.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory FLOAT = builtIn("float", Float.class, s -> Float.valueOf(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory DECIMAL = builtIn("decimal", BigDecimal.class, s -> new BigDecimal(s.trim()), v -> ((BigDecimal) v).toPlainString());
  public static final XmlSimpleValueFactory INTEGER = builtIn("integer", BigInteger.class, s -> new BigInteger(s.trim()), Object::toString);
  public static final XmlSimpleValueFactory DATE_TIME_FACTORY = builtIn("dateTime", Date.class, XmlSchemaTypeToJavaTypeMappings::parseDate,
          v -> DATE_TIME.format(((Date) v).toInstant().atZone(ZoneId.systemDefault())));
  public static final XmlSimpleValueFactory BASE64 = builtIn("base64Binary", byte[].class, s -> Base64.getMimeDecoder().decode(s.trim()),
          v -> Base64.getEncoder().encodeToString((byte[]) v));
  public static final XmlSimpleValueFactory ANY_URI = builtIn("anyURI", URI.class, s -> URI.create(s.trim()), Object::toString);

  static {
    map("dateTime", javaFactory(gw.xml.date.XmlDateTime.class, gw.xml.date.XmlDateTime::new, Object::toString), false, true);
    map("duration", javaFactory(gw.xml.date.XmlDuration.class, gw.xml.date.XmlDuration::new, Object::toString), false, true);
    // schema types read into the Java types above, without being their default mapping
    SCHEMA_TO_JAVA.put(xsd("normalizedString"), STRING);
    SCHEMA_TO_JAVA.put(xsd("token"), STRING);
    SCHEMA_TO_JAVA.put(xsd("NMTOKEN"), STRING);
    SCHEMA_TO_JAVA.put(xsd("Name"), STRING);
    SCHEMA_TO_JAVA.put(xsd("NCName"), STRING);
    SCHEMA_TO_JAVA.put(xsd("ID"), STRING);
    SCHEMA_TO_JAVA.put(xsd("IDREF"), STRING);
    SCHEMA_TO_JAVA.put(xsd("anySimpleType"), STRING);
    // In this stub, xsd:date goes through parseDate. Text such as 2020-05-01 becomes a
    // java.util.Date at midnight in the system default zone, and any time or offset after the
    // first ten characters is dropped.
    SCHEMA_TO_JAVA.put(xsd("date"), DATE_TIME_FACTORY);
    // In this stub, positiveInteger and nonNegativeInteger are read by the plain integer factory
    // with no lower bound, so text "0" or "-5" reads as a BigInteger. XML Schema requires at least
    // 1 for positiveInteger and at least 0 for nonNegativeInteger.
    SCHEMA_TO_JAVA.put(xsd("positiveInteger"), INTEGER);
    SCHEMA_TO_JAVA.put(xsd("nonNegativeInteger"), INTEGER);
    // In this stub, unsignedInt is read as a Long with no range check, so "-1" or "5000000000"
    // reads without error. XML Schema limits unsignedInt to 0 through 4294967295.
    SCHEMA_TO_JAVA.put(xsd("unsignedInt"), LONG);
    JAVA_TO_SCHEMA.put(TypeRef.getByName("boolean"), JAVA_TO_SCHEMA.get(BOOLEAN.getValueType()));
    JAVA_TO_SCHEMA.put(TypeRef.getByName("int"), JAVA_TO_SCHEMA.get(INT.getValueType()));
    JAVA_TO_SCHEMA.put(TypeRef.getByName("long"), JAVA_TO_SCHEMA.get(LONG.getValueType()));
    JAVA_TO_SCHEMA.put(TypeRef.getByName("double"), JAVA_TO_SCHEMA.get(DOUBLE.getValueType()));
    JAVA_TO_SCHEMA.put(TypeRef.getByName("float"), JAVA_TO_SCHEMA.get(FLOAT.getValueType()));
    JAVA_TO_SCHEMA.put(TypeRef.getByName("short"), JAVA_TO_SCHEMA.get(SHORT.getValueType()));
  }

  private XmlSchemaTypeToJavaTypeMappings() {
  }

  /** The schema type and factory for values of this Java type, or null when no schema type holds it. */
  public static Pair<QName, XmlSimpleValueFactory> javaToSchemaIfValid(TypeRef type) {
    return type == null ? null : JAVA_TO_SCHEMA.get(type);
  }

  /** The factory reading values of this schema type, or null when it is not mapped. */
  public static XmlSimpleValueFactory schemaToJava(QName schemaType) {
    return SCHEMA_TO_JAVA.get(schemaType);
  }

  /**
   * Maps values of the factory's type to the schema type {@code localName} in the XML Schema namespace; with
   * {@code javaToSchema} the factory becomes the one used to write that Java type, with {@code schemaToJava} the one
   * used to read that schema type.
   */
  public static void map(String localName, XmlSimpleValueFactory factory, boolean schemaToJava, boolean javaToSchema) {
    QName schemaType = xsd(localName);
    if (schemaToJava) {
      SCHEMA_TO_JAVA.put(schemaType, factory);
    }
    if (javaToSchema) {
      JAVA_TO_SCHEMA.put(factory.getValueType(), new Pair<>(schemaType, factory));
    }
  }

  /** The factory for values of a Java class: a mapped type, or an enumeration of a generated schema. */
  public static XmlSimpleValueFactory factoryFor(Class<?> javaClass) {
    Class<?> boxed = box(javaClass);
    Pair<QName, XmlSimpleValueFactory> pair = JAVA_TO_SCHEMA.get(TypeRef.getByJavaClass(boxed));
    if (pair != null) {
      return pair.getSecond();
    }
    if (IXmlSchemaEnumValue.class.isAssignableFrom(boxed) && boxed.isEnum()) {
      return new EnumFactory(boxed);
    }
    if (QName.class.equals(boxed)) {
      return QNAME;
    }
    return null;
  }

  /** Reads text as a value of the Java class (text stays text when the class has no factory). */
  public static Object toJava(XmlSimpleValue value, Class<?> javaClass) {
    if (value == null) {
      return null;
    }
    Class<?> boxed = box(javaClass);
    Object v = value.getValue();
    if (boxed.isInstance(v)) {
      return v;
    }
    XmlSimpleValueFactory factory = factoryFor(boxed);
    if (factory == null) {
      return boxed.isAssignableFrom(String.class) ? value.getStringValue() : v;
    }
    XmlDeserializationContext context = value instanceof ParsedText ? new XmlDeserializationContext(((ParsedText) value)._uriByPrefix) : null;
    return factory.deserialize(context, value.getStringValue(), false).getValue();
  }

  /**
   * Text read from a document, with the namespaces in scope where it was read (so that QName values resolve their
   * prefixes when they are read as QNames).
   */
  public static XmlSimpleValue parsedText(String text, Map<String, String> uriByPrefix) {
    return new ParsedText(text, uriByPrefix);
  }

  /** Makes the simple value of a Java value, by the factory of its class (text of {@code toString()} else). */
  public static XmlSimpleValue toSimpleValue(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof XmlSimpleValue) {
      return (XmlSimpleValue) value;
    }
    if (value instanceof IXmlSchemaEnumValue) {
      return STRING.makeSimpleValue(((IXmlSchemaEnumValue) value).getStringValue());
    }
    XmlSimpleValueFactory factory = factoryFor(value.getClass());
    return (factory == null ? STRING : factory).makeSimpleValue(factory == null ? value.toString() : value);
  }

  private static Class<?> box(Class<?> c) {
    if (!c.isPrimitive()) {
      return c;
    }
    if (c == boolean.class) return Boolean.class;
    if (c == int.class) return Integer.class;
    if (c == long.class) return Long.class;
    if (c == double.class) return Double.class;
    if (c == float.class) return Float.class;
    if (c == short.class) return Short.class;
    if (c == byte.class) return Byte.class;
    return Character.class;
  }

  private static QName xsd(String localName) {
    return new QName(XSD_NS, localName, "xs");
  }

  private static Boolean parseBoolean(String s) {
    String t = s.trim();
    if (t.equals("true") || t.equals("1")) {
      return Boolean.TRUE;
    }
    if (t.equals("false") || t.equals("0")) {
      return Boolean.FALSE;
    }
    throw new XmlSimpleValueException("Not a boolean: " + s);
  }

  private static Date parseDate(String s) {
    String t = s.trim();
    try {
      return Date.from(OffsetDateTime.parse(t).toInstant());
    }
    catch (RuntimeException e) {
      // no offset
    }
    try {
      return Date.from(LocalDateTime.parse(t).atZone(ZoneId.systemDefault()).toInstant());
    }
    catch (RuntimeException e) {
      // no time
    }
    return Date.from(LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t).atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  private static XmlSimpleValueFactory javaFactory(Class<?> javaClass, Function<String, Object> parse, Function<Object, String> format) {
    return new JavaFactory(javaClass, parse, format);
  }

  private static XmlSimpleValueFactory builtIn(String localName, Class<?> javaClass, Function<String, Object> parse,
                                               Function<Object, String> format) {
    JavaFactory factory = new JavaFactory(javaClass, parse, format);
    map(localName, factory, true, true);
    return factory;
  }

  private static final XmlSimpleValueFactory QNAME = new XmlSimpleValueFactory() {
    public TypeRef getValueType() {
      return TypeRef.getByJavaClass(QName.class);
    }

    protected XmlSimpleValue _makeSimpleValue(Object value) {
      return new QNameValue((QName) value);
    }

    protected XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
      return new QNameValue(context == null ? QName.valueOf(stringValue.trim()) : context.resolveQName(stringValue));
    }
  };

  private static final class QNameValue extends XmlSimpleValueBase {
    private final QName _value;

    QNameValue(QName value) {
      _value = value;
    }

    public TypeRef getValueType() {
      return TypeRef.getByJavaClass(QName.class);
    }

    public Object _getValue() {
      return _value;
    }

    public String _getStringValue(boolean isEnumCode) {
      return _value.getPrefix().isEmpty() ? _value.getLocalPart() : _value.getPrefix() + ":" + _value.getLocalPart();
    }

    public String _serialize(XmlSerializationContext context) {
      return context == null ? _getStringValue(false) : context.getQNameString(_value);
    }

    public List<QName> _getQNames() {
      return Collections.singletonList(_value);
    }
  }

  /** Values of one Java class, read and written by two functions. */
  private static final class JavaFactory extends XmlSimpleValueFactory {
    private final TypeRef _type;
    private final Function<String, Object> _parse;
    private final Function<Object, String> _format;

    JavaFactory(Class<?> javaClass, Function<String, Object> parse, Function<Object, String> format) {
      _type = TypeRef.getByJavaClass(javaClass);
      _parse = parse;
      _format = format;
    }

    public TypeRef getValueType() {
      return _type;
    }

    protected XmlSimpleValue _makeSimpleValue(Object value) {
      return new JavaValue(_type, value, _format.apply(value));
    }

    protected XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
      try {
        return new JavaValue(_type, _parse.apply(stringValue), stringValue);
      }
      catch (XmlSimpleValueException e) {
        throw e;
      }
      catch (RuntimeException e) {
        throw new XmlSimpleValueException(e, "Not a value of " + _type, new Object[]{stringValue});
      }
    }
  }

  /** Enumeration constants of a generated schema, by their text. */
  private static final class EnumFactory extends XmlSimpleValueFactory {
    private final Class<?> _enumClass;

    EnumFactory(Class<?> enumClass) {
      _enumClass = enumClass;
    }

    public TypeRef getValueType() {
      return TypeRef.getByJavaClass(_enumClass);
    }

    protected XmlSimpleValue _makeSimpleValue(Object value) {
      return new JavaValue(getValueType(), value, ((IXmlSchemaEnumValue) value).getStringValue());
    }

    protected XmlSimpleValue _deserialize(XmlDeserializationContext context, String stringValue, boolean isDefault) {
      for (Object constant : _enumClass.getEnumConstants()) {
        if (((IXmlSchemaEnumValue) constant).getStringValue().equals(stringValue.trim())) {
          return new JavaValue(getValueType(), constant, stringValue);
        }
      }
      throw new XmlSimpleValueException(null, "Not a constant of " + _enumClass.getName(), new Object[]{stringValue});
    }
  }

  private static final class ParsedText extends XmlSimpleValueBase {
    private final String _text;
    private final Map<String, String> _uriByPrefix;

    ParsedText(String text, Map<String, String> uriByPrefix) {
      _text = text;
      _uriByPrefix = uriByPrefix;
    }

    public TypeRef getValueType() {
      return STRING.getValueType();
    }

    public Object _getValue() {
      return _text;
    }

    public String _getStringValue(boolean isEnumCode) {
      return _text;
    }

    public String _serialize(XmlSerializationContext context) {
      return _text;
    }

    public List<QName> _getQNames() {
      return Collections.emptyList();
    }
  }

  static final class JavaValue extends XmlSimpleValueBase {
    private final TypeRef _type;
    private final Object _value;
    private final String _text;

    JavaValue(TypeRef type, Object value, String text) {
      _type = type;
      _value = value;
      _text = text;
    }

    public TypeRef getValueType() {
      return _type;
    }

    public Object _getValue() {
      return _value;
    }

    public String _getStringValue(boolean isEnumCode) {
      return _text;
    }

    public String _serialize(XmlSerializationContext context) {
      return _text;
    }

    public List<QName> _getQNames() {
      return Collections.emptyList();
    }
  }
}
