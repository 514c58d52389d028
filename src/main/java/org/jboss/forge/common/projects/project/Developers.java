/*
 * Holds only a project's lead developer name; ProjectsService builds it from the settings.
 */
package org.jboss.forge.common.projects.project;

public class Developers
{
   private String leadDeveloper;

   public Developers(String leadDeveloper)
   {
      this.leadDeveloper = leadDeveloper;
   }

   public String getLeadDeveloper()
   {
      return leadDeveloper;
   }
}
