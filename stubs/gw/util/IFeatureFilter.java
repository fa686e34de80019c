// Stand-in for the scripting-language runtime's gw.util.IFeatureFilter (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;

/**
 * Decides which features of a type are offered.
 */
public interface IFeatureFilter {

  boolean acceptFeature(IType beanType, IFeatureInfo fi);
}
