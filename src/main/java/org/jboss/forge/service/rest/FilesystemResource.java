/*
 * Serves the text of any content-repository node at GET /filesystem/PATH, passing the path
 * unchanged to ContentManager.getNode. The tests read the agreement files through it.
 */
package org.jboss.forge.service.rest;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.exceptions.ResourceDoesNotExist;

@Path("/filesystem")
public class FilesystemResource
{
   @Inject
   ContentManager cm;

   /**
    * The pattern .+ lets the path parameter span slashes, so default/contributor/agreements.xml
    * arrives whole.
    */
   @GET
   @Path("{path: .+}")
   @Produces(MediaType.TEXT_PLAIN)
   public String read(@PathParam("path") String path)
   {
      try
      {
         return cm.getNode(path).getContent();
      }
      catch (ResourceDoesNotExist e)
      {
         // A missing node gives 404 instead of a server error.
         throw new NotFoundException(e);
      }
   }
}
