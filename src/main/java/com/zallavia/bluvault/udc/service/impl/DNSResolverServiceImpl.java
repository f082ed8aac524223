package com.zallavia.bluvault.udc.service.impl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Resolves the host names of gateways to the addresses that clients of a hosted setup connect to.
 */
@Service
public class DNSResolverServiceImpl {

    private static final Logger logger = LoggerFactory.getLogger(DNSResolverServiceImpl.class);

    /**
     * The address that the name resolves to, an IPv4 address when it has one; null when the name
     * is empty or does not resolve, so that callers fall back to the name itself.
     */
    public String getPublicIp(String domainName, int cloudId) {
        if (StringUtils.isBlank(domainName)) {
            return null;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domainName.trim());
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
            return addresses.length > 0 ? addresses[0].getHostAddress() : null;
        } catch (UnknownHostException e) {
            logger.error("cloud " + cloudId + ": cannot resolve " + domainName + ": " + e.getMessage());
            return null;
        }
    }
}
