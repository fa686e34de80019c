/*
 * Builds one new UserRegion for each picked region, in input order, and links each to its region.
 */
package gw.api.admin;

import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.web.navigation.Location;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;

@PublishInGosu
public class UserRegionUtil
{

  @Scriptable(ScriptabilityModifier.UI)
  public static UserRegion[] createUserRegions(Region[] picked, Location webLocation)
  {
    ArrayList results = new ArrayList();
    for (int i = 0; i < picked.length; i++)
    {
      Region region = picked[i];
      // The instance comes from the web location rather than a constructor; picked={r1,r2} gives
      // two UserRegions in that order.
      UserRegion userRegion = (UserRegion) webLocation.newInstance(UserRegion.TYPE.get());
      userRegion.setRegion(region);
      results.add(userRegion);
    }
    return (UserRegion[]) results.toArray(new UserRegion[results.size()]);
  }

  private UserRegionUtil()
  {
  }

}
