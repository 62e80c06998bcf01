/*
 * Contract for a trade class that C instantiates and runs for each request.
 */
package com.peldelia.server.sample.mvc;

public interface ITrade {
	public void exec(Context context) throws Throwable;
}
