/*
 * Records the name and id of one feature reported in a snapshot row; the instantiator reads both
 * columns and the comparator sorts instances alphabetically by name.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.util.Comparator;

public class DMVEnterpriseOnlyFeature {
  private final String _featureName;
  private final int _featureID;


  private DMVEnterpriseOnlyFeature(String featureName, int featureID) {
    _featureName = featureName;
    _featureID = featureID;
  }

  public String getFeatureName() {
    return _featureName;
  }

  public int getFeatureID() {
    return _featureID;
  }

  static final class DMVEnterpriseOnlyFeatureInstantiator implements SnapshotData.Instantiator<DMVEnterpriseOnlyFeature> {

    @Override
    public DMVEnterpriseOnlyFeature reiffy(RowData row) {
      // A null feature_id throws NullPointerException when unboxed into the int parameter.
      return new DMVEnterpriseOnlyFeature(
          row.getColumnValue(String.class, "feature_name"),
          row.getColumnValue(Integer.class, "feature_id")
      );
    }

  }

  static final class DMVEnterpriseOnlyFeatureComparator implements Comparator<DMVEnterpriseOnlyFeature> {

    @Override
    public int compare(DMVEnterpriseOnlyFeature o1, DMVEnterpriseOnlyFeature o2) {
      // String.compareTo is case-sensitive, so for example "Z" sorts before "a"; a null name
      // throws NullPointerException.
      return o1.getFeatureName().compareTo(o2.getFeatureName());
    }

  }

}
