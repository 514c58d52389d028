/*
 * Starts the REST service on the JDK's built-in HTTP server. start reads the settings once and
 * builds one ContentManager over content.root. It registers that manager and a woven ConServer as
 * constants in an HK2 service locator, then has the locator build ForgeRestApplication, so
 * resources receive those same instances. The listening address is the server setting followed by
 * ForgeRestApplication's ApplicationPath value.
 */
package org.jboss.forge.service.main;

import java.net.URI;
import java.util.Properties;

import javax.ws.rs.ApplicationPath;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.jboss.forge.common.ForgeHelper;
import org.jboss.forge.contributor.ConServer;
import org.jboss.forge.service.rest.CommandsResource;
import org.jboss.forge.service.rest.FilesystemResource;
import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.aop.Weaver;

import com.sun.net.httpserver.HttpServer;

public class Main
{
   public static void main(String[] args) throws Exception
   {
      start();
   }

   static HttpServer start() throws Exception
   {
      Properties properties = ForgeHelper.getProperties();
      ContentManager cm = new ContentManager(properties.getProperty("content.root"));
      ServiceLocator locator = ServiceLocatorUtilities.createAndPopulateServiceLocator();
      ServiceLocatorUtilities.addOneConstant(locator, cm, null, ContentManager.class);
      // Weaving must come first: the locator hands out this exact object, so any field not filled
      // here would stay null for every request.
      ServiceLocatorUtilities.addOneConstant(locator, Weaver.weave(new ConServer(), cm), null, ConServer.class);
      ServiceLocatorUtilities.addClasses(locator, CommandsResource.class, FilesystemResource.class);
      ForgeRestApplication app = locator.createAndInitialize(ForgeRestApplication.class);
      URI uri = URI.create(properties.getProperty("server") + ForgeRestApplication.class.getAnnotation(ApplicationPath.class).value());
      // The server is listening when this returns, so callers can send requests right after start.
      HttpServer server = JdkHttpServerFactory.createHttpServer(uri, ResourceConfig.forApplication(app), locator);
      System.out.println("Serving " + uri);
      return server;
   }
}
