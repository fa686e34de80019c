// Stand-in for the scripting-language runtime's helpers of type infos (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TypeInfoUtil
{
  public static <T extends IFeatureInfo> List<T> makeSortedUnmodifiableRandomAccessListFromFeatures( Map<? extends CharSequence, T> features )
  {
    List<T> list = new ArrayList<T>( features.values() );
    list.sort( ( a, b ) -> a.getName().compareToIgnoreCase( b.getName() ) );
    return Collections.unmodifiableList( list );
  }
}
