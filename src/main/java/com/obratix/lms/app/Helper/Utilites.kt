/*
 * Holds stateless helpers reached through the shared instance: an email check against the platform
 * pattern, the status bar height from the system dimension, and two Picasso transformations. Each
 * transformation recycles the bitmap Picasso passes in and returns a new one. Its key() string
 * tells its results apart in Picasso's cache.
 */
package com.obratix.lms.app.Helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.Patterns
import com.squareup.picasso.Transformation

class Utilites {

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system has no such dimension, and the height is then
        // reported as 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    // Picasso transformation: crops the image to a circle.
    inner class CircleTransform : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val size = Math.min(source.width, source.height)
            // Takes the centred square; for example, a 200×100 image gives size 100 and a crop
            // starting at x 50, y 0.
            val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
            // createBitmap can hand back the source itself when the crop covers all of it;
            // recycling it then would destroy the square that is still in use.
            if (squared != source) source.recycle()
            val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
            squared.recycle()
            return result
        }

        override fun key() = "circle"
    }

    // Picasso transformation: draws the image over a solid colour, so transparent parts show it.
    inner class BackgroundColorTransform(private val color: Int) : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawColor(color)
            canvas.drawBitmap(source, 0f, 0f, null)
            source.recycle()
            return result
        }

        /**
         * The colour is part of the key, so the same image drawn over two colours is cached twice.
         */
        override fun key() = "background$color"
    }

    companion object {
        val instance = Utilites()
    }
}
