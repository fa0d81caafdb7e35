package com.welnevia.ui.post

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

private const val ELLIPSIS = "…"
private const val OPEN_SUFFIX = " ▼"
private const val CLOSE_SUFFIX = " ▲"

/**
 * Post text folded to [setMaxLines] lines: longer text is cut at the last line and ends with an
 * "expand" suffix; a tap on it shows the whole text, which then ends with a "collapse" suffix.
 * ClickableSpans in the text (the #tags) stay clickable, and a tap elsewhere reaches the view's
 * OnClickListener.
 */
class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var originalText: CharSequence = ""
    // Width the text is laid out in; 0 means the view's own width once it is measured.
    private var textWidth = 0
    private var foldLines = 3
    private var hasAnimation = false
    private var closeInNewLine = false
    private var openSuffixColor = Color.BLUE
    private var closeSuffixColor = Color.BLUE
    private var expanded = false

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun initWidth(width: Int) {
        textWidth = width
    }

    /**
     * Sets the folded line count; the text itself is cut here, so TextView's own limit stays off.
     */
    override fun setMaxLines(maxLines: Int) {
        foldLines = maxLines
    }

    fun setHasAnimation(hasAnimation: Boolean) {
        this.hasAnimation = hasAnimation
    }

    fun setCloseInNewLine(closeInNewLine: Boolean) {
        this.closeInNewLine = closeInNewLine
    }

    fun setOpenSuffixColor(color: Int) {
        openSuffixColor = color
    }

    fun setCloseSuffixColor(color: Int) {
        closeSuffixColor = color
    }

    fun setOriginalText(text: CharSequence) {
        originalText = text
        expanded = false
        showText()
    }

    private fun showText() {
        val lineWidth = if (textWidth > 0) textWidth else width - paddingLeft - paddingRight
        if (lineWidth <= 0) {
            // Not measured yet: show the text as it is and fold it after layout.
            text = originalText
            post { if (width - paddingLeft - paddingRight > 0) showText() }
            return
        }
        val layout = StaticLayout.Builder.obtain(originalText, 0, originalText.length, paint, lineWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(includeFontPadding)
            .build()
        if (foldLines <= 0 || layout.lineCount <= foldLines) {
            text = originalText
            return
        }
        val builder: SpannableStringBuilder
        if (expanded) {
            builder = SpannableStringBuilder(originalText)
            if (closeInNewLine) {
                builder.append("\n")
            }
            appendSuffix(builder, CLOSE_SUFFIX, closeSuffixColor)
        } else {
            val lineStart = layout.getLineStart(foldLines - 1)
            var end = layout.getLineEnd(foldLines - 1)
            val suffixWidth = paint.measureText(ELLIPSIS + OPEN_SUFFIX)
            // Cut back until the ellipsis and the suffix fit on the last shown line.
            while (end > lineStart && (originalText[end - 1] == '\n' ||
                        paint.measureText(originalText, lineStart, end) + suffixWidth > lineWidth)
            ) {
                end--
            }
            builder = SpannableStringBuilder(originalText.subSequence(0, end))
            builder.append(ELLIPSIS)
            appendSuffix(builder, OPEN_SUFFIX, openSuffixColor)
        }
        text = builder
    }

    private fun appendSuffix(builder: SpannableStringBuilder, suffix: String, color: Int) {
        val start = builder.length
        builder.append(suffix)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                expanded = !expanded
                showText()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
