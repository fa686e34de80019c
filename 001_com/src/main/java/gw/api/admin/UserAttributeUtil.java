/*
 * Builds one new AttributeUser for each picked attribute, in input order, and links each to its
 * attribute.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.web.navigation.Location;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

@PublishInGosu
public class UserAttributeUtil {

  @Scriptable(ScriptabilityModifier.UI)
  public static AttributeUser[] createAttributeUsers(Attribute[] picked, Location webLocation) {
    List results = new ArrayList();
    for (int i = 0; i < picked.length; i++) {
      Attribute attribute = picked[i];
      // The instance is created through the web location rather than a constructor. An empty
      // picked array yields an empty result, and a null one throws at picked.length.
      AttributeUser attributeUser = (AttributeUser) webLocation.newInstance(AttributeUser.TYPE.get());
      attributeUser.setAttribute(attribute);
      results.add(attributeUser);
    }
    return (AttributeUser[]) results.toArray(new AttributeUser[results.size()]);
  }

  private UserAttributeUtil() {
  }
}
