// Stand-in renderer for android.graphics.pdf.PdfDocument, which Robolectric does not implement (its natives return 0):
// a Robolectric shadow that records what is drawn on each page canvas (text, rects, round rects) and writes a real PDF
// with Apache PDFBox, text as text in embedded DejaVu Sans. Registered in src/test/resources/robolectric.properties.
package com.market.pro.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    sealed interface Drawn { val color: Int }
    data class DrawnText(val text: String, val x: Float, val y: Float, val size: Float, override val color: Int,
                         val bold: Boolean, val align: Paint.Align) : Drawn
    /** A filled rectangle; rx = ry = 0 unless drawn with drawRoundRect. */
    data class DrawnRect(val left: Float, val top: Float, val right: Float, val bottom: Float,
                         val rx: Float, val ry: Float, override val color: Int) : Drawn

    /** The page canvas: records drawText/drawRect/drawRoundRect (other calls draw nothing). */
    class PageCanvas(val info: PdfDocument.PageInfo) : Canvas() {
        val drawn = ArrayList<Drawn>()
        override fun getWidth() = info.pageWidth
        override fun getHeight() = info.pageHeight
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            val bold = paint.isFakeBoldText || paint.flags and Paint.FAKE_BOLD_TEXT_FLAG != 0 ||
                paint.typeface == Typeface.DEFAULT_BOLD || paint.typeface?.isBold == true
            drawn += DrawnText(text, x, y, paint.textSize, paint.color, bold, paint.textAlign)
        }
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            drawn += DrawnRect(left, top, right, bottom, 0f, 0f, paint.color)
        }
        override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint) {
            drawn += DrawnRect(left, top, right, bottom, rx, ry, paint.color)
        }
    }

    /** Finished pages, in order. */
    val pageCanvases = ArrayList<PageCanvas>()
    private var current: PdfDocument.Page? = null
    private var closed = false

    @Implementation
    fun __constructor__() {} // no native document

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "Current page not finished!" }
        return PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(PageCanvas(pageInfo), pageInfo)
            .also { current = it }
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        require(page === current) { "invalid page" }
        pageCanvases += page.canvas as PageCanvas
        PdfDocument.Page::class.java.getDeclaredField("mCanvas").apply { isAccessible = true }.set(page, null)
        current = null
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pageCanvases.map { it.info }

    @Implementation
    fun close() {
        check(current == null) { "Current page not finished!" }
        closed = true
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(current == null) { "Current page not finished!" }
        val bytes = ByteArrayOutputStream() // PDFBox closes the stream it saves to; PdfDocument.writeTo does not
        PDDocument().use { pdf ->
            val regular by lazy { PDType0Font.load(pdf, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")) }
            val bold by lazy { PDType0Font.load(pdf, File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf")) }
            for (canvas in pageCanvases) {
                val h = canvas.info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(canvas.info.pageWidth.toFloat(), h)).also { pdf.addPage(it) }
                PDPageContentStream(pdf, page).use { cs ->
                    for (d in canvas.drawn) {
                        cs.saveGraphicsState()
                        val a = d.color ushr 24
                        if (a < 255) cs.setGraphicsStateParameters(PDExtendedGraphicsState().apply { nonStrokingAlphaConstant = a / 255f })
                        cs.setNonStrokingColor((d.color shr 16 and 255) / 255f, (d.color shr 8 and 255) / 255f, (d.color and 255) / 255f)
                        // Every rectangle is filled using only the paint's colour and alpha, so
                        // stroke style, shaders and other paint effects are ignored, whereas the
                        // framework canvas draws a stroked paint as an outline.
                        when (d) {
                            is DrawnRect -> { roundRect(cs, d.left, h - d.bottom, d.right - d.left, d.bottom - d.top, d.rx, d.ry); cs.fill() }
                            is DrawnText -> {
                                val font = if (d.bold) bold else regular
                                // Each code point the chosen DejaVu face cannot encode is written
                                // as ?, whereas the framework canvas draws the text with the
                                // paint's typeface; here every non-bold typeface maps to the
                                // regular face.
                                val s = d.text.codePoints().toArray().joinToString("") { cp ->
                                    String(Character.toChars(cp)).let { if (runCatching { font.encode(it) }.isSuccess) it else "?" }
                                }
                                val w = font.getStringWidth(s) / 1000f * d.size
                                val x = when (d.align) { Paint.Align.RIGHT -> d.x - w; Paint.Align.CENTER -> d.x - w / 2; else -> d.x }
                                cs.beginText(); cs.setFont(font, d.size); cs.newLineAtOffset(x, h - d.y); cs.showText(s); cs.endText()
                            }
                        }
                        cs.restoreGraphicsState()
                    }
                }
            }
            pdf.save(bytes)
        }
        out.write(bytes.toByteArray())
    }

    /** Rectangle at (x, y) in PDF coordinates (y up) with elliptic corners, as cubic Béziers. */
    private fun roundRect(cs: PDPageContentStream, x: Float, y: Float, w: Float, h: Float, rx0: Float, ry0: Float) {
        val rx = rx0.coerceIn(0f, w / 2); val ry = ry0.coerceIn(0f, h / 2)
        if (rx == 0f || ry == 0f) return cs.addRect(x, y, w, h)
        val k = 0.5523f; val kx = rx * k; val ky = ry * k
        cs.moveTo(x + rx, y)
        cs.lineTo(x + w - rx, y); cs.curveTo(x + w - rx + kx, y, x + w, y + ry - ky, x + w, y + ry)
        cs.lineTo(x + w, y + h - ry); cs.curveTo(x + w, y + h - ry + ky, x + w - rx + kx, y + h, x + w - rx, y + h)
        cs.lineTo(x + rx, y + h); cs.curveTo(x + rx - kx, y + h, x, y + h - ry + ky, x, y + h - ry)
        cs.lineTo(x, y + ry); cs.curveTo(x, y + ry - ky, x + rx - kx, y, x + rx, y)
        cs.closePath()
    }
}
