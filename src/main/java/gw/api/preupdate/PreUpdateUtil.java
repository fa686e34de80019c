package gw.api.preupdate;

import com.elnovio.pl.system.preupdate.PreUpdateHelper;

import entity.KeyableBean;

import gw.lang.PublishInGosu;

/**
 * A collection of utility functions for running preupdate rules from Gosu.
 */
@PublishInGosu
public class PreUpdateUtil {

  /**
   *  This method allows Gosu code (usually within preupdate rules) to start the preupdate
   *  rules of the given entity.
   */
  public static void executePreUpdateRules(Object bean) {
    // The parameter is Object, so null and non-entity arguments are rejected here with
    // IllegalArgumentException before the rules run.
    if ( bean == null ) {
      throw new IllegalArgumentException("The executePreUpdateRules method cannot be called with a null argument");
    }
    if ( !(bean instanceof KeyableBean) ) {
      throw new IllegalArgumentException("The executePreUpdateRules method must be passed an entity as an argument.  An object " +
          "of type " + bean.getClass() + " was passed in instead");
    }
    PreUpdateHelper.executePreUpdateRules((KeyableBean)bean);
  }
}
