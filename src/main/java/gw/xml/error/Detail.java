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
import gw.xml.error.anonymous.elements.Detail_DeveloperMessage;
import gw.xml.error.anonymous.elements.Detail_Message;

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
public final class Detail extends XmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/xml/error", "detail", "tns");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

  public static final QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

  public static final QName $ELEMENT_QNAME_DeveloperMessage = new QName("http://elnovio.com/xml/error", "developerMessage", "tns");

  public static final QName $ELEMENT_QNAME_Property = new QName("http://elnovio.com/xml/error", "property", "tns");

  public static final QName $ELEMENT_QNAME_Cause = new QName("http://elnovio.com/xml/error", "cause", "tns");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.Detail", "gw.xml.error", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.types.complex.Detail", "gw.xml.error", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xml.error.types.complex.Detail get$TypeInstance() {
    return (gw.xml.error.types.complex.Detail) super.get$TypeInstance().cast(gw.xml.error.types.complex.Detail.class);
  }

  public final void set$TypeInstance(gw.xml.error.types.complex.Detail value) {
    _state.setTypeInstance(value);
  }

  /**
   * Parses an instance of {@code detail} from the XML document contained in {@code bytes}.
   *
   * @param bytes The XML document bytes.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(byte[] bytes, XmlParseOptions options)
   */
  public static Detail parse(byte[] bytes) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document contained in {@code bytes}.
   *
   * @param bytes The XML document bytes.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(byte[] bytes)
   */
  public static Detail parse(byte[] bytes, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document represented by {@code file}.
   *
   * @param file The {@code File} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(File file, XmlParseOptions options)
   */
  public static Detail parse(File file) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document represented by {@code file}.
   *
   * @param file The {@code File} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(File file)
   */
  public static Detail parse(File file, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by {@code istream}.
   *
   * @param istream The {@code InputStream} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(InputStream istream, XmlParseOptions options)
   */
  public static Detail parse(InputStream istream) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by {@code istream}.
   *
   * @param istream The {@code InputStream} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(InputStream istream)
   */
  public static Detail parse(InputStream istream, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), istream, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by {@code reader}.
   *
   * @param reader The {@code Reader} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(Reader reader, XmlParseOptions options)
   */
  public static Detail parse(Reader reader) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by {@code reader}.
   *
   * @param reader The {@code Reader} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(Reader reader)
   */
  public static Detail parse(Reader reader, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document contained in {@code xml}.
   *
   * @param xml The XML document string.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(String xml, XmlParseOptions options)
   */
  public static Detail parse(String xml) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), xml, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML represented by {@code xml}.
   *
   * @param xml The XML document string.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(String xml)
   */
  public static Detail parse(String xml, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), xml, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by the URL, {@code urlValue}.
   *
   * @param urlValue The URL for XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(URL urlValue, XmlParseOptions options)
   */
  public static Detail parse(URL urlValue) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), urlValue, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML data supplied by the URL, {@code urlValue}.
   *
   * @param urlValue The URL for XML data.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(URL urlValue)
   */
  public static Detail parse(URL urlValue, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), urlValue, options).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document contained in {@code path}.
   *
   * @param path The {@code Path} object.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(Path path, XmlParseOptions options)
   */
  public static Detail parse(Path path) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Detail.class);
  }

  /**
   * Parses an instance of {@code detail} from the XML document contained in {@code path}.
   *
   * @param path The {@code Path} object.
   * @param options The options to use to parse the XML data.
   *
   * @return An object representing the contents of the parsed XML document.
   *
   * @see Detail#parse(Path path)
   */
  public static Detail parse(Path path, XmlParseOptions options) {
    return (Detail) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Detail.class);
  }

  /**
   * The XML type definition of {@code detail}.
   *
   * @see #getDefaultTypeInstanceTypeData()
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Detail> get$Class() {
    return getClass();
  }

  /**
   * Builds an empty {@code Detail} instance.
   *
   * @see #parse
   */
  public Detail() {
    this(new gw.xml.error.types.complex.Detail());
  }

  public Detail(gw.xml.error.types.complex.Detail instance) {
    super(1754123468, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }

  private Detail(XmlElementState state) {
    super(1754123468, state);
  }

  public final void setMessage(String Message) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message", Message);
  }

  public final void setMessage_elem(Detail_Message Message_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message_elem", Message_elem);
  }

  public final void setDeveloperMessage(String DeveloperMessage) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DeveloperMessage", DeveloperMessage);
  }

  public final void setDeveloperMessage_elem(Detail_DeveloperMessage DeveloperMessage_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DeveloperMessage_elem", DeveloperMessage_elem);
  }

  public final void setProperty(List<Property> Property) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Property", Property);
  }

  public final void setCause(Cause Cause) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Cause", Cause);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMessage() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Detail_Message getMessage_elem() {
    return (Detail_Message) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getDeveloperMessage() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DeveloperMessage");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Detail_DeveloperMessage getDeveloperMessage_elem() {
    return (Detail_DeveloperMessage) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DeveloperMessage_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<Property> getProperty() {
    return (List<Property>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Property");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Cause getCause() {
    return (Cause) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Cause");
  }
}
