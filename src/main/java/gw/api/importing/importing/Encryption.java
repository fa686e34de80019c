package gw.api.importing.importing;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({
})
public final class Encryption extends gw.xml.XmlElement
{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/importing",
                                                                                            "encryption",
                                                                                            "i");

  // Namespace
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/importing",
                                                                               "i");

  // Attributes
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Identifier = new javax.xml.namespace.QName("",
                                                                                                            "identifier",
                                                                                                            "");

  // XML Type
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE =
          (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
                  util.SchemaAccess, "gw.api.importing.importing.Encryption", "gw.api.importing.importing", false);

  // Underlying Type
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
        (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
                util.SchemaAccess, "gw.api.importing.importing.anonymous.types.complex.Encryption", "gw.api.importing.importing", false);

  // Underlying Type Accessor
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  // Underlying Type Instance
  public final gw.api.importing.importing.anonymous.types.complex.Encryption get$TypeInstance() {
    return (gw.api.importing.importing.anonymous.types.complex.Encryption) super.get$TypeInstance().cast(gw.api.importing.importing.anonymous.types.complex.Encryption.class);
  }
  public final void set$TypeInstance(gw.api.importing.importing.anonymous.types.complex.Encryption typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  // Parse Methods
  public static Encryption parse(byte[] bytes) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Encryption.class);
  }
  public static Encryption parse(byte[] bytes, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Encryption.class);
  }
  public static Encryption parse(java.io.File file) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Encryption.class);
  }
  public static Encryption parse(java.io.File file, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Encryption.class);
  }
  public static Encryption parse(java.io.InputStream stream) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(Encryption.class);
  }
  public static Encryption parse(java.io.InputStream stream, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(Encryption.class);
  }
  public static Encryption parse(java.io.Reader reader) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Encryption.class);
  }
  public static Encryption parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Encryption.class);
  }
  public static Encryption parse(java.lang.String text) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(Encryption.class);
  }
  public static Encryption parse(java.lang.String text, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(Encryption.class);
  }
  public static Encryption parse(java.net.URL url) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Encryption.class);
  }
  public static Encryption parse(java.net.URL url, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Encryption.class);
  }
  public static Encryption parse(java.nio.file.Path path) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Encryption.class);
  }
  public static Encryption parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
    return (Encryption) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Encryption.class);
  }

  // As TypeData accessor
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  // Class Accessor
  public final java.lang.Class<? extends Encryption> get$Class() { return getClass(); }

  // Ctors
  public Encryption() {
    this(new gw.api.importing.importing.anonymous.types.complex.Encryption());
  }
  public Encryption(gw.api.importing.importing.anonymous.types.complex.Encryption instance) {
    super(2089024343, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }
  private Encryption(gw.internal.xml.XmlElementState state) {
    super(2089024343, state);
  }

  public Encryption(java.lang.String value) {
    this();
    set$Value(value);
  }

  // Property Setters
  public final void setValue(String value) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value); }
  public final void set$Value(String value) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value); }
  public final void setIdentifier(java.lang.String identifier) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Identifier", identifier); }

  // Property Getters
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final String getValue() { return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value"); }
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final String get$Value() { return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value"); }
  @gw.lang.Autocreate(value=java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getIdentifier() { return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Identifier"); }
}
