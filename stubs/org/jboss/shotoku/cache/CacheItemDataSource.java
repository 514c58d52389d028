package org.jboss.shotoku.cache;

/**
 * Stand-in: what a {@link CacheItemUser} asks for the value of a key.
 */
public interface CacheItemDataSource<K, V>
{
   V load(K key);
}
