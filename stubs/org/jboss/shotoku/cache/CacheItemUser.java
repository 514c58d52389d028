package org.jboss.shotoku.cache;

/**
 * Stand-in for the repository's cache: asks its data source on every get.
 */
public class CacheItemUser<K, V>
{
   private final CacheItemDataSource<K, V> dataSource;

   public CacheItemUser(CacheItemDataSource<K, V> dataSource)
   {
      this.dataSource = dataSource;
   }

   public V get(K key)
   {
      return dataSource.load(key);
   }
}
