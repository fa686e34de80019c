package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is provided by a plugin's {@link  GWMBean}
 * to describe one of the plugin's exposed operations.
 */
@PublishInGosu
public class OperationInfo {

  /**
   * All fields are set once in the constructor and have no setters.
   */
  private String _name;
  private String _desc;
  private Class _returnType;
  /**
   * info and action are independent flags, and nothing checks their combination. Example: a pure
   * query is (info true, action false); an operation that changes state and returns data is (true,
   * true); (false, false) is also accepted.
   */
  private boolean _info;
  private boolean _action;
  private List<ParameterInfo> _inputParameters = new ArrayList<ParameterInfo>();

  /**
   * @param name the name of the operation
   * @param desc a short description of the operation
   * @param returnType the class of the operation's return value
   * @param info true if the operation simply extracts values (as opposed to changing state)
   * @param action true if the operation has side effects (as opposed to merely reading state)
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public OperationInfo(String name, String desc, Class returnType, boolean info, boolean action) {
    _name       = name;
    _desc       = desc;
    // The return type is stored as given; nothing here checks it against what the operation
    // actually returns.
    _returnType = returnType;
    _info       = info;
    _action     = action;
  }


  /**
   * Gets the name of the operation.
   *
   * @return the name of the operation
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String  getName() {
    return _name;
  }

  /**
   * Gets a short description of the operation.
   *
   * @return the short description of the operation
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDesc() {
    return _desc;
  }

  /**
   * Gets the return type of the operation's value.
   *
   * @return the return type of the operation's value
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Class getReturnType() {
    return _returnType;
  }

  /**
   * Returns a boolean indicating whether the operation is an "info" operation.  Namely,
   * it may provide information but otherwise does not perform any action or use of state.
   *
   * @return  true if the operation is an "info" operation, false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isInfo() {
    return _info;
  }

  /**
   * Returns a boolean indicating whether the operation has an "action" impact.  Note that
   * both of these flags can be true when the operation has an action impact and
   * also provides information.
   *
   * @return  true if the operation has an "action" impact, false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAction() {
    return _action;
  }

  /**
   * Gets the parameters the operation takes, in order; empty if it takes none.
   *
   * @return the operation's input parameters
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<ParameterInfo> getInputParameters() {
    return _inputParameters;
  }

  public static Builder builder(String name, String desc) {
    return new Builder(name, desc);
  }

  /**
   * One input parameter of an operation.
   */
  public static class ParameterInfo {
    private final String _name;
    private final Class _type;
    private final String _desc;

    public ParameterInfo(String name, Class type, String desc) {
      _name = name;
      _type = type;
      _desc = desc;
    }

    public String getName() {
      return _name;
    }

    public Class getType() {
      return _type;
    }

    public String getDesc() {
      return _desc;
    }
  }

  /**
   * Builds an OperationInfo: an operation with side effects is an "action" operation, one without
   * is an "info" operation.
   */
  public static class Builder {
    private final String _name;
    private final String _desc;
    private Class _returnType;
    private boolean _sideEffects;
    private final List<ParameterInfo> _inputParameters = new ArrayList<ParameterInfo>();

    private Builder(String name, String desc) {
      _name = name;
      _desc = desc;
    }

    public Builder addInputParameter(String name, Class type, String desc) {
      _inputParameters.add(new ParameterInfo(name, type, desc));
      return this;
    }

    public Builder withReturnType(Class returnType) {
      _returnType = returnType;
      return this;
    }

    public Builder withSideEffects(boolean sideEffects) {
      _sideEffects = sideEffects;
      return this;
    }

    public OperationInfo build() {
      OperationInfo info = new OperationInfo(_name, _desc, _returnType, !_sideEffects, _sideEffects);
      info._inputParameters.addAll(_inputParameters);
      return info;
    }
  }
}
