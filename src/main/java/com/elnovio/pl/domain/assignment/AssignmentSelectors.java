/*
 * Builds one instance of each of ten selectors in the constructor and hands back those same
 * instances from its getters, so every caller of a given AssignmentSelectors shares them. All ten
 * are built from the resolver passed in. The constructor also creates two helper objects that go
 * to more than one selector, so any state those helpers hold is common to the selectors that
 * receive them.
 */
package com.elnovio.pl.domain.assignment;

/**
 * The selectors an {@link AssignmentEngine} uses to make its assignment decisions, all built
 * from the same {@link AssignmentResolver}.
 */
public class AssignmentSelectors {

  private final LocationSelector _locationSelector;
  private final RoundRobinUserSelector _roundRobinUserSelector;
  private final RoundRobinGroupSelector _roundRobinGroupSelector;
  private final RoundRobinWithinGroupsSelector _roundRobinWithinGroupsSelector;
  private final RoundRobinFingerprintUserSelector _roundRobinFingerprintUserSelector;
  private final RoundRobinFingerprintGroupSelector _roundRobinFingerprintGroupSelector;
  private final PriorCaseInvolvementSelector _priorCaseInvolvementSelector;
  private final CaseOwnerSelector _caseOwnerSelector;
  private final EntityCreatorSelector _entityCreatorSelector;
  private final GroupTypeGroupSelector _groupTypeGroupSelector;

  public AssignmentSelectors(AssignmentResolver resolver) {
    // One persistence object is shared by the round-robin user selector and the round-robin group
    // selector, so both are built with the same instance.
    GroupAssignmentStatePersistence statePersistence = new GroupAssignmentStatePersistenceStandardImpl();
    // The same permission checker goes to the round-robin user selector and the fingerprint
    // round-robin user selector; none of the selectors built after these two takes one.
    UserSelectorPermissionChecker permissionChecker = new UserSelectorPermissionCheckerStandardImpl();
    _locationSelector = new LocationSelector(resolver);
    _roundRobinUserSelector = new RoundRobinUserSelector(resolver, permissionChecker, statePersistence);
    _roundRobinGroupSelector = new RoundRobinGroupSelector(resolver, statePersistence);
    // This selector gets only the resolver, with neither shared helper, unlike the round-robin
    // user and group selectors above.
    _roundRobinWithinGroupsSelector = new RoundRobinWithinGroupsSelector(resolver);
    _roundRobinFingerprintUserSelector = new RoundRobinFingerprintUserSelector(resolver, permissionChecker);
    _roundRobinFingerprintGroupSelector = new RoundRobinFingerprintGroupSelector(resolver);
    _priorCaseInvolvementSelector = new PriorCaseInvolvementSelector(resolver);
    _caseOwnerSelector = new CaseOwnerSelector(resolver);
    _entityCreatorSelector = new EntityCreatorSelector(resolver);
    _groupTypeGroupSelector = new GroupTypeGroupSelector(resolver);
  }

  /**
   * Each getter returns the final field set in the constructor, never a new selector.
   */
  public LocationSelector getLocationSelector() {
    return _locationSelector;
  }

  public RoundRobinUserSelector getRoundRobinUserSelector() {
    return _roundRobinUserSelector;
  }

  public RoundRobinGroupSelector getRoundRobinGroupSelector() {
    return _roundRobinGroupSelector;
  }

  public RoundRobinWithinGroupsSelector getRoundRobinWithinGroupsSelector() {
    return _roundRobinWithinGroupsSelector;
  }

  public RoundRobinFingerprintUserSelector getRoundRobinFingerprintUserSelector() {
    return _roundRobinFingerprintUserSelector;
  }

  public RoundRobinFingerprintGroupSelector getRoundRobinFingerprintGroupSelector() {
    return _roundRobinFingerprintGroupSelector;
  }

  public PriorCaseInvolvementSelector getPriorCaseInvolvementSelector() {
    return _priorCaseInvolvementSelector;
  }

  public CaseOwnerSelector getCaseOwnerSelector() {
    return _caseOwnerSelector;
  }

  public EntityCreatorSelector getEntityCreatorSelector() {
    return _entityCreatorSelector;
  }

  public GroupTypeGroupSelector getGroupTypeGroupSelector() {
    return _groupTypeGroupSelector;
  }
}
