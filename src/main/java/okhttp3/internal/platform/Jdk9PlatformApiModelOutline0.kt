/*
 * Static helpers that create a ResourcesLoader, read a ClassValue entry for a class, or do
 * nothing.
 */
package okhttp3.internal.platform

import android.content.res.loader.ResourcesLoader

object Jdk9PlatformApiModelOutline0 {
    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }

    /**
     * ClassValue.get computes the value on the first lookup for a class and reuses it afterwards.
     */
    @JvmStatic
    fun getCachedValue(classValueCtorCache: ClassValue<*>, expectedClass: java.lang.Class<*>?): Any? {
        return classValueCtorCache.get(expectedClass)
    }

    @JvmStatic
    fun noOp() {}
}
