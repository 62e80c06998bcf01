/*
 * Each call returns a new sample AppAuthManager behind the IAppAuthManager interface.
 */
package com.peldelia.server.app;

import com.peldelia.server.sample.app.AppAuthManager;

public class AppAuthManagerFactory {

	public static IAppAuthManager genInstance() {
		return new AppAuthManager();
	}
}
