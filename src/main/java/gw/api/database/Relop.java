/*
 * Comparison operators exposed to Gosu, each with a hidden conversion to the matching
 * relational-operator constant used by the database layer.
 */
package gw.api.database;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Relation Operator enumeration for use with query expressions.
*/
@PublishInGosu
public enum Relop {
    /**
     * Equals Operator: =
     */
    @Scriptable Equals,
    /**
     * Notequals Operator: !=
     */
    @Scriptable NotEquals,
    /**
     * Less-than Operator: <
     */
    @Scriptable LessThan,
    /**
     * Greater-than Operator: >
     */
    @Scriptable GreaterThan,
    /**
     * Less-equal Operator: <=
     */
    @Scriptable LessThanOrEquals,
    /**
     * Greater-equal Operator: >=
     */
    @Scriptable GreaterThanOrEquals;
    
    /**
     * Maps each of the six constants one to one onto its counterpart. Since the switch covers all
     * of them, the final return of null is not reached by any current constant.
     */
    @Scriptable ( ScriptabilityModifier.HIDDEN )
    public com.elnovio.commons.util.Relop toDBRelop(){
      switch ( this ){
        case Equals:
          return com.elnovio.commons.util.Relop.EQ_RELOP;
        case NotEquals:
          return com.elnovio.commons.util.Relop.NE_RELOP;
        case LessThan:
          return com.elnovio.commons.util.Relop.LT_RELOP;
        case GreaterThan:
          return com.elnovio.commons.util.Relop.GT_RELOP;
        case LessThanOrEquals:
          return com.elnovio.commons.util.Relop.LE_RELOP;
        case GreaterThanOrEquals:
          return com.elnovio.commons.util.Relop.GE_RELOP;
      }
      return null;
    }
    
}
