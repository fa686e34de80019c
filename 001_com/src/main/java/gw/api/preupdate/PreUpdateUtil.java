package gw.api.preupdate;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.preupdate.PreUpdateHelper;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu()
public class PreUpdateUtil {

  /**
   * Executes the pre-update rules for the entity given.
   *
   * @param entity Entity to execute the pre-update rules for.  The entity must be
   *               transient (that is, new and not yet saved to the database)
   */
  @Scriptable(ScriptabilityModifier.ALL)  
  public static void executePreUpdateRules( Object entity ) {
    // Null and non-entity arguments are rejected here with an IllegalArgumentException. The
    // message names the class that was passed, so callers see the error here and not inside the
    // helper.
    if ( entity == null ) {
      throw new IllegalArgumentException( "The executePreUpdateRules method cannot be called with a null argument" );
    }
    // Only KeyableBean instances count as entities.
    if ( !(entity instanceof KeyableBean) ) {
      throw new IllegalArgumentException( "The executePreUpdateRules method must be passed an entity as an argument.  " +
                                          "An object of type " + entity.getClass() + " was passed in instead" );
    }
    PreUpdateHelper.executePreUpdateRules( ((KeyableBean)entity) );
  }

}
