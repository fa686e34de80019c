/*
 * Defines the fixed set of aria attribute keys, each pairing an HTML attribute name with a KeyType
 * that turns a stored value into attribute text and into a form fit for a frozen AriaInfo. Every
 * constant is built by createKey during static initialization, which registers it in
 * KEYS_BY_ATTRIBUTE and rejects a repeated name. AriaInfo uses a key as its map key and calls
 * convertValueToString when rendering and freezeValue when freezing.
 */
package gw.api.web.aria;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.config.types.WidgetSortDirection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key for an attribute with aria semantics. Not all possible aria attributes are
 * represented.
 *
 * @param <T> The type of value for the key. Booleans are encoded as Boolean objects
 *            with 'true' and 'false' values.
 */
public class AriaInfoKey<T> {
  /**
   * Strategy shared by keys whose values have one shape: convertToString builds the attribute text
   * and freeze returns the value to keep in a frozen AriaInfo.
   */
  private static interface KeyType<T> {
    public String convertToString(Object value);
    public T freeze(Object value);
  }

  /**
   * Scalar values render through toString, so Boolean TRUE gives "true", Integer 3 gives "3", and
   * an enum gives its constant name unless it overrides toString as AriaRole.alertdialogue does;
   * freeze hands back the same object with no copy.
   */
  private static class KeyTypeForSimpleObject<T> implements KeyType<T> {
    @Override
    public String convertToString(Object value) {
      return value.toString();
    }

    @Override
    public T freeze(Object value) {
      return (T) value;
    }
  }

  /**
   * List elements are joined with single spaces, so ["a", "b"] gives "a b" and an empty list gives
   * an empty string; freeze copies into a Guava ImmutableList, so later changes to the caller's
   * list do not reach the frozen AriaInfo, and a null element makes either method throw.
   */
  private static class KeyTypeForSimpleList<T> implements KeyType<List<T>> {
    @Override
    public String convertToString(Object value) {
      return Joiner.on(' ').join((List<T>) value);
    }

    @Override
    public List<T> freeze(Object value) {
      return ImmutableList.copyOf((List<T>) value);
    }
  }

  /**
   * Shared instances serve every key of the same scalar type; enum-typed keys each build their own
   * KeyTypeForSimpleObject because its type parameter has to match the key's T.
   */
  private static final KeyType<Boolean> BOOLEAN_KEY_TYPE = new KeyTypeForSimpleObject<>();
  private static final KeyType<String> STRING_KEY_TYPE = new KeyTypeForSimpleObject<>();
  private static final KeyType<Integer> INTEGER_KEY_TYPE = new KeyTypeForSimpleObject<>();
  private static final KeyType<List<String>> STRING_LIST_KEY_TYPE = new KeyTypeForSimpleList<>();

  /**
   * Must sit above the key constants: static fields initialize in textual order, so createKey
   * would otherwise find this map null. LinkedHashMap keeps insertion order, which is the
   * declaration order that getAllKeys returns.
   */
  private static final Map<String, AriaInfoKey<?>> KEYS_BY_ATTRIBUTE = new LinkedHashMap<>();

  public static final AriaInfoKey<AriaRole> ROLE = createKey(new KeyTypeForSimpleObject<>(), "role");
  public static final AriaInfoKey<AriaAutocomplete> AUTOCOMPLETE = createKey(new KeyTypeForSimpleObject<>(), "aria-autocomplete");
  public static final AriaInfoKey<Boolean> CHECKED = createKey(BOOLEAN_KEY_TYPE, "aria-checked");
  public static final AriaInfoKey<Boolean> DISABLED = createKey(BOOLEAN_KEY_TYPE, "aria-disabled");
  public static final AriaInfoKey<Boolean> EXPANDED = createKey(BOOLEAN_KEY_TYPE, "aria-expanded");
  public static final AriaInfoKey<Boolean> HAS_POPUP = createKey(BOOLEAN_KEY_TYPE, "aria-haspopup");
  public static final AriaInfoKey<Boolean> HIDDEN = createKey(BOOLEAN_KEY_TYPE, "aria-hidden");
  public static final AriaInfoKey<Boolean> INVALID = createKey(BOOLEAN_KEY_TYPE, "aria-invalid");
  public static final AriaInfoKey<String> LABEL = createKey(STRING_KEY_TYPE, "aria-label");
  public static final AriaInfoKey<Integer> LEVEL = createKey(INTEGER_KEY_TYPE, "aria-level");
  public static final AriaInfoKey<Boolean> MULTILINE = createKey(BOOLEAN_KEY_TYPE, "aria-multiline");
  public static final AriaInfoKey<Boolean> MULTILINE_SELECTABLE = createKey(BOOLEAN_KEY_TYPE, "aria-multiselectable");
  public static final AriaInfoKey<AriaOrientation> ORIENTATION = createKey(new KeyTypeForSimpleObject<>(), "aria-orientation");
  public static final AriaInfoKey<Boolean> PRESSED = createKey(BOOLEAN_KEY_TYPE, "aria-pressed");
  public static final AriaInfoKey<Boolean> READONLY = createKey(BOOLEAN_KEY_TYPE, "aria-readonly");
  public static final AriaInfoKey<Boolean> REQUIRED = createKey(BOOLEAN_KEY_TYPE, "aria-required");
  public static final AriaInfoKey<String> ROLEDESCRIPTION = createKey(STRING_KEY_TYPE, "aria-roledescription");
  public static final AriaInfoKey<Boolean> SELECTED = createKey(BOOLEAN_KEY_TYPE, "aria-selected");
  public static final AriaInfoKey<WidgetSortDirection> SORT = createKey(new KeyTypeForSimpleObject<>(), "aria-sort");
  public static final AriaInfoKey<Integer> VALUE_MAX = createKey(INTEGER_KEY_TYPE, "aria-valuemax");
  public static final AriaInfoKey<Integer> VALUE_MIN = createKey(INTEGER_KEY_TYPE, "aria-valuemin");
  public static final AriaInfoKey<Integer> VALUE_NOW = createKey(INTEGER_KEY_TYPE, "aria-valuenow");
  public static final AriaInfoKey<String> VALUE_TEXT = createKey(STRING_KEY_TYPE, "aria-valuetext");
  public static final AriaInfoKey<Boolean> ATOMIC = createKey(BOOLEAN_KEY_TYPE, "aria-atomic");
  public static final AriaInfoKey<Boolean> BUSY = createKey(BOOLEAN_KEY_TYPE, "aria-busy");
  public static final AriaInfoKey<AriaLive> LIVE = createKey(new KeyTypeForSimpleObject<>(), "aria-live");
  /**
   * A list of AriaRelevant values is written space-separated, so ADDITIONS then TEXT gives
   * "ADDITIONS TEXT".
   */
  public static final AriaInfoKey<List<AriaRelevant>> RELEVANT = createKey(new KeyTypeForSimpleList<>(), "aria-relevant");
  public static final AriaInfoKey<AriaDropEffect> DROP_EFFECT = createKey(new KeyTypeForSimpleObject<>(), "aria-dropeffect");
  public static final AriaInfoKey<Boolean> GRABBED = createKey(BOOLEAN_KEY_TYPE, "aria-grabbed");
  public static final AriaInfoKey<String> ACTIVE_DESCENDANT = createKey(STRING_KEY_TYPE, "aria-activedescendant");
  /**
   * These keys hold string lists rendered space-separated, like RELEVANT.
   */
  public static final AriaInfoKey<List<String>> CONTROLS = createKey(STRING_LIST_KEY_TYPE, "aria-controls");
  public static final AriaInfoKey<String> CURRENT = createKey(STRING_KEY_TYPE, "aria-current");
  public static final AriaInfoKey<List<String>> DESCRIBED_BY = createKey(STRING_LIST_KEY_TYPE, "aria-describedby");
  public static final AriaInfoKey<List<String>> FLOW_TO = createKey(STRING_LIST_KEY_TYPE, "aria-flowto");
  public static final AriaInfoKey<List<String>> LABELLED_BY = createKey(STRING_LIST_KEY_TYPE, "aria-labelledby");
  public static final AriaInfoKey<List<String>> OWNS = createKey(STRING_LIST_KEY_TYPE, "aria-owns");
  public static final AriaInfoKey<Integer> POS_IN_SET = createKey(INTEGER_KEY_TYPE, "aria-posinset");
  public static final AriaInfoKey<Integer> SET_SIZE = createKey(INTEGER_KEY_TYPE, "aria-setsize");

  /**
   * Snapshot taken after every createKey call above, so a key declared below this line would be
   * registered yet missing from getAllKeys.
   */
  private static final List<AriaInfoKey<?>> IMMUTABLE_ALL_KEYS = ImmutableList.copyOf(KEYS_BY_ATTRIBUTE.values());
  public static List<AriaInfoKey<?>> getAllKeys() {
    return IMMUTABLE_ALL_KEYS;
  }

  // The HTML attribute name for this key.
  private final String _name;
  public String getName() {
    return _name;
  }

  private final KeyType<?> _keyType;
  // Converts the value to a String. The value object MUST be of the same type as this key.
  String convertValueToString(Object value) {
    // getAsString in AriaInfo skips this call when the stored value is null.
    return _keyType.convertToString(value);
  }
  // Ensures any collection type used for storage of the value object is immutable.
  Object freezeValue(Object value) {
    return _keyType.freeze(value);
  }

  /**
   * Only path to a key: registers it by attribute name and throws IllegalStateException on a
   * repeated name, which during static initialization makes loading AriaInfoKey fail with
   * ExceptionInInitializerError.
   */
  private static <T> AriaInfoKey<T> createKey(KeyType<T> keyType, String name) {
    AriaInfoKey<T> key = new AriaInfoKey<>(keyType, name);
    if (KEYS_BY_ATTRIBUTE.put(key.getName(), key) != null) {
      throw new IllegalStateException("Duplicate AriaInfoKeys for attribute " + key.getName());
    }
    return key;
  }

  /**
   * Private so that every key goes through createKey and the registry.
   */
  private AriaInfoKey(KeyType<?> keyType, String name) {
    _keyType = keyType;
    _name = name;
  }
}
