package com.elnovio.pl.system.typelist;

import com.elnovio.pl.system.typelist.tl.ValidationLevel;

public abstract class ValidationLevelUtil {

    /**
     * This method is responsible for computing whether a newly computed ValidationLevel exceeds the current validation level
     * on an entity object.
     * @param newLevel the newly computed validation level
     * @param currentLevel the current validation level on the entity object
     * @return true if the new level is more serious (i.e. has a lower priority) than the current level on the entity.
     *    Also returns true when newLevel is set but the current level is not set.
     */
   public static boolean exceedsLevel(ValidationLevel newLevel, ValidationLevel currentLevel) {
        boolean res = false;
        // A lower priority number means more serious. A null new level never exceeds, and equal
        // priorities do not exceed.
        if (newLevel != null
            && (currentLevel == null || newLevel.getPriority() < currentLevel.getPriority())) {
          res = true;
        }
        return res;
    }
}
