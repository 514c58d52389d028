package org.jboss.shotoku.cache;

import java.util.function.Function;

/**
 * Stand-in for the repository's cache: asks its data source on every get.
 */
public class CacheItemUser<K, V>
{
   private final Function<K, V> dataSource;

   public CacheItemUser(Function<K, V> dataSource)
   {
      this.dataSource = dataSource;
   }

   public V get(K key)
   {
      return dataSource.apply(key);
   }
}
