/*
 * Builds one new UserRegion for each picked Region and links it to that region. Each one is
 * created through the widget found for the given page location, and the results are returned in
 * the order they were picked.
 */
package gw.api.admin;

import com.elnovio.pl.web.config.PCFTypeUtil;

import entity.Region;
import entity.UserRegion;

import gw.lang.PublishInGosu;

import java.util.ArrayList;

import pcf.api.Location;

@PublishInGosu
public class UserRegionUtil {
    /**
     * Creates one UserRegion per picked region, instantiated through the widget of the given location.
     */
    public static UserRegion[] createUserRegions(Region[] picked, Location webLocation) {
        ArrayList<UserRegion> results = new ArrayList<UserRegion>();
        for (int i = 0; i < picked.length; i++) {
            Region region = picked[i];
            // The widget is looked up again for every region. An empty picked array gives an empty
            // result array.
            UserRegion userRegion = (UserRegion) PCFTypeUtil.getLocationWidget(webLocation).newInstance(UserRegion.TYPE.get());
            userRegion.setRegion(region);
            results.add(userRegion);
        }
        return results.toArray(new UserRegion[results.size()]);
    }

    private UserRegionUtil() {
    }

}
