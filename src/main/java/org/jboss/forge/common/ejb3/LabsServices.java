/*
 * Returns a new ProjectsService or PrimatesService on each call; neither has fields.
 */
package org.jboss.forge.common.ejb3;

public class LabsServices
{
   public static ProjectsService getProjectsService()
   {
      return new ProjectsService();
   }

   public static PrimatesService getPrimatesService()
   {
      return new PrimatesService();
   }
}
