// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.WebservicesServletBase (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.ws.server.marshal.MarshalInfo;
import gw.internal.xml.ws.server.marshal.XmlMarshaller;
import gw.lang.Throws;
import gw.lang.Throwses;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaBackedType;
import gw.lang.reflect.java.IJavaMethodInfo;
import gw.xml.XmlElement;
import gw.xml.ws.WsdlFault;
import gw.xml.ws.WsiRequestLocal;
import gw.xsd.w3c.wsdl.anonymous.elements.TBindingOperation_Input;
import gw.xsd.w3c.wsdl.anonymous.elements.TBinding_Operation;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Binding;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Message;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Service;
import gw.xsd.w3c.wsdl.anonymous.elements.TMessage_Part;
import gw.xsd.w3c.wsdl.anonymous.elements.TService_Port;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The servlet that serves this server's web services over SOAP 1.2 and SOAP 1.1.
 * <p>
 * A web service is a class of the {@code gw.wsi} package tree on the class path (or, when an available-services
 * file is configured, a class that file names, one a line) that has a public constructor taking no arguments. It
 * is addressed by its name as a path under the servlet ({@code .../ws/gw/wsi/pl/DataChangeAPI}, SOAP 1.1 with
 * {@code /soap11} after it), and its namespace is {@code http://elnovio.com/pl/ws/} and that path.
 * <p>
 * A POST carries a SOAP envelope whose body holds one element, named after the operation: a public method of the
 * service of that name (of overloads, the one whose parameter names the element's children are, else the first that
 * takes as many arguments as there are). The element's child elements are the method's arguments, in order. The
 * method runs on a new instance of the service, between the
 * subclass hooks ({@link #beforeInvoke}, {@link #preUnmarshal} and the cleanups it registers, {@link #afterInvoke});
 * the answer's body holds {@code <operation>Response} with the result
 * as its child {@code return}. A failure is answered (HTTP 500) with the SOAP fault that {@link #getWsdlFault}
 * makes of it. The SOAP headers of the request that a generated element class describes (found through the schema
 * the global XML module registers for their namespace) are read as elements of that class.
 * <p>
 * A GET gives the list of services, schemas and WSDLs, a service's WSDL ({@code ?wsdl}, document/literal wrapped, its
 * elements declared as the marshaller writes them), or the schema (a class-path resource ending in {@code .xsd}) at its
 * path.
 */
public class WebservicesServletBase extends HttpServlet {

  private static final Logger LOGGER = LoggerFactory.getLogger(WebservicesServletBase.class);

  private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
  private static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String SOAP11_SUFFIX = "/soap11";
  private static final String SERVICE_PACKAGE_PATH = "gw/wsi/";
  private static final String NAMESPACE_BASE = "http://elnovio.com/pl/ws/";
  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static final String WSDL_SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
  private static final String WSDL_SOAP11_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

  private static final ThreadLocal<Map<WsiRequestLocal, Object>> REQUEST_LOCALS = new ThreadLocal<>();

  private static volatile Class<? extends WebservicesServletBase> _defaultLocalWebservicesServletClass;
  private static volatile Set<String> _availableServices;
  private static volatile Set<String> _webserviceTypes;

  private final boolean _wsiLocal;
  private String _availableServicesPath = "";
  private boolean _hideListPage;

  public WebservicesServletBase() {
    this(false);
  }

  /**
   * @param wsiLocal true for the servlet that serves calls made in process
   */
  public WebservicesServletBase(boolean wsiLocal) {
    _wsiLocal = wsiLocal;
  }

  /** The servlet class that serves calls made in process. */
  public static void setDefaultLocalWebservicesServletClass(Class<? extends WebservicesServletBase> servletClass) {
    _defaultLocalWebservicesServletClass = servletClass;
  }

  // -- which services there are

  /** The names of the web service types, sorted. */
  public static String[] getAllWebserviceTypesStatic() {
    Set<String> types = _webserviceTypes;
    if (types == null) {
      types = _availableServices != null ? new TreeSet<>(_availableServices) : findServiceClassNames();
      _webserviceTypes = types;
    }
    return types.toArray(new String[0]);
  }

  /** Why the type cannot serve as a web service, or null when it can. */
  public static String checkWebServiceForErrors(IType type) {
    if (!(type instanceof IJavaBackedType)) {
      return type.getName() + " is not a class";
    }
    Class<?> cls = ((IJavaBackedType) type).getBackingClass();
    if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers()) || !Modifier.isPublic(cls.getModifiers())) {
      return type.getName() + " is not a public concrete class";
    }
    try {
      cls.getConstructor();
    }
    catch (NoSuchMethodException e) {
      return type.getName() + " has no public constructor without arguments";
    }
    return null;
  }

  private static Set<String> findServiceClassNames() {
    Set<String> names = new TreeSet<>();
    ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                         ? Thread.currentThread().getContextClassLoader() : WebservicesServletBase.class.getClassLoader();
    try {
      Enumeration<URL> roots = loader.getResources(SERVICE_PACKAGE_PATH);
      while (roots.hasMoreElements()) {
        URL root = roots.nextElement();
        if ("file".equals(root.getProtocol())) {
          Path dir = Paths.get(root.toURI());
          Path base = dir.getParent().getParent();
          try (Stream<Path> files = Files.walk(dir)) {
            files.forEach(p -> addServiceClassName(names, base.relativize(p).toString().replace(File.separatorChar, '/')));
          }
        }
        else if ("jar".equals(root.getProtocol())) {
          URLConnection connection = root.openConnection();
          try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
              addServiceClassName(names, entries.nextElement().getName());
            }
          }
        }
      }
    }
    catch (Exception e) {
      LOGGER.warn("Cannot list the web service classes", e);
    }
    return names;
  }

  private static void addServiceClassName(Set<String> names, String resource) {
    if (resource.startsWith(SERVICE_PACKAGE_PATH) && resource.endsWith(".class") && resource.indexOf('$') < 0) {
      String name = resource.substring(0, resource.length() - ".class".length()).replace('/', '.');
      IType type = TypeSystem.getByFullNameIfValid(name);
      if (type != null && checkWebServiceForErrors(type) == null) {
        names.add(name);
      }
    }
  }

  // -- request-scoped values

  /** True while the current thread serves a web service call. */
  public static boolean hasRequestLocalMapForCurrentThread() {
    return REQUEST_LOCALS.get() != null;
  }

  /**
   * The request-scoped values of the call the current thread serves: put a {@link WsiRequestLocal} here to have it
   * cleared when the call ends.
   */
  public static Map<WsiRequestLocal, Object> getRequestLocalMapForCurrentThread() {
    Map<WsiRequestLocal, Object> map = REQUEST_LOCALS.get();
    if (map == null) {
      throw new IllegalStateException("The current thread serves no web service call");
    }
    return map;
  }

  protected static Logger getILogger() {
    return LOGGER;
  }

  // -- configuration

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    _hideListPage = getBooleanValue(config, "HideListPage", false);
    _availableServicesPath = getStringValue(config, "AvailableServices", "");
    initAvailable();
  }

  /** The init parameter of that name, or the default. */
  protected String getStringValue(ServletConfig config, String name, String defaultValue) {
    String value = config.getInitParameter(name);
    return value == null ? defaultValue : value;
  }

  protected boolean getBooleanValue(ServletConfig config, String name, boolean defaultValue) {
    String value = config.getInitParameter(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  protected boolean isWsiLocal() {
    return _wsiLocal;
  }

  protected void initAvailable() {
    onRefreshTypeSystem();
  }

  /** Forgets the services found so far and reads the available-services file again, where one is configured. */
  protected void onRefreshTypeSystem() {
    _webserviceTypes = null;
    _availableServices = null;
    if (_availableServicesPath != null && !_availableServicesPath.isEmpty() && !initAvailable(_availableServicesPath)) {
      LOGGER.warn("No available-services file at " + _availableServicesPath + ": every web service is served");
    }
  }

  /**
   * Reads the available-services file at the class-path location.
   *
   * @return true if it was found and read
   */
  protected boolean initAvailable(String path) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                         ? Thread.currentThread().getContextClassLoader() : WebservicesServletBase.class.getClassLoader();
    InputStream in = loader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    if (in == null) {
      return false;
    }
    try {
      readAvailable(in);
      return true;
    }
    catch (IOException e) {
      throw new RuntimeException("initAvailable from path " + path, e);
    }
  }

  /** Reads the names of the services to serve, one a line; blank lines and lines starting with # are skipped. */
  protected void readAvailable(InputStream in) throws IOException {
    Set<String> names = new TreeSet<>();
    try (InputStream stream = in) {
      for (String line : new String(stream.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
        line = line.trim();
        if (!line.isEmpty() && !line.startsWith("#")) {
          names.add(line);
        }
      }
    }
    _availableServices = names;
    _webserviceTypes = null;
  }

  /** The module whose schemas describe the SOAP headers and are listed on the index page. */
  protected XmlModule getGlobalXmlModule() {
    return RuntimeModule.forName("pl");
  }

  // -- GET: index, WSDL, schemas

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String path = req.getPathInfo() == null ? "" : req.getPathInfo().replaceFirst("^/+", "");
    WebservicesResponseAdapter responseAdapter = new WebservicesResponseAdapter(resp);
    if (path.isEmpty()) {
      if (_hideListPage) {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      String reqPath = req.getRequestURI().endsWith("/") ? req.getRequestURI() : req.getRequestURI() + "/";
      DftreeNode root = new DftreeNode("Web Services");
      printIndexBody(root, reqPath);
      resp.setContentType("text/html;charset=UTF-8");
      PrintWriter out = resp.getWriter();
      out.println("<html><head><title>Web Services</title></head><body>");
      root.print(out);
      out.println("</body></html>");
      out.flush();
    }
    else if (path.endsWith(".xsd")) {
      doGetXSD(responseAdapter, path);
    }
    else if (req.getQueryString() != null && req.getQueryString().toLowerCase().startsWith("wsdl")) {
      String typeName = serviceTypeName(path);
      if (typeName == null) {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No web service at " + path);
        return;
      }
      IType type = TypeSystem.getByFullName(typeName);
      WsiServiceInfo serviceInfo = describe(type);
      postConfigureWebservicePath(type, "");
      postConfigureWebservice(type, serviceInfo);
      responseAdapter.setContentType("text/xml");
      responseAdapter.setStatus(HttpServletResponse.SC_OK);
      serviceInfo.getWsdl().writeTo(responseAdapter.getOutputStream());
    }
    else {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, path);
    }
  }

  /** Writes the schema at the class-path location; 404 where there is none. */
  protected void doGetXSD(WebservicesResponseAdapter responseAdapter, String path) throws ServletException {
    try {
      ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                           ? Thread.currentThread().getContextClassLoader() : WebservicesServletBase.class.getClassLoader();
      InputStream in = path.endsWith(".xsd") && !path.contains("..") ? loader.getResourceAsStream(path) : null;
      if (in == null) {
        responseAdapter.setStatus(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      try (InputStream stream = in) {
        responseAdapter.setContentType("text/xml");
        responseAdapter.setStatus(HttpServletResponse.SC_OK);
        stream.transferTo(responseAdapter.getOutputStream());
      }
    }
    catch (IOException e) {
      throw new ServletException(e);
    }
  }

  protected void printIndexBody(DftreeNode node, String reqPath) throws IOException {
    printIndexWebServices(node, reqPath);
    Set<String> xsds = new TreeSet<String>();
    Set<String> wsdls = new TreeSet<String>();
    extractXmlResourcesForIndex(xsds, wsdls);
    printIndexSchemas(node, reqPath, xsds);
    printIndexWSDLs(node, reqPath, wsdls);
  }

  protected void printIndexWebServices(DftreeNode node, String reqPath) throws IOException {
    DftreeNode category = new DftreeNode("Web Services");
    node.addChild(category);
    for (String typeName : getAllWebserviceTypesStatic()) {
      addDftreeChild(category, typeName, reqPath + typeName.replace('.', '/') + "?wsdl");
    }
  }

  /** The schema files of the namespaces the global module knows of go in xsds; the services' WSDLs in wsdls. */
  protected void extractXmlResourcesForIndex(Set<String> xsds, Set<String> wsdls) {
    for (XmlModule module : modules()) {
      for (URI path : ((RuntimeModule) module).getLocalResourcePaths()) {
        xsds.add(path.toString());
      }
    }
    for (String typeName : getAllWebserviceTypesStatic()) {
      wsdls.add(typeName.replace('.', '/') + "?wsdl");
    }
  }

  protected void printIndexSchemas(DftreeNode node, String reqPath, Set<String> xsds) throws IOException {
    DftreeNode category = new DftreeNode("Schemas");
    node.addChild(category);
    for (String path : xsds) {
      addDftreeChild(category, path, reqPath + path);
    }
  }

  protected void printIndexWSDLs(DftreeNode node, String reqPath, Set<String> wsdls) throws IOException {
    DftreeNode category = new DftreeNode("WSDLs");
    node.addChild(category);
    for (String path : wsdls) {
      addDftreeChild(category, path, reqPath + path);
    }
  }

  protected void addDftreeChild(DftreeNode parent, String label, String url) {
    parent.addChild(new DftreeNode(label, url));
  }

  /** A line of the index page: a label, a link where it has one, and the lines under it. */
  protected static class DftreeNode {

    private final String _label;
    private final String _url;
    private final List<DftreeNode> _children = new ArrayList<>();

    public DftreeNode(String label) {
      this(label, null);
    }

    public DftreeNode(String label, String url) {
      _label = label;
      _url = url;
    }

    public void addChild(DftreeNode child) {
      _children.add(child);
    }

    void print(PrintWriter out) {
      out.print("<li>");
      out.print(_url == null ? escape(_label) : "<a href=\"" + escape(_url) + "\">" + escape(_label) + "</a>");
      if (!_children.isEmpty()) {
        out.println("<ul>");
        for (DftreeNode child : _children) {
          child.print(out);
        }
        out.print("</ul>");
      }
      out.println("</li>");
    }

    private static String escape(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
  }

  // -- describing a service

  /** Called with the root path of the schemas while a service's WSDL is made; gives the path of the service's files. */
  public String postConfigureWebservicePath(IType type, String xsdRootPath) {
    return "";
  }

  /** Called once a service's WSDL is made, to add to it. */
  public void postConfigureWebservice(IType type, WsiServiceInfo serviceInfo) {
  }

  private static String namespaceOf(IType type) {
    return NAMESPACE_BASE + type.getName().replace('.', '/');
  }

  /**
   * The service's schema, its WSDL and the exceptions it declares. The WSDL is document/literal wrapped: an operation
   * a method name, whose request and answer elements (declared in the schema as the marshaller writes them: the
   * arguments by their parameter names, the answer as {@code return}; see {@link #contentModel} for overloads) are the
   * parts of its messages; a port type, a SOAP 1.2 and a SOAP 1.1 binding on it, and a port each.
   */
  private WsiServiceInfo describe(IType type) {
    String tns = namespaceOf(type);
    WsiServiceInfo serviceInfo = new WsiServiceInfo(type, tns);
    String name = type.getRelativeName();
    XmlElement schema = serviceInfo.getSchema();
    schema.setAttributeValue("elementFormDefault", "qualified");
    schema.declareNamespace(tns, "tns");
    serviceInfo.getWsdl().setAttributeValue("name", name);
    serviceInfo.getWsdl().declareNamespace(tns, "tns");
    XmlElement types = new XmlElement(new QName(WSDL_NS, "types", "wsdl"));
    types.addChild(schema);
    serviceInfo.getWsdl().addChild(types);
    XmlElement portType = wsdlElement(WSDL_NS, "portType", "name", name + "PortType");
    TDefinitions_Binding binding12 = new TDefinitions_Binding();
    binding12.setName(name + "Soap12Binding");
    binding12.addChild(new gw.xsd.w3c.soap12.Binding());
    TDefinitions_Binding binding11 = new TDefinitions_Binding();
    binding11.setName(name + "Soap11Binding");
    binding11.addChild(new gw.xsd.w3c.soap11.Binding());
    Map<String, List<Method>> overloads = new LinkedHashMap<>();
    for (Method method : operations(type)) {
      overloads.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
      for (IType thrown : declaredExceptions(type, method)) {
        if (!serviceInfo.getThrownExceptions().contains(thrown)) {
          serviceInfo.getThrownExceptions().add(thrown);
        }
      }
    }
    for (Map.Entry<String, List<Method>> operationMethods : overloads.entrySet()) {
      String operationName = operationMethods.getKey();
      Set<List<Map.Entry<String, Type>>> requests = new LinkedHashSet<>();
      Set<List<Map.Entry<String, Type>>> answers = new LinkedHashSet<>();
      for (Method method : operationMethods.getValue()) {
        List<Map.Entry<String, Type>> arguments = new ArrayList<>();
        for (int i = 0; i < method.getParameterCount(); i++) {
          arguments.add(new AbstractMap.SimpleEntry<>(method.getParameters()[i].getName(), method.getGenericParameterTypes()[i]));
        }
        requests.add(arguments);
        answers.add(method.getReturnType() == void.class ? Collections.emptyList()
                    : Collections.singletonList(new AbstractMap.SimpleEntry<>("return", method.getGenericReturnType())));
      }
      XmlElement portOperation = wsdlElement(WSDL_NS, "operation", "name", operationName);
      for (String messageName : new String[]{operationName, operationName + "Response"}) {
        schema.addChild(MarshalInfo.xsd("element", "name", messageName)
                          .withChild(MarshalInfo.xsd("complexType").withChild(contentModel(messageName.equals(operationName) ? requests : answers, serviceInfo))));
        TDefinitions_Message message = new TDefinitions_Message();
        message.setName(messageName);
        TMessage_Part part = new TMessage_Part();
        part.setName("parameters");
        part.setElement(new QName(tns, messageName, "tns"));
        message.getPart().add(part);
        serviceInfo.getWsdl().getMessage().add(message);
        portOperation.addChild(wsdlElement(WSDL_NS, messageName.equals(operationName) ? "input" : "output", "message", "tns:" + messageName));
      }
      portType.addChild(portOperation);
      for (TDefinitions_Binding binding : new TDefinitions_Binding[]{binding12, binding11}) {
        String soapNs = binding.getChild(gw.xsd.w3c.soap12.Binding.$QNAME) != null ? WSDL_SOAP12_NS : WSDL_SOAP11_NS;
        TBinding_Operation operation = new TBinding_Operation();
        operation.setName(operationName);
        operation.addChild(wsdlElement(soapNs, "operation", "soapAction", "", "style", "document"));
        operation.setInput(new TBindingOperation_Input());
        operation.getInput().addChild(wsdlElement(soapNs, "body", "use", "literal"));
        operation.addChild(wsdlElement(WSDL_NS, "output").withChild(wsdlElement(soapNs, "body", "use", "literal")));
        binding.getOperation().add(operation);
      }
    }
    serviceInfo.getWsdl().addChild(portType);
    for (TDefinitions_Binding binding : new TDefinitions_Binding[]{binding12, binding11}) {
      binding.setAttributeValue("type", "tns:" + name + "PortType");
      binding.get$Children().get(0).setAttributeValue("transport", "http://schemas.xmlsoap.org/soap/http");
      serviceInfo.getWsdl().getBinding().add(binding);
    }
    TDefinitions_Service service = new TDefinitions_Service();
    service.setName(name);
    for (String portName : new String[]{name + "Soap12", name + "Soap11"}) {
      TService_Port port = new TService_Port();
      port.setName(portName + "Port");
      port.setAttributeValue("binding", "tns:" + portName + "Binding");
      service.getPort().add(port);
    }
    serviceInfo.getWsdl().getService().add(service);
    return serviceInfo;
  }

  /**
   * The elements of a request or answer in a sequence. Of overloads, one whose names all stand in another's, in the
   * same order, shares its sequence (the names some lack are optional); the others are the sequences of a choice.
   */
  private static XmlElement contentModel(Set<List<Map.Entry<String, Type>>> sequences, WsiServiceInfo serviceInfo) {
    List<List<Map.Entry<String, Type>>> longestFirst = new ArrayList<>(sequences);
    longestFirst.sort(Comparator.comparingInt(elements -> -elements.size()));
    Map<List<Map.Entry<String, Type>>, Set<String>> requiredNames = new LinkedHashMap<>();
    for (List<Map.Entry<String, Type>> elements : longestFirst) {
      List<String> names = new ArrayList<>();
      elements.forEach(element -> names.add(element.getKey()));
      Map.Entry<List<Map.Entry<String, Type>>, Set<String>> shared = null;
      for (Map.Entry<List<Map.Entry<String, Type>>, Set<String>> merged : requiredNames.entrySet()) {
        Iterator<String> remaining = names.iterator();
        String next = remaining.hasNext() ? remaining.next() : null;
        for (Map.Entry<String, Type> element : merged.getKey()) {
          next = element.getKey().equals(next) ? (remaining.hasNext() ? remaining.next() : null) : next;
        }
        shared = next == null && shared == null ? merged : shared;
      }
      if (shared != null) {
        shared.getValue().retainAll(names);
      } else {
        requiredNames.put(elements, new HashSet<>(names));
      }
    }
    XmlElement choice = MarshalInfo.xsd("choice");
    for (Map.Entry<List<Map.Entry<String, Type>>, Set<String>> merged : requiredNames.entrySet()) {
      XmlElement sequence = MarshalInfo.xsd("sequence");
      for (Map.Entry<String, Type> element : merged.getKey()) {
        XmlElement declaration = MarshalInfo.xsd("element", "name", element.getKey(), "nillable", "true");
        if (!merged.getValue().contains(element.getKey())) {
          declaration.setAttributeValue("minOccurs", "0");
        }
        XmlMarshaller.declareType(declaration, element.getValue(), serviceInfo.getSchema(), serviceInfo);
        sequence.addChild(declaration);
      }
      choice.addChild(sequence);
    }
    return requiredNames.size() == 1 ? choice.get$Children().get(0) : choice;
  }

  /** A WSDL element, or one of its SOAP extensions, with the attributes given as names and values. */
  private static XmlElement wsdlElement(String ns, String localName, String... attributes) {
    XmlElement element = new XmlElement(new QName(ns, localName, ns.equals(WSDL_NS) ? "wsdl" : ns.equals(WSDL_SOAP12_NS) ? "soap12" : "soap"));
    for (int i = 0; i + 1 < attributes.length; i += 2) {
      element.setAttributeValue(attributes[i], attributes[i + 1]);
    }
    return element;
  }

  /** The public instance methods of the service that are its operations. */
  private static List<Method> operations(IType type) {
    List<Method> methods = new ArrayList<>();
    for (IMethodInfo methodInfo : type.getTypeInfo().getMethods()) {
      if (WsiUtilities.isOperation(methodInfo, null)) {
        Method method = javaMethod(type, methodInfo);
        if (method != null) {
          methods.add(method);
        }
      }
    }
    return methods;
  }

  private static Method javaMethod(IType type, IMethodInfo methodInfo) {
    if (methodInfo instanceof IJavaMethodInfo) {
      return ((IJavaMethodInfo) methodInfo).getRawMethod();
    }
    Class<?> cls = ((IJavaBackedType) type).getBackingClass();
    for (Method method : cls.getMethods()) {
      if (method.getName().equals(methodInfo.getDisplayName()) && method.getParameterCount() == methodInfo.getParameters().length
          && method.getDeclaringClass() != Object.class && !method.isBridge()) {
        return method;
      }
    }
    return null;
  }

  private static List<String> parameterNames(Method method) {
    List<String> names = new ArrayList<>();
    for (java.lang.reflect.Parameter parameter : method.getParameters()) {
      names.add(parameter.getName());
    }
    return names;
  }

  private static Set<IType> declaredExceptions(IType type, Method method) {
    Set<IType> types = new LinkedHashSet<>();
    for (Class<?> exceptionClass : method.getExceptionTypes()) {
      types.add(TypeSystem.get(exceptionClass));
    }
    List<Throws> annotations = new ArrayList<>();
    if (method.getAnnotation(Throwses.class) != null) {
      Collections.addAll(annotations, method.getAnnotation(Throwses.class).value());
    }
    if (method.getAnnotation(Throws.class) != null) {
      annotations.add(method.getAnnotation(Throws.class));
    }
    for (Throws t : annotations) {
      types.add(TypeSystem.get(t.ExceptionType()));
    }
    return types;
  }

  /** Of the declared exception types, the one the thrown type is (the first that fits), or null. */
  protected IType getExceptionTypeExpected(List<IType> declaredTypes, IType thrownType) {
    for (IType declared : declaredTypes) {
      if (declared.isAssignableFrom(thrownType)) {
        return declared;
      }
    }
    return null;
  }

  // -- POST: a call

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String path = req.getPathInfo() == null ? "" : req.getPathInfo().replaceFirst("^/+", "");
    boolean soap11 = path.endsWith(SOAP11_SUFFIX);
    String typeName = serviceTypeName(soap11 ? path.substring(0, path.length() - SOAP11_SUFFIX.length()) : path);
    if (typeName == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No web service at " + path);
      return;
    }
    WebservicesRequest request = new WebservicesRequest(req, req.getRequestURL().toString(), req::getHeader);
    byte[] body;
    try (InputStream in = req.getInputStream()) {
      body = in.readAllBytes();
    }
    invoke(TypeSystem.getByFullName(typeName), body, soap11 ? SOAP11_NS : SOAP12_NS, request, new WebservicesResponseAdapter(resp));
  }

  /** The name of the service at the path, or null when no service is served there. */
  private static String serviceTypeName(String path) {
    String typeName = path.replaceFirst("^/+", "").replaceFirst("/+$", "").replace('/', '.');
    for (String name : getAllWebserviceTypesStatic()) {
      if (name.equals(typeName)) {
        return name;
      }
    }
    return null;
  }

  /** Serves one SOAP request to the service and writes the answer. */
  private void invoke(IType type, byte[] envelopeBytes, String soapNs, WebservicesRequest request,
                      WebservicesResponseAdapter responseAdapter) throws IOException {
    Map<WsiRequestLocal, Object> previousLocals = REQUEST_LOCALS.get();
    REQUEST_LOCALS.set(new HashMap<>());
    long start = System.currentTimeMillis();
    XmlElement requestElement = null;
    Throwable error = null;
    try {
      beforeInvoke(request, responseAdapter);
      WsiServiceInfo serviceInfo = describe(type);
      List<Callable> finallyList = new ArrayList<>();
      XmlElement answer;
      int status = HttpServletResponse.SC_OK;
      try {
        XmlElement envelope = XmlElement.parse(envelopeBytes);
        String ns = envelope.get$QName().getNamespaceURI();
        if (!"Envelope".equals(envelope.get$QName().getLocalPart()) || !(SOAP12_NS.equals(ns) || SOAP11_NS.equals(ns))) {
          throw new WsdlFault(WsdlFault.FaultCode.Sender, "Not a SOAP envelope: " + envelope.get$QName());
        }
        soapNs = ns;
        XmlElement headers = typedHeaders(envelope.getChild(new QName(soapNs, "Header")));
        XmlElement body = envelope.getChild(new QName(soapNs, "Body"));
        if (body == null || body.get$Children().isEmpty()) {
          throw new WsdlFault(WsdlFault.FaultCode.Sender, "The SOAP body names no operation");
        }
        requestElement = body.get$Children().get(0);
        logIncomingRequestStarted(request, requestElement);
        QName opName = requestElement.get$QName();
        IMethodInfo methodInfo = null;
        Method method = null;
        List<String> arguments = new ArrayList<>();
        for (XmlElement argument : requestElement.get$Children()) {
          arguments.add(argument.get$QName().getLocalPart());
        }
        for (IMethodInfo candidate : type.getTypeInfo().getMethods()) {
          Method candidateMethod = candidate.getDisplayName().equals(opName.getLocalPart()) && WsiUtilities.isOperation(candidate, null)
                                   ? javaMethod(type, candidate) : null;
          if (candidateMethod != null && (method == null || !parameterNames(method).equals(arguments)
              && (parameterNames(candidateMethod).equals(arguments) || method.getParameterCount() != arguments.size() && candidateMethod.getParameterCount() == arguments.size()))) {
            methodInfo = candidate;
            method = candidateMethod;
          }
        }
        if (method == null) {
          throw new WsdlFault(WsdlFault.FaultCode.Sender, "Web service " + type.getName() + " has no operation " + opName.getLocalPart());
        }
        preUnmarshal(type, headers, body, methodInfo, finallyList, request, opName);
        Object[] args = unmarshalArguments(method, requestElement, serviceInfo);
        Object service = ((IJavaBackedType) type).getBackingClass().getConstructor().newInstance();
        Object result = methodInfo.getCallHandler().handleCall(service, args);
        answer = new XmlElement(new QName(namespaceOf(type), opName.getLocalPart() + "Response", "tns"));
        if (method.getReturnType() != void.class) {
          answer.addChild(marshal(new QName(namespaceOf(type), "return", "tns"), method.getGenericReturnType(), result, serviceInfo));
        }
      }
      catch (Throwable t) {
        error = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
        answer = faultElement(soapNs, getWsdlFault(error, serviceInfo));
        status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
      }
      finally {
        for (int i = finallyList.size() - 1; i >= 0; i--) {
          try {
            finallyList.get(i).call();
          }
          catch (Exception e) {
            LOGGER.warn("A web service call cleanup failed", e);
          }
        }
      }
      XmlElement responseEnvelope = new XmlElement(new QName(soapNs, "Envelope", "soap"));
      XmlElement responseBody = new XmlElement(new QName(soapNs, "Body", "soap"));
      responseEnvelope.addChild(responseBody);
      responseBody.addChild(answer);
      responseAdapter.setContentType(SOAP12_NS.equals(soapNs) ? "application/soap+xml;charset=UTF-8" : "text/xml;charset=UTF-8");
      responseAdapter.setStatus(status);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      responseEnvelope.writeTo(bytes);
      OutputStream out = responseAdapter.getOutputStream();
      bytes.writeTo(out);
      out.flush();
    }
    finally {
      try {
        afterInvoke(request, responseAdapter);
        logRequestProcessed(request, requestElement, System.currentTimeMillis() - start, error);
      }
      finally {
        for (WsiRequestLocal local : REQUEST_LOCALS.get().keySet()) {
          local.remove();
        }
        if (previousLocals == null) {
          REQUEST_LOCALS.remove();
        }
        else {
          REQUEST_LOCALS.set(previousLocals);
        }
      }
    }
  }

  private Object[] unmarshalArguments(Method method, XmlElement requestElement, WsiServiceInfo serviceInfo) {
    Class<?>[] parameterTypes = method.getParameterTypes();
    List<XmlElement> children = requestElement.get$Children();
    Object[] args = new Object[parameterTypes.length];
    for (int i = 0; i < parameterTypes.length; i++) {
      XmlElement child = i < children.size() ? children.get(i) : null;
      if (child == null || child.is$Nil()) {
        if (parameterTypes[i].isPrimitive()) {
          throw new WsdlFault(WsdlFault.FaultCode.Sender, "Argument " + (i + 1) + " of " + method.getName() + " is missing");
        }
        continue;
      }
      args[i] = unmarshal(child, method.getGenericParameterTypes()[i], serviceInfo);
    }
    return args;
  }

  private Object unmarshal(XmlElement element, Type javaType, WsiServiceInfo serviceInfo) {
    MarshalInfo marshalInfo = XmlMarshaller.getMarshalInfo(javaType, false, serviceInfo);
    return marshalInfo.unmarshal(element);
  }

  private XmlElement marshal(QName name, Type javaType, Object value, WsiServiceInfo serviceInfo) {
    XmlElement element = new XmlElement(name);
    if (value == null) {
      element.set$Nil(true);
    }
    else {
      XmlMarshaller.getMarshalInfo(javaType, false, serviceInfo).marshal(element, value);
    }
    return element;
  }

  /** The fault element of the SOAP version. */
  private static XmlElement faultElement(String soapNs, WsdlFault fault) {
    boolean sender = fault.getCode() == WsdlFault.FaultCode.Sender;
    String message = fault.getMessage() == null ? "" : fault.getMessage();
    XmlElement faultElement = new XmlElement(new QName(soapNs, "Fault", "soap"));
    if (SOAP12_NS.equals(soapNs)) {
      XmlElement code = new XmlElement(new QName(soapNs, "Code", "soap"));
      XmlElement value = new XmlElement(new QName(soapNs, "Value", "soap"));
      value.set$Text("soap:" + (sender ? "Sender" : "Receiver"));
      code.addChild(value);
      faultElement.addChild(code);
      XmlElement reason = new XmlElement(new QName(soapNs, "Reason", "soap"));
      XmlElement text = new XmlElement(new QName(soapNs, "Text", "soap"));
      text.setAttributeValue(new QName("http://www.w3.org/XML/1998/namespace", "lang", "xml"), "en");
      text.set$Text(message);
      reason.addChild(text);
      faultElement.addChild(reason);
      if (fault.getDetail() != null) {
        XmlElement detail = new XmlElement(new QName(soapNs, "Detail", "soap"));
        detail.addChild(fault.getDetail());
        faultElement.addChild(detail);
      }
    }
    else {
      XmlElement code = new XmlElement(new QName("", "faultcode"));
      code.set$Text("soap:" + (sender ? "Client" : "Server"));
      faultElement.addChild(code);
      XmlElement reason = new XmlElement(new QName("", "faultstring"));
      reason.set$Text(message);
      faultElement.addChild(reason);
      if (fault.getDetail() != null) {
        XmlElement detail = new XmlElement(new QName("", "detail"));
        detail.addChild(fault.getDetail());
        faultElement.addChild(detail);
      }
    }
    faultElement.declareNamespace(soapNs, "soap");
    return faultElement;
  }

  /** The header element with each child that a generated element class describes read as one of that class. */
  private XmlElement typedHeaders(XmlElement headers) {
    if (headers == null) {
      return null;
    }
    List<XmlElement> children = headers.get$Children();
    for (int i = 0; i < children.size(); i++) {
      XmlElement child = children.get(i);
      Class<?> elementClass = headerElementClass(child.get$QName());
      if (elementClass != null && !elementClass.isInstance(child)) {
        children.set(i, XmlElementInternals.instance().cg_parse(XmlElementTypeDataImpl.forClass(elementClass), child.bytes(), null));
      }
    }
    return headers;
  }

  private Class<?> headerElementClass(QName name) {
    for (XmlModule module : modules()) {
      URI schemaPath = ((RuntimeModule) module).getLocalResourcePathByXmlNamespace(name.getNamespaceURI());
      if (schemaPath == null || !schemaPath.getPath().endsWith(".xsd")) {
        continue;
      }
      String pkg = schemaPath.getPath().substring(0, schemaPath.getPath().length() - ".xsd".length()).replace('/', '.').replace('-', '_');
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
        Class<?> c = Class.forName(pkg + "." + simpleName, false, ((RuntimeModule) module).getClassLoader());
        if (XmlElement.class.isAssignableFrom(c) && name.equals(c.getField("$QNAME").get(null))) {
          return c;
        }
      }
      catch (ReflectiveOperationException | LinkageError e) {
        // no class for this element
      }
    }
    return null;
  }

  /** The global module and the modules it depends on, each once. */
  private List<XmlModule> modules() {
    List<XmlModule> modules = new ArrayList<>();
    XmlModule global = getGlobalXmlModule();
    if (global instanceof RuntimeModule) {
      addModule(modules, (RuntimeModule) global);
    }
    return modules;
  }

  private static void addModule(List<XmlModule> modules, RuntimeModule module) {
    if (!modules.contains(module)) {
      modules.add(module);
      for (XmlModule dependency : module.getDependencies()) {
        RuntimeModule runtimeModule = RuntimeModule.forName(dependency.getName());
        if (runtimeModule != null) {
          addModule(modules, runtimeModule);
        }
      }
    }
  }

  // -- hooks of each call

  /** Called first in each call. */
  protected void beforeInvoke(WebservicesRequest request, WebservicesResponseAdapter responseAdapter) {
  }

  /** Called last in each call, after the answer is written. */
  protected void afterInvoke(WebservicesRequest request, WebservicesResponseAdapter responseAdapter) {
  }

  /**
   * Called before the arguments are read, with the operation's method; what it adds to finallyList runs (last added
   * first) when the operation is done.
   */
  public void preUnmarshal(IType type, XmlElement headersFromEnvelope, XmlElement body, IMethodInfo method,
                           List<Callable> finallyList, WebservicesRequest request, QName opName) throws IOException {
  }

  /** The fault a failure of a call is answered with: a receiver fault of the exception's message. */
  protected WsdlFault getWsdlFault(Throwable throwable, WsiServiceInfo serviceInfo) {
    if (throwable instanceof WsdlFault) {
      return (WsdlFault) throwable;
    }
    WsdlFault fault = new WsdlFault(throwable.toString(), throwable);
    fault.setCode(WsdlFault.FaultCode.Receiver);
    return fault;
  }

  protected void logIncomingRequestStarted(WebservicesRequest request, XmlElement requestElement) {
    LOGGER.debug("WS operation {} started", requestElement.get$QName());
  }

  protected void logRequestProcessed(WebservicesRequest request, XmlElement requestElement, long timeMs, Throwable error) {
    LOGGER.info("WS operation {} processed in {} ms{}", requestElement == null ? null : requestElement.get$QName(), timeMs,
                error == null ? "" : ": " + error);
  }
}
