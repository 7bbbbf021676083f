/*
 * Draws a filled, antialiased triangle across the view, with the full width along the top edge and
 * the apex at bottom centre; the fill starts magenta, and setTriangleColor changes it and redraws.
 */
package com.bravedex.epggridmodule.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class TriangleView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val trianglePaint: Paint = Paint().apply {
    isAntiAlias = true
    style = Paint.Style.FILL
    color = Color.MAGENTA
  }

  private val trianglePath = Path()

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Skips drawing while the view has no area, for example before layout.
    if (width == 0 || height == 0) return

    trianglePath.reset()
    trianglePath.moveTo(0f, 0f)
    trianglePath.lineTo(width.toFloat(), 0f)
    trianglePath.lineTo(width / 2f, height.toFloat())
    trianglePath.close()

    canvas.drawPath(trianglePath, trianglePaint)
  }

  fun setTriangleColor(color: Int) {
    trianglePaint.color = color
    invalidate()
  }

}
