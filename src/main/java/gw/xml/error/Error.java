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
import gw.xml.date.XmlDuration;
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

@SuppressWarnings({ "UnusedDeclaration" })
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class Error extends XmlElement {
    public final static QName $QNAME = new QName("http://elnovio.com/xml/error", "error", "tns");

    public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/xml/error", "tns");

    public final static QName $ELEMENT_QNAME_Detail = new QName("http://elnovio.com/xml/error", "detail", "tns");

    public final static QName $ATTRIBUTE_QNAME_Status = new QName("", "status", "");

    public final static QName $ATTRIBUTE_QNAME_Fault = new QName("", "fault", "");

    public final static QName $ATTRIBUTE_QNAME_ErrorCode = new QName("", "errorCode", "");

    public final static QName $ATTRIBUTE_QNAME_Retryable = new QName("", "retryable", "");

    public final static QName $ELEMENT_QNAME_Message = new QName("http://elnovio.com/xml/error", "message", "tns");

    public final static QName $ELEMENT_QNAME_DeveloperMessage = new QName("http://elnovio.com/xml/error", "developerMessage", "tns");

    public final static QName $ELEMENT_QNAME_Property = new QName("http://elnovio.com/xml/error", "property", "tns");

    public final static QName $ELEMENT_QNAME_Cause = new QName("http://elnovio.com/xml/error", "cause", "tns");

    private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.Error", "gw.xml.error", false);

    private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.types.complex.Error", "gw.xml.error", false);

    public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
        return TYPEINSTANCETYPE.get();
    }

    public final gw.xml.error.types.complex.Error get$TypeInstance() {
        return (gw.xml.error.types.complex.Error) super.get$TypeInstance().cast(gw.xml.error.types.complex.Error.class);
    }

    public final void set$TypeInstance(gw.xml.error.types.complex.Error typeInstance) {
        _state.setTypeInstance(typeInstance);
    }

    public static Error parse(byte[] bytes) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, null).cast(Error.class);
    }

    public static Error parse(byte[] bytes, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), bytes, options).cast(Error.class);
    }

    public static Error parse(File file) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, null).cast(Error.class);
    }

    public static Error parse(File file, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), file, options).cast(Error.class);
    }

    public static Error parse(InputStream stream) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, null).cast(Error.class);
    }

    public static Error parse(InputStream stream, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), stream, options).cast(Error.class);
    }

    public static Error parse(Reader reader) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, null).cast(Error.class);
    }

    public static Error parse(Reader reader, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), reader, options).cast(Error.class);
    }

    public static Error parse(String xml) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), xml, null).cast(Error.class);
    }

    public static Error parse(String xml, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), xml, options).cast(Error.class);
    }

    public static Error parse(URL url) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, null).cast(Error.class);
    }

    public static Error parse(URL url, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), url, options).cast(Error.class);
    }

    public static Error parse(Path path) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, null).cast(Error.class);
    }

    public static Error parse(Path path, XmlParseOptions options) {
        return (Error)XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl)TYPE.get(), path, options).cast(Error.class);
    }

    public static XmlElementTypeData asTypeData() {
        return TYPE.get();
    }

    public final Class<? extends Error> get$Class() {
        return (Class<? extends Error>)this.getClass();
    }

    public Error() {
        this(new gw.xml.error.types.complex.Error());
    }

    public Error(gw.xml.error.types.complex.Error typeInstance) {
        super(-496295379, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
    }

    private Error(XmlElementState state) {
        super(-496295379, state);
    }

    /**
     * Generated set method for the 'Detail' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setDetail(List<Detail> detail) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Detail", detail);
    }

    /**
     * Generated set method for the 'Status' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setStatus(Integer status) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Status", status);
    }

    /**
     * Generated set method for the 'Fault' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setFault(String fault) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Fault", fault);
    }

    /**
     * Generated set method for the 'ErrorCode' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setErrorCode(String errorCode) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_ErrorCode", errorCode);
    }

    /**
     * Generated set method for the 'Retryable' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setRetryable(XmlDuration retryable) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Retryable", retryable);
    }

    /**
     * Generated set method for the 'Message' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setMessage(String message) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message", message);
    }

    /**
     * Generated set method for the 'Message_elem' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setMessage_elem(Detail_Message message) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Message_elem", message);
    }

    /**
     * Generated set method for the 'DeveloperMessage' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setDeveloperMessage(String developerMessage) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DeveloperMessage", developerMessage);
    }

    /**
     * Generated set method for the 'DeveloperMessage_elem' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setDeveloperMessage_elem(Detail_DeveloperMessage message) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DeveloperMessage_elem", message);
    }

    /**
     * Generated set method for the 'Property' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setProperty(List<Property> property) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Property", property);
    }

    /**
     * Generated set method for the 'Cause' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    public final void setCause(Cause cause) {
        TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Cause", cause);
    }

    /**
     * Generated get method for the 'Detail' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final List<Detail> getDetail() {
        return (List<Detail>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Detail");
    }

    /**
     * Generated get method for the 'Status' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final Integer getStatus() {
        return (Integer) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Status");
    }

    /**
     * Generated get method for the 'Fault' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final String getFault() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Fault");
    }

    /**
     * Generated get method for the 'ErrorCode' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final String getErrorCode() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_ErrorCode");
    }

    /**
     * Generated get method for the 'Retryable' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final XmlDuration getRetryable() {
        return (XmlDuration) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Retryable");
    }

    /**
     * Generated get method for the 'Message' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final String getMessage() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message");
    }

    /**
     * Generated get method for the 'Message_elem' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final Detail_Message getMessage_elem() {
        return (Detail_Message) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Message_elem");
    }

    /**
     * Generated get method for the 'DeveloperMessage' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final String getDeveloperMessage() {
        return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DeveloperMessage");
    }

    /**
     * Generated get method for the 'DeveloperMessage_elem' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final Detail_DeveloperMessage getDeveloperMessage_elem() {
        return (Detail_DeveloperMessage) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DeveloperMessage_elem");
    }

    /**
     * Generated get method for the 'Property' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final List<Property> getProperty() {
        return (List<Property>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Property");
    }

    /**
     * Generated get method for the 'Cause' property
     */
    @SuppressWarnings({ "UnusedDeclaration", "Unchecked" })
    @Autocreate(Callable.class)
    @Autoinsert
    public final Cause getCause() {
        return (Cause) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Cause");
    }
}
