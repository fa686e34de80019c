package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class is provided by a plugin's {@link com.elnovio.pl.plugin.management.GWMBean}
 * to describe one of the plugin's manageable attributes.
 */
@PublishInGosu
public class AttributeInfo {

  /**
   * All fields are set once in the constructor and have no setters.
   */
  private String _name;
  private String _desc;
  private Class  _type;
  /**
   * The readable and writable flags are computed by the caller for the security context at
   * construction time and stored as fixed values; a later change in permissions is not reflected
   * in an existing instance.
   */
  private boolean _readable;
  private boolean _writable;

  /**
   * @param name the name of the attribute
   * @param desc a short description of the attribute
   * @param type the class of the attribute's value
   * @param readable true if the attribute can be read (taking the current security context into account); false otherwise
   * @param writable true if the attribute can be written (taking the current security context into account); false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public AttributeInfo(String name, String desc, Class type, boolean readable, boolean writable) {
    _name     = name;
    _desc     = desc;
    // The type is stored as given; nothing here checks that attribute values match it.
    _type     = type;
    _readable = readable;
    _writable = writable;
  }


  /**
   * Gets the name of the attribute.
   *
   * @return the name of the attribute
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName() {
    return _name;
  }

  /**
   * Gets a short description of the attribute.
   *
   * @return the short description of the attribute
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDesc() {
    return _desc;
  }

  /**
   * Gets the type of the attribute's value.
   *
   * @return the type of the attribute's value
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Class getType() {
    return _type;
  }

  /**
   * Gets whether the attribute can be read from.  The attribute
   * cannot be read from if the attribute is truly write-only or
   * if the current principal's security permissions disallow reading
   * the attribute.
   *
   * @return whether the attribute can be read from
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isReadable() {
    return _readable;
  }

  /**
   * Gets whether the attribute can be written to.  The attribute
   * cannot be written to if the attribute is truly read-only or
   * if the current principal's security permissions disallow writing
   * to the attribute.
   *
   * @return whether the attribute can be written to
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isWritable() {
    return _writable;
  }

}
