package org.jboss.forge.contributor;

import java.util.HashSet;
import java.util.Set;

import org.jboss.forge.common.ForgeHelper;
import org.jboss.forge.common.ejb3.LabsServices;
import org.jboss.forge.common.projects.ProjectsHelper;
import org.jboss.forge.common.projects.project.Developers;
import org.jboss.portal.api.node.PortalNodeURL;
import org.jboss.portal.identity.User;

/**
 * Request helpers that read forge.properties and the user name stored for the current thread.
 */
public class FacesTools
{
   /**
    * Sign-in stand-in: the name of the user that the current request's thread acts for.
    */
   private static final ThreadLocal<String> userName = new ThreadLocal<String>();

   public static void setUserName(String name)
   {
      // Must be called on the request thread before getUser or getLeadProjectIds. The value stays
      // on a pooled thread until it is set again.
      userName.set(name);
   }

   public static String getPortalName()
   {
      // Read from the settings on every call.
      return ForgeHelper.getProperties().getProperty("portal");
   }

   static String getBaseServerAddress()
   {
      return ForgeHelper.getProperties().getProperty("server");
   }

   static PortalNodeURL createRenderURL()
   {
      return new PortalNodeURL(ForgeHelper.getProperties().getProperty("contributorPage"));
   }

   // returns null if nobody is signed in
   static User getUser()
   {
      // Never null while a name is set, because any name yields a User.
      return userName.get() == null ? null : LabsServices.getPrimatesService().getUser(userName.get());
   }

   /**
    * Ids of the portal's projects whose lead developer is the signed-in user.
    */
   static Set<String> getLeadProjectIds()
   {
      Set<String> projectIds = new HashSet<String>();
      // Looks at every project listed for the current portal.
      for (String projectId : ProjectsHelper.getProjectsNameId(getPortalName()).values())
      {
         Developers developers = LabsServices.getProjectsService().getProjectDevelopers(projectId);
         // With no name set, equals(null) is false, so the result is empty. Projects without a
         // lead entry are skipped.
         if (developers != null && developers.getLeadDeveloper().equals(userName.get()))
         {
            projectIds.add(projectId);
         }
      }
      return projectIds;
   }
}
