/*
 * Axis handler that rejects the call unless the caller is authenticated. It reuses the security
 * provider stored under "securityProvider" in the message context, or creates a BCSecurityProvider
 * and stores it there. It then requires a username and asks the provider to authenticate the
 * context. Either failure raises a Server.Unauthenticated fault, and success stores the result
 * under "authenticatedUser".
 */
package cn.welnetor.jraf.webservice.handlers;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.security.AuthenticatedUser;
import org.apache.axis.security.SecurityProvider;
import org.apache.axis.utils.Messages;

public final class BCAuthenticationHandler extends BasicHandler
{
    public void invoke(MessageContext msgContext)
        throws AxisFault
    {
        SecurityProvider provider = (SecurityProvider) msgContext.getProperty("securityProvider");

        if (provider == null) {
            provider = new BCSecurityProvider();
            msgContext.setProperty("securityProvider", provider);
        }

        if (provider != null) {
            String userID = msgContext.getUsername();
            // This check runs before the provider is called, so a null or "" username faults with
            // the cantAuth00 message and never reaches the provider.
            if (userID == null || userID.equals("")) {
                throw new AxisFault("Server.Unauthenticated",
                                    Messages.getMessage("cantAuth00", userID),
                                    null,
                                    null);
            }

            AuthenticatedUser authUser = provider.authenticate(msgContext);
            // A null result covers both an unknown user and a wrong password; both give the
            // cantAuth01 message.
            if (authUser == null) {
                // bad user || bad (user+password)
                throw new AxisFault("Server.Unauthenticated",
                        Messages.getMessage("cantAuth01", userID),
                                    null,
                                    null);
            }

            // put the authenticated user in the MessageContext
            msgContext.setProperty("authenticatedUser", authUser);
        }
    }
}
