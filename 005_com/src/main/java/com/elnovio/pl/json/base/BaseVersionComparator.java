/*
 * Compares an older JSON base with a newer one, type by type and property by property, and
 * collects the differences as validation issues. compareBases asks the newer base for a concrete
 * comparator. That comparator walks each older type that passes the type filter, reports types
 * missing from the newer base, and compares matching pairs through a cache with a recursion guard.
 * Property checks and the building of issues are left to the subclass hooks. A comparator instance
 * holds per-run state: the in-progress stack, the result cache and the two bases, which
 * compareBasesImpl sets before any hook runs.
 */
package com.elnovio.pl.json.base;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Compares the types in a newer JSON base to their counterparts in an older version
 *
 */
public abstract class BaseVersionComparator
{
  /**
   * Comparison directions in force; the constructor requires at least one.
   */
  public enum Mode
  {
    INPUT,
    OUTPUT
  }

  /**
   * Accepts every type, so all older types are compared.
   */
  private static final Function<JsonBaseTypeImpl, Boolean> DEFAULT_TYPE_FILTER = s -> true;

  protected final Function<JsonBaseTypeImpl, Boolean> _typeFilter;
  protected final boolean _combinationComparison;
  protected final EnumSet<Mode> _comparisonModes;

  /**
   * The mode set is stored as passed, not copied, and an empty set fails with
   * IllegalStateException before the other fields are assigned.
   */
  protected BaseVersionComparator( @NotNull EnumSet<Mode> comparisonModes, @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter, boolean combinationComparison )
  {
    _comparisonModes = comparisonModes;
    if( _comparisonModes.isEmpty() )
    {
      throw new IllegalStateException( "Comparison mode(s) INPUT and/or OUTPUT required." );
    }
    _typeFilter = typeFilter;
    _combinationComparison = combinationComparison;
  }

  /**
   * Uses the accept-all filter and a plain, non-combination comparison.
   */
  protected BaseVersionComparator( @NotNull EnumSet<Mode> comparisonModes )
  {
    this( comparisonModes, DEFAULT_TYPE_FILTER, false );
  }

  @NotNull
  public static BaseVersionComparison compareBases( @NotNull EnumSet<Mode> comparisonModes, @NotNull JsonBaseImpl newerVersion, @NotNull JsonBaseImpl olderVersion, boolean combinationComparison )
  {
    // The newer base builds the comparator, so its class decides which subclass checks run; with
    // combinationComparison true, every issue goes through createIssueWithCombinationHeader.
    BaseVersionComparator comparator = newerVersion.createComparator( comparisonModes, DEFAULT_TYPE_FILTER, combinationComparison );
    return comparator.compareBasesImpl( newerVersion, olderVersion );
  }

  /**
   * For each name in the document's combines, loads that base and compares the document against it
   * in combination mode, adding the issues to validationResult; a name whose loader throws or
   * returns null is skipped.
   */
  protected static void compareBaseWithCombinedBases( @NotNull EnumSet<Mode> comparisonModes, @NotNull JsonBaseImpl document, @NotNull Function<String, ? extends JsonBaseImpl> loader, @NotNull JsonValidationResult validationResult )
  {
    for( String combinedDocumentName : document.getCombines() )
    {
      JsonBaseImpl combinedDocument = null;
      try
      {
        combinedDocument = loader.apply( combinedDocumentName );
      }
      catch( Exception ignore )
      {
        // A combined document that fails to load is skipped
      }

      if( combinedDocument != null )
      {
        // The document is the newer side, so every type of the combined base must also appear in
        // the document.
        BaseVersionComparison comparison = compareBases( comparisonModes, document, combinedDocument, true );
        validationResult.addAllIssues( comparison.getIssues() );
      }
    }
  }

  ////////////////////////////////

  private class ComparedTypes
  {
    private final JsonBaseTypeImpl _newerType;
    private final JsonBaseTypeImpl _olderType;

    private ComparedTypes( @NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType )
    {
      _newerType = newerType;
      _olderType = olderType;
    }

    @Override
    public int hashCode()
    {
      return Objects.hash( _newerType, _olderType );
    }

    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( !(o instanceof ComparedTypes) )
      {
        return false;
      }
      ComparedTypes t = (ComparedTypes)o;
      return Objects.equals( _newerType, t._newerType ) &&
             Objects.equals( _olderType, t._olderType );
    }
  }

  /**
   * Type pairs whose comparison is still running; it stops endless recursion when types refer to
   * each other in a cycle.
   */
  private final Set<ComparedTypes> _comparedTypesStack = new LinkedHashSet<>();
  /**
   * Completed comparisons keyed by type pair; a repeated pair gets the stored object back without
   * being compared again.
   */
  private final Map<ComparedTypes, BaseVersionComparison> _typeComparisons = new HashMap<>();

  /**
   * Set at the start of each compareBasesImpl run so subclass hooks can reach both bases.
   */
  protected JsonBaseImpl _newerBase;
  protected JsonBaseImpl _olderBase;

  ////////////////////////////////

  private BaseVersionComparison compareBasesImpl( @NotNull JsonBaseImpl newerBase, @NotNull JsonBaseImpl olderBase )
  {
    _newerBase = newerBase;
    _olderBase = olderBase;

    BaseVersionComparison comparison = new BaseVersionComparison();

    // Only older types drive the walk, so a type that exists only in the newer base produces no
    // issue.
    olderBase.getTypes().entrySet()
      .stream().filter( e -> _typeFilter.apply( e.getValue() ) )
      .forEach( e ->
                {
                  String name = e.getKey();
                  // For example, if the older base has "Address" and the newer does not, the error
                  // is tied to the newer base's location.
                  if( !newerBase.getTypes().containsKey( name ) )
                  {
                    addMissingTypeError( newerBase.getLocation(), comparison, name );
                  }
                  else
                  {
                    JsonBaseTypeImpl type = e.getValue();
                    comparison.addAllIssues( compareTypesWithCache( newerBase.getTypes().get( name ), type ) );
                  }
                }
      );

    // Add warning when there is a structural data change while base names and major version numbers are the same
    if( olderBase.getName().contentEquals( newerBase.getName() ) &&
        olderBase.getVersion().getMajor() == newerBase.getVersion().getMajor() &&
        !comparison.areStructurallyCompatible() )
    {
      // Reached only when the names match, the major versions are equal and at least one Error
      // exists; for example 2.1 against 2.3 with a removed property warns, while 2.x against 3.0
      // does not.
      addMajorVersionPolicyWarning( newerBase.getLocation(), comparison );
    }

    return comparison;
  }

  private BaseVersionComparison compareTypesWithCache( @NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType )
  {
    BaseVersionComparison comparison;

    // The key uses the equality of both types, so the same two types always map to one cache
    // entry.
    ComparedTypes stackElement = new ComparedTypes( newerType, olderType );
    if( _typeComparisons.containsKey( stackElement ) )
    {
      return _typeComparisons.get( stackElement );
    }
    else
    {
      comparison = new BaseVersionComparison();
    }

    // add returns false when the pair is already on the stack.
    if( !_comparedTypesStack.add( stackElement ) )
    {
      // The newer and older types are already being compared further up the stack (a recursive reference),
      // so an empty comparison is returned here.
      return comparison;
    }

    // The pair leaves the stack only after compareTypes returns, so a nested reference back to it
    // gets an empty result. That empty result is never cached; only the finished comparison is.
    compareTypes( comparison, newerType, olderType );
    _comparedTypesStack.remove( stackElement );
    _typeComparisons.put( stackElement, comparison );

    return comparison;
  }

  protected void compareTypes( @NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType )
  {
    // Walks older properties only, so properties added in the newer type produce no issue; a
    // missing one is reported at the newer type's location.
    olderType.getNamedProperties().forEach(
      ( name, olderProperty ) ->
      {
        JsonBasePropertyImpl newerProperty = newerType.getNamedProperties().get( name );

        if( newerProperty != null )
        {
          compareProperties( newerProperty, olderProperty, comparison );
        }
        else
        {
          addMissingPropertyError( newerType.getLocation(), comparison, newerType, name );
        }
      }
    );
  }

  /**
   * Subclass check for a pair of same-named properties, adding any issues to comparison.
   */
  protected abstract void compareProperties( @NotNull JsonBasePropertyImpl newerProperty, @NotNull JsonBasePropertyImpl olderProperty, @NotNull BaseVersionComparison comparison );

  protected abstract void addMajorVersionPolicyWarning( @NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison );

  protected abstract void addMissingTypeError( @NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull String typeName );

  protected abstract void addMissingPropertyError( @NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison, @NotNull JsonBaseTypeImpl type, @NotNull String propertyName );

  /**
   * Builds each issue while combinationComparison is set.
   */
  protected abstract JsonValidationIssue createIssueWithCombinationHeader( @NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey, @NotNull Object... args );

  ////////////////////////////////

  public class BaseVersionComparison
  {
    /**
     * Each comparison owns a separate result, which addAllIssues copies into others.
     */
    private final JsonValidationResult _validationResult = new JsonValidationResult();

    /**
     * Only the enclosing comparator creates instances; as an inner class, each reads that
     * comparator's _combinationComparison.
     */
    private BaseVersionComparison()
    {
    }

    public boolean areStructurallyCompatible()
    {
      // Only Error issues count, so warnings alone keep this true, and an empty comparison is
      // compatible.
      return getIssues().stream().noneMatch( i -> i.getSeverity() == JsonValidationIssueSeverity.Error );
    }

    public List<? extends JsonValidationIssue> getIssues()
    {
      return _validationResult.getIssues();
    }

    public void addError( @NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey, @NotNull Object... args )
    {
      this.addIssue( locations, JsonValidationIssueSeverity.Error, displayKey, args );
    }

    public void addWarning( @NotNull List<JsonLocation> locations, @NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey, @NotNull Object... args )
    {
      this.addIssue( locations, JsonValidationIssueSeverity.Warning, displayKey, args );
    }

    public void addIssue( @NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey, @NotNull Object... args )
    {
      if( _combinationComparison )
      {
        _validationResult.addIssue( createIssueWithCombinationHeader( locations, severity, displayKey, args ) );
      }
      else
      {
        _validationResult.addIssue( new JsonValidationIssue( locations, severity, displayKey, args ) );
      }
    }

    /**
     * Private, yet callable from the outer class; it copies issues into this result and leaves the
     * source unchanged.
     */
    private void addAllIssues( @NotNull BaseVersionComparison comparison )
    {
      comparison._validationResult.getIssues().forEach( this._validationResult::addIssue );
    }

    public void addJsonValidationException( JsonValidationException e )
    {
      e.addIssueToResult( _validationResult );
    }
  }

  ////////////////////////////////

  @NonNls
  public static final String BUNDLE = "locale.display";

  @NotNull
  public BaseVersionComparison compareReferencedTypes( @NotNull JsonBaseTypeImpl newerType, @NotNull JsonBaseTypeImpl olderType )
  {
    // The same instance on both sides gives a fresh, empty, uncached comparison; otherwise the
    // pair goes through the same cache and recursion guard as top-level types.
    return olderType == newerType
           ? new BaseVersionComparison()
           : compareTypesWithCache( newerType, olderType );
  }
}
