/*
 * Predicates that decide which ValidationIssues a caller counts or keeps. ALL accepts every issue.
 * ByLevel accepts issues at or above a minimum level priority, and skips an issue whose
 * superseding issue would also pass. ByLevelAndType applies the same level test and requires an
 * exact type match.
 */
package com.elnovio.pl.system.validation;

import com.google.common.base.Objects;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.util.ArgCheck;

import gw.api.validation.ValidationIssue;

public interface ValidationIssueFilter {
	
	public static final ValidationIssueFilter ALL = new ValidationIssueFilter() {
		@Override
		public boolean filterIssue(ValidationIssue issue) {
			return true;
		}
	};
	
	/**
	 * A null level means no minimum, so these two constants match on issue type alone.
	 */
	public static final ValidationIssueFilter ALL_ERRORS = new ByLevelAndType(null, ValidationIssueType.TC_ERROR.get());
	public static final ValidationIssueFilter ALL_WARNINGS = new ByLevelAndType(null, ValidationIssueType.TC_WARNING.get());
	
	public boolean filterIssue(ValidationIssue issue);
	
	public class ByLevel implements ValidationIssueFilter {

		private ValidationLevel _level;
		
		public ByLevel(ValidationLevel level) {
			_level = level;
		}

		@Override
		public boolean filterIssue(ValidationIssue issue) {
			boolean isGood = filterSingleIssue(issue);
			// We don't want to return true if this issue has been superseded and the superseding issue
			// on its own is also sufficient to return true, otherwise it will result in double counting.
			return isGood && (issue.getSupersedingIssue() == null || !filterSingleIssue(issue.getSupersedingIssue()));
		}

		protected boolean filterSingleIssue(ValidationIssue issue) {
			// With a threshold of priority 2, an issue of priority 3 passes and one of priority 1
			// does not.
			return _level == null || issue.getLevel().getPriority() >= _level.getPriority();
		}

    }
	public class ByLevelAndType extends ValidationIssueFilter.ByLevel {
    
		private ValidationIssueType _type;
		public ByLevelAndType(ValidationLevel level, ValidationIssueType type) {
			super(level);
			// The type is required, while the level may be null.
			ArgCheck.nonNull(type, "validation issue type");
			this._type = type;
		}

		@Override
		public boolean filterIssue(ValidationIssue issue) {
			// There is no superseding check here, so both a superseded issue and the issue that
			// supersedes it can pass.
			return filterSingleIssue(issue) && Objects.equal(issue.getType(), _type);
  	}
		
  }
}
