/*
 * Wraps a JSON object whose only property, "mBeans", is a list of strings. The static parse and
 * parseArray methods turn text into instances using JsonParser.OBJECT and the FQN schema key.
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
public class GWMBeanList extends JsonWrapper {
    /**
     * Schema key for the GWMBeanList definition, used by both parse overloads and both parseArray
     * overloads.
     */
    private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/GWMBeanList";

    /**
     * Constructs a new instance
     */
    public GWMBeanList() {
        super();
    }

    private GWMBeanList(JsonObject root) {
        super(root);
    }

    public static GWMBeanList wrap(JsonObject object) {
        return object == null ? null : new GWMBeanList(object);
    }

    public static String getFullyQualifiedName() {
        return FQN;
    }

    /**
     * Null text returns null; otherwise the parser reads the text against FQN and wrap turns the
     * resulting object into a GWMBeanList.
     */
    public static GWMBeanList parse(String source) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN));
    }

    public static GWMBeanList parse(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : wrap(JsonParser.OBJECT.parse(source, FQN, validationResult, options));
    }

    public static List<GWMBeanList> parseArray(String source) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN), GWMBeanList::wrap);
    }

    public static List<GWMBeanList> parseArray(String source, JsonValidationResult validationResult, JsonDeserializationOptions options) {
        return source == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(source, FQN, validationResult, options), GWMBeanList::wrap);
    }

    /**
     * Unlike the object lists in GWMBean, this list holds plain strings, so it is read with
     * getTyped and no wrap converter.
     */
    public List<String> getmBeans() {
        return getTyped("mBeans");
    }

    public void setmBeans(List<String> mBeans) {
        put("mBeans", mBeans);
    }

    /**
     * Adds one string to "mBeans" through the base helper and keeps the existing entries, where
     * setmBeans replaces the whole list.
     */
    public void addToMBeans(String item) {
        addToListHelper("mBeans", item);
    }

}
