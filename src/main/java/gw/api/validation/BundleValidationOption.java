package gw.api.validation;

import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import typekey.ValidationLevel;

/**
 * How a bundle is validated when it is committed: errors and warnings, or errors and warnings
 * except the given warnings. Not validating at all is reserved to the platform, through
 * BundleValidationOptionInternalAccess.
 */
public final class BundleValidationOption {
  private static final BundleValidationOption VALIDATE_ERRORS_AND_WARNINGS = new BundleValidationOption(true, Collections.<String>emptySet());
  private static final BundleValidationOption VALIDATE_NOTHING = new BundleValidationOption(false, Collections.<String>emptySet());

  static {
    BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.init(new BundleValidationOptionInternalAccess.FriendAccess() {
      @Override
      public BundleValidationOption validateNothing() {
        return VALIDATE_NOTHING;
      }

      @Override
      public boolean shouldValidate(BundleValidationOption that) {
        return that._shouldValidate;
      }

      @Override
      public Collection<String> getWarningsToIgnore(BundleValidationOption reference) {
        return reference._warningsToIgnore;
      }
    });
  }

  private final boolean _shouldValidate;
  private final Collection<String> _warningsToIgnore;

  private BundleValidationOption(boolean shouldValidate, Collection<String> warningsToIgnore) {
    _shouldValidate = shouldValidate;
    _warningsToIgnore = warningsToIgnore;
  }

  public static BundleValidationOption validateErrorsAndWarnings() {
    return VALIDATE_ERRORS_AND_WARNINGS;
  }

  /**
   * Validates errors and warnings, but a warning whose message is one of the given ones does not
   * stop the commit.
   */
  public static BundleValidationOption validateIgnoringWarnings(Collection<String> warningsToIgnore) {
    return new BundleValidationOption(true, Collections.unmodifiableSet(new LinkedHashSet<String>(warningsToIgnore)));
  }

  /**
   * True if the result stops the commit: any error, or any warning unless every message is one of
   * the warnings to ignore.
   */
  public boolean shouldThrowException(IValidationResult result) {
    if (result.hasErrors()) {
      return true;
    }
    return result.hasWarnings() && !_warningsToIgnore.containsAll(Arrays.asList(result.getErrorMessages()));
  }

  /**
   * Same rules as the overload above, applied only to issues at level.
   */
  public boolean shouldThrowException(IValidationResult result, ValidationLevel level) {
    if (result.hasErrors(level)) {
      return true;
    }
    return result.hasWarnings(level) && !_warningsToIgnore.containsAll(Arrays.asList(result.getErrorMessages(level)));
  }
}
