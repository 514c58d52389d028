package org.jboss.portal.api.node;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the portal's URL of a page: a path with query parameters.
 */
public class PortalNodeURL
{
   private final String path;
   private final Map<String, String> parameters = new LinkedHashMap<String, String>();

   public PortalNodeURL(String path)
   {
      this.path = path;
   }

   public void setParameter(String name, String value)
   {
      parameters.put(name, value);
   }

   public String toString()
   {
      StringBuilder url = new StringBuilder(path);
      String separator = "?";
      for (Map.Entry<String, String> parameter : parameters.entrySet())
      {
         url.append(separator).append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
               .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
         separator = "&";
      }
      return url.toString();
   }
}
