/*
 * Holds one contributor agreement: personal fields, an accepted field and a map of per-project
 * status, and writes it as one agreement XML element. The list constructor gives every listed
 * project the status "0", which ConDescriptor counts as waiting for that project's lead. The map
 * constructor keeps the map it receives, so changes made through getProjectsInfo change the bean.
 * getXml escapes each value and writes null as empty text, so ConDescriptor's parser can read the
 * output back.
 */
package org.jboss.forge.contributor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConDataBean
{
   private String name;
   private String email;
   private String accepted;
   private Map<String, String> projectsInfo;
   private String since;
   private String type;
   private String login;
   private String committer;

   public ConDataBean(String name, String email, String accepted, List<String> projects, String since, String type, String login, String committer)
   {
      this(name, email, accepted, new LinkedHashMap<String, String>(), since, type, login, committer);
      // Delegating first stores the empty map that this loop then fills; a project listed twice
      // becomes one key.
      for (String project : projects)
      {
         projectsInfo.put(project, "0");
      }
   }

   public ConDataBean(String name, String email, String accepted, Map<String, String> projectsInfo, String since, String type, String login, String committer)
   {
      this.name = name;
      this.email = email;
      this.accepted = accepted;
      this.projectsInfo = projectsInfo;
      this.since = since;
      this.type = type;
      this.login = login;
      this.committer = committer;
   }

   public String getName()
   {
      return name;
   }

   public String getEmail()
   {
      return email;
   }

   public String getAccepted()
   {
      return accepted;
   }

   public void setAccepted(String accepted)
   {
      this.accepted = accepted;
   }

   public Map<String, String> getProjectsInfo()
   {
      return projectsInfo;
   }

   public void setProjectsInfo(Map<String, String> projectsInfo)
   {
      this.projectsInfo = projectsInfo;
   }

   /**
    * Returns a new list in the map's order each time, so changing it leaves the bean unchanged.
    */
   public List<String> getProjects()
   {
      return new ArrayList<String>(projectsInfo.keySet());
   }

   public String getSince()
   {
      return since;
   }

   public String getType()
   {
      return type;
   }

   public String getLogin()
   {
      return login;
   }

   public String getCommitter()
   {
      return committer;
   }

   /**
    * ConDescriptor reads this text back into a bean that gives the same text.
    */
   public String getXml()
   {
      StringBuilder xml = new StringBuilder("<agreement>");
      element(xml, "name", name);
      element(xml, "email", email);
      element(xml, "accepted", accepted);
      element(xml, "since", since);
      element(xml, "type", type);
      element(xml, "login", login);
      element(xml, "committer", committer);
      // Projects keep the map's insertion order. Both this bean and ConDescriptor use
      // LinkedHashMap, so a read-back bean writes the same order.
      for (Map.Entry<String, String> project : projectsInfo.entrySet())
      {
         xml.append("<project id=\"").append(escape(project.getKey())).append("\">").append(escape(project.getValue())).append("</project>");
      }
      return xml.append("</agreement>").toString();
   }

   private static void element(StringBuilder xml, String tag, String text)
   {
      xml.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
   }

   private static String escape(String text)
   {
      // The ampersand is replaced first; otherwise the & of each later entity would be escaped
      // again. Example: Tom & <Jerry> becomes Tom &amp; &lt;Jerry&gt;.
      return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
