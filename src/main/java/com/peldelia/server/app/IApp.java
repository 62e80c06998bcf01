package com.peldelia.server.app;

/**
 * An app offered to clients; its getters give the reply fields.
 */
public interface IApp {

}
