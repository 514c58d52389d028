package org.jboss.portal.identity;

/**
 * Stand-in for a user of the portal's identity service.
 */
public class User
{
   private final String userName;

   public User(String userName)
   {
      this.userName = userName;
   }

   public String getUserName()
   {
      return userName;
   }
}
