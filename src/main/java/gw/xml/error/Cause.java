package gw.xml.error;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xml.error.anonymous.elements.Cause_Class;
import gw.xml.error.anonymous.elements.Cause_Message;
import gw.xml.error.anonymous.elements.Cause_StackTrace;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class Cause extends XmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "cause", "tns");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

  public static final QName $ELEMENT_QNAME_Class = new QName("http://elnovio.com/xml/error", "class", "tns");

  public static final QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

  public static final QName $ELEMENT_QNAME_StackTrace = new QName("http://elnovio.com/xml/error", "stackTrace", "tns");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.Cause", "gw.xml.error", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.types.complex.Cause", "gw.xml.error", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xml.error.anonymous.types.complex.Cause get$TypeInstance() {
    return (gw.xml.error.anonymous.types.complex.Cause) super.get$TypeInstance().cast(gw.xml.error.anonymous.types.complex.Cause.class);
  }

  public final void set$TypeInstance(gw.xml.error.anonymous.types.complex.Cause value) {
    _state.setTypeInstance(value);
  }

  /**
   * Parses an instance of {@code cause} from the XML document contained in {@code bytes}.
   *
   * @param bytes The XML document bytes.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(byte[] bytes, XmlParseOptions options)
   */
  public static Cause parse(byte[] bytes) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document contained in {@code bytes}.
   *
   * @param bytes The XML document bytes.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(byte[] bytes)
   */
  public static Cause parse(byte[] bytes, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document represented by {@code file}.
   *
   * @param file The {@code File} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(File file, XmlParseOptions options)
   */
  public static Cause parse(File file) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document represented by {@code file}.
   *
   * @param file The {@code File} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(File file)
   */
  public static Cause parse(File file, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by {@code istream}.
   *
   * @param istream The {@code InputStream} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(InputStream istream, XmlParseOptions options)
   */
  public static Cause parse(InputStream istream) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by {@code istream}.
   *
   * @param istream The {@code InputStream} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(InputStream istream)
   */
  public static Cause parse(InputStream istream, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by {@code reader}.
   *
   * @param reader The {@code Reader} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(Reader reader, XmlParseOptions options)
   */
  public static Cause parse(Reader reader) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by {@code reader}.
   *
   * @param reader The {@code Reader} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(Reader reader)
   */
  public static Cause parse(Reader reader, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document contained in {@code xml}.
   *
   * @param xml The XML document string.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(String xml, XmlParseOptions options)
   */
  public static Cause parse(String xml) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML represented by {@code xml}.
   *
   * @param xml The XML document string.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(String xml)
   */
  public static Cause parse(String xml, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by the URL, {@code urlValue}.
   *
   * @param urlValue The URL for XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(URL urlValue, XmlParseOptions options)
   */
  public static Cause parse(URL urlValue) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), urlValue, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML data supplied by the URL, {@code urlValue}.
   *
   * @param urlValue The URL for XML data.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(URL urlValue)
   */
  public static Cause parse(URL urlValue, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), urlValue, options).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document contained in {@code path}.
   *
   * @param path The {@code Path} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(Path path, XmlParseOptions options)
   */
  public static Cause parse(Path path) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Cause.class);
  }

  /**
   * Parses an instance of {@code cause} from the XML document contained in {@code path}.
   *
   * @param path The {@code Path} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Cause#parse(Path path)
   */
  public static Cause parse(Path path, XmlParseOptions options) {
    return (Cause) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Cause.class);
  }

  /**
   * The XML type definition of {@code cause}.
   *
   * @see #getDefaultTypeInstanceTypeData()
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Cause> get$Class() {
    return getClass();
  }

  /**
   * Builds an empty {@code Cause} instance.
   *
   * @see #parse
   */
  public Cause() {
    this(new gw.xml.error.anonymous.types.complex.Cause());
  }

  public Cause(gw.xml.error.anonymous.types.complex.Cause instance) {
    super(-498645874, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }

  private Cause(XmlElementState state) {
    super(-498645874, state);
  }

  public final void set_Class(String _valueClass) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Class", _valueClass);
  }

  public final void setClass_elem(Cause_Class Class_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Class_elem", Class_elem);
  }

  public final void setMessage(String Message) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message", Message);
  }

  public final void setMessage_elem(Cause_Message Message_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message_elem", Message_elem);
  }

  public final void setStackTrace(List<String> stackTrace) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_StackTrace", stackTrace);
  }

  public final void setStackTrace_elem(List<Cause_StackTrace> stackTrace_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_StackTrace_elem", stackTrace_elem);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String get_Class() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Class");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Cause_Class getClass_elem() {
    return (Cause_Class) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Class_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMessage() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Cause_Message getMessage_elem() {
    return (Cause_Message) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<String> getStackTrace() {
    return (List<String>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_StackTrace");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<Cause_StackTrace> getStackTrace_elem() {
    return (List<Cause_StackTrace>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_StackTrace_elem");
  }
}
