package gw.document;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

/**
 * A symbol holding a type and a value.
 */
@PublishInGosu
public class SimpleSymbol implements Symbol {
  private IType _type;
  private Object _value;

  /**
   * Shared instance holding an empty string and the type inferred from it.
   */
  public static final SimpleSymbol PLACEHOLDER = new SimpleSymbol("");

  /**
   * Constructs the symbol using the type inferred from the value.
   * If the value is a symbol, then the type and value is extracted
   * and used rather than wrapping the symbol.
   */
  public SimpleSymbol(Object value) {
    // A null value cannot supply a type, so Object is used.
    if(value == null) {
      _type = JavaTypes.OBJECT();
      _value = null;
    } else if(value instanceof Symbol) {
      // Takes a snapshot of the type and value, so later changes to the source symbol are not
      // seen.
      Symbol s = (Symbol) value;
      _type = s.getType();
      _value = s.getValue();
    } else {
      _type = TypeSystem.getFromObject(value);
      _value = value;
    }

  }

  /**
   * Constructs the symbol with an explicit type (which may be different
   * from the type of the value).
   */
  public SimpleSymbol(IType type, Object value) {
    // Neither argument is checked, so the value may not match the type.
    _type = type;
    _value = value;
  }

  public IType getType() {
    return _type;
  }

  public Object getValue() {
    return _value;
  }
}
