/*
 * Contract for servlet annotations: whether a request path matches, and which servlet path they
 * name.
 */
package gw.servlet;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.IAnnotation;

public interface IServletAnnotation extends IAnnotation {

  DisplayKey Error_Annotation_Type_Parent = new DisplayKey("Error.Annotation.Type.Parent");

  public boolean matchesPath(String path);

  public String getServletPath();

}
