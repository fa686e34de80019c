/*
 * Wraps a JSON object that describes one operation: its name, its description, a return type
 * string and a list of parameters. Each parameter is read through GWMBeanOperationParameter's wrap
 * method. GWMBean exposes lists of these objects through GWMBeanOperation::wrap. The static parse
 * and parseArray methods build instances from text read against the FQN schema key.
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
public class GWMBeanOperation extends JsonWrapper {
    /**
     * Schema key for the GWMBeanOperation definition, passed to every parse and parseArray call in
     * this class.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBeanOperation";

    /**
     * Constructs a new instance
     */
    public GWMBeanOperation() {
        super();
    }

    private GWMBeanOperation(JsonObject root) {
        super(root);
    }

    /**
     * Used by GWMBean.getoperations as the element converter; a null object gives null.
     */
    public static GWMBeanOperation wrap(JsonObject object) {
        return object == null ? null : new GWMBeanOperation(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    /**
     * Null text returns null; otherwise the object parsed against FQN is wrapped.
     */
    public static GWMBeanOperation parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    public static GWMBeanOperation parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    /**
     * Supplies wrap to JsonWrapperList so each parsed array element is presented as a
     * GWMBeanOperation.
     */
    public static List<GWMBeanOperation> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBeanOperation::wrap);
    }

    public static List<GWMBeanOperation> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBeanOperation::wrap);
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
     * Reads "parameters" with GWMBeanOperationParameter::wrap as the converter, so each element
     * comes back as a typed parameter.
     */
    public List<GWMBeanOperationParameter> getparameters() {
        return getWrappedList("parameters", GWMBeanOperationParameter::wrap);
    }

    /**
     * Stores the list through putWrappedList, the counterpart of the getWrappedList call in the
     * getter.
     */
    public void setparameters(List<GWMBeanOperationParameter> parameters) {
        putWrappedList("parameters", parameters);
    }

    public void addToParameters(GWMBeanOperationParameter item) {
        addToListHelper("parameters", item);
    }

    /**
     * The return type is kept as a plain string, not as the ValueTypeEnum used for parameter and
     * property types.
     */
    public String getreturnType() {
        return getTyped("returnType");
    }

    public void setreturnType(String returnType) {
        put("returnType", returnType);
    }

}
