package com.peldelia.server.security;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Builds per-request channel settings; SecurityManager returns null on any failure.
 */
public interface ISecurityManager {
	

    /**
     * 生成安全通道配置
     * @param req
     * @param res
     * @return
     */
    public IChannelConfig generateChannel(ServletRequest req,ServletResponse res);



}
