/*
 * Finds a project's lead in the settings entry project.ID.lead. A project without that entry gives
 * null, not a Developers object.
 */
package org.jboss.forge.common.ejb3;

import org.jboss.forge.common.ForgeHelper;
import org.jboss.forge.common.projects.project.Developers;

public class ProjectsService
{
   public Developers getProjectDevelopers(String projectId)
   {
      String lead = ForgeHelper.getProperties().getProperty("project." + projectId + ".lead");
      return lead == null ? null : new Developers(lead);
   }
}
