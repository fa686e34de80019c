// Stand-in for the scripting-language runtime's id of a feature in the usage index (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

import gw.lang.parser.CaseInsensitiveCharSequence;

public interface IFeatureInfoId
{
  enum FeatureType
  {
    TYPEREF,
    PROPERTY,
    METHOD,
    CONSTRUCTOR,
    EVENT
  }

  CaseInsensitiveCharSequence getFeatureName();

  FeatureType getFeatureType();
}
