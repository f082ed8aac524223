package com.zallavia.mt.service;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Checks a user's password against the LDAP directory named in the settings, by a simple bind
 * as that user.
 */
@Service
public class LdapService {

    private static final Logger logger = LoggerFactory.getLogger(LdapService.class);

    private static final String TIMEOUT_MILLIS = "5000";

    private final String url;
    private final String userDnPattern;

    /**
     * @param url           the directory, e.g. {@code ldap://127.0.0.1:10389}
     * @param userDnPattern the bind DN of a user, {@code {0}} standing for the escaped user name
     */
    public LdapService(@Value("${ldap.url}") String url, @Value("${ldap.userDnPattern}") String userDnPattern) {
        this.url = url;
        this.userDnPattern = userDnPattern;
    }

    /**
     * Binds to the directory as the user. The first item of the answer is the Boolean result:
     * true only when the directory accepted the user name and password. An empty password is
     * refused here, since a directory takes a simple bind without one as an anonymous bind. A
     * directory that cannot be reached also gives false (and is logged).
     */
    public Object[] authenticate(String userName, String password) {
        if (StringUtils.isBlank(userName) || StringUtils.isEmpty(password)) {
            return new Object[] { Boolean.FALSE };
        }
        String userDn = userDnPattern.replace("{0}", Rdn.escapeValue(userName));
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put("com.sun.jndi.ldap.connect.timeout", TIMEOUT_MILLIS);
        env.put("com.sun.jndi.ldap.read.timeout", TIMEOUT_MILLIS);
        DirContext context = null;
        try {
            context = new InitialDirContext(env);
            return new Object[] { Boolean.TRUE };
        } catch (AuthenticationException e) {
            logger.debug("LDAP bind refused for {}", userDn);
            return new Object[] { Boolean.FALSE };
        } catch (NamingException e) {
            logger.error("LDAP bind to {} failed: {}", url, e.toString());
            return new Object[] { Boolean.FALSE };
        } finally {
            if (context != null) {
                try {
                    context.close();
                } catch (NamingException e) {
                    logger.debug("Closing the LDAP context failed: {}", e.toString());
                }
            }
        }
    }
}
