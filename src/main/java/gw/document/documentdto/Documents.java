package gw.document.documentdto;

import gw.document.documentdto.anonymous.elements.DocumentList_Document;
import gw.document.documentdto.types.complex.DocumentList;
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
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value={"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value={})
public final class Documents
extends XmlElement {
    public static final QName $QNAME = new QName("http://elnovio.com/document/DocumentDTO", "documents", "tns");
    public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/document/DocumentDTO", "tns");
    public static final QName $ELEMENT_QNAME_Document = new QName("", "document", "");
    public static final QName $ATTRIBUTE_QNAME_Start = new QName("", "start", "");
    public static final QName $ATTRIBUTE_QNAME_End = new QName("", "end", "");
    public static final QName $ATTRIBUTE_QNAME_Total = new QName("", "total", "");
    private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.Documents", "gw.document.documentdto", false);
    private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.types.complex.DocumentList", "gw.document.documentdto", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
    }

    public final DocumentList get$TypeInstance() {
        return (DocumentList)super.get$TypeInstance().cast(DocumentList.class);
    }

    public final void set$TypeInstance(DocumentList typeInstance) {
        this._state.setTypeInstance(typeInstance);
    }

    public static Documents parse(byte[] bytes) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, null).cast(Documents.class);
    }

    public static Documents parse(byte[] bytes, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, options).cast(Documents.class);
    }

    public static Documents parse(File file) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, null).cast(Documents.class);
    }

    public static Documents parse(File file, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, options).cast(Documents.class);
    }

    public static Documents parse(InputStream stream) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, null).cast(Documents.class);
    }

    public static Documents parse(InputStream stream, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, options).cast(Documents.class);
    }

    public static Documents parse(Reader reader) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, null).cast(Documents.class);
    }

    public static Documents parse(Reader reader, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, options).cast(Documents.class);
    }

    public static Documents parse(String str) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), str, null).cast(Documents.class);
    }

    public static Documents parse(String str, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), str, options).cast(Documents.class);
    }

    public static Documents parse(URL url) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, null).cast(Documents.class);
    }

    public static Documents parse(URL url, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, options).cast(Documents.class);
    }

    public static Documents parse(Path path) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, null).cast(Documents.class);
    }

    public static Documents parse(Path path, XmlParseOptions options) {
        return (Documents)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, options).cast(Documents.class);
    }

    public static XmlElementTypeData asTypeData() {
        return (XmlElementTypeData)TYPE.get();
    }

    @Override
    public final Class<? extends Documents> get$Class() {
        return this.getClass();
    }

    public Documents() {
        this(new DocumentList());
    }

    public Documents(DocumentList typeInstance) {
        super(128378937, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), typeInstance);
    }

    private Documents(XmlElementState elementState) {
        super(128378937, elementState);
    }

    public final void setDocument(List<DocumentList_Document> value) {
        ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Document", value);
    }

    public final void setStart(Integer value) {
        ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Start", value);
    }

    public final void setEnd(Integer value) {
        ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_End", value);
    }

    public final void setTotal(Integer value) {
        ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Total", value);
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final List<DocumentList_Document> getDocument() {
        return (List)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Document");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Integer getStart() {
        return (Integer)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Start");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Integer getEnd() {
        return (Integer)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_End");
    }

    @Autocreate(value=Callable.class)
    @Autoinsert
    public final Integer getTotal() {
        return (Integer)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Total");
    }
}
