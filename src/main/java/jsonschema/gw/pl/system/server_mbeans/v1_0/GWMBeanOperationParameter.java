/*
 * Wraps a JSON object that describes one operation parameter: its name, its description and a type
 * held as ValueTypeEnum. GWMBeanOperation reaches this class through wrap when it reads its
 * "parameters" list. The JSON holds the type in raw form, so it is converted on every access:
 * gettype wraps the stored value, and settype stores type.unwrap(). The static parse methods read
 * text against the FQN schema key.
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
public class GWMBeanOperationParameter extends JsonWrapper {
    /**
     * Schema key for the GWMBeanOperationParameter definition.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBeanOperationParameter";

    /**
     * Constructs a new instance
     */
    public GWMBeanOperationParameter() {
        super();
    }

    private GWMBeanOperationParameter(JsonObject root) {
        super(root);
    }

    /**
     * Serves as the element converter for GWMBeanOperation.getparameters; a null object gives
     * null.
     */
    public static GWMBeanOperationParameter wrap(JsonObject object) {
        return object == null ? null : new GWMBeanOperationParameter(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    public static GWMBeanOperationParameter parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    /**
     * Passes the validation result and options to the parser; null text returns null before any
     * parsing.
     */
    public static GWMBeanOperationParameter parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    public static List<GWMBeanOperationParameter> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBeanOperationParameter::wrap);
    }

    public static List<GWMBeanOperationParameter> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBeanOperationParameter::wrap);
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
     * The JSON keeps the raw value under "type", and this getter converts it with
     * ValueTypeEnum.wrap on each read.
     */
    @Autocreate
    public ValueTypeEnum gettype() {
        return ValueTypeEnum.wrap(getTyped("type"));
    }

    /**
     * A null type is stored as null; otherwise the unwrapped raw value goes into the JSON, which
     * is the form gettype converts back.
     */
    public void settype(ValueTypeEnum type) {
        put("type", type == null ? null : type.unwrap());
    }

}
