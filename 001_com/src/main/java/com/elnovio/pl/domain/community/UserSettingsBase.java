package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.UserSettingsBaseStubI;

import gw.lang.PublishInGosu;

/**
 * FAQ:  - Performance - a good sign you're using this incorrectly in the application - if you need
 * something to be accessed often you might consider putting it directly on the User instead
 * - Search - similar issue to above
 * - Administration - it's managed through the UI not by direct editing
 * - Type safety - more or less every place under UserSettings uses strings and you cannot map these
 * to parameters or such - there's more guidance this way
 * - Multiple definitions - anything that cares about the definition has to consult the UserSettings
 * config file.  of course the config file is also the authority about the defaults if no setting
 * is defined.
 *
 */
@PublishInGosu
public interface UserSettingsBase
    extends UserSettingsBaseStubI
{

}
