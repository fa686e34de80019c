/*
 * Pairs a feature name with its numeric ID; both are final and fixed at construction.
 */
package com.elnovio.pl.system.database.dmv;

public class DMVEnterpriseOnlyFeature {
  private final String _featureName;
  private final int _featureID;

  public DMVEnterpriseOnlyFeature(String featureName, int featureID) {
    _featureName = featureName;
    _featureID = featureID;
  }

  public String getFeatureName() {
    return _featureName;
  }

  public int getFeatureID() {
    return _featureID;
  }
}
