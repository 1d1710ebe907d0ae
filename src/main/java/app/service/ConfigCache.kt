/*
 * Keeps up to 20 configs keyed by app id. On a miss, create loads the stored entry from the
 * service database, decodes it and hands it to the service, then reads the resulting P_2 back from
 * the service's own config cache.
 */
package app.service

import cache.ObjectCache
import com.google.android.gms.internal.measurement.P_2
import common.Checks
import java.util.LinkedHashMap

@Suppress("UNCHECKED_CAST")
class ConfigCache(service: MeasurementService): ObjectCache(20) {
	
	val owner: MeasurementService = service

	override fun create(key: Any?): Any? {
		var config: P_2?
		val service = owner
		// The key must be a non-empty String, or the cast or the check throws.
		val appId = key as String

		Checks.checkNotEmpty(appId)
		service.ensureInitialized()
		Checks.checkNotEmpty(appId)
		val store = service.database.store
		Ensure.check(store)
		val entry = store.loadEntry(appId)
		// If the database has no entry, the miss stays a miss and create returns null.
		if (entry == null) {
			config = null
		} else {
			val logger = (service.app as AppService).logger
			AppService.checkInitialized(logger)
			logger.verbose.log(appId, "Populate EES config from database on cache miss. appId")
			val payload = entry.payload as ByteArray
			service.store(appId, service.decode(appId, payload))
			val lruCache = service.configCache
			val map = LinkedHashMap<Any?, Any?>()
			// The backing map is copied under the cache lock, so the lookup below runs without
			// holding it.
			synchronized(lruCache.lock) {
				val iterable = lruCache.backing.map.entries
				for (mapEntry in iterable) {
					map.put(mapEntry.key, mapEntry.value)
				}
			}
			// This is null if service.store did not put appId into the config cache.
			config = map.get(appId) as P_2?
		}
		return config
	}
}
