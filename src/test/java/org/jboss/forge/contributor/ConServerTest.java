/*
 * Tests ConDescriptor and ConServer against a temporary folder used as the content root. setUp
 * creates default/contributor and weaves a ConServer over a ContentManager for that folder, so
 * ConServer reads whatever agreements.xml each test writes. Entries are built with a fixed email,
 * date, type and two projects, and written with ConDataBean.getXml. The reading side is therefore
 * checked against the writing side.
 */
package org.jboss.forge.contributor;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.aop.Weaver;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConServerTest
{
   @Rule
   public final TemporaryFolder folder = new TemporaryFolder();

   private ConServer server;

   @Before
   public void setUp() throws Exception
   {
      // Creates the nested path default/contributor, which must exist before writeAgreements
      // writes into it.
      folder.newFolder("default", "contributor");
      server = Weaver.weave(new ConServer(), new ContentManager(folder.getRoot().getPath()));
   }

   private void writeAgreements(ConDataBean... entries) throws Exception
   {
      String content = "<agreements>";
      for (ConDataBean entry : entries)
      {
         content += entry.getXml();
      }
      // Replaces any earlier file, so each call sets the complete content.
      Files.writeString(folder.getRoot().toPath().resolve("default/contributor/agreements.xml"), content + "</agreements>");
   }

   private static ConDataBean entry(String name, String accepted, String forge, String roaster)
   {
      // The list constructor sets both projects to "0", and the two puts below overwrite them
      // while keeping forge before roaster. A null login is written as empty text.
      ConDataBean entry = new ConDataBean(name, "a@localhost", accepted, Arrays.asList("forge", "roaster"), "12/12/26", "individual", null, "1");
      entry.getProjectsInfo().put("forge", forge);
      entry.getProjectsInfo().put("roaster", roaster);
      return entry;
   }

   @Test
   public void descriptorReadsBackEntriesAndSortsThem() throws Exception
   {
      // This name contains &, < and >, so it exercises escaping. Comparing getXml before and after
      // reading checks the round trip, and the null login comes back as "" with the same text.
      ConDataBean lead = entry("Tom & <Jerry> 'T'", "0", "1", "0");
      // lead (roaster 0) and code (both 0) wait for leads, and admin (both 1, accepted 0) waits
      // for the admin. done appears in neither list, and c0de is code's confirmation code.
      writeAgreements(lead, entry("admin", "0", "1", "1"), entry("done", "1", "1", "1"), entry("code", "c0de", "0", "0"));
      ConDescriptor desc = server.getDesc("default");
      List<ConDataBean> notAcceptedByLeads = desc.getNotAcceptedByLeadsData();
      assertEquals(lead.getXml(), notAcceptedByLeads.get(0).getXml());
      assertEquals("code", notAcceptedByLeads.get(1).getName());
      assertEquals(2, notAcceptedByLeads.size());
      assertEquals("admin", desc.getNotAcceptedData().get(0).getName());
      assertEquals(1, desc.getNotAcceptedData().size());
      assertEquals("code", desc.getUnconfirmedContributor("c0de").getName());
      // getTakenIds counts names, and all four differ.
      assertEquals(4, desc.getTakenIds().size());
   }

   @Test
   public void applicationAndConfirmationErrors() throws Exception
   {
      writeAgreements(entry("taken", "0", "0", "0"));
      // Writes an existing, empty unconfirmed.xml next to agreements.xml for the confirmation
      // check below.
      Files.writeString(folder.getRoot().toPath().resolve("default/contributor/unconfirmed.xml"), "<agreements></agreements>");
      List<String> projects = Arrays.asList("forge");
      // A blank name counts as an unfilled field. Errors are compared with the text ConServer's
      // messages give for each key.
      assertEquals(server.getMessages().getString("notAllFieldsFilledError"), server.processApplication(" ", "a@localhost", "individual", projects, null, "0"));
      // taken is already a name in agreements.xml.
      assertEquals(server.getMessages().getString("nameAlreadyExistsError"), server.processApplication("taken", "a@localhost", "individual", projects, null, "0"));
      assertEquals(server.getMessages().getString("confirmationCodeInvalid"), server.confirm("0000"));
   }
}
