package org.jboss.portal.identity;

import java.util.Properties;

/**
 * Stand-in for the portal's user profiles: a profile property is the entry "user name.property".
 */
public class UserProfileModule
{
   private final Properties profiles;

   public UserProfileModule(Properties profiles)
   {
      this.profiles = profiles;
   }

   public Object getProperty(User user, String propertyName)
   {
      return profiles.getProperty(user.getUserName() + "." + propertyName);
   }
}
