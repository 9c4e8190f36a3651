/*
 * Declares a key-value cache contract: deleting keys, storing string or byte pairs with or without
 * a lifetime, reading, listing keys by pattern, checking existence, flushing, sizing and pinging
 * the store.
 */
package cn.pelveza.cache;

import java.util.Set;

public interface CacheSupporter {
	
	public long del(final String... keys);
	
	public void set(final byte[] key, final byte[] value, final long liveTime);
	
	public void set(final String key, final String value, final long liveTime);
	
	public void set(final String key, final String value);
	
	public void set(final byte[] key, final byte[] value);
	
	public String get(final String key);
	
	public Set keys(String pattern);
	
	public boolean exists(final String key);
	
	public String flushDB();
	
	public long dbSize();
	
	public String ping();
}
