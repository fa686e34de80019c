package com.elnovio.pl.system.validation;

import com.google.common.base.Objects;

import gw.api.validation.ValidationIssue;
import gw.pl.util.ArgCheck;

import typekey.ValidationIssueType;
import typekey.ValidationLevel;

/**
 * Represents a functor that determines whether or not a
 * ValidationIssue passes the filter criteria (returns true),
 * or fails the filter criteria (returns false)
 */
public interface ValidationIssueFilter {

  /**
   * Accepts every issue, including ones that have been superseded.
   */
  ValidationIssueFilter ALL =
    new ValidationIssueFilter() {
      public boolean filterIssue(ValidationIssue issue) {
        return true;
      }
    };

  /**
   * A null level disables the level check, so these filters select by type alone.
   */
  ValidationIssueFilter ALL_ERRORS = new ByLevelAndType(null, ValidationIssueType.TC_ERROR.get());
  ValidationIssueFilter ALL_WARNINGS = new ByLevelAndType(null, ValidationIssueType.TC_WARNING.get());

  /**
   * Filters the issue based on whether or not
   * it passes the criteria
   *
   * @param issue issue to filter
   * @return true if the issue passes the filter, false otherwise
   */
  public boolean filterIssue(ValidationIssue issue);

  /**
   * Filters by the level of the issue
   */
  public static class ByLevel implements ValidationIssueFilter {
    private ValidationLevel _level;

    public ByLevel(ValidationLevel level) {
      _level = level;
    }

    public boolean filterIssue(ValidationIssue issue) {
      boolean isGood = filterSingleIssue(issue);
      // When the superseding issue would also pass, only the superseding one is kept, so the same
      // problem is not reported twice.
      return isGood && ((issue.getSupersedingIssue() == null) || !filterSingleIssue(issue.getSupersedingIssue()));
    }

    protected boolean filterSingleIssue(ValidationIssue issue) {
      // Levels at or above the threshold priority pass.
      return _level == null || (issue.getLevel().getPriority() >= _level.getPriority());
    }
  }

  /**
   * Filters by level and type
   */
  public static class ByLevelAndType extends ByLevel {
    private ValidationIssueType _type;

    public ByLevelAndType(ValidationLevel level, ValidationIssueType type) {
      super(level);
      // A type is required; only the level may be null.
      ArgCheck.nonNull(type, "validation issue type");
      _type = type;
    }

    public boolean filterIssue(ValidationIssue issue) {
      // Unlike ByLevel, superseding issues are not considered here.
      return filterSingleIssue(issue) && Objects.equal(issue.getType(), _type);
    }
  }
}
