/*
 * Wraps a JSON object that holds a name string and a value of type Value. GWMBeanProperty reads it
 * through wrap. The value is stored in raw form, converted with Value.wrap on read and with
 * unwrap() on write, the same pattern GWMBeanProperty uses for its own nested fields.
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
public class NameValuePair extends JsonWrapper {
    /**
     * Schema key for the NameValuePair definition, passed to the parser by each parse and
     * parseArray method.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/NameValuePair";

    /**
     * Constructs a new instance
     */
    public NameValuePair() {
        super();
    }

    private NameValuePair(JsonObject root) {
        super(root);
    }

    /**
     * Used by GWMBeanProperty.getnameValuePair to convert its raw entry; a null object gives null.
     */
    public static NameValuePair wrap(JsonObject object) {
        return object == null ? null : new NameValuePair(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    /**
     * Null text returns null; otherwise the text is parsed against FQN and the result is wrapped.
     */
    public static NameValuePair parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    public static NameValuePair parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    public static List<NameValuePair> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), NameValuePair::wrap);
    }

    public static List<NameValuePair> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), NameValuePair::wrap);
    }

    public String getname() {
        return getTyped("name");
    }

    public void setname(String name) {
        put("name", name);
    }

    /**
     * Each read converts the raw "value" entry with Value.wrap.
     */
    @Autocreate
    public Value getvalue() {
        return Value.wrap(getTyped("value"));
    }

    /**
     * A null value is stored as null; otherwise unwrap() supplies the raw form that getvalue
     * converts back.
     */
    public void setvalue(Value value) {
        put("value", value == null ? null : value.unwrap());
    }

}
