/*
 * Abstract user settings type adding nothing beyond its generated stub and interface.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.community.gen.UserSettingsBaseStub;

public abstract class UserSettingsBaseImpl extends UserSettingsBaseStub implements UserSettingsBase {
}
