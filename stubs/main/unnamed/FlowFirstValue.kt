/*
 * Stand-in for kotlinx's Flow.first() in extension form (the call form firstValue(flow) lives in
 * CoreFlows.kt; one file each avoids a JVM signature clash).
 */
package unnamed

import kotlinx.coroutines.flow.first

suspend fun <T> kotlinx.coroutines.flow.Flow<T>.firstValue(): T = first()
