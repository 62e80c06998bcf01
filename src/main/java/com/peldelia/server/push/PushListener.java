/*
 * Ties a PushWorker's lifetime to the servlet context: the worker is created and started on
 * initialization and stopped on destruction.
 */
package com.peldelia.server.push;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PushListener implements ServletContextListener{

	private PushWorker pusher = null;
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		pusher.stop();
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		pusher = new PushWorker();
		pusher.start();
	}
}
