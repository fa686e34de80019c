/*
 * Wraps a JSON object that describes a managed bean: a name, a description, and three lists of
 * notification, operation and property objects, each typed by its own wrapper class. An instance
 * comes from the public constructor, from wrap around an existing JsonObject, or from parse and
 * parseArray. The parse methods hand the text and the FQN schema key to JsonParser.OBJECT and wrap
 * the result. Every accessor reads or writes one key of the underlying object held by JsonWrapper.
 * The list getters convert elements with the element class's wrap method.
 */
package jsonschema.gw.pl.system.server_mbeans.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class GWMBean extends JsonWrapper {
    /**
     * Schema definition key passed to the parser so the text is read against the GWMBean
     * definition; getFullyQualifiedName returns the same string.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBean";

    /**
     * Constructs a new instance
     */
    public GWMBean() {
        super();
    }

    /**
     * Private, so outside code can wrap an existing object only through wrap, which checks for
     * null first.
     */
    private GWMBean(JsonObject root) {
        super(root);
    }

    public static GWMBean wrap(JsonObject object) {
        return object == null ? null : new GWMBean(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    /**
     * A null source returns null instead of throwing; any other text goes to the parser with FQN,
     * and the parsed object is wrapped.
     */
    public static GWMBean parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    /**
     * Works like the one-argument form, but also passes the caller's validation result and
     * deserialization options to the parser.
     */
    public static GWMBean parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    /**
     * Returns a JsonWrapperList over the parsed array, with wrap supplied as the conversion that
     * turns each element into a GWMBean.
     */
    public static List<GWMBean> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBean::wrap);
    }

    public static List<GWMBean> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBean::wrap);
    }

    public String getdescription() {
        return getTyped("description");
    }

    public void setdescription(String description) {
        put("description", description);
    }

    public String getname() {
        return getTyped("name");
    }

    public void setname(String name) {
        put("name", name);
    }

    /**
     * Reads the "notifications" key with GWMBeanNotification::wrap as the element converter, so
     * callers get typed wrappers rather than raw JSON objects.
     */
    public List<GWMBeanNotification> getnotifications() {
        return getWrappedList("notifications", GWMBeanNotification::wrap);
    }

    public void setnotifications(List<GWMBeanNotification> notifications) {
        putWrappedList("notifications", notifications);
    }

    /**
     * Appends one item to "notifications" through the base helper, where setnotifications replaces
     * the whole list.
     */
    public void addToNotifications(GWMBeanNotification item) {
        addToListHelper("notifications", item);
    }

    public List<GWMBeanOperation> getoperations() {
        return getWrappedList("operations", GWMBeanOperation::wrap);
    }

    public void setoperations(List<GWMBeanOperation> operations) {
        putWrappedList("operations", operations);
    }

    public void addToOperations(GWMBeanOperation item) {
        addToListHelper("operations", item);
    }

    public List<GWMBeanProperty> getproperties() {
        return getWrappedList("properties", GWMBeanProperty::wrap);
    }

    public void setproperties(List<GWMBeanProperty> properties) {
        putWrappedList("properties", properties);
    }

    public void addToProperties(GWMBeanProperty item) {
        addToListHelper("properties", item);
    }

}
