package org.jboss.shotoku.aop;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.jboss.shotoku.ContentManager;
import org.jboss.shotoku.cache.CacheItemUser;

/**
 * Stand-in for the repository's AOP weaving: fills the {@link Inject} and {@link CacheItemInject}
 * fields of an object.
 */
public class Weaver
{
   public static <T> T weave(T target, ContentManager cm) throws ReflectiveOperationException
   {
      for (Field field : target.getClass().getDeclaredFields())
      {
         field.setAccessible(true);
         if (field.isAnnotationPresent(Inject.class))
         {
            field.set(target, cm);
         }
         else if (field.isAnnotationPresent(CacheItemInject.class))
         {
            Object dataSource = field.getAnnotation(CacheItemInject.class).dataSource().getDeclaredConstructor().newInstance();
            field.set(target, new CacheItemUser<Object, Object>((Function<Object, Object>) weave(dataSource, cm)));
         }
      }
      return target;
   }
}
