package org.jboss.forge.contributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.aop.Weaver;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ConServerTest
{
   @Rule
   public final TemporaryFolder folder = new TemporaryFolder();
   @Rule
   public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP);

   private ContentManager cm;
   private ConServer server;

   @Before
   public void setUp() throws Exception
   {
      System.setProperty("mail.smtp.port", "3025");
      folder.newFolder("default", "contributor");
      write(ConServer.AGREEMENTS_XML);
      write(ConServer.UNCONFIRMED_XML);
      cm = new ContentManager(folder.getRoot().getPath());
      server = Weaver.weave(new ConServer(), cm);
   }

   private void write(String file, ConDataBean... entries) throws Exception
   {
      String content = "<agreements>";
      for (ConDataBean entry : entries)
      {
         content += entry.getXml();
      }
      Files.writeString(folder.getRoot().toPath().resolve("default/contributor/" + file), content + "</agreements>");
   }

   private static ConDataBean entry(String name, String accepted, String forge, String roaster)
   {
      Map<String, String> projectsInfo = new TreeMap<String, String>();
      projectsInfo.put("forge", forge);
      projectsInfo.put("roaster", roaster);
      return new ConDataBean(name, "a@localhost", accepted, projectsInfo, "12/12/26", "individual", null, "1");
   }

   @Test
   public void descriptorReadsBackEntriesAndSortsThem() throws Exception
   {
      ConDataBean lead = entry("Tom & <Jerry> 'T'", "0", "1", "0");
      write(ConServer.AGREEMENTS_XML, lead, entry("admin", "0", "1", "1"), entry("done", "1", "1", "1"), entry("code", "c0de", "0", "0"));
      ConDescriptor desc = server.getDesc("default");
      List<ConDataBean> notAcceptedByLeads = desc.getNotAcceptedByLeadsData();
      assertEquals(lead.getXml(), notAcceptedByLeads.get(0).getXml());
      assertEquals("code", notAcceptedByLeads.get(1).getName());
      assertEquals(2, notAcceptedByLeads.size());
      assertEquals("admin", desc.getNotAcceptedData().get(0).getName());
      assertEquals(1, desc.getNotAcceptedData().size());
      assertEquals("code", desc.getUnconfirmedContributor("c0de").getName());
      assertNull(desc.getUnconfirmedContributor("0000"));
      assertEquals(4, desc.getTakenIds().size());
   }

   @Test
   public void applicationAndConfirmationErrors() throws Exception
   {
      write(ConServer.AGREEMENTS_XML, entry("taken", "0", "0", "0"));
      List<String> projects = Arrays.asList("forge");
      assertEquals(server.getMessages().getString("notAllFieldsFilledError"), server.processApplication(" ", "a@localhost", "individual", projects, null, "0"));
      assertEquals(server.getMessages().getString("nameAlreadyExistsError"), server.processApplication("taken", "a@localhost", "individual", projects, null, "0"));
      assertEquals(server.getMessages().getString("confirmationCodeInvalid"), server.confirm("0000"));
   }

   @Test
   public void confirmKeepsTheNameAndStoresZero() throws Exception
   {
      write(ConServer.UNCONFIRMED_XML, entry("ann", "c0de", "0", "0"));
      assertNull(server.confirm("c0de"));
      assertEquals(entry("ann", "0", "0", "0").getXml(), server.getDesc("default").getNotAcceptedByLeadsData().get(0).getXml());
      assertFalse(cm.getNode("default/contributor/unconfirmed.xml").getContent().contains("ann"));
   }
}
