package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

/**
 * Filename digest
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class FilenameDigestPair extends JsonWrapper {

  /**
   * Every parse and parseArray call passes this name to the parser to pick the definition the
   * input is read against.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/FilenameDigestPair";

  /**
   * Creates a new, empty FilenameDigestPair. 
   */
  public FilenameDigestPair() {}

  private FilenameDigestPair(JsonObject o) {
    super(o);
  }

  public static FilenameDigestPair wrap(JsonObject o) {
    // Null in gives null out, so a missing object never becomes an empty pair.
    return o == null ? null : new FilenameDigestPair(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a FilenameDigestPair from its serialized representation.
   */
  public static FilenameDigestPair parse(String str) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a FilenameDigestPair from its serialized representation
   * using the given ValidationResult.
   */
  public static FilenameDigestPair parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of FilenameDigestPairs from its serialized representation.
   */
  public static List<FilenameDigestPair> parseArray(String str) {
    // Each array element goes through wrap, so a null element stays null in the list; a null
    // string gives a null list.
    return str == null ? null : new JsonWrapperList<FilenameDigestPair>(JsonParser.OBJECT.parseArray(str, FQN), FilenameDigestPair::wrap);
  }

  /**
   * Creates a list of FilenameDigestPairs from its serialized representation
   * using the given ValidationResult.
   */
  public static List<FilenameDigestPair> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<FilenameDigestPair>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), FilenameDigestPair::wrap);
  }

  public byte[] getdigest() {
    // Cast to byte[]; a field stored as any other type throws ClassCastException here.
    return (byte[]) getTyped("digest");
  }

  public void setdigest(byte[] value) {
    put("digest", value);
  }

  /**
   * the file name
   */
  public String getfilename() {
    return (String) getTyped("filename");
  }

  public void setfilename(String value) {
    put("filename", value);
  }

}
