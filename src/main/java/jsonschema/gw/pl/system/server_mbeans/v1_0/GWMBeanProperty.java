/*
 * Wraps a JSON object that describes one bean property: a description, readable and writable
 * flags, a name-value pair and a type. GWMBean reads its "properties" list through this class's
 * wrap method. The nested NameValuePair and ValueTypeEnum values are kept in the JSON in raw form.
 * Their getters convert on read with the nested class's wrap, and their setters store unwrap(), or
 * null for a null argument.
 */
package jsonschema.gw.pl.system.server_mbeans.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class GWMBeanProperty extends JsonWrapper {
    /**
     * Schema key for the GWMBeanProperty definition, used by all parse and parseArray overloads.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBeanProperty";

    /**
     * Constructs a new instance
     */
    public GWMBeanProperty() {
        super();
    }

    private GWMBeanProperty(JsonObject root) {
        super(root);
    }

    /**
     * Serves as the element converter for GWMBean.getproperties; null in, null out.
     */
    public static GWMBeanProperty wrap(JsonObject object) {
        return object == null ? null : new GWMBeanProperty(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    public static GWMBeanProperty parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    public static GWMBeanProperty parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    public static List<GWMBeanProperty> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBeanProperty::wrap);
    }

    public static List<GWMBeanProperty> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBeanProperty::wrap);
    }

    public String getdescription() {
        return getTyped("description");
    }

    public void setdescription(String description) {
        put("description", description);
    }

    /**
     * Returned as a boxed Boolean, and setisReadable accepts null, so callers that unbox the
     * result must check for null first.
     */
    public Boolean getisReadable() {
        return getTyped("isReadable");
    }

    public void setisReadable(Boolean isReadable) {
        put("isReadable", isReadable);
    }

    public Boolean getisWritable() {
        return getTyped("isWritable");
    }

    public void setisWritable(Boolean isWritable) {
        put("isWritable", isWritable);
    }

    /**
     * Converts the raw "nameValuePair" entry with NameValuePair.wrap on each read instead of
     * returning a stored wrapper.
     */
    @Autocreate
    public NameValuePair getnameValuePair() {
        return NameValuePair.wrap(getTyped("nameValuePair"));
    }

    /**
     * Stores the pair's unwrapped object, or null for a null pair, so the JSON holds plain data
     * rather than the wrapper.
     */
    public void setnameValuePair(NameValuePair nameValuePair) {
        put("nameValuePair", nameValuePair == null ? null : nameValuePair.unwrap());
    }

    /**
     * Converts the raw "type" entry with ValueTypeEnum.wrap, in the same way as
     * GWMBeanOperationParameter.gettype.
     */
    @Autocreate
    public ValueTypeEnum gettype() {
        return ValueTypeEnum.wrap(getTyped("type"));
    }

    /**
     * Null is stored as null; otherwise unwrap() supplies the raw value that gettype turns back
     * into an enum wrapper.
     */
    public void settype(ValueTypeEnum type) {
        put("type", type == null ? null : type.unwrap());
    }

}
