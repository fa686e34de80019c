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

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuppressWarnings({ "UnusedDeclaration" })
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class Property extends XmlElement {
    public final static QName $QNAME = new QName("http://elnovio.com/xml/error", "property", "tns");

    public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

    public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

    private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.Property", "gw.xml.error", false);

    private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.types.complex.Property", "gw.xml.error", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final gw.xml.error.anonymous.types.complex.Property get$TypeInstance() {
        return (gw.xml.error.anonymous.types.complex.Property) super.get$TypeInstance().cast(gw.xml.error.anonymous.types.complex.Property.class);
    }

    public final void set$TypeInstance(gw.xml.error.anonymous.types.complex.Property typeInstance) {
        _state.setTypeInstance(typeInstance);
    }

    public static Property parse(byte[] bytes) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, null).cast(Property.class);
    }

    public static Property parse(byte[] bytes, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, options).cast(Property.class);
    }

    public static Property parse(File file) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, null).cast(Property.class);
    }

    public static Property parse(File file, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, options).cast(Property.class);
    }

    public static Property parse(InputStream stream) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, null).cast(Property.class);
    }

    public static Property parse(InputStream stream, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, options).cast(Property.class);
    }

    public static Property parse(Reader reader) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, null).cast(Property.class);
    }

    public static Property parse(Reader reader, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, options).cast(Property.class);
    }

    public static Property parse(String xml) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), xml, null).cast(Property.class);
    }

    public static Property parse(String xml, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), xml, options).cast(Property.class);
    }

    public static Property parse(URL url) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, null).cast(Property.class);
    }

    public static Property parse(URL url, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, options).cast(Property.class);
    }

    public static Property parse(Path path) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, null).cast(Property.class);
    }

    public static Property parse(Path path, XmlParseOptions options) {
        return (Property)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, options).cast(Property.class);
    }

    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final Class<? extends Property> get$Class() {
        return (Class<? extends Property>)this.getClass();
    }

    public Property() {
        this(new gw.xml.error.anonymous.types.complex.Property());
    }

    public Property(gw.xml.error.anonymous.types.complex.Property typeInstance) {
        super(47603600, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private Property(XmlElementState state) {
        super(47603600, state);
    }

    /**
     * Generated set method for the 'Name' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setName(String name) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", name);
    }

    /**
     * Generated get method for the 'Name' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final String getName() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
    }
}
