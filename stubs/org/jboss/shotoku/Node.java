package org.jboss.shotoku;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jboss.shotoku.exceptions.SaveException;

/**
 * Stand-in for a node of the content repository: one file, written back on save.
 */
public class Node
{
   private final Path file;
   private String content;

   Node(Path file, String content)
   {
      this.file = file;
      this.content = content;
   }

   public String getContent()
   {
      return content;
   }

   public void setContent(String content)
   {
      this.content = content;
   }

   public void save(String comment) throws SaveException
   {
      try
      {
         Files.writeString(file, content);
      }
      catch (IOException e)
      {
         throw new SaveException(e);
      }
   }
}
