package com.text.span

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece; color and span apply to the piece appended last.
 */
class SpannableTextBuilder private constructor(private val textView: TextView) {
    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(part: CharSequence): SpannableTextBuilder {
        // This start position is kept so that color() and span() cover only the piece appended
        // last.
        start = text.length
        text.append(part)
        return this
    }

    fun color(color: Int): SpannableTextBuilder = span(ForegroundColorSpan(color))

    fun span(what: Any): SpannableTextBuilder {
        // EXCLUSIVE_EXCLUSIVE means text appended later, right beside the piece, does not take on
        // its span.
        text.setSpan(what, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Sets the text and makes its links clickable.
     */
    fun build() {
        textView.text = text
        // ClickableSpan reacts to taps only with LinkMovementMethod. The transparent highlight
        // hides the tint a tapped link would otherwise get.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    companion object {
        fun of(textView: TextView) = SpannableTextBuilder(textView)
    }
}
