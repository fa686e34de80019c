/*
 * Maps PCF tag names to the Java classes that implement them and builds instances from those
 * mappings. Subclasses fill the registries through the protected register methods: element and
 * value wrapper classes by tag name, printer classes by name or widget class, action listener
 * constructors by prefix, and miscellaneous classes by simple name. Templates passed to
 * registerTemplates take precedence over element classes for input and cell tag names. Lookups
 * resolve a tag to its element class, find its "Config" class by naming convention, and construct
 * elements through a one-argument config constructor. Config classes, element constructors and the
 * type-uses map are cached in static fields, so all instances share them.
 */
package com.elnovio.pl.web.config;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.GosuActionListener;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.pcftemplate.PCFTemplate;
import com.elnovio.pl.web.config.pcftemplate.TemplateCellWidget;
import com.elnovio.pl.web.config.pcftemplate.TemplateInputWidget;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.WidgetPrinter;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.config.CommonServices;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class stores mappings from pcf tags to the class that implements the node.
 */
public abstract class PCFClassMapImpl implements PCFClassMap {
    /**
     * These suffixes are stripped from a simple class name to form its tag name, so InputWidget
     * registers as "Input".
     */
    private static final String WIDGET_SUFFIX = "Widget";
    private static final String ELEMENT_SUFFIX = "Element";

    /**
     * Map used to convert from a config token name (e.g. "Input") to a widget class,
     * such as InputWidget.class.
     */
    private final Map<String, Class> _elementClassMap = new HashMap<String, Class>();

    /**
     * Map used to convert from a config token name (e.g. "OutputText") to a value wrapper class,
     * such as OutputTextValueWidget.
     */
    private final Map<String, Class> _valueWrapperClassMap = new HashMap<String, Class>();

    /**
     * Map for looking up templates for intrinsic types.
     */
    private final Map<IType, PCFTemplate> _intrinsicTypeToTemplateMap = new HashMap<IType, PCFTemplate>();

    /**
     * Map for looking up templates for input widget names.
     */
    private final Map<String, PCFTemplate> _inputWidgetToTemplateMap = new HashMap<String, PCFTemplate>();

    /**
     * Map for looking up templates for cell widget names.
     */
    private final Map<String, PCFTemplate> _cellWidgetToTemplateMap = new HashMap<String, PCFTemplate>();

    /**
     * Template names are checked first, so a tag registered both as a template and as an element
     * class resolves to the template widget class. An unknown tag returns null.
     */
    public final Class getPCFElementClassForName(String token) {
        if (_inputWidgetToTemplateMap.containsKey(token))
            return TemplateInputWidget.class;
        else if (_cellWidgetToTemplateMap.containsKey(token))
            return TemplateCellWidget.class;
        else
            return _elementClassMap.get(token);
    }

    /**
     * Every template-backed tag, input or cell, shares the single TemplateValueWidget class.
     * Otherwise the registered wrapper is returned, or null if there is none.
     */
    public final Class getValueWidgetClassByElementName(String widgetName) {
        if (_inputWidgetToTemplateMap.containsKey(widgetName) || _cellWidgetToTemplateMap.containsKey(widgetName))
            return TemplateValueWidget.class;
        else
            return _valueWrapperClassMap.get(widgetName);
    }

    /**
     * Only one suffix is stripped, and Widget is tried before Element. The name from
     * ClassUtil.getNameNoPackage "DateInputWidget" becomes "DateInput", "FooElement" becomes
     * "Foo", and a name with neither suffix is used unchanged.
     */
    protected final void registerElementClass(Class cls)
    { String qname = ClassUtil.getNameNoPackage(cls);
        if (qname.endsWith(WIDGET_SUFFIX))
            qname = qname.substring(0, qname.length() - WIDGET_SUFFIX.length());
		else
		if (qname.endsWith(ELEMENT_SUFFIX))
            qname = qname.substring(0, qname.length() - ELEMENT_SUFFIX.length());

        registerElementClass(cls, qname);
    }

    /**
     * Binds the tag name to the generic InputWidget class, so many input tags share one element
     * class and differ only by their value wrapper. The element registration runs first, so a
     * duplicate name is refused before the wrapper map is touched.
     */
    protected final void registerInputElement(String elementName, Class valueWidgetClass)
    {
        ArgCheck.isAssignable(valueWidgetClass, ValueWidget.class, "valueWidgetClass");
        registerElementClass(InputWidget.class, elementName);
        _valueWrapperClassMap.put(elementName, valueWidgetClass);
    }

    /**
     * Derives the tag name from the input widget class by the same suffix rule as
     * registerElementClass(Class) and stores the wrapper under that name. The two stripping blocks
     * must stay in step, or the wrapper would be filed under a different key than the element.
     */
    protected final void registerInputElement(Class inputWidgetClass, Class valueWidgetClass)
    { ArgCheck.isAssignable(valueWidgetClass, ValueWidget.class, "valueWidgetClass");
        registerElementClass(inputWidgetClass);
        String qname = ClassUtil.getNameNoPackage(inputWidgetClass);
        if (qname.endsWith(WIDGET_SUFFIX))
            qname = qname.substring(0, qname.length() - WIDGET_SUFFIX.length());
        else
        if (qname.endsWith(ELEMENT_SUFFIX))
            qname = qname.substring(0, qname.length() - ELEMENT_SUFFIX.length());
        _valueWrapperClassMap.put(qname, valueWidgetClass);
    }

    /**
     * Same as the string form of registerInputElement, but binds the name to the generic
     * CellWidget class used for list cells.
     */
    protected final void registerListCellElement(String elementName, Class valueWidgetClass)
    {
        ArgCheck.isAssignable(valueWidgetClass, ValueWidget.class, "valueWidgetClass");
        registerElementClass(CellWidget.class, elementName);
        _valueWrapperClassMap.put(elementName, valueWidgetClass);
    }

    /**
     * Names are case-sensitive here because _elementClassMap is a HashMap. A second registration
     * of a name is refused through ArgCheck instead of replacing the class, so callers must
     * unregister first to rebind a name.
     */
    protected final void registerElementClass(Class cls, String qname)
    { ArgCheck.isAssignable(cls, PCFElement.class, "widgetClass");
        ArgCheck.satisfiesCriteria(!_elementClassMap.containsKey(qname),
                "Attempt to register duplicate PCFElement name \"" + qname + "\"");
        _elementClassMap.put(qname, cls);
    }

    /**
     * Removes only the element class; any value wrapper stored under the same name stays in
     * _valueWrapperClassMap.
     */
    protected final void unregisterElementClass(String qname)
    { _elementClassMap.remove(qname); }


    /**
     * Printer classes keyed by tag name, filled only by registerPrinterClass.
     */
    private final Map<String, Class> _printerClassNameMap = new HashMap<String, Class>();
    /**
     * Printer classes keyed by widget class. It holds both explicit registrations and the printers
     * that getPrinterClassForWidgetClass finds by naming convention.
     */
    private final Map<Class, Class> _printerClassByWidgetClassMap = new HashMap<Class, Class>();
    private static final String PRINTER_SUFFIX = "Printer";
    /**
     * Separates an action prefix from its body in attribute values such as "Name:body".
     */
    private static final char ACTION_PREFIX_DELIMITER = ':';

    public final Class getPrinterClassForName(String widgetName) {
        return _printerClassNameMap.get(widgetName);
    }

    /**
     * Looks first for an explicit or cached printer, then tries the class named after the widget
     * class plus "Printer" (for com.x.FooWidget, com.x.FooWidgetPrinter) and caches it when found.
     * If neither exists, it recurses to the superclass, so a widget inherits the nearest
     * ancestor's printer, ending at DefaultWidgetPrinter once Widget itself has none. Misses are
     * not cached, so the forName lookup repeats on each call.
     */
    public Class getPrinterClassForWidgetClass( Class widgetClass ) {
        Class printerClass = _printerClassByWidgetClassMap.get(widgetClass);
        if (printerClass == null) {
            try {
                printerClass = Class.forName(widgetClass.getName()+PRINTER_SUFFIX);
                _printerClassByWidgetClassMap.put(widgetClass, printerClass);
            } catch (ClassNotFoundException e) {
                // ignore
            }
        }
        if (printerClass == null) {
            if (widgetClass == Widget.class) {
                return DefaultWidgetPrinter.class;
            } else {
                return getPrinterClassForWidgetClass(widgetClass.getSuperclass());
            }
        } else {
            return printerClass;
        }
    }

    /**
     * "ListPrinter" registers under "List"; a name without the suffix is used as is.
     */
    protected final void registerPrinterClass(Class cls)
    { String qname = ClassUtil.getNameNoPackage(cls);
        if (qname.endsWith(PRINTER_SUFFIX))
            qname = qname.substring(0, qname.length() - PRINTER_SUFFIX.length());

        registerPrinterClass(cls, qname);
    }

    /**
     * Requires a subclass of DefaultWidgetPrinter. Duplicate names are refused through ArgCheck
     * rather than replaced.
     */
    protected final void registerPrinterClass(Class cls, String qname)
    { ArgCheck.isAssignable(cls, DefaultWidgetPrinter.class, "printerClass");
        ArgCheck.satisfiesCriteria(!_printerClassNameMap.containsKey(qname),
                "Attempt to register duplicate WidgetPrinter \"" + qname + "\"");
        _printerClassNameMap.put(qname, cls);
    }

    /**
     * Must run before getPrinterClassForWidgetClass caches a convention-found printer for the same
     * widget class. Any existing entry, cached or explicit, makes this registration fail.
     */
    protected final void registerPrinterClassForWidgetClass(Class printerClass, Class widgetClass)
    { ArgCheck.isAssignable(printerClass, WidgetPrinter.class, "printerClass");
        ArgCheck.isAssignable(widgetClass, Widget.class, "widgetClass");
        ArgCheck.satisfiesCriteria(!_printerClassByWidgetClassMap.containsKey(widgetClass),
                "Attempt to register a second printer class for " + widgetClass + ".");
        _printerClassByWidgetClassMap.put(widgetClass, printerClass);
    }

    protected final void unregisterPrinterClass(String qname)
    { _printerClassNameMap.remove(qname); }

    /**
     * Keyed case-insensitively, so "Foo:x" and "foo:x" reach the same listener. Each value is
     * either a (String) constructor or a no-argument constructor.
     */
    private final Map<String, Constructor> _actionListenerConstructors = new CaseInsensitiveHashMap<String, Constructor>();

    /**
     * A null or empty attribute value yields no listener rather than an error.
     */
    public final ActionListener buildActionListener(PCFElementConfig element, String attributeValue, String attributeName)
    {
        if (StringUtils.isEmpty(attributeValue))
        {
            return null;
        }
        else
        {
            return parseActionListener(element, attributeValue, attributeName);
        }
    }

    /**
     * The conditional passes null when the check holds and a message otherwise. The (String)
     * constructor is preferred and the no-argument one is the fallback; a class with neither is
     * refused with a RuntimeException. The duplicate check runs after the constructor lookup, so a
     * bad class is reported before a name clash.
     */
    protected final void registerActionListenerClass(String qname, Class implClass)
    { Assert.check(ActionListener.class.isAssignableFrom(implClass) ? null
            : "Cannot register " + implClass.getName() + " does not extend ActionListener");

        Constructor con;
    	try
        { con = implClass.getConstructor(new Class[]{String.class});
        }
        catch (NoSuchMethodException e)
        { try
            { con = implClass.getConstructor();
            }
            catch (NoSuchMethodException e2)
            { throw new RuntimeException("ActionListener impl class \"" + implClass.getName() + "\" must have either a (String) constructor or empty constructor");
            }
        }
        Assert.check(!_actionListenerConstructors.containsKey(qname) ? null : "Attempt to register duplicate ActionListener \"" + qname + "\"");
        _actionListenerConstructors.put(qname, con);
    }

    protected final void unregisterActionListenerClass(String qname)
    { _actionListenerConstructors.remove(qname); }

    /**
     * A value matching isPrefixedAction, such as "Foo:bar", goes to the listener registered as
     * "Foo" with body "bar". Any other value becomes a GosuActionListener built from the element,
     * the value and the attribute name.
     */
    private ActionListener parseActionListener(PCFElementConfig element, String attributeValue, String attributeName)
    {
        if (isPrefixedAction(attributeValue))
        {
            String type = getActionPrefix(attributeValue);
            String value = getActionBody(attributeValue);
            return buildActionListener(type, value);
        }
        else
        {
            return new GosuActionListener(element, attributeValue, attributeName);
        }
    }

    /**
     * Takes everything after the first colon, so "Foo:a:b" gives "a:b". Without a colon, the whole
     * value comes back, so callers rely on isPrefixedAction having matched.
     */
    private String getActionBody(String attributeValue) {
        int actionPrefixDelimiterIndex = attributeValue.indexOf(ACTION_PREFIX_DELIMITER);
        return attributeValue.substring(actionPrefixDelimiterIndex + 1);
    }

    /**
     * Takes the text before the first colon. With no colon, substring(0, -1) would throw, so this
     * too relies on isPrefixedAction having matched.
     */
    private String getActionPrefix(String attributeValue) {

        int actionPrefixDelimiterIndex = attributeValue.indexOf(ACTION_PREFIX_DELIMITER);
        return attributeValue.substring(0, actionPrefixDelimiterIndex);
    }

    /**
     * The prefix must consist of word characters only (letters, digits, underscore), possibly
     * none, followed at once by the colon. "Foo:bar" matches, while "a b:c" and "x.y:z" do not.
     * Null never matches.
     */
    protected boolean isPrefixedAction(String attributeValue)
    {
        return attributeValue != null &&
                attributeValue.matches("^\\w*\\" + ACTION_PREFIX_DELIMITER + ".*");
    }

    /**
     * Cuts at the first "(" and trims, so " save(x) " gives "save". A name without parentheses is
     * only trimmed.
     */
    private String getMethodName(String method)
    { int parenLoc = method.indexOf('(');
        if( parenLoc != -1 ) {
            method = method.substring(0, parenLoc);
        }
        return method.trim();
    }

    /**
     * The constructor's parameter count decides whether the body is passed: a (String) constructor
     * receives it, and a no-argument one ignores it. An unknown name, and any failure during
     * construction, are rethrown as RuntimeException; construction failures keep their cause.
     */
    private ActionListener buildActionListener(String method, String parameter)
    {
        String methodName = getMethodName(method);

        // get the appropriate constructor
        Constructor con = _actionListenerConstructors.get(methodName);
        if (con == null) {
            throw new RuntimeException("Could not find ActionListener class \"" + methodName + "\"");
        }

        // instantiate that
        try
        {
            ActionListener actionListener;
            if (con.getParameterTypes().length == 0) {
                actionListener = (ActionListener) con.newInstance(ArrayUtils.EMPTY_OBJECT_ARRAY);
            } else {
                actionListener = (ActionListener) con.newInstance(parameter);
            }
            return actionListener;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not instantiate action listener \"" + methodName + "\"", e);
        }
    }

    protected PCFClassMapImpl() {}

    /**
     * Built lazily on first use from copy() of the default type uses, then extended with the PCF
     * type prefix and gw.api.*. The static field makes one map serve all instances, parseType and
     * parseComponentType.
     */
    public static ITypeUsesMap getTypeUsesMap() {
        if (_typeUsesMap == null) {
            _typeUsesMap = CommonServices.getEntityAccess().getDefaultTypeUses().copy();
            _typeUsesMap.addToDefaultTypeUses(PCF2TypeLoader.PCF_FQN_PREFIX + ".*");
            _typeUsesMap.addToDefaultTypeUses("gw.api.*");
        }
        return _typeUsesMap;
    }

    private static ITypeUsesMap _typeUsesMap;

    /**
     * Resolves type names with the shared map from getTypeUsesMap. parseComponentType does the
     * same but can be overridden.
     */
    public final IType parseType(String typeString) throws IllegalArgumentException {
        return TypeSystem.parseType(typeString, getTypeUsesMap());
    }

    protected IType parseComponentType(String typeString) {
        return TypeSystem.parseType(typeString, getTypeUsesMap());
    }

    /**
     * Keyed by simple class name, case-insensitively.
     */
    private Map<String, Class> _miscClassMap = new CaseInsensitiveHashMap<String, Class>();

    /**
     * Throws instead of returning null, so callers never get a missing class as null.
     */
    public final Class getMiscClass(String id) {
        Class result = _miscClassMap.get(id);
        if (result == null) {
            throw new RuntimeException("No class found for \"" + id + "\"");
        }
        return result;
    }

    /**
     * Instantiates through the nullary constructor via Class.newInstance. An unknown id fails in
     * getMiscClass before any construction.
     */
    public final Object instantiateMiscClass(String id) {
        try {
            Class cls = getMiscClass(id);
            return cls.newInstance();
        }
        catch (InstantiationException e) {
            throw new RuntimeException("Class \"" + id + "\" could not be instantiated", e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException("Class \"" + id + "\" or its nullary constructor is not accessible", e);
        }
    }

    /**
     * The key is the class name without package, so two classes with the same simple name in
     * different packages cannot both be registered.
     */
    protected final void registerMiscClass(Class cls) {
        String qname = com.elnovio.util.ClassUtil.getClassNameNoPackage(cls);
        Assert.check(!_miscClassMap.containsKey(qname) ? null
                : "Attempt to register duplicate misc PCF class \"" + qname + "\"");
        _miscClassMap.put(qname, cls);
    }

    protected final void unregisterMiscClass(String qname) {
        _miscClassMap.remove(qname);
    }

    /**
     * Falls back to a plain PCFElementConfig when no "...Config" class is found for the element
     * class or its ancestors. Any failure while creating the found class is wrapped in a
     * RuntimeException.
     */
    public PCFElementConfig createPCFElementConfig(Class elementClass) {
        Class compiledElementClass = getCompiledElementClass(elementClass);

        if (compiledElementClass != null) {
            try {
                return (PCFElementConfig) compiledElementClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        else {
             return new PCFElementConfig();
        }

    }

    public Class getConfigClassFromElementClass(Class elementClass) {
        return getCompiledElementClass(elementClass);
    }

    /**
     * Resolving every registered element and value wrapper class fills the cache first, and then
     * the cache's values are returned. The cache is static, so the result also holds config
     * classes resolved through other instances. A config class shared by several element classes
     * appears once per element class.
     */
    public Collection<Class> getAllConfigClasses() {
        for (Class elementClass : _elementClassMap.values()) {
            getCompiledElementClass(elementClass);
        }

        for (Class elementClass : _valueWrapperClassMap.values()) {
            getCompiledElementClass(elementClass);
        }
        return COMPILED_ELEMENT_CLASSES.values();
    }

    /**
     * Collects every tag name, from both the element and the value wrapper maps, whose class
     * resolves to exactly this config class, compared by reference. Names bound to the generic
     * InputWidget or CellWidget all resolve alike, so they come back together.
     */
    public Set<String> getNamesForPCFElementConfigClass(Class configClass) {
        Set<String> names = new HashSet<String>();
        for (Map.Entry<String, Class> entry : _elementClassMap.entrySet()) {
            if (getCompiledElementClass(entry.getValue()) == configClass) {
                names.add(entry.getKey());
            }
        }
        for (Map.Entry<String, Class> entry : _valueWrapperClassMap.entrySet()) {
            if (getCompiledElementClass(entry.getValue()) == configClass) {
                names.add(entry.getKey());
            }
        }
        return names;
    }


    /**
     * Shared across all instances and threads.
     */
    private static Map<Class, Class> COMPILED_ELEMENT_CLASSES = new ConcurrentHashMap<Class, Class>();
    /**
     * Tries the class name plus "Config" for the element class and then for each superclass,
     * stopping before PCFElement. For a class A extending B, it tries AConfig and then BConfig. A
     * class found by name that is not a PCFElementConfig is discarded, and the search goes on
     * upward. Returns null when nothing fits.
     */
    private Class getCompiledElementClass(Class elementClass) {
        if (COMPILED_ELEMENT_CLASSES.containsKey(elementClass)) {
            return COMPILED_ELEMENT_CLASSES.get(elementClass);
        }
        else {
            Class compiledElementClass = null;

            for(Class classToTry = elementClass; classToTry != null && classToTry != PCFElement.class; classToTry = classToTry.getSuperclass()) {
                try {
                  compiledElementClass = Class.forName(classToTry.getName() + "Config");
                } catch (ClassNotFoundException e) {
                    //continue
                }
                if (compiledElementClass != null && PCFElementConfig.class.isAssignableFrom(compiledElementClass)) {
                    break;
                }
                else {
                    compiledElementClass = null;
                }
            }

            // Only hits are stored, so the class-chain walk repeats for element classes that have
            // no config class.
            if (compiledElementClass != null) {
                COMPILED_ELEMENT_CLASSES.put(elementClass, compiledElementClass);
            }
            return compiledElementClass;
        }
    }
    /**
     * Caches, across all instances, the config constructor chosen for each element class.
     */
    private static Map<Class, Constructor> PCF_ELEMENT_CONSTRUCTORS = new ConcurrentHashMap<Class, Constructor>();

    /**
     * The caller's array is written in place, with slot 0 overwritten by config. Only
     * one-parameter constructors are accepted, so the array must hold exactly one element or
     * creation fails. The assert runs only with assertions enabled. Every failure, including
     * errors thrown inside the constructor, surfaces as PCFElementCreationException carrying the
     * unwrapped cause.
     */
    public PCFElement createPCFElement (Class elementClass, PCFElementConfig config, Object[] constructorArgArray) {
        assert elementClass != null : "Element class not set for config object " +config.getClass() + "(id = " + config.getId() + ")"+".  Did you forget to set it?";
        Constructor constructor = findPCFElementConstructor(elementClass);

        try {
            constructorArgArray[0] = config;
            return (PCFElement) constructor.newInstance(constructorArgArray);
        } catch (Throwable e) {
           Throwable t = e;
           if (t instanceof InvocationTargetException) {
               t = ((InvocationTargetException) t).getTargetException();
           }
           throw new PCFElementCreationException("Could not instantiate PCFElement class=\"" + elementClass.getName() + " config = " + config, t);
        }

    }

    /**
     * Only public constructors are considered. The first with a single parameter assignable to
     * PCFElementConfig is used and cached; if several qualify, the choice depends on the order
     * getConstructors returns.
     */
    private Constructor findPCFElementConstructor(Class elementClass) {
        Constructor cachedConstructor = PCF_ELEMENT_CONSTRUCTORS.get(elementClass);
        if (cachedConstructor != null)
            return cachedConstructor;

        Constructor[] constructors = elementClass.getConstructors();

        for (Constructor constructor : constructors) {
            Class[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length == 1 && PCFElementConfig.class.isAssignableFrom(parameterTypes[0])) {
                PCF_ELEMENT_CONSTRUCTORS.put(elementClass, constructor);
                return constructor;
            }

        }
        throw new IllegalStateException ("No appropriate constructor found for element "+ elementClass);
    }


    /**
     * Each template is mapped from its value type, and a later template with the same type
     * replaces an earlier one. Its input and cell widget names become template-backed tags. A name
     * already registered as an element class aborts with GWConfigurationException, and the
     * templates processed before the failing one stay registered.
     */
    @SuppressWarnings( { "unchecked" } )
    public void registerTemplates( Collection templates ) {
        for (Iterator iterator = templates.iterator(); iterator.hasNext(); ) {
            PCFTemplate template = (PCFTemplate) iterator.next();
            IType type = template.getValueType();
            if (type != null) {
                _intrinsicTypeToTemplateMap.put(type, template);
            }
            String inputWidgetName = template.getInputWidgetName();
            if (inputWidgetName != null) {
                if (_elementClassMap.containsKey(inputWidgetName)) {
                    throw new GWConfigurationException("The input widget " + inputWidgetName + " is already defined as a concrete "
                            + "widget type, and therefore cannot be implemented via the template " + template);
                } else {
                    _inputWidgetToTemplateMap.put(inputWidgetName, template);
                }
            }
            String cellWidgetName = template.getCellWidgetName();
            if (cellWidgetName != null) {
                if (_elementClassMap.containsKey(cellWidgetName)) {
                    throw new GWConfigurationException("The cell widget " + cellWidgetName + " is already defined as a concrete "
                            + "widget type, and therefore cannot be implemented via the template " + template);
                 } else {
                    _cellWidgetToTemplateMap.put(cellWidgetName, template);
                }
            }
        }
    }

    /**
     * Also true when only a supertype of valueType has a template.
     */
    public boolean hasTemplateForType( IType valueType ) {
        return getTemplateForType(valueType) != null;
    }

    /**
     * Walks from the type up its supertype chain and returns the first template found, so the most
     * specific registered type wins. Returns null once the chain ends.
     */
    public PCFTemplate getTemplateForType( IType type ) {
        while (type != null) {
            PCFTemplate template = _intrinsicTypeToTemplateMap.get(type);
            if (template != null) {
                return template;
            }
            else {
                type = type.getSupertype();
            }
        }
        return null;
    }

    /**
     * Input names are checked before cell names, so a name used for both returns the input
     * template.
     */
    public PCFTemplate getTemplateForTagName( String nodeName ) {
        if (_inputWidgetToTemplateMap.containsKey(nodeName)) {
            return _inputWidgetToTemplateMap.get(nodeName);
        } else {
            return _cellWidgetToTemplateMap.get(nodeName);
        }
    }
}
