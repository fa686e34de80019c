/*
 * Creates one new AttributeUser for each picked Attribute, in the same order, instantiating each
 * through the given location's widget, and returns them as an array.
 */
package gw.api.admin;

import com.elnovio.pl.web.config.PCFTypeUtil;

import entity.Attribute;
import entity.AttributeUser;

import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.List;

import pcf.api.Location;

@PublishInGosu
public class UserAttributeUtil {
  
  public static AttributeUser[] createAttributeUsers(Attribute[] picked, Location webLocation) {
    List results = new ArrayList();
    for (int i = 0; i < picked.length; i++) {
      Attribute attribute = picked[i];
      AttributeUser attributeUser = (AttributeUser) PCFTypeUtil.getLocationWidget(webLocation).newInstance(AttributeUser.TYPE.get());
      attributeUser.setAttribute(attribute);
      results.add(attributeUser);
    }
    // An empty picked array gives an empty result array.
    return (AttributeUser[]) results.toArray(new AttributeUser[results.size()]);
  }

  private UserAttributeUtil() {}

}
