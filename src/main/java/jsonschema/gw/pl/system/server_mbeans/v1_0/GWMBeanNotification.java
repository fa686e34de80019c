/*
 * Wraps a JSON object that describes one notification: its name, its description and a list of
 * notification type strings. GWMBean reads its "notifications" list through this class's wrap
 * method. The static parse and parseArray methods build instances directly from text, read against
 * the FQN schema key.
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
public class GWMBeanNotification extends JsonWrapper {
    /**
     * Schema key for the GWMBeanNotification definition, shared by all four parse entry points.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBeanNotification";

    /**
     * Constructs a new instance
     */
    public GWMBeanNotification() {
        super();
    }

    private GWMBeanNotification(JsonObject root) {
        super(root);
    }

    /**
     * Serves as the element converter for GWMBean.getnotifications; given null it returns null
     * rather than an empty wrapper.
     */
    public static GWMBeanNotification wrap(JsonObject object) {
        return object == null ? null : new GWMBeanNotification(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    public static GWMBeanNotification parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    /**
     * Passes the caller's validation result and options through to the parser; null text still
     * returns null without calling the parser.
     */
    public static GWMBeanNotification parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    /**
     * JsonWrapperList is given wrap so that each element of the parsed array is presented as a
     * GWMBeanNotification.
     */
    public static List<GWMBeanNotification> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBeanNotification::wrap);
    }

    public static List<GWMBeanNotification> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBeanNotification::wrap);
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
     * The type names are stored directly as strings under "notificationTypes", so no element
     * converter is needed.
     */
    public List<String> getnotificationTypes() {
        return getTyped("notificationTypes");
    }

    public void setnotificationTypes(List<String> notificationTypes) {
        put("notificationTypes", notificationTypes);
    }

    /**
     * Appends one string through the base helper instead of replacing the list as
     * setnotificationTypes does.
     */
    public void addToNotificationTypes(String item) {
        addToListHelper("notificationTypes", item);
    }

}
