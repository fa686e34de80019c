/*
 * Callback for resource changes, receiving the type name, whether the change was external, and
 * extra data from the controller.
 */
package com.elnovio.pl.system.resource;

public interface IResourceListener {

    public void updated( String strTypeName, boolean bExternal, Object auxData );

    public void deleted( String strTypeName, boolean bExternal, Object auxData );

    public void created( String strTypeName, boolean bExternal, Object auxData );

}
