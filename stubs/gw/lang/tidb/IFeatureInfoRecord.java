// Stand-in for the scripting-language runtime's record of a feature's use in the usage index (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

public interface IFeatureInfoRecord
{
  enum DefUse
  {
    DECL,
    READ,
    WRITE
  }

  DefUse getDefUse();

  IFeatureInfoId getEnclosingFeatureInfoID();

  IFeatureInfoId getQualifyingEnclosingFeatureInfoID();
}
