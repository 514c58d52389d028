/*
 * Reads the application's settings and sends mail with them. getProperties loads forge.properties
 * from the classpath again on every call and lets system properties override its entries. That
 * means a system property set before a call takes effect. postMail builds its mail session from
 * those same settings, so mail.* entries there configure the transport.
 */
package org.jboss.forge.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ForgeHelper
{
   public static String replace(String text, String oldText, String newText)
   {
      // Replaces every occurrence literally, with no regular expressions.
      return text.replace(oldText, newText);
   }

   /**
    * The settings file forge.properties; a system property of the same name overrides an entry.
    */
   public static Properties getProperties()
   {
      Properties properties = new Properties();
      try (InputStream in = ForgeHelper.class.getResourceAsStream("/forge.properties"))
      {
         properties.load(in);
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
      // Only keys already in the file are looked up, so a system property whose key the file lacks
      // is never added. Example: server=x in the file and -Dserver=y give y.
      for (String key : properties.stringPropertyNames())
      {
         properties.setProperty(key, System.getProperty(key, properties.getProperty(key)));
      }
      return properties;
   }

   public static void postMail(String to, String subject, String text, String from) throws MessagingException
   {
      MimeMessage message = new MimeMessage(Session.getInstance(getProperties()));
      message.setFrom(new InternetAddress(from));
      // This overload parses a comma-separated address list, so to may name several recipients.
      message.setRecipients(Message.RecipientType.TO, to);
      message.setSubject(subject);
      message.setText(text);
      Transport.send(message);
   }
}
