/*
 * Defines the single send operation that AndroidPusher and IOSPusher both implement.
 */
package com.peldelia.server.push;

public interface IPusher {

	public void push(int identifier,String payload,String tokenId)throws Throwable;

}
