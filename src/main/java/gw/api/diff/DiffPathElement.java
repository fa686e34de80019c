package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Immutable diff object represents an element of a navigation path through a tree of beans
 */
@PublishInGosu
public class DiffPathElement {
  private IEntityPropertyInfo _property;
  private KeyableBean _bean;

  /**
   * Pairs a bean with a property for one step of the path. There are no setters, so the pair never
   * changes after construction.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public DiffPathElement(KeyableBean bean, IEntityPropertyInfo property) {
    _property = property;
    _bean = bean;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public IEntityPropertyInfo getProperty() {
    return _property;
  }

  @Scriptable( ScriptabilityModifier.ALL )
  public KeyableBean getBean() {
    return _bean;
  }
}
