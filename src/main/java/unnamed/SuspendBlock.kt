/*
 * Runs one of many small suspend actions, picked by the kind code given at construction, with the
 * captured first and second values and sometimes the invocation argument. Most branches cast these
 * values to the types they expect, call one collaborator and return Unit. Some branches return a
 * delegate's result, and a few never return normally because they loop or suspend until cancelled.
 * A kind code that does not match the argument types fails with a ClassCastException when the
 * block is invoked.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.textclassifier.TextClassifier
import app.miverio.maxablock.vpn.DnsVpnService
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Several suspend blocks in one class, chosen by [kind]. [first] and [second] hold the captured
 * values; some blocks work on the invocation argument instead.
 */
class SuspendBlock private constructor(private val kind: Byte, private val first: Any?, private val second: Any?) :
    suspend (Any?) -> Any? {

    /**
     * Used by kinds that need only one captured value: first stays null and the action reads
     * second, plus the invocation argument where needed.
     */
    constructor(second: Any?, kind: Byte) : this(kind, null, second)

    constructor(first: Any?, second: Any?, kind: Byte) : this(kind, first, second)

    /**
     * Always builds kind 13, with core stored as first and transform as second; options is not
     * stored.
     */
    constructor(core: StoreCore, options: StoreOptions?, transform: StoreTransform) : this(13, core, transform)

    /**
     * Dispatches on kind. Branches 13, 18, 23, 27 and 28 return what their delegate returns, and
     * the other branches return Unit or null.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                (first as InteractionEmitter).emit(second as InteractionStart)
                Unit
            }

            1 -> {
                (first as InteractionEmitter).emit(second as InteractionEnd)
                Unit
            }

            2 -> {
                val session = input as InputSessionScope
                val owner = second as TextInputOwner
                // Never resumes, so this suspends until cancelled. The session is started and
                // stored first, and CancelHandler gets the session and owner when cancellation
                // happens.
                suspendCancellableCoroutine<Nothing> { continuation ->
                    val service = owner.inputService
                    val platform = service.platformService
                    platform.startInput()
                    service.currentSession.set(InputSession(service, platform))
                    continuation.invokeOnCancellation(CancelHandler(session, owner, 1))
                }
            }

            3 -> {
                val scope = input as TaskScope
                // Checks on every frame whether the anchor moved on screen and repositions the popup
                while (CoroutineSupport.isActive(scope)) {
                    // When the context has an animationPolicy element, Failures.unsupported is
                    // called and the block returns null instead of looping.
                    if (coroutineContext[ContextKeys.animationPolicy] != null) {
                        Failures.unsupported()
                        return null
                    }
                    // Waits for the next frame, so the position check runs at most once per frame.
                    FrameClocks.of(coroutineContext).withFrameNanos(FrameCallback(10))
                    val popup = second as PopupView
                    val location = popup.locationOnScreen
                    if (popup.isAttachedToWindow) {
                        // The old coordinates are read out before getLocationOnScreen overwrites
                        // the same array; the popup is only repositioned when x or y differ.
                        val oldX = location[0]
                        val oldY = location[1]
                        popup.anchorView.getLocationOnScreen(location)
                        if (oldX != location[0] || oldY != location[1]) {
                            popup.updatePosition()
                        }
                    }
                }
                Unit
            }

            4 -> {
                val producer = input as ConstraintsHolder
                val watcher = second as ConstraintWatcher
                val listener = TrackingListener(watcher, producer)
                val tracker = watcher.tracker
                // The tracker lock guards both the listener set and currentState, so adding a
                // listener and reading the state happen together.
                synchronized(tracker.lock) {
                    // A listener already in the set makes add return false, so nothing is sent.
                    if (tracker.listeners.add(listener)) {
                        // Only the first listener reads the system state and starts tracking.
                        // Later listeners reuse currentState.
                        if (tracker.listeners.size == 1) {
                            tracker.currentState = tracker.readSystemState()
                            WorkLogger.get().debug(
                                TrackerTags.TAG,
                                tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                            )
                            tracker.startTracking()
                        }
                        val status = if (watcher.isConstrained(tracker.currentState)) {
                            ConstraintState(watcher.reason())
                        } else {
                            ConstraintsSatisfied.INSTANCE
                        }
                        // The current status is sent right away, so a new subscriber never waits
                        // for the next change.
                        producer.trySend(status)
                    }
                }
                // Suspends until the producer closes and hands watcher and listener to
                // ListenerRemoval for that moment.
                ProducerSupport.awaitClose(producer, ListenerRemoval(watcher, listener, 7))
                Unit
            }

            5 -> {
                Operations.execute(first as ApplyTarget, second as ApplyRequest)
                Unit
            }

            6 -> {
                EventFlow.collect((first as InteractionEmitter).interactions, ForwardingCollector(second as InteractionState, 1))
                Unit
            }

            7 -> {
                (second as ChannelSource).collectTo(input as ConstraintsHolder)
                Unit
            }

            8 -> {
                (second as FlowSource).collectInto(input as Collector)
                Unit
            }

            9 -> {
                val state = first as DismissState
                val offset = state.offset
                // Animates the offset back to zero: a value of 120 is animated by -120. The
                // visibility flag is cleared and the callback runs only after animateBy returns.
                offset.animateBy(0.0f - offset.value)
                state.visibility.visible.setValue(false)
                (second as Runnable).run()
                Unit
            }

            10 -> {
                val manager = first as TextFieldManager
                val mapping = manager.offsetMapping
                val selection = manager.value().selection
                // The upper 32 bits of the packed selection value are taken as the original offset
                // and mapped to the transformed text.
                val offset = mapping.originalToTransformed((selection shr 32).toInt())
                val result = manager.layoutState?.current()!!.value
                // The offset is clamped to the layout text, so offset 12 on a 10-character text
                // asks for the cursor rectangle at 10.
                val rect = result.cursorRect(offset.coerceIn(0, result.layoutInput.text.text.length))
                (second as ViewRequester).bringIntoView(rect)
                Unit
            }

            11 -> {
                val handler = first as InputHandler
                val manager = second as TextFieldManager
                CoroutineSupport.runInScope(
                    ScopedTask(handler, InputDefaults.DEFAULT, ManagerCallback(manager, 1), null, 7)
                )
                Unit
            }

            12 -> {
                Operations.batcher.submit(second as List<*>, input as BatchContext)
                Unit
            }

            // Runs a TransformTask built from the transform and core, and returns its result.
            13 -> Scopes.run(TransformTask(second as StoreTransform, first as StoreCore, null))

            14 -> {
                (second as StoreCore).process(input as StoreMessage)
                Unit
            }

            // The input pairs a number with a FilterStatus, and the number is passed to the
            // notification builder as a long.
            15 -> {
                val update = input as Tuple
                val longValue = (update.first as Number).toLong()
                val status = update.second as FilterStatus
                // Mode OFF skips the notification, but the 2000 ms delay below still applies.
                // Notification id 1 is reused, so each update replaces the last one.
                if (status.mode != FilterMode.OFF) {
                    val service = second as DnsVpnService
                    service.getSystemService(NotificationManager::class.java)!!
                        .notify(1, StatusNotifications.build(service, longValue, status))
                }
                ErrorUtils.delay(2000L)
                Unit
            }

            16 -> {
                val svc = second as DnsVpnService
                // Takes the first value of the repository's shared settings.
                val config = CoroutineSupport.first(svc.getState().settingsShared) as TunnelConfig
                // A failing establishTunnel is logged and gives null, so no descriptor is stored
                // and no thread starts.
                val tunnel: ParcelFileDescriptor? = try { svc.establishTunnel(config) } catch (ex: Exception) {
                    Log.e("DnsVpnService", "Cannot establish the tunnel", ex); null
                }
                if (tunnel != null) {
                    svc.tunnelDescriptor = tunnel
                    // The tunnel is served on its own thread named dns-tunnel, which gets the
                    // service and the descriptor.
                    Thread(ServiceTask(svc, tunnel, 5), "dns-tunnel").start()
                }
                Unit
            }

            17 -> {
                val list = ArrayList<Any?>()
                EventFlow.collect((first as InteractionEmitter).interactions, StateCollector(list, second as MutableState, 4))
                Unit
            }

            18 -> Streams.consume(first as EventSource, second as ScopedTask)

            // The loop has no exit, so this branch never returns normally.
            19 -> {
                val pref = second as MutableState
                val ctx = first as Context
                // Reports every five seconds whether a non-VPN network uses a private DNS server
                while (true) {
                    var isPrivate = false
                    // privateDnsServerName exists from API 28, so older devices always report
                    // false.
                    if (Build.VERSION.SDK_INT >= 28) {
                        val cm = ctx.getSystemService(ConnectivityManager::class.java)
                        if (cm != null) {
                            loop@ for (netw in cm.allNetworks) {
                                val caps = cm.getNetworkCapabilities(netw)
                                val lp = cm.getLinkProperties(netw)
                                // Networks with null capabilities or VPN transport are skipped.
                                // The first other network with a private DNS server name sets true
                                // and ends the scan.
                                if (caps != null && (!caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && lp?.privateDnsServerName != null)) {
                                    isPrivate = true
                                    break@loop
                                }
                            }
                        }
                    }
                    // The value is written on every pass, even when it has not changed.
                    pref.setValue(isPrivate)
                    ErrorUtils.delay(5000L)
                }
            }

            20 -> {
                (first as MessageHost).show(MessageRequest(second as String, MessageDuration.Short))
                Unit
            }

            21 -> {
                StoreEdits.edit((first as SettingsModel).settings.store, EditBlock(second as OptionValue, null, 6))
                Unit
            }

            22 -> {
                StoreEdits.edit((first as SettingsModel).settings.store, EditBlock(second as SelectionValue, null, 7))
                Unit
            }

            23 -> (first as StateStream).collect(ForwardingCollector(second as StateObserver, 5))

            // Waits 1000 ms and then sends ConstraintState(7) to the holder, as the log text
            // describes.
            24 -> {
                val h = second as ConstraintsHolder
                ErrorUtils.delay(1000L)
                WorkLogger.get().debug(
                    NetworkTags.TAG,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                h.trySend(ConstraintState(7))
                Unit
            }

            25 -> {
                (first as ScrollHost).scrollable.scroll(ScrollPriority.UserInput, second as suspend (Any?) -> Any?)
                Unit
            }

            26 -> {
                // A helper job runs in the input scope while the pending result is awaited. The
                // finally block cancels it whether await returns or throws.
                val job = Launches.launch(input as TaskScope, null, null, IdleTask(2, null), 3)
                try {
                    (second as PendingResult).await()
                } finally {
                    job.cancel(null)
                }
            }

            // Calls the function in first with the input in second and returns its result.
            27 -> (first as suspend (InvocationInput) -> Any?)(second as InvocationInput)

            // A null classifier gives null without calling the function.
            28 -> {
                val classifier = first as TextClassifier?
                if (classifier != null) (second as suspend (TextClassifier) -> Any?)(classifier) else null
            }

            else -> {
                // Any kind outside 0 to 28 lands here and collects the host's interactions in the
                // input scope.
                val scope = input as TaskScope
                val host = second as InteractionHost
                EventFlow.collect(host.interactionSource.interactions, StateCollector(host, scope, 5))
                Unit
            }
        }
    }
}
