package com.elnovio.pl.system.typelist;

import typekey.ValidationLevel;

/**
 * Utility class for {@link ValidationLevel}
 */
public abstract class ValidationLevelUtil {

   /**
    * Check if ValidationLevel {@code newLevel} exceeds ValidationLevel {@code currentLevel}.
    * {@code newLevel} exceeds {@code currentLevel} if {@code currentLevel} is not set yet or if ({@code newLevel}.Priority <
    * {@code currentLevel}.Priority)
    *
    * @param newLevel     The new {@link ValidationLevel}
    * @param currentLevel The current {@link ValidationLevel}
    * @return Returns whether the new {@link ValidationLevel} exceeds the current one
    */
   public static boolean exceedsLevel(ValidationLevel newLevel, ValidationLevel currentLevel) {
      // A lower priority number is the higher level. A null new level never exceeds, and any new
      // level exceeds a null current. For example, priority 1 exceeds priority 3.
      return newLevel != null &&
          (currentLevel == null || newLevel.getPriority() < currentLevel.getPriority());
   }
}
