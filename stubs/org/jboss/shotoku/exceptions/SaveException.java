package org.jboss.shotoku.exceptions;

/**
 * Stand-in: a node of the content repository could not be written.
 */
public class SaveException extends Exception
{
   public SaveException(Throwable cause)
   {
      super(cause);
   }
}
