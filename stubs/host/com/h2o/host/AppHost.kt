/*
 * Stands in for the Android device that runs the app (the host): the launcher that opens the
 * manifest's launcher activity, the system parts Robolectric leaves undone (starting the
 * activities and services the app asks for, granted permissions, Bluetooth on), and the touch
 * screen, driven by commands typed on standard input, one a line.
 */
package com.h2o.host

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gzgamut.demo.SimulatedWearable
import com.h2o.stubs.server.LocalBackend
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Interceptor
import org.robolectric.internal.bytecode.MethodRef
import org.robolectric.internal.bytecode.MethodSignature
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.Function
import java.io.File
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import kotlin.system.exitProcess

/**
 * Runs inside Robolectric's sandbox through its JUnit runner (started by [main], not by the test
 * run: the name matches no test pattern), so the app sees an Android device.
 */
@RunWith(AppHost.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = [AppHost.HostContextImpl::class, AppHost.HostActivity::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppHost {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** The task's activities, bottom first; the last one is on screen. */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<Activity>()
    private var toastsSeen = 0

    @Test
    fun run() {
        // The application is created lazily, on first use: after the server is up.
        startServer()
        prepareDevice()
        attempt {
            launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName))
            advance(FRAME_MS * 4)
        }
        println(HELP)
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            if (line == "quit") break
            attempt {
                // Work that background threads posted while the person was typing runs first.
                settle()
                execute(line)
                advance(FRAME_MS * 4)
            }
        }
    }

    /** A crash is shown and the device goes on, as the person may still look at the screen. */
    private fun attempt(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            println("error: $e")
            e.printStackTrace(System.out)
        }
    }

    /** What a phone gives the app before it starts and Robolectric does not. */
    private fun prepareDevice() {
        // The phone's clock (see Runner), which `wait` moves on, starts at the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Frames come as the clock moves on; by default each one would move it on by itself, so
        // a running animation (a progress spinner) would race the clock ahead.
        ShadowChoreographer.setPaused(true)
        // The network reaches the internet (is validated), which WorkManager's network constraint
        // asks for.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The merged manifest's startup provider does this on a phone; library manifests are not
        // merged here.
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    /**
     * Starts the backend server stand-in (stubs/server) in this process on a free loopback port
     * and points the app at it by the api's system property, unless -Dh2o.api.baseUrl names a
     * server already.
     */
    private fun startServer() {
        LocalBackend.startForApp()
    }


    private fun execute(line: String) {
        val name = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "").trim()
        when (name) {
            "show" -> show()
            "tap" -> tap(arg.removeSurrounding("\""))
            "type" -> target(arg).let { (target, text) -> type(target, text) }
            "swipe" -> target(arg).let { (target, by) ->
                val (dx, dy) = by.split(Regex("\\s+")).map { it.toFloat() }
                swipe(target, dx, dy)
            }
            "back" -> back()
            "wait" -> pass(arg.toLong())
            "screenshot" -> screenshot(File(arg))
            "alarms" -> alarms()
            "notifications" -> notifications()
            "open" -> open(arg.toInt())
            "wearable" -> wearable(arg)
            "push" -> messaging { it.onMessageReceived(message(arg)) }
            "token" -> messaging { it.onNewToken(arg) }
            // An explicit start, as `adb shell am start -n` gives one: ".MainActivity" is in the app's package.
            "start" -> launch(Intent().setClassName(app, if (arg.startsWith(".")) app.packageName + arg else arg))
            else -> println(HELP)
        }
    }

    // The system: activities and the clock

    /** Runs the main looper's due tasks one at a time and follows the app's activity requests. */
    private fun settle() {
        do {
            while (!looper.isIdle) looper.runOneTask()
            val changed = followRequests()
        } while (changed || !looper.isIdle)
    }

    /** Moves the clock on by [ms], running each task when its time comes. */
    private fun advance(ms: Long) {
        val end = SystemClock.uptimeMillis() + ms
        while (true) {
            settle()
            val next = looper.nextScheduledTaskTime.toMillis()
            if (next == 0L || next > end) break
            ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(1, next - SystemClock.uptimeMillis())))
        }
        val left = end - SystemClock.uptimeMillis()
        if (left > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(left))
        settle()
    }

    /**
     * The first [REAL_TIME_MS] pass in real time as well, so that work on background threads
     * (network, files) keeps pace with the clock; the rest passes at once.
     */
    private fun pass(ms: Long) {
        var done = 0L
        while (done < ms) {
            val step = if (done < REAL_TIME_MS) minOf(ms - done, FRAME_MS) else ms - done
            if (done < REAL_TIME_MS) Thread.sleep(step)
            advance(step)
            done += step
        }
    }

    /** Starts the services and activities the app asked for, then closes the finished activities. */
    private fun followRequests(): Boolean {
        val served = HostContextImpl.followRequests()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        started.forEach { launch(it) }
        // finishAffinity closes the activities below in the task as well.
        for (closing in HostActivity.affinityFinished) {
            activities.takeWhile { it.get() !== closing }.forEach { it.get().finish() }
        }
        HostActivity.affinityFinished.clear()
        val finished = activities.filter { it.get().isFinishing }
        for (controller in finished) {
            if (controller.get() !in stopped) controller.pause().stop()
            controller.destroy()
            stopped.remove(controller.get())
            activities.remove(controller)
        }
        val top = activities.lastOrNull()
        if (top != null && top.get() in stopped) {
            stopped.remove(top.get())
            top.restart().resume().topActivityResumed(true)
        }
        if (finished.isNotEmpty() && top == null) println("(no activity left: the app is closed)")
        return served || started.isNotEmpty() || finished.isNotEmpty()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        // The system's own prompt: the person lets the app run in the background.
        if (intent.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
            return println("(battery optimization: allowed for the app)")
        }
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("(no activity of the app for $intent)")
            return
        }
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP ||
            intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            activities.forEach { it.get().finish() }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val at = activities.indexOfLast { it.get().javaClass.name == info.name }
            if (at >= 0) activities.drop(if (singleTop) at + 1 else at).forEach { it.get().finish() }
        }
        val top = activities.lastOrNull { !it.get().isFinishing }
        if (top != null && singleTop && top.get().javaClass.name == info.name) {
            top.newIntent(intent)
            return
        }
        val below = activities.lastOrNull()
        if (below != null && below.get() !in stopped) below.pause()
        val activityClass = Class.forName(info.name) as Class<Activity>
        activities += Robolectric.buildActivity(activityClass, intent.setClassName(app, info.name)).setup()
        if (below != null && below.get() !in stopped) {
            below.stop()
            stopped += below.get()
        }
    }

    // The screen

    /** The windows on screen, bottom first: the top activity's and those opened over it. */
    private fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.map { global.getRootView(it) }.filter { it.isShown }
        val decor = activities.lastOrNull()?.get()?.window?.decorView
        return roots.drop(maxOf(0, roots.indexOf(decor)))
    }

    private fun views(root: View): Sequence<View> = sequence {
        if (!root.isShown) return@sequence
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun composeNodes(view: View): Sequence<SemanticsNode> {
        if (view !is RootForTest) return emptySequence()
        fun walk(node: SemanticsNode): Sequence<SemanticsNode> =
            sequenceOf(node) + node.children.asSequence().flatMap { walk(it) }
        return walk(view.semanticsOwner.rootSemanticsNode)
    }

    /** The app's own view ids (R.id), shown even on views without text; library ids are not. */
    private val appIds by lazy {
        runCatching { Class.forName("${app.packageName}.R\$id").fields.map { it.name }.toSet() }
            .getOrDefault(emptySet())
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun texts(node: SemanticsNode): List<String> = with(node.config) {
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text, getOrNull(SemanticsProperties.TestTag)) +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    private fun show() {
        println("activity: ${activities.lastOrNull()?.get()?.javaClass?.name ?: "none"}")
        windows().forEachIndexed { i, root ->
            val title = (root.layoutParams as? WindowManager.LayoutParams)?.title ?: ""
            println("window $i: ${root.javaClass.simpleName} $title")
            for (view in views(root)) {
                val id = idName(view)
                val text = (view as? TextView)?.text?.toString().orEmpty()
                val hint = (view as? TextView)?.hint?.toString().orEmpty()
                val description = view.contentDescription?.toString().orEmpty()
                if (id in appIds || text.isNotEmpty() || description.isNotEmpty() || view is EditText) {
                    println(buildString {
                        append("  ${view.javaClass.simpleName}")
                        if (id != null) append(" #$id")
                        if (text.isNotEmpty() || view is EditText) append(" \"$text\"")
                        if (hint.isNotEmpty()) append(" hint \"$hint\"")
                        if (description.isNotEmpty()) append(" desc \"$description\"")
                        if (view is Checkable) append(if (view.isChecked) " [x]" else " [ ]")
                        if (!view.isEnabled) append(" (disabled)")
                    })
                }
                for (node in composeNodes(view)) {
                    val texts = texts(node)
                    val click = node.config.getOrNull(SemanticsActions.OnClick) != null
                    if (texts.isNotEmpty() || click) {
                        val shown = texts.joinToString(" / ") { "\"$it\"" }
                        val state = if (SemanticsProperties.Disabled in node.config) " (disabled)" else ""
                        println("  compose $shown${if (click) " (click)" else ""}$state")
                    }
                }
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) println("toast: \"${ShadowToast.getTextOfLatestToast()}\"")
        toastsSeen = ShadowToast.shownToastCount()
    }

    /**
     * The topmost view or Compose node whose id name, text or description is [target]; "id#n" is
     * the n-th view of that id in its window (list rows repeat their ids).
     */
    private fun find(target: String): Any? {
        // "<id>#<n>": the n-th shown view with that id, for a row of look-alike items.
        Regex("(\\w+)#(\\d+)").matchEntire(target)?.let { match ->
            val (id, n) = match.destructured
            return windows().asReversed().flatMap { views(it).toList() }.filter { idName(it) == id }.getOrNull(n.toInt() - 1)
        }
        for (root in windows().asReversed()) {
            val all = views(root).toList()
            // Later views draw over earlier ones (a fragment added over its activity's layout).
            all.lastOrNull { idName(it) == target }?.let { return it }
            // Text as it reads, without the spaces around it.
            all.lastOrNull { (it as? TextView)?.text?.toString()?.trim() == target || it.contentDescription?.toString() == target }
                ?.let { return it }
            for (view in all) composeNodes(view).firstOrNull { target in texts(it) }?.let { return ComposeNode(view, it) }
        }
        return null
    }

    /** A Compose node and the view that holds it: the node's bounds are in that view's window. */
    private class ComposeNode(val view: View, val node: SemanticsNode)

    /** A command's target, its first word or a text in double quotes, and the rest of the line. */
    private fun target(arg: String): Pair<String, String> =
        if (arg.startsWith("\"")) {
            arg.drop(1).substringBefore('"') to arg.drop(1).substringAfter('"', "").removePrefix(" ")
        } else {
            arg.substringBefore(' ') to arg.substringAfter(' ', "")
        }

    /**
     * The root of [target]'s window and, in that window, the centre of the target's visible part
     * (of the whole target when none of it shows).
     */
    private fun centre(target: Any): Pair<View, PointF> = when (target) {
        is ComposeNode -> target.view.rootView to target.node.boundsInWindow.center.let { PointF(it.x, it.y) }
        else -> {
            val view = target as View
            val visible = Rect()
            if (!view.getGlobalVisibleRect(visible)) {
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                visible.set(at[0], at[1], at[0] + view.width, at[1] + view.height)
            }
            view.rootView to PointF(visible.exactCenterX(), visible.exactCenterY())
        }
    }

    /**
     * A finger on [root]'s window, as the touch screen gives it: down at the first point, through
     * the others a frame apart, resting [restMs] on the last, then up. True when the window took
     * the touch.
     */
    private fun touch(root: View, points: List<PointF>, restMs: Long): Boolean {
        val downTime = SystemClock.uptimeMillis()
        fun send(action: Int, point: PointF): Boolean {
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            return root.dispatchTouchEvent(event).also { event.recycle() }
        }
        val taken = send(MotionEvent.ACTION_DOWN, points.first())
        for (point in points.drop(1)) {
            advance(FRAME_MS)
            send(MotionEvent.ACTION_MOVE, point)
        }
        advance(restMs)
        // A resting finger lifts with no speed: the list stops where it was dragged to.
        if (points.size > 1) send(MotionEvent.ACTION_MOVE, points.last())
        send(MotionEvent.ACTION_UP, points.last())
        return taken
    }

    private fun tap(target: String) {
        val found = find(target) ?: return println("no \"$target\" on screen")
        // A field's layout (TextInputLayout) takes the tap in its field, as `type` does.
        val (root, at) = centre((found as? View)?.let { views(it).filterIsInstance<EditText>().firstOrNull() } ?: found)
        // Up at once: a list redrawn meanwhile (a scan's rows, each second) would cancel the touch.
        // A list's item takes the click once its pressed state has shown.
        val taken = touch(root, listOf(at), 0)
        advance(ViewConfiguration.getPressedStateDuration().toLong())
        // A disabled view takes the touch but does nothing with it.
        println(if (taken && (found as? View)?.isEnabled != false) "tapped" else "nothing happens")
    }

    /** A finger dragged from [target]'s centre by [dx], [dy] dp, in ten frames, resting before it lifts. */
    private fun swipe(target: String, dx: Float, dy: Float) {
        val found = find(target) ?: return println("no \"$target\" on screen")
        val (root, from) = centre(found)
        val density = app.resources.displayMetrics.density
        val points = (0..10).map { PointF(from.x + dx * density * it / 10, from.y + dy * density * it / 10) }
        println(if (touch(root, points, ViewConfiguration.getTapTimeout().toLong() * 2)) "swiped" else "nothing moves")
    }

    private fun type(target: String, text: String) {
        when (val found = find(target)) {
            is View -> {
                val field = views(found).filterIsInstance<EditText>().firstOrNull()
                    ?: return println("no text field at \"$target\"")
                field.requestFocus()
                field.setText(text)
            }
            is ComposeNode -> {
                // A field's label is a node inside the field.
                var node: SemanticsNode? = found.node
                while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
                val action = node?.config?.getOrNull(SemanticsActions.SetText)?.action
                    ?: return println("no text field at \"$target\"")
                action(AnnotatedString(text))
            }
            else -> println("no \"$target\" on screen")
        }
    }

    /** The back key goes to the topmost window: a dialog or sheet if one is open. */
    private fun back() {
        val root = windows().lastOrNull() ?: return println("no window")
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun screenshot(file: File) {
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in windows()) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Robolectric leaves a dialog's window at the top; the phone places it by its gravity.
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            val frame = Rect(at[0], at[1], at[0] + root.width, at[1] + root.height)
            if (params != null && params.gravity != 0) {
                val screen = Rect(0, 0, bitmap.width, bitmap.height)
                Gravity.apply(params.gravity, root.width, root.height, screen, params.x, params.y, frame)
            }
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    /**
     * The messaging system hands the app's messaging service, created from the manifest as the
     * system does, a message or a new registration token.
     */
    private fun messaging(deliver: (FirebaseMessagingService) -> Unit) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        (HostContextImpl.service(intent)?.get() as? FirebaseMessagingService)?.let(deliver)
    }

    /** A message from the app's sender whose notification's title and text are [text]. */
    private fun message(text: String) = RemoteMessage(Bundle().apply {
        putString("from", app.packageName)
        putString("gcm.notification.title", text)
        putString("gcm.notification.body", text)
    })

    /**
     * The person moves the wearable out of reach and back; its PPG stream stalls; it refuses (or
     * accepts again) the notification setup.
     */
    private fun wearable(change: String) {
        when (change) {
            "away" -> SimulatedWearable.inRange = false
            "near" -> SimulatedWearable.inRange = true
            "stall" -> SimulatedWearable.ppgStalled = true
            "refuse", "accept" -> SimulatedWearable.refuseDescriptorWrite = change == "refuse"
            else -> println("wearable away | near | stall | refuse | accept")
        }
    }

    // The system: alarms and notifications

    /** Fires the alarms whose time has come; `wait` moves the clock on. */
    @Suppress("DEPRECATION") // the alarm's operation has no getter
    private fun alarms() {
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        val (due, later) = alarmManager.scheduledAlarms.partition {
            val now = if (it.getType() == AlarmManager.RTC || it.getType() == AlarmManager.RTC_WAKEUP) {
                ShadowSystem.currentTimeMillis()
            } else {
                SystemClock.elapsedRealtime()
            }
            it.getTriggerAtMs() <= now
        }
        due.forEach {
            println("alarm: ${it.operation?.let { operation -> shadowOf(operation).savedIntent } ?: it.tag}")
            alarmManager.fireAlarm(it)
        }
        println("${due.size} fired, ${later.size} later")
    }

    private fun notifications() {
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.activeNotifications.forEachIndexed { i, posted ->
            val extras = posted.notification.extras
            val title = extras.getCharSequence(Notification.EXTRA_TITLE)
            println("$i: $title - ${extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        if (manager.activeNotifications.isEmpty()) println("no notifications")
    }

    /** Taps a notification: sends its content intent and, when it auto-cancels, removes it. */
    private fun open(index: Int) {
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = manager.activeNotifications.getOrNull(index) ?: return println("no notification $index")
        val notification = posted.notification
        notification.contentIntent?.send() ?: println("it has no content intent")
        if (notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
    }

    /**
     * Robolectric's runner with the phone's one clock: the app's code, the framework and Material's
     * date pickers read the clock that `wait` moves on (their System.currentTimeMillis already does
     * once instrumented; [PhoneClock] adds the calendar and java.time reads). The host and the
     * server stand-in, another machine, keep the real clock.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun findInterceptors(): Collection<Interceptor> = super.findInterceptors() + PhoneClock()

        override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.h2o.")
                .addInstrumentedPackage("com.google.android.material.datepicker.")
                .doNotInstrumentPackage("com.h2o.host.")
                .doNotInstrumentPackage("com.h2o.stubs.")
                .build()
    }

    /**
     * Calendar.getInstance and java.time's now() at the phone's clock. (A `Date()` keeps the real
     * time: a constructor can't be intercepted.)
     */
    class PhoneClock : Interceptor(
        MethodRef(Calendar::class.java, "getInstance"), MethodRef(Instant::class.java, "now"),
        MethodRef(LocalDate::class.java, "now"), MethodRef(LocalDateTime::class.java, "now"),
        MethodRef(LocalTime::class.java, "now"),
    ) {
        // Robolectric calls the intercepted methods through getMethodHandle only.
        override fun handle(signature: MethodSignature): Function<Any, Any> = throw UnsupportedOperationException()

        override fun getMethodHandle(methodName: String, type: MethodType): MethodHandle {
            val lookup = MethodHandles.lookup()
            val owner = type.returnType()
            fun own(name: String, vararg parameters: Class<*>) =
                lookup.findStatic(PhoneClock::class.java, name, MethodType.methodType(parameters[0], parameters.drop(1)))
            if (owner == Calendar::class.java) {
                return MethodHandles.filterReturnValue(lookup.findStatic(owner, methodName, type), own("atNow", Calendar::class.java, Calendar::class.java))
            }
            val fromClock = lookup.findStatic(owner, methodName, MethodType.methodType(owner, Clock::class.java))
            return when (type.parameterList()) {
                emptyList<Class<*>>() -> MethodHandles.foldArguments(fromClock, own("clock", Clock::class.java))
                listOf(ZoneId::class.java) -> MethodHandles.filterArguments(fromClock, 0, own("clock", Clock::class.java, ZoneId::class.java))
                else -> fromClock
            }
        }

        companion object {
            @JvmStatic
            fun atNow(calendar: Calendar): Calendar = calendar.apply { timeInMillis = ShadowSystem.currentTimeMillis() }

            @JvmStatic
            fun clock(zone: ZoneId): Clock = Clock.fixed(Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()), zone)

            @JvmStatic
            fun clock(): Clock = clock(ZoneId.systemDefault())
        }
    }

    /** Hands the host each activity's finishAffinity, which Robolectric takes as a plain finish. */
    @Implements(Activity::class)
    class HostActivity : ShadowActivity() {
        @RealObject
        private lateinit var activity: Activity

        @Implementation
        override fun finishAffinity() {
            super.finishAffinity()
            affinityFinished += activity
        }

        companion object {
            val affinityFinished = mutableListOf<Activity>()
        }
    }

    /**
     * Starts and binds the app's services as the system does; Robolectric only records the
     * requests and hands a bound connection no binder. The host runs the requests in the order
     * made, between the main looper's tasks.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    class HostContextImpl : ShadowContextImpl() {

        @Implementation
        override fun startService(service: Intent): ComponentName? =
            super.startService(service).also { requests += { start(service) } }

        @Implementation
        override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
            requests += { bind(service, conn) }
            return true
        }

        @Implementation
        override fun unbindService(conn: ServiceConnection) {
        }

        @Implementation
        override fun stopService(name: Intent): Boolean {
            requests += {
                binders.remove(name.component?.className)
                services.remove(name.component?.className)?.destroy()
            }
            return name.component?.className in services
        }

        companion object {
            private val requests = ArrayDeque<() -> Unit>()
            private val services = mutableMapOf<String, ServiceController<out Service>>()
            private val binders = mutableMapOf<String, IBinder?>()
            private var startId = 0

            /** Runs the service requests made so far; false when there were none. */
            fun followRequests(): Boolean {
                if (requests.isEmpty()) return false
                while (requests.isNotEmpty()) requests.removeFirst()()
                return true
            }

            private fun start(intent: Intent) {
                service(intent)?.get()?.onStartCommand(intent, 0, ++startId)
            }

            private fun bind(intent: Intent, conn: ServiceConnection) {
                val service = service(intent)?.get() ?: return
                val binder = binders.getOrPut(service.javaClass.name) { service.onBind(intent) }
                conn.onServiceConnected(ComponentName(service, service.javaClass), binder)
            }

            @Suppress("UNCHECKED_CAST")
            fun service(intent: Intent): ServiceController<out Service>? {
                val app = RuntimeEnvironment.getApplication()
                val name = intent.component?.className
                    ?: app.packageManager.resolveService(intent, 0)?.serviceInfo?.name
                    ?: return null.also { println("(no service of the app for $intent)") }
                return services.getOrPut(name) {
                    Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
                }
            }
        }
    }

    companion object {
        /** One frame; the screen is drawn and composed once a frame. */
        private const val FRAME_MS = 16L
        private const val REAL_TIME_MS = 2000L

        private val HELP = """
            commands: show | tap <id or text> | type <id> <text> | swipe <id or text> <dx> <dy> |
              back | wait <ms> | screenshot <file.png> | alarms | notifications | open <n> |
              push <text> | token <value> | start <activity> |
              wearable away|near|stall|refuse|accept | quit
        """.trimIndent()

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
