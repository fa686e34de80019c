/*
 * Credential entity logic for the lockout state and for password changes.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.gen.CredentialStub;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermCheck;

import gw.api.system.PLConfigParameters;

public class CredentialImpl extends CredentialStub implements Credential{

	public boolean isLocked() {
		if ( getLockDate() != null ) {
			int lockOutPeriod = PLConfigParameters.LockoutPeriod.getValue().intValue();
			// A period of -1 locks the credential with no end. Otherwise the period is compared
			// with the milliseconds since the lock date: a period of 600000 locks at 100000 ms
			// elapsed but not at 700000.
			if ( lockOutPeriod == -1 || PLDependencies.getSystemClock().currentTimeMillis()-getLockDate().getTime()<lockOutPeriod ) {
				return true;
			}
		}
		return false;
	}

	public void setPassword( String value ) {
		UserBase user = (UserBase) PLDependencies.getCommonDependencies().getCurrentUser();
		if ( user != null && this.equals( user.getCredential( ) ) ) {
			// Only for the current user's own credential is the setter wrapped in PermCheck, and
			// the finally block clears it even if the setter throws.
			PermCheck.set();
			try { super.setPassword( value ); } finally { PermCheck.clear(); }
		} else {
			super.setPassword( value );
		}
	}

}
