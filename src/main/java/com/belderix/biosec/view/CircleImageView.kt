package com.belderix.biosec.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that shows its picture cut to a circle: the picture is scaled to fill the circle
 * (centre crop) and drawn through a BitmapShader.
 */
class CircleImageView : ImageView {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()
    // The bitmap made from the last drawable that is no BitmapDrawable, kept until it changes.
    private var drawnFrom: Drawable? = null
    private var drawnBitmap: Bitmap? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onDraw(canvas: Canvas) {
        val bitmap = getBitmap(drawable) ?: return
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val diameter = Math.min(contentWidth, contentHeight)
        if (diameter <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        val scale = diameter.toFloat() / Math.min(bitmap.width, bitmap.height)
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(cx - bitmap.width * scale / 2f, cy - bitmap.height * scale / 2f)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(shaderMatrix)
        paint.shader = shader
        canvas.drawCircle(cx, cy, diameter / 2f, paint)
    }

    private fun getBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable) return drawable.bitmap
        if (drawable === drawnFrom) return drawnBitmap
        // Drawables without a size of their own (e.g. colours) are drawn at the view's size.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else height
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bounds = drawable.copyBounds()
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        drawable.bounds = bounds
        drawnFrom = drawable
        drawnBitmap = bitmap
        return bitmap
    }
}
