/*
 * Plays a frame-by-frame bitmap animation in which each AnimationFrame covers a time span measured
 * from the start, and onDraw draws the queued Frame whose absolute time window covers the current
 * uptime. After drawing, onDraw asks RenderHandler, which runs on one shared HandlerThread, to
 * decode up to four of the following frames. Each decoded Frame comes back through a Messenger to
 * drawingHandler on the main thread, which moves it from renderQueue into drawingQueue and
 * redraws. Frames and listeners are set up while stopped; start() clears the queues and enables
 * drawing, and stop() or detaching clears them and recycles their bitmaps.
 */
package com.welveza.core4.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.welveza.core4.R
import com.welveza.core4.util.lazyFast
import java.util.LinkedList
import java.util.Locale
import kotlin.math.min

/**
 * Frame-by-frame animation view. Frames are decoded ahead of time on a shared background thread
 * and drawn centered once their scheduled time is reached.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class FrameAnimationView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * Ties a frame definition to an absolute uptime; for example, an origin spanning 100..250 that
   * starts at 5000 ends at 5150.
   */
  data class Frame(
    val origin: AnimationFrame,
    val startTimeMills: Long
  ) {
    /**
     * Written by the render thread and read on the main thread, so the field is volatile.
     */
    @Volatile
    var result: Bitmap? = null
    val endTimeMills: Long get() = startTimeMills + origin.endOffsetMills - origin.startOffsetMills
  }

  /**
   * Decoded frames in play order, touched only on the main thread.
   */
  private val drawingQueue: LinkedList<Frame> = LinkedList()
  /**
   * Frames sent to the render thread and not yet returned, keyed by startOffsetMills, so there is
   * at most one pending decode per frame definition.
   */
  private val renderQueue: LinkedHashMap<Long, Frame> = LinkedHashMap()
  private val renderHandler: RenderHandler
  private val animationFrames: ArrayList<AnimationFrame> = ArrayList()
  private val animationListeners: LinkedHashSet<AnimationListener> = LinkedHashSet()
  private val drawingHandler: Handler
  private val drawingMessenger: Messenger

  @Volatile
  var started = false
    private set
  private var animationStartTime: Long = 0
  private var animationEnded: Boolean = false

  /**
   * Main thread only.
   */
  val isRunning: Boolean get() = started && !animationEnded

  /**
   * If to repeat the animation frames for ever.
   */
  var repeat: Boolean = false
    set(value) {
      if (field != value) {
        field = value
        invalidate()
      }
    }

  init {
    val appContext = context.applicationContext
    renderHandler = RenderHandler(appContext)
    drawingHandler = Handler(Handler.Callback { msg ->
      if (!started) return@Callback true
      val frame = msg.obj as Frame
      // The identity check discards results for Frames that resetQueues removed, or that a restart
      // replaced, while they were still being decoded.
      if (renderQueue[frame.origin.startOffsetMills] === frame) {
        renderQueue.remove(frame.origin.startOffsetMills)
        drawingQueue.addLast(frame)
        invalidate()
      }
      return@Callback true
    })
    drawingMessenger = Messenger(drawingHandler)
    // frameDuration must be positive; frames then come from frameArray or, failing that, from
    // frameResourcePattern formatted with indexes 0 until frameResourceCount.
    context.obtainStyledAttributes(attrs, R.styleable.FrameAnimationView, defStyleAttr, 0).apply {
      val frameDuration = getInt(R.styleable.FrameAnimationView_frameDuration, 0).toLong()
      if (frameDuration > 0) {
        val frameArray = getResourceId(R.styleable.FrameAnimationView_frameArray, 0)
        val frameResPattern = getString(R.styleable.FrameAnimationView_frameResourcePattern)
        val frameCount = getInt(R.styleable.FrameAnimationView_frameResourceCount, 0)
        if (frameArray != 0) {
          resources.obtainTypedArray(frameArray).run {
            for (i in 0 until length()) {
              if (hasValue(i)) {
                addAnimationFrame(getResourceId(i, 0), frameDuration)
              } else {
                throw IllegalArgumentException("Value not defined in array.")
              }
            }
            recycle()
          }
        } else if (frameResPattern != null && frameCount != 0) {
          val packageName = context.packageName
          for (i in 0 until frameCount) {
            // Locale.ENGLISH keeps the formatted digits ASCII, so a pattern like "img_%02d" with i
            // = 3 yields "img_03".
            val res = String.format(Locale.ENGLISH, frameResPattern, i)
            val resId = resources.getIdentifier(res, "drawable", packageName)
            addAnimationFrame(resId, frameDuration)
          }
        }
      }
      recycle()
    }
  }

  private fun checkMainThread() {
    check(Thread.currentThread() == Looper.getMainLooper().thread) { "Main thread use only" }
  }

  /**
   * Relies on animationFrames being sorted by start offset, which the offset chaining in
   * addAnimationFrame ensures; the difference acts as the comparison result.
   */
  private fun indexOfAnimationFrames(targetFrame: Frame): Int {
    return animationFrames.binarySearch { animationFrame ->
      (animationFrame.startOffsetMills - targetFrame.origin.startOffsetMills).toInt()
    }
  }

  /**
   * Clears the field before recycling, so later reads see null and never a recycled bitmap.
   */
  private fun recycle(frame: Frame) {
    val result = frame.result
    frame.result = null
    result?.recycle()
  }

  /**
   * Pending messages on both handlers are removed too, so no queued decode or reply outlives the
   * reset.
   */
  private fun resetQueues() {
    drawingQueue.apply {
      forEach { recycle(it) }
      clear()
    }
    drawingHandler.removeCallbacksAndMessages(null)
    renderHandler.removeCallbacksAndMessages(null)
    renderQueue.apply {
      forEach { recycle(it.value) }
      clear()
    }
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun addAnimationFrame(
    @DrawableRes
    imageRes: Int,
    durationMills: Long
  ) {
    checkMainThread()
    // Frames are frozen while started because onDraw indexes into this list.
    if (started) return
    val lastFrame = animationFrames.lastOrNull()
    // Each frame starts where the previous one ended: durations 100 and 150 give spans 0..100 and
    // 100..250.
    val startOffset = lastFrame?.endOffsetMills ?: 0L
    animationFrames.add(AnimationFrame(imageRes, startOffset, startOffset + durationMills))
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun addAnimationListener(listener: AnimationListener) {
    checkMainThread()
    animationListeners.add(listener)
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun clearAnimationFrames() {
    checkMainThread()
    if (started) return
    animationFrames.clear()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stop()
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (animationFrames.isEmpty() || !started) return
    val currentTimeMills = SystemClock.uptimeMillis()
    var currentFrame: Frame? = null
    var nextFrame: Frame? = null

    var iterator = drawingQueue.iterator()
    while (iterator.hasNext()) {
      val queuedFrame = iterator.next()
      // Expired frames are dropped, but the last queued frame stays so there is always something
      // to draw.
      if (queuedFrame.endTimeMills < currentTimeMills && drawingQueue.size > 1) {
        recycle(queuedFrame)
        iterator.remove()
        continue
      }
      if (queuedFrame.startTimeMills <= currentTimeMills && currentTimeMills < queuedFrame.endTimeMills) {
        currentFrame = queuedFrame
        nextFrame = if (iterator.hasNext()) iterator.next() else null
        break
      }
    }

    // On the first draw after start() the queue is empty, so the first frame is decoded right here
    // on the main thread; otherwise the head frame is shown while the next one is late.
    if (currentFrame == null) {
      if (drawingQueue.isEmpty()) {
        val animationFrame = animationFrames.first()
        val frame = Frame(animationFrame, currentTimeMills)
        frame.result = frame.origin.render(context)
        currentFrame = frame
        drawingQueue.addLast(frame)
      } else {
        currentFrame = drawingQueue.first()
        nextFrame = drawingQueue.getOrNull(1)
      }
    }

    currentFrame!!
    val result = currentFrame.result!!
    canvas.drawBitmap(result, (width - result.width) / 2f, (height - result.height) / 2f, bitmapPaint)

    // Rest of them is shits dealing with when and what to prepare.

    if (animationEnded) return

    // Listeners are iterated over a copy, so one may remove itself during the callback.
    if (indexOfAnimationFrames(currentFrame) == animationFrames.size - 1 && !repeat) {
      animationEnded = true
      animationListeners.toList().forEach { it.onAnimationEnded(this) }
      return
    }

    // Schedules frames after the last queued one, each starting where the previous ends. For
    // example, with 10 frames, a last index of 7 and no repeat, min(4, 10 - 7 - 1) = 2 frames are
    // requested; with repeat on, the modulo wraps index 9 + 1 to 0.
    if (drawingQueue.size < NUM_MIN_FRAMES_IN_RENDER_QUEUE) {
      val farOutestFrame = drawingQueue.last()
      val index = indexOfAnimationFrames(farOutestFrame)
      var timeSum = farOutestFrame.endTimeMills
      val numPrepare = if (repeat) {
        NUM_MIN_FRAMES_IN_RENDER_QUEUE
      } else {
        min(NUM_MIN_FRAMES_IN_RENDER_QUEUE, animationFrames.size - index - 1)
      }
      for (i in 1..numPrepare) {
        val toPrepare = animationFrames[(index + i) % animationFrames.size]
        // Even when a frame is already pending, timeSum still advances, so the frames after it
        // keep correct start times.
        if (!renderQueue.containsKey(toPrepare.startOffsetMills)) {
          val msg = Message.obtain(renderHandler)
          val frame = Frame(toPrepare, startTimeMills = timeSum)
          msg.obj = frame
          msg.replyTo = drawingMessenger
          msg.sendToTarget()
          renderQueue[toPrepare.startOffsetMills] = frame
        }
        timeSum += toPrepare.endOffsetMills - toPrepare.startOffsetMills
      }
    }

    // The delay is the time until the next frame's start. With no next frame, the next redraw
    // comes from drawingHandler when a decoded frame arrives.
    if (nextFrame != null) {
      invalidate()
      postInvalidateDelayed(nextFrame.startTimeMills - currentTimeMills)
    }
  }

  @SuppressLint("DrawAllocation")
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    // With both dimensions exact, the spec alone decides the size and nothing is decoded.
    if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
      return
    }
    if (animationFrames.isEmpty()) {
      setMeasuredDimension(0, 0)
      return
    }
    // The size comes from the first frame's bitmap; if nothing is queued, it is decoded here only
    // for measuring.
    val frame = if (drawingQueue.isEmpty()) {
      val frame = Frame(animationFrames.first(), SystemClock.uptimeMillis())
      frame.result = frame.origin.render(context)
      frame
    } else {
      drawingQueue.first()
    }
    val result = frame.result!!
    var width: Int
    var height: Int
    width = MeasureSpec.getSize(widthMeasureSpec)
    height = MeasureSpec.getSize(heightMeasureSpec)
    // AT_MOST caps the bitmap size at the spec, and UNSPECIFIED takes the bitmap size as is.
    width = when (widthMode) {
      MeasureSpec.EXACTLY -> width
      MeasureSpec.AT_MOST -> min(result.width, width)
      else -> result.width
    }
    height = when (heightMode) {
      MeasureSpec.EXACTLY -> height
      MeasureSpec.AT_MOST -> min(result.height, height)
      else -> result.height
    }
    setMeasuredDimension(width, height)
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun removeAnimationListener(listener: AnimationListener) {
    checkMainThread()
    animationListeners.remove(listener)
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun start() {
    checkMainThread()
    // Resetting first lets a running animation restart from the first frame at the new time.
    resetQueues()
    started = true
    animationEnded = false
    animationStartTime = SystemClock.uptimeMillis()
    invalidate()
  }

  /**
   * Main thread only.
   */
  @MainThread
  fun stop() {
    checkMainThread()
    if (!started) return
    started = false
    resetQueues()
  }

  /**
   * Decodes on the shared render thread and replies to msg.replyTo with a copy of the message,
   * which carries the same Frame.
   */
  class RenderHandler(private val appContext: Context) : Handler(renderThread.looper) {
    override fun handleMessage(msg: Message) {
      msg.run {
        val frame = obj as Frame
        val result = frame.result
        frame.result = frame.origin.render(appContext)
        replyTo.send(Message.obtain(this))
      }
    }
  }

  companion object {

    private const val DEBUG = false

    // Debug logging hook; does nothing.
    private fun log(lazyMessage: () -> String) {
    }

    private const val NUM_MIN_FRAMES_IN_RENDER_QUEUE = 4
    /**
     * Created once, started on first use, and shared by every view instance.
     */
    private val renderThread: HandlerThread by lazyFast {
      HandlerThread("AnimationRenderThread").apply { start() }
    }
  }

  data class AnimationFrame(
    @DrawableRes
    val drawable: Int,
    val startOffsetMills: Long,
    val endOffsetMills: Long
  ) {
    /**
     * Decodes a mutable bitmap, RGB_565 by default, which drops any alpha channel.
     */
    fun render(context: Context, preferredConfig: Bitmap.Config = Bitmap.Config.RGB_565): Bitmap {
      val options = BitmapFactory.Options()
      options.inMutable = true
      options.inPreferredConfig = preferredConfig
      return BitmapFactory.decodeResource(context.resources, drawable, options)
    }
  }

  interface AnimationListener {
    fun onAnimationEnded(view: FrameAnimationView)
  }

  /**
   * Anti-aliased paint used by onDraw to draw each frame centered in the view.
   */
  val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
