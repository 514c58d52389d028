/*
 * Exposes ConServer's contributor workflow as plain-text HTTP commands under /commands. GET lists
 * projects or confirms a mailed code. Each POST form names an entry, which is looked up by exact
 * name in the list for its stage (waiting for leads or waiting for the admin) and passed to the
 * matching ConServer call. ConServer replies with error text, sent as 400, or a success flag, sent
 * as 500 when false. Success is 204 with no body, and a name not in the list is 404.
 */
package org.jboss.forge.service.rest;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.forge.contributor.ConDataBean;
import org.jboss.forge.contributor.ConDescriptor;
import org.jboss.forge.contributor.ConServer;
import org.jboss.forge.contributor.FacesTools;

@Path("/commands")
@Produces(MediaType.TEXT_PLAIN)
public class CommandsResource
{
   @Inject
   ConServer conServer;

   @GET
   public Response projects(@QueryParam("confirm") String code)
   {
      // A confirm parameter turns the listing into a confirmation; an empty value still counts as
      // present.
      if (code != null)
      {
         return answer(conServer.confirm(code));
      }
      String projects = "";
      // Writes one name=id line per project in the map's order; the test expects
      // "Forge=forge\nRoaster=roaster\n".
      for (Map.Entry<String, String> project : conServer.getProjectsNameIds().entrySet())
      {
         projects += project.getKey() + "=" + project.getValue() + "\n";
      }
      return Response.ok(projects).build();
   }

   @POST
   @Path("/apply")
   public Response apply(@FormParam("name") String name, @FormParam("email") String email, @FormParam("type") String type,
         @FormParam("project") List<String> projects, @FormParam("login") String login, @FormParam("committer") String committer)
   {
      return answer(conServer.processApplication(name, email, type, projects, login, committer));
   }

   @POST
   @Path("/acceptByLead")
   public Response acceptByLead(@FormParam("user") String user, @FormParam("name") String name)
   {
      // Sets the per-thread user from the form before the call, because FacesTools reads the
      // acting lead from it.
      FacesTools.setUserName(user);
      // Only entries still waiting for some lead can be found, so a name every lead has accepted
      // gives 404.
      return answer(conServer.acceptByProjectLead(find(getDesc().getNotAcceptedByLeadsData(), name)));
   }

   @POST
   @Path("/deleteByLead")
   public Response deleteByLead(@FormParam("name") String name, @FormParam("comment") String comment)
   {
      return answer(conServer.deleteByLead(find(getDesc().getNotAcceptedByLeadsData(), name), comment));
   }

   @POST
   @Path("/accept")
   public Response accept(@FormParam("name") String name)
   {
      // accept and delete search only entries that every lead has accepted and whose accepted
      // value is still "0".
      return answer(conServer.accept(find(getDesc().getNotAcceptedData(), name)));
   }

   @POST
   @Path("/delete")
   public Response delete(@FormParam("name") String name, @FormParam("comment") String comment)
   {
      return answer(conServer.delete(find(getDesc().getNotAcceptedData(), name), comment));
   }

   private ConDescriptor getDesc()
   {
      // Reads the portal name from the settings on each request.
      return conServer.getDesc(FacesTools.getPortalName());
   }

   private static ConDataBean find(List<ConDataBean> contributors, String name)
   {
      for (ConDataBean contributor : contributors)
      {
         if (contributor.getName().equals(name))
         {
            return contributor;
         }
      }
      // JAX-RS turns NotFoundException into a 404 response; the test relies on this after a
      // deletion.
      throw new NotFoundException();
   }

   private static Response answer(String error)
   {
      // Null means success; any text is returned to the client as the error message.
      return error == null ? Response.noContent().build() : Response.status(Response.Status.BAD_REQUEST).entity(error).build();
   }

   private static Response answer(boolean success)
   {
      return success ? Response.noContent().build() : Response.serverError().build();
   }
}
