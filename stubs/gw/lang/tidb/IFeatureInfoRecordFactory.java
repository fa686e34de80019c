// Stand-in for the scripting-language runtime's IFeatureInfoRecordFactory interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

public interface IFeatureInfoRecordFactory
{
  /** The id of a type (its type info) or of a member of a type. */
  IFeatureInfoId generateID( gw.lang.reflect.IFeatureInfo feature );

  /** A use of the feature: its id, the feature enclosing the use, both as qualified, where it stands and its kind of use. */
  IFeatureInfoRecord create( IFeatureInfoId featureInfoId, IFeatureInfoId enclosingFeatureInfoId,
                             IFeatureInfoId qualifyingFeatureInfoId, IFeatureInfoId qualifyingEnclosingFeatureInfoId,
                             int offset, int length, int line, int column, IFeatureInfoRecord.DefUse defUse, String fileName );
}
