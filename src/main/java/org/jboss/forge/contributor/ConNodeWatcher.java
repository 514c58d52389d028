package org.jboss.forge.contributor;

import java.util.function.Function;

import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.aop.Inject;

/**
 * Data source of ConServer's cache: portal name to the descriptor of its agreements file.
 */
public class ConNodeWatcher implements Function<String, ConDescriptor>
{
   @Inject
   private ContentManager cm;

   /**
    * The path is PORTAL/contributor/agreements.xml. Checked exceptions are wrapped to fit the
    * Function signature.
    */
   public ConDescriptor apply(String portalName)
   {
      try
      {
         return new ConDescriptor(cm, portalName + "/" + ConServer.CONTRIBUTOR_DIR + "/" + ConServer.AGREEMENTS_XML);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }
}
