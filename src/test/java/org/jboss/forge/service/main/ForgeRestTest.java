/*
 * Runs the whole service over HTTP against a temporary content root and an in-process SMTP server,
 * following one applicant through the workflow. start sets content.root, server and mail.smtp.port
 * as system properties to override the same-named settings, then starts the server once for the
 * class. Every test begins with empty agreement files, so later tests repeat earlier steps by
 * calling them: apply, confirm, accept by each lead, then accept or delete by the admin. mails
 * checks who is mailed at each step.
 */
package org.jboss.forge.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ForgeRestTest
{
   @ClassRule
   public static final TemporaryFolder folder = new TemporaryFolder();
   /**
    * ServerSetupTest.SMTP listens on 3025, the port set as mail.smtp.port below, and the rule runs
    * a fresh mail server around each test.
    */
   @Rule
   public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP);

   /**
    * Holds the confirmation path from this test's apply call; each test gets a new instance, so it
    * is set and used within one test.
    */
   private String link;

   @BeforeClass
   public static void start() throws Exception
   {
      folder.newFolder("default", "contributor");
      // These must be set before Main.start, which reads content.root and server once. postMail
      // reads the settings again on each send.
      System.setProperty("content.root", folder.getRoot().getPath());
      System.setProperty("server", "http://localhost:18080");
      System.setProperty("mail.smtp.port", "3025");
      Main.start();
   }

   @Before
   public void emptyFiles() throws Exception
   {
      // Both files start as an empty agreements root, so each test's state comes only from the
      // steps it runs.
      for (String file : new String[] { "agreements.xml", "unconfirmed.xml" })
      {
         Files.writeString(folder.getRoot().toPath().resolve("default/contributor/" + file), "<agreements></agreements>");
      }
   }

   private static HttpResponse<String> send(String path, String form) throws Exception
   {
      // Appends the path to the /api base; a link such as /commands?confirm=... keeps its query.
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:18080/api" + path));
      if (form != null)
      {
         // Without a form the request stays a GET; with one it becomes a form POST, which the
         // FormParam methods need.
         request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
      }
      return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   private static String file(String name) throws Exception
   {
      return send("/filesystem/default/contributor/" + name, null).body();
   }

   // the sorted recipients of the mails since the last call, then the text of one of them
   private String mails() throws Exception
   {
      Set<String> recipients = new TreeSet<String>();
      String text = "";
      for (MimeMessage message : mail.getReceivedMessages())
      {
         // Only each message's first recipient is recorded. The TreeSet sorts and removes
         // duplicates, so mails to bob, alice and bob give "alice@localhost bob@localhost".
         recipients.add(message.getAllRecipients()[0].toString());
         // Only the body of the last message received is kept.
         text = GreenMailUtil.getBody(message);
      }
      // Purging means each call sees only the mails sent since the previous call.
      mail.purgeEmailFromAllMailboxes();
      return String.join(" ", recipients) + "\n" + text;
   }

   @Test
   public void projects() throws Exception
   {
      // The project list comes from the settings as name=id lines.
      assertEquals("Forge=forge\nRoaster=roaster\n", send("/commands", null).body());
   }

   @Test
   public void apply() throws Exception
   {
      assertEquals(204, send("/commands/apply", "name=Ann&email=ann@localhost&type=individual&project=forge&project=roaster&committer=1").statusCode());
      assertTrue(file("unconfirmed.xml").contains("<name>Ann</name>"));
      String mails = mails();
      // (?s) lets .* cross line breaks; the code after confirm= must be one or more lowercase hex
      // digits.
      assertTrue(mails.matches("(?s)ann@localhost\nDear Ann,.* http://localhost:18080/api/commands\\?confirm=[0-9a-f]+"));
      // Keeps everything from /commands? to the end, which send appends to the /api base.
      link = mails.substring(mails.indexOf("/commands?"));
   }

   @Test
   public void confirmByTheMailedLink() throws Exception
   {
      apply();
      assertEquals(204, send(link, null).statusCode());
      assertTrue(file("agreements.xml").contains("<name>Ann</name><email>ann@localhost</email><accepted>0</accepted>"));
      // Both addresses are mailed after confirmation; sorting puts alice first whatever the
      // sending order.
      assertTrue(mails().startsWith("alice@localhost bob@localhost\n"));
   }

   @Test
   public void acceptByLead() throws Exception
   {
      confirmByTheMailedLink();
      // alice accepts for forge only, so roaster stays at 0 until bob accepts below.
      assertEquals(204, send("/commands/acceptByLead", "user=alice&name=Ann").statusCode());
      assertTrue(file("agreements.xml").contains("<project id=\"forge\">1</project><project id=\"roaster\">0</project>"));
      assertTrue(mails().startsWith("alice@localhost\n"));
      assertEquals(204, send("/commands/acceptByLead", "user=bob&name=Ann").statusCode());
      // Once the last lead accepts, admin is mailed as well.
      assertTrue(mails().startsWith("admin@localhost bob@localhost\n"));
   }

   @Test
   public void acceptMailsApplicantAdminAndJira() throws Exception
   {
      acceptByLead();
      assertEquals(204, send("/commands/accept", "name=Ann").statusCode());
      assertTrue(file("agreements.xml").contains("<accepted>1</accepted>"));
      // Accept mails admin, the applicant and jira, listed in sorted order.
      assertTrue(mails().startsWith("admin@localhost ann@localhost jira@localhost\n"));
   }

   @Test
   public void deleteMailsTheComment() throws Exception
   {
      acceptByLead();
      assertEquals(204, send("/commands/delete", "name=Ann&comment=Sorry").statusCode());
      // Deleting removes the entry and leaves the empty root.
      assertEquals("<agreements></agreements>", file("agreements.xml"));
      assertTrue(mails().endsWith("rejected: Sorry"));
   }

   @Test
   public void deleteByLeadWithoutComment() throws Exception
   {
      confirmByTheMailedLink();
      assertEquals(204, send("/commands/deleteByLead", "name=Ann").statusCode());
      assertEquals("<agreements></agreements>", file("agreements.xml"));
      // Without a comment the text ends with "rejected." instead of "rejected: COMMENT".
      assertTrue(mails().endsWith("rejected."));
      // The entry is gone, so the lookup in CommandsResource throws NotFoundException and the
      // answer is 404.
      assertEquals(404, send("/commands/deleteByLead", "name=Ann").statusCode());
   }

   @Test
   public void filesystemAnswers404ForAMissingFile() throws Exception
   {
      // FilesystemResource turns ResourceDoesNotExist into 404.
      assertEquals(404, send("/filesystem/default/none.xml", null).statusCode());
   }
}
