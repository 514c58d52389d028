/*
 * Runs contributor-agreement applications through a set of XML fragments kept in two
 * content-managed files per portal, an unconfirmed file and an agreements file. processApplication
 * appends an entry carrying a random code to the unconfirmed file and mails the applicant a link
 * with that code; confirm moves the matching entry into the agreements file with the code blanked
 * and mails each project lead. acceptByProjectLead and accept rewrite an entry in place by
 * swapping its old XML text for the bean's new XML, and delete and deleteByLead swap it for an
 * empty string. These state-changing methods lock the instance, and the accept and delete methods
 * then drop the bean from the matching list of the cached per-portal descriptor. Outgoing mail is
 * built from patterns in the Messages bundle.
 */
package org.jboss.forge.contributor;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import org.jboss.forge.common.ForgeHelper;
import org.jboss.forge.common.PermissionTools;
import org.jboss.forge.common.ejb3.LabsServices;
import org.jboss.forge.common.ejb3.ProjectsService;
import org.jboss.forge.common.projects.ProjectsHelper;
import org.jboss.forge.common.projects.project.Developers;
import org.jboss.portal.api.node.PortalNodeURL;
import org.jboss.portal.identity.User;
import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.Node;
import org.jboss.shotoku.aop.CacheItemInject;
import org.jboss.shotoku.aop.Inject;
import org.jboss.shotoku.cache.CacheItemUser;
import org.jboss.shotoku.exceptions.ResourceDoesNotExist;
import org.jboss.shotoku.exceptions.SaveException;

public class ConServer
{
   /**
    * Paths are built under the current portal's name, e.g. portal "p" gives
    * "p/contributor/agreements.xml" for confirmed entries and "p/contributor/unconfirmed.xml" for
    * pending ones.
    */
   static final String CONTRIBUTOR_DIR = "contributor";
   static final String AGREEMENTS_XML = "agreements.xml";
   static final String UNCONFIRMED_XML = "unconfirmed.xml";

   @Inject
   private ContentManager cm;
   /**
    * Fixed locale used for the bundle lookup, for message formatting and for the short date stored
    * as the "since" value.
    */
   private Locale currentLocale = Locale.US;
   private ResourceBundle messages;
   /**
    * Cached descriptors keyed by portal name, with ConNodeWatcher as the data source; read only
    * through getDesc.
    */
   @CacheItemInject(dataSource = ConNodeWatcher.class)
   private CacheItemUser<String, ConDescriptor> conf;

   static String getBaseFilePath()
   {
      return FacesTools.getPortalName() + "/" + CONTRIBUTOR_DIR;
   }

   static String getConfirmedFilePath()
   {
      return getBaseFilePath() + "/" + AGREEMENTS_XML;
   }

   static String getUnconfirmedFilePath()
   {
      return getBaseFilePath() + "/" + UNCONFIRMED_XML;
   }

   public ConServer()
   {
      // Loaded once per instance; a missing "Messages" bundle makes ResourceBundle.getBundle throw
      // a MissingResourceException, so construction fails.
      messages = ResourceBundle.getBundle("Messages", currentLocale);
   }
   
   ResourceBundle getMessages()
   {
      return messages;
   }

   /**
    * Holds the same instance lock as the mutators, so a read waits for any save in progress; calls
    * from the synchronized methods below re-enter the lock.
    */
   public synchronized ConDescriptor getDesc(String portalName)
   {
      return conf.get(portalName);
   }

   synchronized void resetDesc(String portalName)
   {
   }

   /**
    * Rejects null, empty and whitespace-only input, e.g. "  " trims to "" and fails.
    */
   private boolean checkString(String s)
   {
      return (s != null && !s.trim().equals(""));
   }
   
   /**
    * The pattern comes from the bundle by key and is applied with the fixed locale; e.g. a pattern
    * "Dear {0}" with {"Ann"} gives "Dear Ann". A missing key throws MissingResourceException.
    */
   private String getFormattedMessage(String key, Object[] arguments)
   {
      MessageFormat formatter = new MessageFormat("");
      formatter.setLocale(currentLocale);
      formatter.applyPattern(messages.getString(key));
      
      return formatter.format(arguments);
   }

   // returns true on success
   public synchronized boolean acceptByProjectLead(ConDataBean contributor)
   {
      // Captured before any change because the file is updated by finding this exact text and
      // replacing it.
      String oldXml = contributor.getXml();
      Set<String> projectIds = FacesTools.getLeadProjectIds();
      
      Map<String, String> projectsInfo = contributor.getProjectsInfo();
      // Copy of the flags taken before the loop, used to put the bean back if anything in the try
      // block throws.
      Map<String, String> oldProjectsInfo = new LinkedHashMap<String, String>(projectsInfo);
      // Only projects led by the current user move from "0" to "1"; e.g. flags {A:"0", B:"0"} with
      // lead projects {A} become {A:"1", B:"0"}, so B still blocks the admin mail below.
      for(String projectId : projectsInfo.keySet())
      {
         if(projectIds.contains(projectId) && "0".equals(projectsInfo.get(projectId)))
         {
            projectsInfo.put(projectId, "1");
         }
      }
      contributor.setProjectsInfo(projectsInfo);
      String newXml = contributor.getXml();
      

      

      try
      {
         Node confirmed = cm.getNode(getConfirmedFilePath());
         String content = confirmed.getContent();
         String newContent = ForgeHelper.replace(content, oldXml, newXml);
         confirmed.setContent(newContent);
         confirmed.save("New application accepted");

         // it is synchronized, so ok
         getDesc(FacesTools.getPortalName()).getNotAcceptedByLeadsData().remove(contributor);
         
         // if whole team has approved the request, send e-mail to admin
         if(!projectsInfo.containsValue("0"))
         {
            // The admin mail gets the new entry XML as argument {0} and this server-qualified
            // render URL as {1}.
            PortalNodeURL url = FacesTools.createRenderURL();
            String adminURL = FacesTools.getBaseServerAddress() + url.toString();
            
            ForgeHelper.postMail(ForgeHelper.getProperties().getProperty("contribadmin"), 
              messages.getString("adminMailSubject"), getFormattedMessage("adminMailText", new Object[]{newXml, adminURL}), "noreply@mail.example");
         }
         
         // The lead who accepted also gets the acceptance text; it is skipped when there is no
         // current user or the profile email is missing or empty.
         User projectLead = FacesTools.getUser();
         if(projectLead != null)
         {
            Object projectLeadEmailProperty = PermissionTools.getUserProfileModule().getProperty(projectLead, "user.business-info.online.email");
            String projectLeadEmail = projectLeadEmailProperty != null ? projectLeadEmailProperty.toString() : null;
            if(projectLeadEmail != null && projectLeadEmail.length() > 0)
            {
               ForgeHelper.postMail(projectLeadEmail, messages.getString("acceptedMailSubject"), getFormattedMessage("acceptedMailTextAdmin", 
                    		new Object[]{contributor.getName(), contributor.getEmail(), contributor.getType(), contributor.getLogin(), contributor.getProjects()}), "noreply@mail.example");
            }
         }
                  
         

         return true;
      }
      catch (Exception e)
      {
         // Any exception from the block lands here, the bean's flags revert to the copy taken
         // before the loop, and false is returned.
         contributor.setProjectsInfo(oldProjectsInfo);
         e.printStackTrace();
      }
      return false;
   }

   // returns true on success
   public synchronized boolean accept(ConDataBean contributorToAccept)
   {
      String oldXml = contributorToAccept.getXml();
      // Kept so the accepted flag can be restored on failure, leaving the bean consistent with the
      // XML it held before the call.
      String oldAccepted = contributorToAccept.getAccepted();
      contributorToAccept.setAccepted("1");
      String newXml = contributorToAccept.getXml();
      

      
      try
      {
         Node confirmed = cm.getNode(getConfirmedFilePath());
         String content = confirmed.getContent();
         String newContent = ForgeHelper.replace(content, oldXml, newXml);
         confirmed.setContent(newContent);
         confirmed.save("New application accepted");

         // it is synchronized, so ok
         getDesc(FacesTools.getPortalName()).getNotAcceptedData().remove(contributorToAccept);
         
         // Three mails follow: one to the applicant, one to the address under the "contribadmin"
         // property, and one more only for committers.
         ForgeHelper.postMail(contributorToAccept.getEmail(), messages.getString("acceptedMailSubject"), getFormattedMessage("acceptedMailText", 
         		new Object[]{contributorToAccept.getName()}), "noreply@mail.example");
         
         ForgeHelper.postMail(ForgeHelper.getProperties().getProperty("contribadmin"), 
         		messages.getString("acceptedMailSubject"), getFormattedMessage("acceptedMailTextAdmin", 
         		new Object[]{contributorToAccept.getName(), contributorToAccept.getEmail(), contributorToAccept.getType(), contributorToAccept.getLogin(), contributorToAccept.getProjects()}), "noreply@mail.example");
                  
         // Only the exact value "1" counts as a committer request; the mail goes to the address
         // under the "jira" property with the applicant's name appended to the subject.
         if("1".equals(contributorToAccept.getCommitter()))
         {
            // mail to jira
            ForgeHelper.postMail(ForgeHelper.getProperties().getProperty("jira"), messages.getString("committerAccessMailSubject") + 
                  " " + contributorToAccept.getName(), getFormattedMessage("committerAccessMailText", 
                  		new Object[]{contributorToAccept.getName(), contributorToAccept.getEmail(), contributorToAccept.getType(), contributorToAccept.getLogin(), contributorToAccept.getProjects()}), "noreply@mail.example");

         }

         return true;
      }
      catch (Exception e)
      {
         // As in acceptByProjectLead, an exception anywhere after the flag change, including a
         // failed mail, restores the old value and yields false.
         contributorToAccept.setAccepted(oldAccepted);
         e.printStackTrace();
      }
      return false;
   }

   // returns true on success; the applicant is notified in any case
   public synchronized boolean delete(ConDataBean contributor, String comment)
   {
      // Set to true only after the save and the cache removal; exceptions in between skip that
      // line.
      boolean returnValue = false;
      String oldXml = contributor.getXml();

      try
      {
         Node confirmed;
         try
         {
            confirmed = cm.getNode(getConfirmedFilePath());
         }
         catch (ResourceDoesNotExist e)
         {
            // Checked lookup and save failures are wrapped in RuntimeException, so they leave the
            // method after the finally block has sent the mail instead of producing a false
            // return.
            throw new RuntimeException(e);
         }
         String content = confirmed.getContent();
         // Replacing the entry's XML with an empty string removes it from the agreements file.
         String newContent = ForgeHelper.replace(content, oldXml, "");
         confirmed.setContent(newContent);
         try
         {
            confirmed.save("New application deleted");
         }
         catch (SaveException e)
         {
            throw new RuntimeException(e);
         }

         // it is synchronized, so ok
         getDesc(FacesTools.getPortalName()).getNotAcceptedData().remove(contributor);

         returnValue = true;
      }
      finally
      {
         try
         {
            // A whitespace-only comment still has non-zero length and selects the template with a
            // comment; null or "" selects the plain one.
            if (comment != null && comment.length() != 0)
            {
               ForgeHelper.postMail(contributor.getEmail(), messages.getString("deletedMailSubject"), getFormattedMessage("deletedMailTextWithComment", 
               		new Object[]{contributor.getName(), comment}), "noreply@mail.example");
            }
            else
            {
               ForgeHelper.postMail(contributor.getEmail(), messages.getString("deletedMailSubject"), getFormattedMessage("deletedMailText", 
               		new Object[]{contributor.getName()}), "noreply@mail.example");

            }
         }
         catch (Exception e)
         {
            // Mail failures are printed and swallowed so they never hide the outcome of the
            // removal.
            e.printStackTrace();
         }
      }

      return returnValue;
   }

   /**
    * Same steps as delete, but the bean is dropped from the list of entries awaiting lead approval
    * instead of the list awaiting final acceptance.
    */
   public synchronized boolean deleteByLead(ConDataBean contributor, String comment)
   {
      boolean returnValue = false;
      String oldXml = contributor.getXml();

      try
      {
         Node confirmed;
         try
         {
            confirmed = cm.getNode(getConfirmedFilePath());
         }
         catch (ResourceDoesNotExist e)
         {
            throw new RuntimeException(e);
         }

         String content = confirmed.getContent();
         String newContent = ForgeHelper.replace(content, oldXml, "");
         confirmed.setContent(newContent);
         try
         {
            confirmed.save("New application deleted");
         }
         catch (SaveException e)
         {
            throw new RuntimeException(e);
         }

         // it is synchronized, so ok
         getDesc(FacesTools.getPortalName()).getNotAcceptedByLeadsData().remove(contributor);

         returnValue = true;
      }
      finally
      {
         try
         {
            if (comment != null && comment.length() != 0)
            {
               ForgeHelper.postMail(contributor.getEmail(), messages.getString("deletedMailSubject"), getFormattedMessage("deletedMailTextWithComment", 
               		new Object[]{contributor.getName(), comment}), "noreply@mail.example");
            }
            else
            {
               ForgeHelper.postMail(contributor.getEmail(), messages.getString("deletedMailSubject"), getFormattedMessage("deletedMailText", 
               		new Object[]{contributor.getName()}), "noreply@mail.example");
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      return returnValue;
   }

   // returns error string or null
   public synchronized String confirm(String code)
   {
      String unconfirmedXmlFilePath = getUnconfirmedFilePath();
      String confirmedXmlFilePath = getConfirmedFilePath();

    

      ConDataBean toConfirm;
      try
      {
         // A descriptor is built from the content manager and the unconfirmed file path instead of
         // using the cached one; any failure building it or looking up the code reports
         // "unableToConfirm".
         ConDescriptor desc = new ConDescriptor(cm, getUnconfirmedFilePath());
         toConfirm = desc.getUnconfirmedContributor(code);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return messages.getString("unableToConfirm");
      }

      // A null result means no pending entry matches the code.
      if (toConfirm == null)
      {
         return messages.getString("confirmationCodeInvalid");
      }

      
      String oldXml = toConfirm.getXml();
      // The confirmed entry is rebuilt with "0" in the third position, so the confirmation code is
      // no longer stored once the application moves to the agreements file.
      String newXml = new ConDataBean(toConfirm.getName(), toConfirm.getEmail(), "0", toConfirm.getProjectsInfo(), toConfirm.getSince(), toConfirm.getType(), toConfirm.getLogin(), toConfirm.getCommitter()).getXml();

      try
      {
         Node confirmed = cm.getNode(confirmedXmlFilePath);
         Node unconfirmed = cm.getNode(unconfirmedXmlFilePath);

         String confirmedContent = confirmed.getContent();
         String unconfirmedContent = unconfirmed.getContent();

         
         // The entry is appended just before the closing "</agreements>" tag, so the file must
         // contain that tag for the entry to land there.
         confirmedContent = ForgeHelper.replace(confirmedContent, "</agreements>", newXml + "</agreements>");
         unconfirmedContent = ForgeHelper.replace(unconfirmedContent, oldXml, "");

         confirmed.setContent(confirmedContent);
         unconfirmed.setContent(unconfirmedContent);
         // The agreements file is saved before the unconfirmed one; an exception at either save
         // reaches the outer catch and returns "unableToConfirm".
         confirmed.save("Confirming new application");
         unconfirmed.save("Confirming new application");
         
         PortalNodeURL url = FacesTools.createRenderURL();
         String adminURL = FacesTools.getBaseServerAddress() + url.toString();

         // send e-mail to project lead
         try
         {
            ProjectsService projectsService = LabsServices.getProjectsService();
         
            // Each project named in the entry is checked; a missing developer list, blank lead
            // name, unknown user or empty profile email skips that project's mail.
            for(String projectId : toConfirm.getProjectsInfo().keySet())
            {
               Developers developers = projectsService.getProjectDevelopers(projectId);
               if(developers != null)
               {
                  String username = developers.getLeadDeveloper();
                  if(username != null && username.trim().length() > 0)
                  {
                     User projectLead = LabsServices.getPrimatesService().getUser(username);
                     if(projectLead != null)
                     {
                        Object realEmailProperty = PermissionTools.getUserProfileModule().getProperty(projectLead, "user.business-info.online.email");
                        String realEmail = realEmailProperty != null ? realEmailProperty.toString() : null;
                        if(realEmail != null && realEmail.length() > 0)
                        {
                           ForgeHelper.postMail(realEmail, messages.getString("adminMailSubject"), getFormattedMessage("adminMailText", 
                                 new Object[]{newXml, adminURL}), "noreply@mail.example");
                        }
                     }
                  }
               }
            }
            
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         
         return null;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return messages.getString("unableToConfirm");
   }

   /**
    * Two random 64-bit values are written as unpadded hex, so each half is 1 to 16 characters and
    * the code is 2 to 32 characters long.
    */
   private String generateCode()
   {
      Random r = new SecureRandom();
      return Long.toHexString(r.nextLong()) + Long.toHexString(r.nextLong());
   }

   // returns error message from messages.properties or null
   public synchronized String processApplication(String name, String email, String type, List<String> projects, String username, String committer)
   {
      // name, email and type must be non-blank and at least one project chosen; username and
      // committer are not checked here.
      if (!(checkString(name) && checkString(email) && checkString(type) && !projects.isEmpty()))
      {
         return messages.getString("notAllFieldsFilledError");
      }
      else
      {
         String portalName = FacesTools.getPortalName();
         
         // The name is compared against the taken ids in the cached descriptor for this portal, so
         // a duplicate is refused before anything is written.
         if (getDesc(portalName).getTakenIds().contains(name))
         {
            return messages.getString("nameAlreadyExistsError");
         }
         
         String since = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).format(new Date());

         String code = generateCode();
         // The new entry stores the random code in the position that confirm later blanks to "0",
         // and the projects list becomes the initial per-project flags.
         String newAgreement = new ConDataBean(name, email, code, projects, since, type, username, committer).getXml();

         try
         {
            PortalNodeURL url = FacesTools.createRenderURL();
            // The same code goes into the "confirm" parameter of the link mailed to the applicant,
            // and it is what confirm searches for.
            url.setParameter("confirm", code);
            String confirmationURL = FacesTools.getBaseServerAddress() + url.toString();
            
            Node unconfirmed = cm.getNode(getUnconfirmedFilePath());
            String content = unconfirmed.getContent();
            // As in confirm, the entry is inserted just before the closing "</agreements>" tag of
            // the unconfirmed file.
            String newContent = ForgeHelper.replace(content, "</agreements>", newAgreement + "</agreements>");
            unconfirmed.setContent(newContent);
            unconfirmed.save("Moving application to uncofirmed");

            
            ForgeHelper.postMail(email, messages.getString("confirmMailSubject"), getFormattedMessage("confirmMailText", 
            		new Object[]{name, confirmationURL}), "noreply@mail.example");

            return null;
         }
         catch (Exception e)
         {
            // The file is saved before the mail is sent, so an exception from the mail step still
            // yields "unableToAdd" although the entry is already stored.
            e.printStackTrace();
         }
         return messages.getString("unableToAdd");
      }

   }
   
   /**
    * Maps project names to ids for the current portal; no locking, since no file or cached state
    * is touched here.
    */
   public Map<String, String> getProjectsNameIds()
   {
      String portalName = FacesTools.getPortalName();
      return ProjectsHelper.getProjectsNameId(portalName);
   }

}
