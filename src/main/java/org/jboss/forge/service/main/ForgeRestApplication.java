/*
 * Publishes the two injected REST resources under the /api path as JAX-RS singletons, so requests
 * reach these container-managed instances.
 */
package org.jboss.forge.service.main;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.jboss.forge.service.rest.CommandsResource;
import org.jboss.forge.service.rest.FilesystemResource;

@ApplicationPath("/api")
public class ForgeRestApplication extends Application
{

   @Inject
   CommandsResource commandsResource;

   @Inject
   FilesystemResource fileSystemResource;

   @Override
   public Set<Object> getSingletons()
   {
      // The fields are read only when the runtime calls this, so injection must already have
      // finished; an unset field would add null to the set.
      return new HashSet<>(Arrays.asList(commandsResource, fileSystemResource));
   }

}
