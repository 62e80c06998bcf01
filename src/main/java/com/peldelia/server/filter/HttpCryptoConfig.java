/*
 * Serializable session holder for the secured channel. It carries a status string and the
 * IChannelConfig whose zip, crypto, algorithm and key settings HttpBeforeFilter and
 * HttpAfterFilter read.
 */
package com.peldelia.server.filter;

import com.peldelia.server.security.IChannelConfig;

import java.io.Serializable;

public class HttpCryptoConfig implements Serializable {

    private static final long serialVersionUID = -7837720860144340816L;
    /**
     * It starts at "0", so both filters reject requests until it is set to "2".
     */
    private String status="0";//2标识安全通道已建立
    private IChannelConfig channelConfig;

    public HttpCryptoConfig() {
        super();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public IChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(IChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }


}
