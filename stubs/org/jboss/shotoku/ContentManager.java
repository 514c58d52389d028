package org.jboss.shotoku;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jboss.shotoku.exceptions.ResourceDoesNotExist;

/**
 * Stand-in for the content repository: its nodes are the files under a root folder.
 */
public class ContentManager
{
   private final Path root;

   public ContentManager(String root)
   {
      this.root = Paths.get(root);
   }

   public Node getNode(String path) throws ResourceDoesNotExist
   {
      Path file = root.resolve(path);
      try
      {
         return new Node(file, Files.readString(file));
      }
      catch (IOException e)
      {
         throw new ResourceDoesNotExist(path);
      }
   }
}
