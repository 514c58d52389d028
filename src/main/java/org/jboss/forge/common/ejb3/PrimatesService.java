/*
 * Wraps a user name in a User without any lookup.
 */
package org.jboss.forge.common.ejb3;

import org.jboss.portal.identity.User;

public class PrimatesService
{
   public User getUser(String userName)
   {
      return new User(userName);
   }
}
