/*
 * Holds a condition string with a mutable Checked flag that starts false, and reports its runtime
 * type through the Gosu runtime once bootstrapped on class load.
 */
package gw.upgrade;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class UpgradeCondition implements IGosuClassObject {
    public String Condition;
    public boolean Checked = false;

    static {
        Bootstrap.init();
    }

    public UpgradeCondition(String condition){
        Condition = condition;
    }

    public IType getIntrinsicType() {
        return GosuRuntimeMethods.getType(this);
    }
}
