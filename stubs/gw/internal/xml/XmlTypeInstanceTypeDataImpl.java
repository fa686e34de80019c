// Stand-in for the scripting-language runtime's gw.internal.xml.XmlTypeInstanceTypeDataImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * The type data of a generated type instance class. Its properties are read off the class the way the code
 * generator writes it: a property {@code _X} is the attribute named by the static field {@code $ATTRIBUTE_QNAME_X}
 * or the child element named by {@code $ELEMENT_QNAME_X} ({@code _X_elem} is that child as an element), and
 * {@code Value} is the simple content. The Java type of a property is the return type of its getter.
 */
public class XmlTypeInstanceTypeDataImpl implements XmlTypeInstanceTypeData {

  private static final Map<Class<?>, XmlTypeInstanceTypeDataImpl> BY_CLASS = new ConcurrentHashMap<>();

  private final Class<?> _javaClass;
  private final Map<String, Property> _properties = new ConcurrentHashMap<>();
  private volatile Map<QName, Class<?>> _childElementClasses;
  private volatile List<QName> _childOrder;
  private final Map<QName, java.util.Optional<Class<?>>> _globalElementClasses = new ConcurrentHashMap<>();

  enum Kind { ATTRIBUTE, ELEMENT, ELEMENT_OBJECT, SIMPLE }

  static final class Property {
    final Kind _kind;
    final QName _qname;
    final Class<?> _type;        // Java type of the value (element class, or simple type), list element type for lists
    final boolean _list;

    Property(Kind kind, QName qname, Class<?> type, boolean list) {
      _kind = kind;
      _qname = qname;
      _type = type;
      _list = list;
    }
  }

  protected XmlTypeInstanceTypeDataImpl(Class<?> javaClass) {
    _javaClass = javaClass;
  }

  public static XmlTypeInstanceTypeDataImpl forClass(Class<?> javaClass) {
    return BY_CLASS.computeIfAbsent(javaClass, XmlTypeInstanceTypeDataImpl::new);
  }

  @Override
  public Class<?> getJavaClass() {
    return _javaClass;
  }

  @Override
  public boolean isAssignableFrom(XmlTypeInstanceTypeData other) {
    return other != null && _javaClass.isAssignableFrom(other.getJavaClass());
  }

  @Override
  public String toString() {
    return _javaClass.getName();
  }

  /** A new, empty instance of this type. */
  public XmlTypeInstance newInstance() {
    try {
      return (XmlTypeInstance) _javaClass.getConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XmlException("Cannot make an instance of " + _javaClass.getName(), e);
    }
  }

  /** The value of the property, of the type of its getter. */
  @SuppressWarnings("unchecked")
  public <T> T getPropertyValue(XmlTypeInstance instance, String propertyName) {
    return (T) value(instance, propertyName);
  }

  /** The value of the property; the instance type comes first among the type arguments. */
  @SuppressWarnings("unchecked")
  public <I, T> T getPropertyValue(I instance, String propertyName) {
    return (T) value((XmlTypeInstance) instance, propertyName);
  }

  private Object value(XmlTypeInstance instance, String propertyName) {
    Property p = property(propertyName);
    XmlTypeInstanceState state = instance.internal$State();
    switch (p._kind) {
      case SIMPLE:
        return XmlSchemaTypeToJavaTypeMappings.toJava(state.getSimpleValue(), p._type);
      case ATTRIBUTE:
        return XmlSchemaTypeToJavaTypeMappings.toJava(state.getAttributes().get(p._qname), p._type);
      default:
        if (p._list) {
          return new ChildList(state, p);
        }
        for (XmlElement child : state.getChildren()) {
          if (belongs(child, p)) {
            return childValue(child, p);
          }
        }
        return null;
    }
  }

  public <T> void setPropertyValue(XmlTypeInstance instance, String propertyName, Object value) {
    Property p = property(propertyName);
    XmlTypeInstanceState state = instance.internal$State();
    switch (p._kind) {
      case SIMPLE:
        state.setSimpleValue(XmlSchemaTypeToJavaTypeMappings.toSimpleValue(value));
        return;
      case ATTRIBUTE:
        if (value == null) {
          state.getAttributes().remove(p._qname);
        }
        else {
          state.getAttributes().put(p._qname, XmlSchemaTypeToJavaTypeMappings.toSimpleValue(value));
        }
        return;
      default:
        List<XmlElement> children = state.getChildren();
        int at = -1;
        for (int i = children.size() - 1; i >= 0; i--) {
          if (belongs(children.get(i), p)) {
            children.remove(i);
            at = i;
          }
        }
        List<XmlElement> added = new ArrayList<>();
        if (p._list && value != null) {
          for (Object item : (Collection<?>) value) {
            added.add(toChild(item, p));
          }
        }
        else if (value != null) {
          added.add(toChild(value, p));
        }
        children.addAll(at >= 0 ? at : insertionIndex(children, p._qname), added);
    }
  }

  /** The generated element class of a child of this name, or null when the type does not declare it. */
  public Class<?> getChildElementClass(QName name) {
    return childElementClasses().get(name);
  }

  private Object childValue(XmlElement child, Property p) {
    if (p._kind == Kind.ELEMENT_OBJECT || XmlElement.class.isAssignableFrom(p._type)) {
      return XmlElement.class.isAssignableFrom(p._type) ? child.cast(p._type) : child;
    }
    if (XmlTypeInstance.class.isAssignableFrom(p._type)) {
      return child.get$TypeInstance().cast(p._type);
    }
    return XmlSchemaTypeToJavaTypeMappings.toJava(child.get$SimpleValue(), p._type);
  }

  private XmlElement toChild(Object value, Property p) {
    if (value instanceof XmlElement) {
      return (XmlElement) value;
    }
    XmlElement child = newChild(p._qname);
    if (value instanceof XmlTypeInstance) {
      child.set$TypeInstance((XmlTypeInstance) value);
    }
    else {
      child.set$SimpleValue(XmlSchemaTypeToJavaTypeMappings.toSimpleValue(value));
    }
    return child;
  }

  /** A new child element of this name: of its generated class when the type declares one. */
  public XmlElement newChild(QName name) {
    Class<?> elementClass = getChildElementClass(name);
    if (elementClass != null && !Modifier.isAbstract(elementClass.getModifiers())) {
      try {
        return (XmlElement) elementClass.getConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        // no public constructor: fall back on an element by name
      }
    }
    return new XmlElement(name);
  }

  /** Where a new child of this name goes: after the children the type declares before it. */
  private int insertionIndex(List<XmlElement> children, QName name) {
    List<QName> order = childOrder();
    int rank = order.indexOf(name);
    if (rank < 0) {
      return children.size();
    }
    for (int i = 0; i < children.size(); i++) {
      int other = order.indexOf(children.get(i).get$QName());
      if (other > rank) {
        return i;
      }
    }
    return children.size();
  }

  /**
   * Whether the child is a value of the element property: an element of its name, or an element of another global
   * name that stands in for it (a member of its substitution group), whose content is of the property's type.
   */
  private boolean belongs(XmlElement child, Property p) {
    QName name = child.get$QName();
    if (name.equals(p._qname)) {
      return true;
    }
    if (childOrder().contains(name)) {
      return false;
    }
    Class<?> contentType = contentType(p);
    return contentType != null && contentType != gw.xsd.w3c.xmlschema.types.complex.AnyType.class
           && contentType.isInstance(child.get$TypeInstance());
  }

  /** The type instance class of the property's element, when the property's values are generated elements. */
  private static Class<?> contentType(Property p) {
    Class<?> elementClass = p._type;
    if (!XmlElement.class.isAssignableFrom(elementClass) || elementClass == XmlElement.class) {
      return XmlTypeInstance.class.isAssignableFrom(elementClass) ? elementClass : null;
    }
    try {
      Object typeData = elementClass.getMethod("getDefaultTypeInstanceTypeData").invoke(null);
      return typeData instanceof XmlTypeInstanceTypeData ? ((XmlTypeInstanceTypeData) typeData).getJavaClass() : null;
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /**
   * The generated class of a global element of this name in the package this type was generated into (the class
   * named after the element, {@code unmanaged-pool} being {@code UnmanagedPool}), or null.
   */
  public Class<?> getGlobalElementClass(QName name) {
    return _globalElementClasses.computeIfAbsent(name, n -> java.util.Optional.ofNullable(findGlobalElementClass(n))).orElse(null);
  }

  private Class<?> findGlobalElementClass(QName name) {
    String pkg = _javaClass.getPackage() == null ? "" : _javaClass.getPackage().getName();
    for (String suffix : new String[]{".anonymous.types.complex", ".anonymous.types.simple", ".anonymous.elements",
                                      ".types.complex", ".types.simple"}) {
      if (pkg.endsWith(suffix)) {
        pkg = pkg.substring(0, pkg.length() - suffix.length());
        break;
      }
    }
    StringBuilder simpleName = new StringBuilder();
    boolean upper = true;
    for (char c : name.getLocalPart().toCharArray()) {
      if (c == '-' || c == '.' || c == '_') {
        upper = true;
      }
      else {
        simpleName.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    try {
      Class<?> c = Class.forName(pkg + "." + simpleName, false, _javaClass.getClassLoader());
      if (XmlElement.class.isAssignableFrom(c) && name.equals(c.getField("$QNAME").get(null))) {
        return c;
      }
    }
    catch (ReflectiveOperationException | LinkageError e) {
      // no such element
    }
    return null;
  }

  private Property property(String name) {
    Property p = _properties.get(name);
    if (p == null) {
      p = resolve(name);
      _properties.put(name, p);
    }
    return p;
  }

  private Property resolve(String name) {
    if (name.equals("Value") || name.equals("$Value")) {
      Method getter = getter("getValue");
      return new Property(Kind.SIMPLE, null, getter == null ? String.class : getter.getReturnType(), false);
    }
    if (!name.startsWith("_")) {
      throw new XmlException("No property " + name + " on " + _javaClass.getName());
    }
    String base = name.substring(1);
    boolean elem = base.endsWith("_elem");
    if (elem) {
      base = base.substring(0, base.length() - "_elem".length());
    }
    QName attribute = staticQName("$ATTRIBUTE_QNAME_" + base);
    if (attribute != null && !elem) {
      Method getter = propertyGetter(base, "");
      return new Property(Kind.ATTRIBUTE, attribute, getter == null ? String.class : getter.getReturnType(), false);
    }
    QName element = staticQName("$ELEMENT_QNAME_" + base);
    if (element == null) {
      throw new XmlException("No property " + name + " on " + _javaClass.getName());
    }
    Method getter = propertyGetter(base, elem ? "_elem" : "");
    Type type = getter == null ? String.class : getter.getGenericReturnType();
    boolean list = type instanceof ParameterizedType && List.class.equals(((ParameterizedType) type).getRawType());
    Class<?> valueType = list ? rawClass(((ParameterizedType) type).getActualTypeArguments()[0]) : rawClass(type);
    return new Property(elem ? Kind.ELEMENT_OBJECT : Kind.ELEMENT, element, valueType, list);
  }

  private Map<QName, Class<?>> childElementClasses() {
    Map<QName, Class<?>> classes = _childElementClasses;
    if (classes == null) {
      classes = new HashMap<>();
      List<QName> order = new ArrayList<>();
      for (Field field : fieldsInOrder()) {
        if (!field.getName().startsWith("$ELEMENT_QNAME_")) {
          continue;
        }
        String base = field.getName().substring("$ELEMENT_QNAME_".length());
        QName qname = staticQName(field.getName());
        order.add(qname);
        Class<?> elementClass = null;
        for (String suffix : new String[]{"_elem", ""}) {
          Method getter = propertyGetter(base, suffix);
          if (getter != null) {
            Type type = getter.getGenericReturnType();
            if (type instanceof ParameterizedType && List.class.equals(((ParameterizedType) type).getRawType())) {
              type = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            Class<?> c = rawClass(type);
            if (XmlElement.class.isAssignableFrom(c) && c != XmlElement.class) {
              elementClass = c;
              break;
            }
          }
        }
        if (elementClass != null) {
          classes.put(qname, elementClass);
        }
      }
      _childOrder = order;
      _childElementClasses = classes;
    }
    return classes;
  }

  private List<QName> childOrder() {
    childElementClasses();
    return _childOrder;
  }

  /** Static fields of the class and its super classes, super classes first, each in declaration order. */
  private List<Field> fieldsInOrder() {
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> c = _javaClass; c != null && c != Object.class; c = c.getSuperclass()) {
      chain.add(0, c);
    }
    List<Field> fields = new ArrayList<>();
    for (Class<?> c : chain) {
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())) {
          fields.add(f);
        }
      }
    }
    return fields;
  }

  private QName staticQName(String fieldName) {
    try {
      Field f = _javaClass.getField(fieldName);
      return (QName) f.get(null);
    }
    catch (NoSuchFieldException e) {
      return null;
    }
    catch (IllegalAccessException e) {
      throw new XmlException(e);
    }
  }

  /**
   * The getter of a property: {@code getX}, or {@code get_X} where {@code getX} is taken by the runtime's own
   * classes (a property named {@code Class}, say).
   */
  private Method propertyGetter(String base, String suffix) {
    Method getter = getter("get" + base + suffix);
    if (getter == null || isRuntimeMethod(getter)) {
      Method escaped = getter("get_" + base + suffix);
      if (escaped != null) {
        return escaped;
      }
      return getter == null || isRuntimeMethod(getter) ? null : getter;
    }
    return getter;
  }

  private static boolean isRuntimeMethod(Method m) {
    Class<?> c = m.getDeclaringClass();
    return c == Object.class || c == XmlTypeInstance.class || c == XmlElement.class;
  }

  private Method getter(String name) {
    try {
      return _javaClass.getMethod(name);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof Class) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      return rawClass(((ParameterizedType) type).getRawType());
    }
    return Object.class;
  }

  /** The children of one name, as a live list of their values. */
  private final class ChildList extends AbstractList<Object> {
    private final XmlTypeInstanceState _state;
    private final Property _p;

    ChildList(XmlTypeInstanceState state, Property p) {
      _state = state;
      _p = p;
    }

    private int indexOfNth(int n) {
      List<XmlElement> children = _state.getChildren();
      int seen = 0;
      for (int i = 0; i < children.size(); i++) {
        if (belongs(children.get(i), _p)) {
          if (seen++ == n) {
            return i;
          }
        }
      }
      throw new IndexOutOfBoundsException("Index: " + n + ", Size: " + seen);
    }

    @Override
    public Object get(int index) {
      return childValue(_state.getChildren().get(indexOfNth(index)), _p);
    }

    @Override
    public int size() {
      int n = 0;
      for (XmlElement child : _state.getChildren()) {
        if (belongs(child, _p)) {
          n++;
        }
      }
      return n;
    }

    @Override
    public Object set(int index, Object value) {
      int i = indexOfNth(index);
      Object old = childValue(_state.getChildren().get(i), _p);
      _state.getChildren().set(i, toChild(value, _p));
      return old;
    }

    @Override
    public void add(int index, Object value) {
      List<XmlElement> children = _state.getChildren();
      int size = size();
      int at;
      if (index < size) {
        at = indexOfNth(index);
      }
      else if (size > 0) {
        at = indexOfNth(size - 1) + 1;
      }
      else {
        at = insertionIndex(children, _p._qname);
      }
      children.add(at, toChild(value, _p));
      modCount++;
    }

    @Override
    public Object remove(int index) {
      XmlElement removed = _state.getChildren().remove(indexOfNth(index));
      modCount++;
      return childValue(removed, _p);
    }
  }
}
