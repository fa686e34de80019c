/*
 * Defines a fixed set of named render frames as TypeSafeKey constants and picks one for a request
 * from its "inFrame" parameter. Each constant passes the shared _types map and its name to the
 * TypeSafeKey constructor. getFrameByName looks names up in that same map. The constructor is
 * private, so only the constants declared here are created.
 */
package com.elnovio.pl.web.render;

import com.elnovio.commons.util.TypeSafeKey;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.util.ArgCheck;

import java.util.HashMap;

import org.apache.axis.utils.StringUtils;

public class RenderFrame extends TypeSafeKey
{
  /**
   * Static fields are set up in the order they are written, so this map must be declared before
   * the frame constants that are built with it.
   */
  private static HashMap _types = new HashMap();

  public static final String FRAME_REQUEST_PARAM = "inFrame";

  private RenderFrame(Object keyData)
  {
    super(_types, keyData);
  }

  public static RenderFrame FRAMESET = new RenderFrame("frameset");
  public static RenderFrame MAIN_FRAME = new RenderFrame("mainframe");
  public static RenderFrame SPELL_CHECK_FRAME = new RenderFrame("scframe");
  public static RenderFrame BLANK_FRAME = new RenderFrame("blank");
  public static RenderFrame LOCATION_INSPECTOR = new RenderFrame("locinfo");
  public static RenderFrame WIDGET_INSPECTOR = new RenderFrame("widget");
  public static RenderFrame JS_INSPECTOR = new RenderFrame("jsinspector");
  public static final RenderFrame RECORDER = new RenderFrame("recorder");
  public static RenderFrame ABOUT = new RenderFrame("about");
  public static RenderFrame FILE_UPLOAD_FRAME = new RenderFrame("uploadframe");
  public static RenderFrame DOCUMENT_FRAME = new RenderFrame("documentframe");
  public static RenderFrame SPECIAL = new RenderFrame("special");

  static RenderFrame getFrameByName(String name)
  {
    ArgCheck.nonBlank(name, "name");


    // The name must match a constant's key exactly, such as "mainframe"; an unknown name throws
    // instead of returning null.
    RenderFrame frame = (RenderFrame) _types.get(name);
    if (frame == null)
    {
      throw new IllegalStateException("Unknown frame: " + name);
    }
    return frame;
  }

  /**
   * A null request, or a missing or empty "inFrame" value, gives FRAMESET; any other value must
   * name a known frame or getFrameByName throws.
   */
  public static RenderFrame getFrame(WebRequestWrapper request)
  {
    if (request == null)
    {
      return RenderFrame.FRAMESET;
    }
    String frameToRender = request.getParameterValue(FRAME_REQUEST_PARAM);
    if (StringUtils.isEmpty(frameToRender))
    {
      return RenderFrame.FRAMESET;
    }
    return getFrameByName(frameToRender);
  }

}
