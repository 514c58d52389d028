package org.jboss.shotoku.exceptions;

/**
 * Stand-in: the content repository holds no node at the path.
 */
public class ResourceDoesNotExist extends Exception
{
   public ResourceDoesNotExist(String path)
   {
      super(path);
   }
}
