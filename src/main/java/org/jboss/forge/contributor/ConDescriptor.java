/*
 * Parses one agreements file from the content repository into ConDataBean objects when
 * constructed, then answers queries over that fixed list. Entries are sorted by two markers: the
 * accepted field and each project's status, where "0" means that project's lead has not accepted
 * yet. An entry waits for leads while any project is "0". It waits for the admin once no project
 * is "0" and accepted is still "0". Confirmation codes are matched against the accepted field.
 */
package org.jboss.forge.contributor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.shotoku.ContentManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConDescriptor
{
   private List<ConDataBean> data = new ArrayList<ConDataBean>();

   public ConDescriptor(ContentManager cm, String path) throws Exception
   {
      // The whole node content is parsed from a string, and getElementsByTagName finds agreement
      // elements at any depth, in document order.
      NodeList agreements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(cm.getNode(path).getContent()))).getElementsByTagName("agreement");
      for (int i = 0; i < agreements.getLength(); i++)
      {
         Element agreement = (Element) agreements.item(i);
         Map<String, String> projectsInfo = new LinkedHashMap<String, String>();
         // The search is limited to this agreement, so each bean gets only its own projects; a
         // repeated id keeps its last value.
         NodeList projects = agreement.getElementsByTagName("project");
         for (int j = 0; j < projects.getLength(); j++)
         {
            Element project = (Element) projects.item(j);
            projectsInfo.put(project.getAttribute("id"), project.getTextContent());
         }
         data.add(new ConDataBean(text(agreement, "name"), text(agreement, "email"), text(agreement, "accepted"), projectsInfo,
               text(agreement, "since"), text(agreement, "type"), text(agreement, "login"), text(agreement, "committer")));
      }
   }

   private static String text(Element agreement, String tag)
   {
      // Takes the first descendant with the tag. An empty element gives "", which is how a null
      // written by ConDataBean.getXml comes back.
      return agreement.getElementsByTagName(tag).item(0).getTextContent();
   }

   // returns null if no entry carries the code
   public ConDataBean getUnconfirmedContributor(String code)
   {
      // Compares the code with each entry's accepted value and returns the first match in file
      // order.
      for (ConDataBean contributor : data)
      {
         if (contributor.getAccepted().equals(code))
         {
            return contributor;
         }
      }
      return null;
   }

   public List<ConDataBean> getNotAcceptedByLeadsData()
   {
      List<ConDataBean> result = new ArrayList<ConDataBean>();
      for (ConDataBean contributor : data)
      {
         // One project still at "0" is enough to include the entry; an entry with no projects is
         // never included.
         if (contributor.getProjectsInfo().containsValue("0"))
         {
            result.add(contributor);
         }
      }
      return result;
   }

   public List<ConDataBean> getNotAcceptedData()
   {
      List<ConDataBean> result = new ArrayList<ConDataBean>();
      for (ConDataBean contributor : data)
      {
         // These are the entries with accepted "0" that the previous method excludes. Example from
         // the test: forge 1, roaster 1, accepted 0 qualifies, while forge 1, roaster 0 does not.
         if ("0".equals(contributor.getAccepted()) && !contributor.getProjectsInfo().containsValue("0"))
         {
            result.add(contributor);
         }
      }
      return result;
   }

   public Set<String> getTakenIds()
   {
      // Collects names, not logins. Duplicate names collapse, so the size can be smaller than the
      // entry count.
      Set<String> names = new HashSet<String>();
      for (ConDataBean contributor : data)
      {
         names.add(contributor.getName());
      }
      return names;
   }
}
