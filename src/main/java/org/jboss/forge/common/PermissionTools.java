/*
 * Builds a new user-profile lookup over the current settings on each call.
 */
package org.jboss.forge.common;

import org.jboss.portal.identity.UserProfileModule;

public class PermissionTools
{
   public static UserProfileModule getUserProfileModule()
   {
      return new UserProfileModule(ForgeHelper.getProperties());
   }
}
