/*
 * Maps each project id of a portal to its display name. It reads the comma-separated list
 * projects.PORTAL, then project.ID.name for each id.
 */
package org.jboss.forge.common.projects;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jboss.forge.common.ForgeHelper;

public class ProjectsHelper
{
   /**
    * Project name to id, for the ids listed in the settings entry "projects.PORTAL".
    */
   public static Map<String, String> getProjectsNameId(String portalName)
   {
      Properties properties = ForgeHelper.getProperties();
      Map<String, String> nameIds = new LinkedHashMap<String, String>();
      for (String projectId : properties.getProperty("projects." + portalName).split(","))
      {
         // Ids are used exactly as split, spaces included. Order follows the list, and a name
         // shared by two ids keeps its first place but maps to the later id.
         nameIds.put(properties.getProperty("project." + projectId + ".name"), projectId);
      }
      return nameIds;
   }
}
