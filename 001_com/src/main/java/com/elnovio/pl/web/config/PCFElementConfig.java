/*
 * Holds one node of a configuration tree read from XML, with its element name, the element class
 * looked up from that name, an id, its parent and children, bit flags and a list of method
 * bindings. XML attributes are applied through reflective setters kept in one cache shared by all
 * instances, and the id is always applied before the other attributes. Before code is generated, a
 * top-level config populates types over the tree with a symbol table, then precompiles it. It
 * repeats both steps while precompile reports children whose types are not yet populated, and then
 * runs verification. generateType walks the tree to assign symbol scopes and emit method calls,
 * and generatePCFElements builds the runtime element tree from the configs.
 */
package com.elnovio.pl.web.config;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.JavaScriptExpression;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.LocationRefElementConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.StringUtil;

import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.PropertyMethodFinder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassParser;
import gw.util.SpaceEfficientHashMap;
import gw.xml.parser2.BaseAbstractNode;
import gw.xml.parser2.IVerificationError;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleBase;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.UnmodifiableListIterator;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Subclasses add behaviour through the protected hooks preInit, postInit, onPopulateTypes,
 * onPrecompile, initializeMethods and onVerifyWithTypesPopulated. Overrides of onPopulateTypes and
 * onPrecompile must call the base version, because the flags that version sets are checked later.
 */
public class PCFElementConfig extends XMLNodeConvertibleBase implements PCFElementGenerator, IPCFElementConfig, XMLNodeConvertible {
  public static final String ID_ATTRIBUTE = "id";
  private static final String CLASS_ATTRIBUTE = "class";
  private static final String DESCRIPTION_ATTRIBUTE = "desc";

  /**
   * Static, so setter lookups are cached once for every instance of every subclass; the cache
   * locks itself inside getSetter.
   */
  private static ElementConfigAttributeMap _attrMap = new ElementConfigAttributeMap();

  private Class _clazz;
  private String _elementName;
  /**
   * Stays null until the first addChild; most readers treat null as no children, but getChild and
   * removeChild require the list to exist.
   */
  private ArrayList<PCFElementConfig> _children = null;
  private PCFElementConfig _parent;
  private String _className;
  private gw.xml.FileNameAndLineNumber _fileNameAndLineNumber;
  /**
   * Created on the first addMethod with room for two entries, and trimmed to size by precompile.
   */
  private ArrayList<BaseMethod> _methods = null;
  private String _id;
  /**
   * Packed booleans, read and written only through getFlag and setFlag, which delegate the bit
   * work to PCFElementConfigFlag.
   */
  private int _flags;
  /**
   * May be null on inner nodes; getXMLNode then falls back to the nearest ancestor that has one.
   */
  private PLXMLNode _xmlNode;

  private static final String SMOKE_TEST_ELEMENT_TYPE = "gw.smoketest.platform.web.PCFElement";

  /**
   * Created only when the first precompile error is recorded on this node.
   */
  private List<IVerificationError> _precompileErrors;

  /**
   * initFlags can be overridden, and an override runs before the subclass's own field initializers
   * have executed.
   */
  public PCFElementConfig() {
    initFlags();
  }

  protected void initFlags() {
    setFlag(PCFElementConfigFlag.VALID, true);
  }

  /**
   * Both flags are set together; generateClassNameIfNecessary clears VALIDATE_SUFFIX again for
   * configs whose class name is auto-numbered.
   */
  public void markAsBuiltFromXML() {
    setBuiltFromXML(true);
    setValidateSuffix(true);
  }

  public Class getPCFElementClass() {
    return _clazz;
  }

  public String getId() {
    return _id;
  }

  public String getUniqueIdForVerify() {
    return getId();
  }

  /**
   * The base has no modes, so hasMode returns false unless a subclass supplies a mode string.
   */
  public String getModeString() {
    return null;
  }

  /**
   * Splits the mode string on "|" and compares trimmed tokens with the trimmed argument. For
   * example, "edit | view" with mode " view" yields tokens "edit" and "view", so the result is
   * true. mode must be non-null because it is trimmed first.
   */
  public boolean hasMode(String mode) {
    String modeString = getModeString();
    if (modeString == null) {
      return false;
    }
    mode = mode.trim();
    StringTokenizer st = new StringTokenizer(modeString, "|", false);
    while (st.hasMoreTokens()) {
      String m = st.nextToken().trim();
      if (ObjectUtils.equals(m, mode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the name lazily on first request. For a config that generates no class code,
   * generateClassNameIfNecessary does nothing, so the result stays null until a name is set.
   */
  public CharSequence getClassName() {
    if (_className == null) {
      generateClassNameIfNecessary();
    }
    return _className;
  }

  /**
   * Has no effect on configs without class code. For the others, the name is registered in the
   * nearest enclosing code-generating config before it is stored, so collisions are found within
   * that ancestor's inner classes.
   */
  public void setClassName(String className) {
    if (GeneratesClassCode.Util.hasCode(this)) {
      PCFElementConfig enclosingConfig = getEnclosingCodeGenConfig();
      PCFElementConfig dupConfig;
      // An error is reported only when the earlier holder of the name has no id, meaning its name
      // was auto-numbered. For example, an auto-named "Panel1" and a later id "panel1" collide
      // after lowercasing. Two configs with the same explicit id do not trigger this message.
      if (enclosingConfig != null && ((dupConfig = enclosingConfig.putInnerClassByName(className, this)) != null && StringUtils.isEmpty(dupConfig.getId()))) {
        // report ids that collide with an auto-generated inner class name
        PCFVerificationContextImpl.getCurrent().addError(this, "has an id that conflicts with an auto-generated id. Please choose a different one.", null);
      }
      // Stored interned.
      _className = className == null ? null : className.intern();
    }
  }

  /**
   * Keys are lowercased inner class names registered by descendants; getUniqueInnerClassId reads
   * it to skip numbers already taken.
   */
  private Map<String, PCFElementConfig> _innerClassByName = new SpaceEfficientHashMap();

  // class names are compared case-insensitively
  private PCFElementConfig putInnerClassByName(String className, PCFElementConfig config) {
    className = className.toLowerCase();
    final PCFElementConfig oldConfig = _innerClassByName.get(className);
    if (oldConfig == null) {
      _innerClassByName.put(className, config);
    }
    return oldConfig != config ? oldConfig : null;
  }

  /**
   * A parent that is not a PCFElementConfig is ignored and leaves any existing parent in place.
   */
  public void setParent(final XMLNodeConvertible parent) {
    if (parent instanceof PCFElementConfig) {
      _parent = (PCFElementConfig) parent;
    }
  }

  /**
   * Returns the live child list, not a copy, when children exist; otherwise it returns an empty
   * list.
   */
  public List<PCFElementConfig> getChildren() {
    return _children == null ? Collections.emptyList() : _children;
  }

  /**
   * Returns the first child, in child order, whose class is configClass or a subclass of it, or
   * null when none matches.
   */
  public <T extends PCFElementConfig> T getChild(final Class<T> configClass) {
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElementConfig child = getChild(i);
      if (configClass.isAssignableFrom(child.getClass())) {
        return (T) child;
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call, in child order; it is empty when nothing matches.
   */
  public <T extends PCFElementConfig> List<T> getChildren(final Class<T> configClass) {
    List<T> children = new ArrayList<T>();
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElementConfig child = getChild(i);
      if (configClass.isAssignableFrom(child.getClass())) {
        children.add((T) child);
      }
    }
    return children;
  }

  /**
   * Iterates the live list, so removing or setting through this iterator changes the children.
   */
  public ListIterator iterateChildren() {
    return _children != null ? _children.listIterator() : Collections.EMPTY_LIST.listIterator();
  }

  /**
   * Filters lazily over iterateChildren, keeping children whose class is childClass or a subclass
   * of it.
   */
  public ListIterator iterateChildren(final Class childClass) {
    ArgCheck.nonNull(childClass, "childClass");

    return IteratorUtils.filteredListIterator(iterateChildren(), new Predicate() {
      public boolean evaluate(Object object) {
        return (object != null && childClass.isAssignableFrom(object.getClass()));
      }
    });
  }

  /**
   * Wrapped as unmodifiable and positioned at index, so callers can read from a given child but
   * cannot change the list through it.
   */
  public final ListIterator iterateChildren(int index) {
    if (_children != null) {
      return UnmodifiableListIterator.decorate(_children.listIterator(index));
    }
    return Collections.emptyList().listIterator();
  }

  /**
   * Returns an iterator over a snapshot taken now, in pre-order: the config itself, then each
   * child subtree. Custom child configs are not visited.
   */
  public static Iterator<PCFElementConfig> iterateDescendents(final PCFElementConfig config) {
    ArrayList<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    internalIterateDescendents(list, config, null, false);
    return (Iterator<PCFElementConfig>) list.iterator();
  }

  /**
   * Same pre-order snapshot, keeping only nodes whose class is childClass or a subclass of it; the
   * root config is included if it matches.
   */
  public static Iterator<PCFElementConfig> iterateDescendents(final PCFElementConfig config, final Class childClass) {
    ArrayList<PCFElementConfig> returnElements = new ArrayList<PCFElementConfig>();
    internalIterateDescendents(returnElements, config, new Predicate() {
      public boolean evaluate(Object object) {
        return object != null && childClass.isAssignableFrom(object.getClass());
      }
    }, false);
    return (Iterator<PCFElementConfig>) returnElements.iterator();
  }

  /**
   * Like iterateDescendents, but each node's custom child configs are visited after its regular
   * children.
   */
  public static Iterator<PCFElementConfig> iterateDescendentsWithCustom(final PCFElementConfig config) {
    ArrayList<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    internalIterateDescendents(list, config, null, true);
    return (Iterator<PCFElementConfig>) list.iterator();
  }

  public static Iterator<PCFElementConfig> iterateDescendentsWithCustom(final PCFElementConfig config, final Class childClass) {
    ArrayList<PCFElementConfig> returnElements = new ArrayList<PCFElementConfig>();
    internalIterateDescendents(returnElements, config, new Predicate() {
      public boolean evaluate(Object object) {
        return object != null && childClass.isAssignableFrom(object.getClass());
      }
    }, true);
    return (Iterator<PCFElementConfig>) returnElements.iterator();
  }

  /**
   * The predicate controls only which nodes are appended, never which are descended into, so
   * matching descendants of a non-matching node still appear. A null config adds nothing. For
   * example, with a root R, a child A and a custom child C, the order is R, A's subtree, then C's
   * subtree.
   */
  private static void internalIterateDescendents(ArrayList<PCFElementConfig> listToAppendTo,
                                                 PCFElementConfig config,
                                                 Predicate pred,
                                                 boolean includeCustom) {
    if (config != null) {
      if (pred == null || pred.evaluate(config)) {
        listToAppendTo.add(config);
      }

      ListIterator children = config.iterateChildren();
      while (children.hasNext()) {
        PCFElementConfig childConfig = (PCFElementConfig) children.next();
        internalIterateDescendents(listToAppendTo, childConfig, pred, includeCustom);
      }

      // Custom children are reached only when the caller asked for them, and null entries are
      // skipped.
      if (includeCustom && config instanceof ProvidesCustomConfigs) {
        ListIterator customChildren = ((ProvidesCustomConfigs) config).getCustomChildConfigs().listIterator();
        while (customChildren.hasNext()) {
          PCFElementConfig childConfig = (PCFElementConfig) customChildren.next();
          if (childConfig != null) {
            internalIterateDescendents(listToAppendTo, childConfig, pred, includeCustom);
          }
        }
      }
    }
  }

  /**
   * Setting the id also sets the class name, which for code-generating configs registers it with
   * the enclosing config's inner class names.
   */
  public void setId(String id) {
    _id = id;
    setClassName(id);
  }

  /**
   * buildSinglePCFElement copies this flag onto every element built from this config.
   */
  public void markImplicitId() {
    setFlag(PCFElementConfigFlag.HAS_IMPLICIT_ID, true);
  }

  /**
   * Affects only bindings whose wrapped value is a GosuMethodCall; other method kinds are left
   * unchanged.
   */
  public void markMethodsAsNotParticipateInRefactoring() {
    if (_methods != null) {
      for (BaseMethod method : _methods) {
        if (method.get() instanceof GosuMethodCall) {
          ((GosuMethodCall) method.get()).setShouldParticipateInRefactoring(false);
        }
      }
    }
  }

  public void setElementClass(Class elementClass) {
    _clazz = elementClass;
  }

  /**
   * The order matters: the element class is resolved first and throws PCFElementCreationException
   * for an unknown name, non-empty text content is rejected, and then preInit, attribute
   * processing and postInit run with the same attribute map.
   */
  public void initNode(String elementName, gw.xml.FileNameAndLineNumber location, Map<String, String> attributes, String nodeValue) {
    _elementName = elementName;
    _clazz = getClassFromQName(elementName);
    _fileNameAndLineNumber = location;
    if (!StringUtils.isEmpty(nodeValue)) {
      throw new UnsupportedOperationException("Cannot add internal text to page elements of type \"" + ClassUtil.getNameNoPackage(getClass()) + "\"");
    }
    preInit(attributes);

    processAttributes(attributes);

    postInit(attributes);
  }

  protected void postInit(Map<String, String> attributes) {
  }

  /**
   * The id is applied on its own and skipped inside the loop, so it is set exactly once. The class
   * and desc attributes are never passed to setters.
   */
  private void processAttributes(final Map<String, String> attributes) {
    // Always handle id first
    String idValue = attributes.get(ID_ATTRIBUTE);
    if (idValue != null) {
      processAttribute(ID_ATTRIBUTE, idValue);
    }

    for (Map.Entry<String, String> attribute : attributes.entrySet()) {
      final String name = attribute.getKey();
      if (!CLASS_ATTRIBUTE.equals(name) && !DESCRIPTION_ATTRIBUTE.equals(name) && !ID_ATTRIBUTE.equals(name)) {
        final String value = attribute.getValue();
        processAttribute(name, value);
      }
    }
  }

  /**
   * A subclass hook for single attributes; the base only delegates to setAttribute and does not
   * act on its result.
   */
  protected void processAttribute(final String name, final String value) {
    final boolean set = setAttribute(name, value);
    if (!set) {
    }
  }

  protected void preInit(final Map<String, String> attributes) {
  }

  /**
   * Looks up a cached setter for the runtime class and attribute name, converts the string to the
   * setter's parameter type and invokes it. It returns false only when no setter exists; when the
   * setter throws, the error is added to the verification context and the attribute still counts
   * as handled.
   */
  public boolean setAttribute(String name, String value) {
    boolean handled = false;
    MethodWrapper setterMethod = _attrMap.getSetter(getClass(), name);
    if (setterMethod != ElementConfigAttributeMap.NULL_WRAPPER) {
      try {
        Class paramType = setterMethod.getParamType();
        Object valueToSet = convertValue(name, value, paramType);

        // Since not every type is supported, this could be null
        if (valueToSet != null || !setterMethod.getParamType().isPrimitive()) {  //So we don't pass null to a boolean, char, etc.
          setterMethod.getMethod().invoke(this, valueToSet);
        }
        handled = true;
      } catch (java.lang.reflect.InvocationTargetException e) {
        // Reports the message of the exception thrown inside the setter, not the reflection
        // wrapper's message.
        PCFVerificationContextImpl.getCurrent().addError(this, "Set Attribute Error: " + " property name=\"" + name + "\", value to set=\"" + value + "\". " +
                "Message = " + e.getTargetException().getMessage(), e.getTargetException());
        handled = true;
      } catch (IllegalAccessException e) {
        PCFVerificationContextImpl.getCurrent().addError(this, "parse error: ", e);
        handled = true;
      }
    }
    return handled;
  }

  public int getNumChildren() {
    return _children == null ? 0 : _children.size();
  }

  /**
   * i must be below getNumChildren(); with no children the list is null.
   */
  public PCFElementConfig getChild(int i) {
    return _children.get(i);
  }

  /**
   * Returns -1 both when there are no children and when element is not a child.
   */
  public int indexOfChild(PCFElementConfig element) {
    return _children == null ? -1 : _children.indexOf(element);
  }

  /**
   * Requires at least one earlier addChild, since the list is created there.
   */
  public void removeChild(PCFElementConfig child) {
    _children.remove(child);
  }

  /**
   * Collects, in order, testable configs among the regular children, then among custom children,
   * then configs referenced through attribute type references. The set removes duplicates.
   */
  public void addTestableChildConfigs(Set<PCFElementConfig> configs) {
    if (_children != null) {
      for (int i = 0; i < _children.size(); i++) {
        final PCFElementConfig child = _children.get(i);
        addConfigForTest(configs, child);
      }
    }

    List<PCFElementConfig> pcfElementConfigs = getTestableCustomConfigs();
    if (pcfElementConfigs != null) {
      for (PCFElementConfig child : pcfElementConfigs) {
        addConfigForTest(configs, child);
      }
    }

    addTestableChildConfigsFromAttributes(configs);
  }

  protected List<PCFElementConfig> getTestableCustomConfigs() {
    // Defaults to the custom child configs when the class provides them, otherwise null, which the
    // caller skips.
    return this instanceof ProvidesCustomConfigs ? ((ProvidesCustomConfigs) this).getCustomChildConfigs() : null;
  }

  /**
   * Only OtherFileRefConfig instances add anything; each reference expression whose config
   * resolves to non-null contributes that config.
   */
  protected void addTestableChildConfigsFromAttributes(Set<PCFElementConfig> configs) {
    // Add tests for any children associated with page expression attributes
    if (this instanceof OtherFileRefConfig) {
      final Collection<? extends PCFTypeReference> refExpressions = ((OtherFileRefConfig) this).getRefExpressions();
      for (PCFTypeReference expr : refExpressions) {
        addConfigFromTypeRef(configs, expr);
      }
    }
  }

  private static void addConfigFromTypeRef(Set<PCFElementConfig> configs, PCFTypeReference refExpr) {
    if (refExpr != null) {
      final PCFElementConfig config = refExpr.getConfig();
      if (config != null) {
        configs.add(config);
      }
    }
  }

  /**
   * The branches are checked in order. A testable naming container is added without descending
   * into it. A panel ref adds its own testable children and its shared section. A location ref
   * adds its target location's config. Any other testable config is added. Everything else is
   * searched recursively.
   */
  private static void addConfigForTest(Set<PCFElementConfig> configs, PCFElementConfig child) {
    if (child.isNamingContainer(null) && child.isTestable()) {
      configs.add(child);
    } else if (child instanceof PanelRefWidgetConfig) {
      PanelRefWidgetConfig panelRefConfig = (PanelRefWidgetConfig) child;
      panelRefConfig.addTestableChildConfigs(configs);

      // also add the section config referenced by the panelRef, if any
      PCFSharedSectionConstructorExpression sharedSectionRef = panelRefConfig.getPcfConstructor();
      if (sharedSectionRef != null) {
        SectionWidgetConfig sectionConfig = sharedSectionRef.getSectionConfig();
        if (sectionConfig != null) {
          configs.add(sectionConfig);
        }
      }
    } else if (child instanceof LocationRefElementConfig) {
      addConfigFromTypeRef(configs, ((LocationRefElementConfig) child).getLocation());
    } else if (child.isTestable()) {
      configs.add(child);
    } else {
      child.addTestableChildConfigs(configs);
    }
  }

  /**
   * The base smoke test type; subclasses may return a more specific one.
   */
  public String getSmokeTestBaseType() {
    return SMOKE_TEST_ELEMENT_TYPE;
  }

  /**
   * In the base, this equals isNamingContainer(null), which returns false, so only subclasses
   * become testable.
   */
  public boolean isTestable() {
    return isNamingContainer(null);
  }

  /**
   * Only configs that defer generating their children name a click target; all others return null.
   */
  public String getSmokeTestClickTarget() {
    if (isDeferGeneratingChildren()) {
      return "gw.smoketest.platform.web.PCFLocation";
    }
    return null;
  }

  /**
   * Walks up the parent chain until a node with its own XML node is found; the result is null if
   * no ancestor has one.
   */
  public PLXMLNode getXMLNode() {
    if (_xmlNode == null && _parent != null) {
      return _parent.getXMLNode();
    } else {
      return _xmlNode;
    }
  }

  public void setXMLNode(PLXMLNode XMLNode) {
    _xmlNode = XMLNode;
  }

  /**
   * Follows parent links to the config that has no parent; a parentless config returns itself.
   */
  public PCFElementConfig getRoot() {
    PCFElementConfig config = this;
    while (config.getParent() != null)
      config = config.getParent();
    return config;
  }

  public void addMethod(BaseMethod baseMethod) {
    if (_methods == null) {
      _methods = new ArrayList<BaseMethod>(2);
    }
    _methods.add(baseMethod);
  }

  /**
   * Searches this config's own bindings first by attribute name, then each custom child
   * recursively, and returns the first match. attributeName must be non-null because equals is
   * called on it.
   */
  public BaseMethod getMethod(String attributeName) {
    if (_methods != null) {
      for (BaseMethod method : _methods) {
        if (attributeName.equals(method.getAttributeName())) {
          return method;
        }
      }
    }

    if (this instanceof ProvidesCustomConfigs) {
      for (PCFElementConfig child : ((ProvidesCustomConfigs) this).getCustomChildConfigs()) {
        BaseMethod rtn = child.getMethod(attributeName);
        if (rtn != null) {
          return rtn;
        }
      }
    }

    return null;
  }

  /**
   * Returns the internal list itself, which is null before any method is added.
   */
  protected List<BaseMethod> getMethods() {
    return _methods;
  }

  /**
   * A config without class code uses the scope of its nearest code-generating ancestor, so one
   * such ancestor must exist. The scope is the one assigned during generateType.
   */
  public PCFSymbolScope getSymbolScope() {
    if (GeneratesClassCode.Util.hasCode(this)) {
      return ((GeneratesClassCode) this).getScope();
    } else {
      return ((GeneratesClassCode) getEnclosingCodeGenConfig()).getScope();
    }
  }

  /**
   * Returns an empty array when no binding is found, so callers need no null check.
   */
  public CharSequence[] getMethodArgNames(String attributeName) {
    BaseMethod method = getMethod(attributeName);
    return method == null ? new CharSequence[0] : method.getArgNames();
  }

  public CharSequence[] getMethodArgTypes(String attributeName) {
    BaseMethod method = getMethod(attributeName);
    return method == null ? new CharSequence[0] : method.getArgTypes();
  }

  /**
   * Builds a fresh list on each call: this node's errors first, then each child's subtree, then
   * each custom child's subtree.
   */
  public List<IVerificationError> getPrecompileErrors() {
    List<IVerificationError> precompileErrors = new ArrayList<IVerificationError>();
    if (_precompileErrors != null) {
      precompileErrors.addAll(_precompileErrors);
    }

    if (_children != null) {
      for (PCFElementConfig child : _children) {
        precompileErrors.addAll(child.getPrecompileErrors());
      }
    }

    if (this instanceof ProvidesCustomConfigs) {
      for (PCFElementConfig child : ((ProvidesCustomConfigs) this).getCustomChildConfigs()) {
        precompileErrors.addAll(child.getPrecompileErrors());
      }
    }

    return precompileErrors;
  }

  /**
   * Records the error against this config in a form that getPrecompileErrors later gathers across
   * the tree.
   */
  public void addPrecompileError(final String msg, Exception ex) {
    if (_precompileErrors == null) {
      _precompileErrors = new ArrayList<IVerificationError>();
    }
    _precompileErrors.add(new PCFVerificationContextImpl.VerificationError(this, msg, ex));
  }

  /**
   * Pairs a resolved setter with its first parameter type, which setAttribute uses to convert the
   * attribute string.
   */
  private static class MethodWrapper {
    private Method _method;
    private Class _paramType;

    public MethodWrapper(Method method, Class paramType) {
      _method = method;
      _paramType = paramType;
    }

    public Method getMethod() {
      return _method;
    }

    public Class getParamType() {
      return _paramType;
    }
  }

  /**
   * Caches setter lookups per class and attribute name. Misses are cached too, as NULL_WRAPPER, so
   * an unknown attribute is looked up by reflection only once per class.
   */
  private static class ElementConfigAttributeMap {
    private Map<Class, Map<String, MethodWrapper>> _setterClassMap = new HashMap<Class, Map<String, MethodWrapper>>();
    /**
     * Marks "no usable setter"; callers compare against it by identity, never by its null
     * contents.
     */
    public static MethodWrapper NULL_WRAPPER = new MethodWrapper(null, null);

    /**
     * Synchronized, so lookup, reflection and insertion happen as one step, and concurrent first
     * lookups cannot store two different wrappers.
     */
    public synchronized MethodWrapper getSetter(final Class clazz, final String propertyName) {
      Map<String, MethodWrapper> setterMap = _setterClassMap.get(clazz);
      MethodWrapper method = setterMap == null ? null : setterMap.get(propertyName);
      if (method == null) {
        if (setterMap == null) {
          setterMap = new HashMap<String, MethodWrapper>();
          _setterClassMap.put(clazz, setterMap);
        }

        // The attribute name is appended unchanged; for example, attribute "id" gives the name
        // "setid". Matching it to a real method is left to PropertyMethodFinder.
        String methodName = "set" + propertyName;

        // String.class is passed as the favoured parameter type, since attribute values arrive as
        // strings.
        final Method setterMethod = PropertyMethodFinder.getSetterMethodExplicitFavorGivenClasses(clazz, methodName, new Class[]{String.class});

        // setters declared on BaseAbstractNode or AbstractNode are ignored
        if (setterMethod != null && (setterMethod.getDeclaringClass().equals(BaseAbstractNode.class) ||
            setterMethod.getDeclaringClass().equals(AbstractNode.class))) {
          method = NULL_WRAPPER;
        } else {
          // The wrapper records the setter's first parameter type, which setAttribute later
          // converts to.
          method = setterMethod == null ? NULL_WRAPPER : new MethodWrapper(setterMethod, setterMethod.getParameterTypes()[0]);
        }
        setterMap.put(propertyName, method);
      }
      return method;
    }
  }

  /**
   * Interns the raw attribute string before the base conversion runs.
   */
  protected Object convertValue(final String attributeName, String value, Class<?> targetClass) {
    value = StringUtil.heapIntern(value);
    return super.convertValue(attributeName, value, targetClass);
  }

  public boolean isBuiltFromXML() {
    return getFlag(PCFElementConfigFlag.BUILT_FROM_XML);
  }

  public void setBuiltFromXML(boolean builtFromXML) {
    setFlag(PCFElementConfigFlag.BUILT_FROM_XML, builtFromXML);
  }

  /**
   * Unlike setAttribute, a missing setter here is an error: it throws IllegalArgumentException
   * instead of returning null.
   */
  protected Method findSetterMethod(final Class clazz, final String name) {
    final MethodWrapper setter = _attrMap.getSetter(clazz, name);
    final Method method = setter == ElementConfigAttributeMap.NULL_WRAPPER ? null : setter.getMethod();
    if (method == null) {
      throw new IllegalArgumentException("Cannot find setter for attribute \"" + name + "\" on PCFElement class " + clazz.getName());
    }
    return method;
  }

  /**
   * Inserts at index, which must lie between 0 and the current child count, and then sets this
   * config as the child's parent.
   */
  public void addChild(int index, PCFElementConfig config) {
    if (_children == null) {
      _children = new ArrayList<PCFElementConfig>();
    }
    _children.add(index, config);
    config.setParent(this);
  }

  /**
   * ArgCheck rejects any object that is not a PCFElementConfig before it is appended.
   */
  public void addChild(Object child) {
    ArgCheck.isAssignable(child.getClass(), PCFElementConfig.class, "child");

    if (_children == null) {
      _children = new ArrayList<PCFElementConfig>();
    }

    _children.add((PCFElementConfig) child);
    final PCFElementConfig childConfig = (PCFElementConfig) child;
    childConfig.setParent(this);
  }

  /**
   * Uses this config's own element class with a one-slot argument array that nobody has filled.
   */
  public PCFElement generatePCFElements() {
    return generatePCFElements(_clazz, new Object[1]);
  }

  public PCFElement generatePCFElements(Object[] constructorArgArray) {
    return generatePCFElements(_clazz, constructorArgArray);
  }

  public PCFElement buildSinglePCFElement() {
    return buildSinglePCFElement(_clazz, new Object[1]);
  }

  /**
   * Builds this element, then its children. A config that defers generation builds only its
   * non-widget children here, and generateWidgetChildren can build the widget children later.
   */
  public PCFElement generatePCFElements(Class clazz, Object[] constructorArgArray) {
    final PCFElement w = buildSinglePCFElement(clazz, constructorArgArray);

    if (!isDeferGeneratingChildren()) {
      generateChildren(constructorArgArray, w, null);
    } else {
      generateNoneWidgetChildren(constructorArgArray, w);  // build non-widget children only
    }
    return w;
  }

  protected boolean isDeferGeneratingChildren() {
    return false;
  }

  /**
   * A null criteria builds every child; otherwise children that fail it are skipped. Each child
   * builds its own subtree through generatePCFElements.
   */
  private void generateChildren(Object[] constructorArgArray, final PCFElement w, PCFElementConfigFindCriteria criteria) {
    List<PCFElementConfig> children = getChildren();
    if (children != null) {
      for (PCFElementConfig childDef : children) {
        if (criteria != null && !criteria.isMatch(childDef)) {
          continue;
        }
        PCFElement child = childDef.generatePCFElements(constructorArgArray);
        w.add(child);
      }
    }
  }

  private void generateNoneWidgetChildren(Object[] constructorArgArray, final PCFElement w) {
    generateChildren(constructorArgArray, w,
        new PCFElementConfigFindCriteria() {
          public boolean isMatch(PCFElementConfig pcfElementConfig) {
            return !(pcfElementConfig instanceof WidgetConfig);
          }
        });
  }

  /**
   * The deferred half of generatePCFElements: it builds only children that are WidgetConfig
   * instances.
   */
  final void generateWidgetChildren(Object[] constructorArgArray, final PCFElement pcfElement) {
    generateChildren(constructorArgArray, pcfElement, new PCFElementConfigByClassCriteria(WidgetConfig.class));
  }

  /**
   * Creation is delegated to the class map, with this config passed in; the implicit-id flag is
   * then copied onto the element.
   */
  public PCFElement buildSinglePCFElement(Class clazz, Object[] constructorArgArray) {
    PCFElement element = newPCFElement(clazz, constructorArgArray);
    if (getFlag(PCFElementConfigFlag.HAS_IMPLICIT_ID)) {
      element.markImplicitId();
    }
    return element;
  }

  private PCFElement newPCFElement(final Class clazz, final Object[] constructorArgArray) {
    return PLDependencies.getPCFClassMap().createPCFElement(clazz, this, constructorArgArray);
  }

  /**
   * Throws PCFElementCreationException instead of returning null for a name the class map does not
   * know.
   */
  public static Class getClassFromQName(final String qName) {
    Class elementClass = PLDependencies.getPCFClassMap().getPCFElementClassForName(qName);
    if (elementClass == null) {
      throw new PCFElementCreationException("Unknown page config class \"" + qName + "\".  Did you forget to add it to PCFClassMap?");
    }
    return elementClass;
  }

  public final String getElementName() {
    return _elementName;
  }

  public void setElementName(String elementName) {
    _elementName = elementName;
  }

  /**
   * Returns null when no location was recorded on this node; unlike getFileAndLineNumber, it does
   * not fall back to the parent.
   */
  public String getFileName() {
    return _fileNameAndLineNumber == null ? null : _fileNameAndLineNumber.getFileName();
  }

  /**
   * Returns -1 when no location was recorded on this node.
   */
  public int getLineNumber() {
    return _fileNameAndLineNumber == null ? -1 : _fileNameAndLineNumber.getLineNumber();
  }

  public void setFileNameAndLineNumber(final gw.xml.FileNameAndLineNumber fileNameAndLineNumber) {
    _fileNameAndLineNumber = fileNameAndLineNumber;
  }

  /**
   * Returns the type reference of the nearest config, starting with this one, that generates class
   * code, or null if there is none.
   */
  public  LazyType getOwningTypeReference() {
    if (GeneratesClassCode.Util.hasCode(this)) {
      return ((GeneratesClassCode) this).getTypeReference();
    }
    return getParent() == null ? null : getParent().getOwningTypeReference();
  }

  /**
   * For a code-generating config the name always comes from the root of the tree, not from this
   * node. For example, a root with class name "Foo" gives PCF_FQN_PREFIX followed by ".Foo". Other
   * configs ask their parent, and a parentless one returns null.
   */
  public String getGosuClassName() {
    if (GeneratesClassCode.Util.hasCode(this)) {
      PCFElementConfig parent = getParent();
      PCFElementConfig root = this;
      while (parent != null) {
        root = parent;
        parent = parent.getParent();
      }
      String clazz = PCF2TypeLoader.PCF_FQN_PREFIX;
      clazz += "." + root.getClassName();
      return clazz.intern();
    }
    return getParent() == null ? null : getParent().getGosuClassName();
  }

  public PCFElementConfig getParent() {
    return _parent;
  }

  /**
   * Unlike getFileName, this falls back through the ancestors when this node has no location.
   */
  public gw.xml.FileNameAndLineNumber getFileAndLineNumber() {
    if (_fileNameAndLineNumber == null && getParent() != null) {
      return getParent().getFileAndLineNumber();
    }
    return _fileNameAndLineNumber;
  }

  /**
   * Builds a path from the root down. For example, a config without an id, of class SomeConfig,
   * under a parent with id "Page1" prints as "Page1/(SomeConfig)".
   */
  public String toString() {
    String name;
    if (getId() != null) {
      name = getId();
    } else {
      name = "(" + ClassUtil.getNameNoPackage(getClass()) + ")";
    }
    PCFElementConfig parent = getParent();
    if (parent != null) {
      name = parent.toString() + "/" + name;
    }
    return name;
  }

  protected void initializeMethods() {
    // any subclass can override
  }

  /**
   * For code-generating configs the order is: assign a scope (new when generateScope is set),
   * populate types and precompile if not yet done, initializeMethods, then the class code. Configs
   * without class code reuse the scope they were given. Method calls are then generated in that
   * scope, custom children and regular children are recursed into, each with a fresh scope, and
   * finally each method is trimmed.
   */
  public final void generateType(final PCFSymbolScope scope, final boolean includeCodeBlock, List<String> varsToIgnore, final boolean generateScope) {
    PCFSymbolScope localScope = scope;
    if (GeneratesClassCode.Util.hasCode(this)) {
      GeneratesClassCode config = ((GeneratesClassCode) this);
      if (generateScope) {
        localScope = new PCFSymbolScope(localScope);
      }
      config.setScope(localScope);

      if (!isOnPopulateTypesCalled()) {
        populateTypesTopLevelConfig();
      }
      if (!isOnPrecompileCalled()) {
        precompile();
      }

      initializeMethods();

      config.getCodeGenerator().populateType(localScope, includeCodeBlock, varsToIgnore);
    }
    if (_methods != null) {
      for (int i = 0; i < _methods.size(); i++) {
        BaseMethod baseMethod = _methods.get(i);
        baseMethod.generateMethodCall(this, localScope);
      }
    }
    if (this instanceof ProvidesCustomConfigs) {
      List<PCFElementConfig> customConfigs = ((ProvidesCustomConfigs) this).getCustomChildConfigs();
      if (customConfigs != null) {
        for (int i = 0; i < customConfigs.size(); i++) {
          PCFElementConfig pcfElementConfig = customConfigs.get(i);
          if (pcfElementConfig != null) {
            pcfElementConfig.generateType(localScope, includeCodeBlock, varsToIgnore, true);
          }
        }
      }
    }
    if (_children != null) {
      for (PCFElementConfig pcfElementConfig : _children) {
        pcfElementConfig.generateType(localScope, includeCodeBlock, varsToIgnore, true);
      }
    }
    if (_methods != null) {
      for (Iterator<BaseMethod> methodIterator = _methods.iterator(); methodIterator.hasNext();) {
        BaseMethod baseMethod = methodIterator.next();
        baseMethod.trim();
      }
    }

    if (GeneratesClassCode.Util.hasCode(this)) {
    }
  }

  /**
   * Uses a fresh symbol table for each call. A failure in this node's onPopulateTypes marks it
   * invalid and is recorded, but the descendants are still populated. CurrentLocation is added
   * after this node's hook and before its descendants.
   */
  private void populateTypesTopLevelConfig() {
    StandardSymbolTable table = new StandardSymbolTable(true);
    try {
      onPopulateTypes(table);
    } catch (Exception ex) {
      setValid(false);
      ex.printStackTrace();
      addPrecompileError("Could not populate types: " + ex.getMessage(), ex);
    }
    table.putSymbol(GosuShop.createSymbol("CurrentLocation", TypeSystem.getByFullName("pcf.api.Location"), null));
    populateTypes(table);
  }

  /**
   * precompile returns false while some child still lacks populated types, for example one added
   * during precompiling. Each pass repopulates types from this config down before trying again.
   * Verification follows unless this is a modal base class.
   */
  public final void precompileTopLevelConfig() {
    boolean done = false;
    while (!done) {
      populateTypesTopLevelConfig();
      done = precompile();
    }
    if (!isModalBaseClass()) {
      verifyWithTypesPopulated();
    }
  }

  /**
   * Walks the declared fields of each class from the runtime class up to, but not including,
   * PCFElementConfig. Every non-null BaseMethod field that is not a JavaScriptExpression, and
   * whose get() returns null, is replaced by its null instance. Reflection failures are rethrown
   * unchecked, and the step then recurses into children and custom children.
   */
  public void clearCachedExpressionMetadata() {
    for (Class clazz = this.getClass(); clazz != PCFElementConfig.class; clazz = clazz.getSuperclass()) {
      Field[] fields = clazz.getDeclaredFields();
      for (Field field : fields) {
        if (BaseMethod.class.isAssignableFrom(field.getType()) &&
                !JavaScriptExpression.class.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          try {
            BaseMethod exp = (BaseMethod) field.get(this);
            if (exp != null) {
              Method getMethod = exp.getClass().getMethod("get");
              getMethod.setAccessible(true);
              if (getMethod.invoke(exp) == null) {
                field.set(this, exp.getNullInstance());
              }
            }
          } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
          } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
          } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
          } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    if (_children != null) {
      for (PCFElementConfig child : _children) {
        child.clearCachedExpressionMetadata();
      }
    }
    if (this instanceof ProvidesCustomConfigs) {
      for (PCFElementConfig child : ((ProvidesCustomConfigs) this).getCustomChildConfigs()) {
        child.clearCachedExpressionMetadata();
      }
    }
  }

  public boolean isModalBaseClass() {
    return false;
  }

  /**
   * Population always starts at the root, so an unpopulated node gets its types through a pass
   * over the whole tree.
   */
  public final void ensureTypesArePopulated() {
    if (!isOnPopulateTypesCalled()) {
      populateTypesForConfigTree();
    }
  }

  private void populateTypesForConfigTree() {
    if (getParent() == null) {
      populateTypesTopLevelConfig();
    } else {
      getParent().populateTypesForConfigTree();
    }
  }

  /**
   * onPopulateTypes must already have run. Children, including custom ones, are snapshotted before
   * onPrecompile, so configs it adds are checked separately below. The method returns true only
   * when every child precompiled and every child present afterwards has populated types.
   */
  private boolean precompile() {
    if (!isOnPopulateTypesCalled()) {
      throw new IllegalStateException("Cannot precompile an element " + this + " that has not had onPopulateTypes called on it");
    }

    boolean childrenPrecompiled = true;
    List<PCFElementConfig> originalChildren = new ArrayList<PCFElementConfig>(getChildren());
    if (this instanceof ProvidesCustomConfigs) {
      originalChildren.addAll(((ProvidesCustomConfigs) this).getCustomChildConfigs());
    }

    if (!isOnPrecompileCalled()) {
      try {
        onPrecompile();
      } catch (Exception ex) {
        setValid(false);
        addPrecompileError("Could not precompile, reason " + ClassUtils.getShortClassName(ex.getClass()) + ":" + ex.getMessage(), ex);
        LoggerCategory.CONFIG.error("Exception during precompile", ex);
      }
      // Only the base onPrecompile sets this flag, so an override that skips super fails here even
      // when it raised no exception.
      if (!isOnPrecompileCalled()) {
        throw new IllegalStateException("Base class onPrecompile not called");
      }
    }
    // A child whose types are not populated makes the result false, but the loop still precompiles
    // the other children; each child's validity is folded into this node's.
    for (int i = 0; i < originalChildren.size(); i++) {
      PCFElementConfig child = originalChildren.get(i);
      if (child != null) {
        if (!child.isOnPopulateTypesCalled()) {
          childrenPrecompiled = false;
        } else {
          final boolean precompiled = child.precompile();
          childrenPrecompiled = precompiled && childrenPrecompiled;
          setValid(isValid() && child.isValid());
        }
      }
    }

    if (!childrenPrecompiled) {
      return false;
    }

    List<PCFElementConfig> newChildren = new ArrayList<PCFElementConfig>(getChildren());
    if (this instanceof ProvidesCustomConfigs) {
      newChildren.addAll(((ProvidesCustomConfigs) this).getCustomChildConfigs());
    }

    if (_children != null) {
      _children.trimToSize();
    }
    if (_methods != null) {
      _methods.trimToSize();
    }

    // Any child still without populated types, typically one added during precompiling, returns
    // false so that precompileTopLevelConfig runs another pass.
    for (PCFElementConfig child : newChildren) {
      if (child != null && !child.isOnPopulateTypesCalled()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Also makes sure the class name exists before code generation.
   */
  protected void onPrecompile() {
    setOnPrecompileCalled(true);

    if (_children != null) {
      _children.trimToSize();
    }
    generateClassNameIfNecessary();
  }

  /**
   * Configs that generate class code need a name: their id when present, otherwise an
   * auto-numbered name from the enclosing code-generating config, which must then exist.
   */
  private void generateClassNameIfNecessary() {
    if (GeneratesClassCode.Util.hasCode(this)) {
      // For example, a TextInputConfig without an id, under an enclosing config whose counter is 0
      // and with no names taken, is named "TextInput1".
      if (StringUtils.isEmpty(getId())) {
        PCFElementConfig enclosingCodeGen = getEnclosingCodeGenConfig();
        if (enclosingCodeGen == null) {
          throw new IllegalStateException("We don't have an id and we don't have a parent generating code");
        }
        setValidateSuffix(false); //  names are generated
        // name is the short class name followed by the next number available in the parent
        setClassName(enclosingCodeGen.getUniqueInnerClassId(getClass()));
      } else {
        setClassName(getId());
      }
    }
  }

  /**
   * Starts at the parent, so this config itself is never returned, even when it generates code;
   * null when no ancestor does.
   */
  private PCFElementConfig getEnclosingCodeGenConfig() {
    PCFElementConfig parentClass = getParent();
    while (parentClass != null && !GeneratesClassCode.Util.hasCode(parentClass)) {
      parentClass = parentClass.getParent();
    }
    return parentClass;
  }

  /**
   * Empty ids and "*" are accepted. One error is reported per invalid character, so "a-b c"
   * produces two errors.
   */
  protected final void verifyId(final String attributeValue) {
    if (!StringUtils.isEmpty(attributeValue) && !"*".equals(attributeValue)) {
      for (int i = 0; i < attributeValue.length(); i++) {
        char c = attributeValue.charAt(i);
        if (!(Character.isLetterOrDigit(c) || c == '_')) {
          PCFVerificationContextImpl.getCurrent().addError(this, "has an invalid id=\"" + attributeValue + "\": must include only letters, digits, or \"_\"", 0, null);
        }
      }
    }
  }

  protected final void verifyIdSuffix(final String elementType) {
    if (!(isValidIdSuffix(_id))) {
      final String message = "has an invalid id: " + _id + " elements of type \"" + elementType + "\" must have an id with the suffix \"" + getIdSuffix() + "\"";
      PCFVerificationContextImpl.getCurrent().addError(this, message, 0, null);
    }
  }

  /**
   * Passes when suffix validation is off, when the id is empty, or when the id ends with the
   * suffix. With the default empty suffix every id passes.
   */
  public final boolean isValidIdSuffix(final String id) {
    final String suffix = getIdSuffix();
    return !isValidateSuffix() || StringUtils.isEmpty(id) || id.endsWith(suffix);
  }

  protected String getIdSuffix() {
    return "";
  }

  public boolean isOnPrecompileCalled() {
    return getFlag(PCFElementConfigFlag.ON_PRECOMPILE_CALLED);
  }

  private void setOnPrecompileCalled(boolean onPrecompileCalled) {
    setFlag(PCFElementConfigFlag.ON_PRECOMPILE_CALLED, onPrecompileCalled);
  }

  /**
   * Overrides must call this so that the flag is set; otherwise precompile throws
   * IllegalStateException.
   */
  protected void onPopulateTypes(StandardSymbolTable table) {
    setOnPopulateTypesCalled(true);
  }

  public final boolean isOnPopulateTypesCalled() {
    return getFlag(PCFElementConfigFlag.ON_POPULATE_TYPES_CALLED);
  }

  private void setOnPopulateTypesCalled(boolean onPopulateTypesCalled) {
    setFlag(PCFElementConfigFlag.ON_POPULATE_TYPES_CALLED, onPopulateTypesCalled);
  }

  private void setValidateSuffix(boolean validateSuffix) {
    setFlag(PCFElementConfigFlag.VALIDATE_SUFFIX, validateSuffix);
  }

  public boolean isValidateSuffix() {
    return getFlag(PCFElementConfigFlag.VALIDATE_SUFFIX);
  }

  public final boolean isValid() {
    return getFlag(PCFElementConfigFlag.VALID);
  }

  private void setValid(boolean valid) {
    setFlag(PCFElementConfigFlag.VALID, valid);
  }

  /**
   * A per-config counter for auto-numbered inner class names that only ever grows, so numbers are
   * not reused by later configs.
   */
  private int _uniqueInnerClassIds = 0;

  /**
   * Strips a trailing "Config" and then a trailing "Widget", so "ButtonWidgetConfig" gives
   * "Button". The counter is bumped and then moved past names already registered: with the counter
   * at 0 and "button1" taken, the result is "Button2". The name is registered only when the caller
   * passes it to setClassName.
   */
  private String getUniqueInnerClassId(Class aClass) {
    String className = ClassUtils.getShortClassName(aClass);
    if (className.endsWith("Config")) {
      className = className.substring(0, className.length() - "Config".length());
    }
    if (className.endsWith("Widget")) {
      className = className.substring(0, className.length() - "Widget".length());
    }
    _uniqueInnerClassIds++;
    while (_innerClassByName.get((className + _uniqueInnerClassIds).toLowerCase()) != null) {
      _uniqueInnerClassIds++;
    }
    return className + _uniqueInnerClassIds;
  }

  /**
   * Regular children are populated before custom child configs, and both use the same table.
   */
  public void populateTypes(StandardSymbolTable table) {
    populateTypesForList(getChildren(), table);
    if (this instanceof ProvidesCustomConfigs) {
      List<PCFElementConfig> customConfigs = ((ProvidesCustomConfigs) this).getCustomChildConfigs();
      populateTypesForList(customConfigs, table);
    }
  }

  /**
   * The first pass runs onPopulateTypes for every sibling in the current scope, so symbols they
   * declare are visible in every sibling subtree. The second pass populates each subtree inside
   * its own pushed scope, which is popped in finally even on failure, so symbols from one subtree
   * do not leak into the next.
   */
  private void populateTypesForList(List<PCFElementConfig> items, StandardSymbolTable table) {
    for (int i = 0; i < items.size(); i++) {
      PCFElementConfig config = items.get(i);
      try {
        if (config != null) {
          config.onPopulateTypes(table);
        }
      } catch (Exception ex) {
        config.setValid(false);
        ex.printStackTrace();
        // Falls back to the short exception class name when the exception has no message.
        config.addPrecompileError("Could not populate types: " + (ex.getMessage() == null ? ClassUtils.getShortClassName(ex.getClass()) : ex.getMessage()), ex);
      }
    }

    for (PCFElementConfig config : items) {
      table.pushScope();
      try {
        if (config != null) {
          config.populateTypes(table);
          // Any invalid descendant makes this config invalid as well.
          setValid(isValid() && config.isValid());
        }
      } finally {
        table.popScope();
      }
    }
  }

  /**
   * A parse failure anywhere in the cause chain becomes a verification error for the attribute,
   * and the error type is returned so that checking can continue; any other runtime exception is
   * rethrown.
   */
  protected IType resolveType(ISymbolTable table, CharSequence expression, String attribute) {
    try {
      return GosuExpression.getExpressionType(expression, table);
    } catch (RuntimeException e) {
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      if (cause instanceof ParseResultsException) {
        PCFVerificationContextImpl.getCurrent().addError(this, "has an invalid " + attribute + " expression: " + e.getCause().getMessage(), attribute, null);
        return TypeSystem.getErrorType();
      } else {
        throw e;
      }
    }
  }

  // find the type of the first part of a dotted expression before any methods are resolved
  protected IType resolveRootSymbolType(ISymbolTable table, CharSequence expression) {
    // For a field access such as "a.b", the type of "a" is returned. Any other expression shape
    // returns null, and parse errors are rethrown unchecked.
    try {
      IExpression parsedExpression = parseExpression(expression, table);

      if (!(parsedExpression instanceof IFieldAccessExpression)) {
        return null;
      }
      else {
        return ((IFieldAccessExpression)parsedExpression).getRootExpression().getType();
      }
    } catch (ParseResultsException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Parses with the caller's symbol table and the shared type uses map; declarations from the
   * parser are also put into that table.
   */
  private IExpression parseExpression(CharSequence expression, ISymbolTable table) throws ParseResultsException {
    IGosuParser parser = GosuParserFactory.createParser(null, null, ScriptabilityModifiers.SCRIPTABLE);
    parser.setScript(expression.toString());
    parser.setSymbolTable(table);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    parser.putDfsDeclsInTable(table);
    IExpression parsedExpression = parser.parseExpOrProgram(null);
    return parsedExpression;
  }

  /**
   * Parses the statements with the same parser setup as parseExpression, then lets a class parser
   * resolve function and property declarations into the table; the parse exceptions it returns are
   * passed back to the caller.
   */
  protected List<ParseException> resolveFunctionAndPropertyDecls(ISymbolTable table, CharSequence statements) {
    IGosuParser parser = GosuParserFactory.createParser(null, null, ScriptabilityModifiers.SCRIPTABLE);
    parser.setScript(statements.toString());
    parser.setSymbolTable(table);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
    parser.putDfsDeclsInTable(table);
    IGosuClassParser classParser = GosuParserFactory.createClassParser(parser);
    return classParser.resolveFunctionAndPropertyDecls(table);
  }

  protected void setFlag(final PCFElementConfigFlag flag, final boolean value) {
    _flags = flag.setBit(_flags, value);
  }

  protected boolean getFlag(final PCFElementConfigFlag flag) {
    return flag.getBit(_flags);
  }

  /**
   * A modal base class skips verification for itself and its whole subtree. Otherwise the order is
   * this node, then its children, then its custom children.
   */
  public final void verifyWithTypesPopulated() {
    if (isModalBaseClass()) {
      return;
    }
    final PCFVerificationContextImpl context = PCFVerificationContextImpl.getCurrent();
    onVerifyWithTypesPopulated(context);
    if (_children != null) {
      for (PCFElementConfig child : _children) {
        child.verifyWithTypesPopulated();
      }
    }

    if (this instanceof ProvidesCustomConfigs) {
      for (PCFElementConfig child : ((ProvidesCustomConfigs) this).getCustomChildConfigs()) {
        child.verifyWithTypesPopulated();
      }
    }
  }

  /**
   * The base check validates only the id's characters; subclasses add their own checks.
   */
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    verifyId(getId());
  }

  /**
   * A null reference is accepted; an error is reported only when the reference resolves to the
   * error type.
   */
  protected void verifyTypeRef(LazyType typeRef, String name) {
    if (typeRef != null && typeRef.get() instanceof IErrorType) {
      PCFVerificationContextImpl.getCurrent().addError(this, "has an invalid " + name + " (" + typeRef.getName() + ")", 0, null);
    }
  }

  /**
   * Finds the parent container in which this element is contained
   *
   * @return null if the root container otherwise the parent naming container
   */
  public final PCFElementConfig getParentNamingContainer() {
    if (isRootNamingContainer()) {
      // We are the top.  the root naming container has no naming parents!
      return null;
    }
    // Returns the ancestor that findAncestor finds matching the criterion, which accepts any
    // config reporting itself as a naming container.
    return PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria() {
      public boolean isMatch(PCFElementConfig pcfElement) {
        return pcfElement.isNamingContainer(null);
      }
    });
  }

  /**
   * The base is never the root naming container, so getParentNamingContainer always searches the
   * ancestors unless a subclass returns true.
   */
  public boolean isRootNamingContainer() {
    return false;
  }

  /**
   * The base is never a naming container, which also makes isTestable false unless a subclass
   * overrides it.
   */
  public boolean isNamingContainer(PCFElement pcfElement) {
    return false;
  }
}
