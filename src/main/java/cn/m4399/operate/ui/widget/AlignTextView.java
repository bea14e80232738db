/*
 * Draws text written in a small markup (font color, bold, bold with color, and br) with each
 * wrapped line stretched to fill the view width. setText splits the text into one cell per
 * character, carrying color, bold and line-break flags. onMeasure measures each cell with the
 * paint, wraps cells into lines, computes each line's extra spacing and sets the view height from
 * the line count. onDraw only replays the lines built by the last measure pass. The padding and
 * line-spacing setters do not request a layout, and colors are fixed into cells at parse time, so
 * these setters should be called before setText.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlignTextView extends View {

    private String text = "";
    /**
     * Rebuilt on every measure pass and read by onDraw.
     */
    private List<TextLine> lines = new ArrayList<>();
    /**
     * Holds one entry per visible character plus one per line break, in text order.
     */
    private List<CharCell> cells = new ArrayList<>();
    /**
     * Pixels per sp and pixels per dp, used to convert every size setter's argument.
     */
    private final float unitSp;
    private final float unitDp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float paddingHorizontal;
    private float paddingVertical;
    private float textSize;
    private float lineSpacing;
    private float lineHeight;
    private int textColor;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        unitSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        unitDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        init();
    }

    /**
     * Sets the defaults: 13sp text, 1dp padding on each side, and line spacing of 10% of the text
     * size (about 1.3sp).
     */
    private void init() {
        this.textSize = 13.0f * unitSp;
        this.paddingHorizontal = unitDp * 1;
        this.paddingVertical = unitDp * 1;
        this.lineSpacing = this.textSize * 0.1f;
        this.textColor = Color.BLACK;
        this.text = "";
        spilterCells();
        updateFontMetrics();
        paint.setColor(this.textColor);
        paint.setTextSize(this.textSize);
    }

    /**
     * width stays 0 until measureHeight runs. A lineBreak cell has empty text and is never drawn.
     */
    private static class CharCell {
        int color;
        String text;
        float width;
        boolean bold;
        boolean lineBreak;

        CharCell(int color) {
            this.color = color;
        }
    }

    /**
     * extraSpacing is added after every cell of the line to spread its leftover width; a value of
     * 0 leaves the line ragged.
     */
    private static class TextLine {
        CharCell[] cells;
        float extraSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored. The height is always set EXACTLY to what the
        // wrapped text needs at the given width.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)measureHeight(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY));
    }

    /**
     * Walks the cells once, closing a line at each break cell or when the next character would
     * overflow. It returns the pixel height for the resulting line count.
     */
    private float measureHeight(float width) {
        lines.clear();
        int lineCount = 0;
        int lineStart = 0;
        float lineWidth = 0;
        final float limitWidth = width - 2 * paddingHorizontal;
        for (int i = 0; i < cells.size(); ++i) {
            boolean addLine = false;
            CharCell cell = cells.get(i);
            // A forced break closes the line without stretching it, so the text before a br stays
            // left-aligned.
            if (cell.lineBreak) {
                addLine = true;
                lines.add(createLine(lineStart, i, 0));
                lineWidth = 0;
            } else {
                if (cell.bold) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    paint.setTypeface(Typeface.DEFAULT);
                }
                // Each cell is measured with its own typeface because bold glyphs are wider.
                cell.width = paint.measureText(cell.text);

                lineWidth += cell.width;
                if (lineWidth > limitWidth) {
                    addLine = true;
                    // The overflowing cell starts the next line, and the leftover space is spread
                    // over the cells that stay. For example, with a limit of 100 and six cells of
                    // 94 total, a 10-wide seventh cell gives (100 - 104 + 10) / 6 = 1 extra pixel
                    // after each of the six.
                    lines.add(createLine(lineStart, i, (limitWidth - lineWidth + cell.width) / (i - lineStart)));
                    lineWidth = cell.width;
                }
            }

            if (addLine) {
                // 换行符本身不计入下一行
                lineStart = cell.lineBreak ? i + 1 : i;
                lineCount += 1;
            }
        }
        // The last line is always added, even if it is empty, so at least one line exists and an
        // empty text still measures as one line high.
        lines.add(createLine(lineStart, cells.size(), 0.0f));

        // lineCount counts closed lines only. For example, 2 closed lines give 3 lines: 3 line
        // heights, 2 spacings and the top and bottom padding.
        return (lineCount + 1) * lineHeight + lineCount * lineSpacing + 2 * paddingVertical;
    }

    /**
     * Line height is taken from the bold typeface so that bold runs always fit. The paint is left
     * bold here, but measuring and drawing reset the typeface for each cell.
     */
    private void updateFontMetrics() {
        paint.setTextSize(this.textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        lineHeight = fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Copies the cell references in the half-open range start to end.
     */
    private TextLine createLine(int start, int end, float extraSpacing) {
        TextLine line = new TextLine();
        line.cells = new CharCell[end - start];
        line.extraSpacing = extraSpacing;
        for (int i = start; i < end; ++i) {
            line.cells[i - start] = cells.get(i);
        }

        return line;
    }

    private static class MarkupToken {
        String tagText;
        String text;
        int color;
        boolean bold;
        boolean lineBreak;
    }

    /**
     * Two passes. The regex collects the markup tags in order, then the text is walked so that
     * characters between tags become plain cells in the default color. Tag contents must have no
     * whitespace because of the non-space character classes, so tags that do not match stay as
     * literal characters. An unrecognized color string makes Color.parseColor throw out of
     * setText.
     */
    private void spilterCells() {
        cells.clear();
        String regex = "<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>|<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>\\s*?</b\\s*?>|<b\\s*?>(\\S*?)</b\\s*?>|<br\\s*?/\\s*?>";
        Pattern pattern = Pattern.compile(regex);
        List<MarkupToken> tokens = new ArrayList<>();
        Matcher m = pattern.matcher(this.text);
        while(m.find()) {
            MarkupToken token = new MarkupToken();
            token.tagText = m.group(0);
            if (m.group(1) != null) {
                token.color = Color.parseColor(m.group(1));
                token.text = m.group(2);
            } else if (m.group(3) != null) {
                token.color = Color.parseColor(m.group(3));
                token.text = m.group(4);
                token.bold = true;
            } else if (m.group(5) != null) {
                token.text = m.group(5);
                token.bold = true;
                token.color = this.textColor;
            } else {
                // Gives br a non-empty placeholder so that the empty-text check below does not
                // drop it.
                token.text = "enter";
                token.lineBreak = true;
            }
            tokens.add(token);
        }

        int pos = 0;
        for (MarkupToken markupToken : tokens) {
            // Searching from pos finds the occurrence of this tag that the matcher found, since
            // tags are handled in match order.
            int start = text.indexOf(markupToken.tagText, pos);
            for (int i = pos; i < start; ++i) {
                CharCell cell = new CharCell(this.textColor);
                cell.text = String.valueOf(text.charAt(i));
                cells.add(cell);
            }
            // Only the plain bold tag can yield empty text, because its group allows zero
            // characters.
            if (markupToken.text.isEmpty()) {
                // 忽略空串
                pos = start + markupToken.tagText.length();
                continue;
            }
            if (markupToken.lineBreak) {
                CharCell cell = new CharCell(this.textColor);
                cell.text = "";
                cell.lineBreak = true;
                cells.add(cell);
            } else {
                for (char ch: markupToken.text.toCharArray()) {
                    String s = String.valueOf(ch);
                    CharCell cell = new CharCell(this.textColor);
                    cell.text = s;
                    cell.color = markupToken.color;
                    cell.bold = markupToken.bold;
                    cells.add(cell);
                }
            }
            pos = start + markupToken.tagText.length();
        }
        // Characters after the last tag become plain cells.
        for (int i = pos; i < text.length(); ++i) {
            CharCell cell = new CharCell(this.textColor);
            cell.text = String.valueOf(text.charAt(i));
            cells.add(cell);
        }
    }

    public void setText(String text) {
        // A null text leaves the current text and layout unchanged.
        if (text == null) {
            return;
        }
        this.text = text;
        spilterCells();

        updateFontMetrics();
        // 重新计算高度
        requestLayout();
    }

    /**
     * 行左右边距，单位为 dp
     * @param dp 边距
     */
    public void setPaddingHorizontal(float dp) {
        // No relayout is requested, so the new padding takes effect at the next measure pass.
        this.paddingHorizontal = unitDp * dp;
    }

    /**
     * 行上下边距，单位为 dp
     * @param dp 边距
     */
    public void setPaddingVertical(float dp) {
        this.paddingVertical = unitDp * dp;
    }

    /**
     * 字体大小，单位 sp
     * @param sp 字体大小
     */
    public void setTextSize(float sp) {
        // Line height is recomputed, but the line spacing keeps its earlier pixel value.
        this.textSize = sp * unitSp;
        this.paint.setTextSize(this.textSize);
        updateFontMetrics();
        requestLayout();
    }

    /**
     * 行间距，单位为 dp
     * @param dp 行间距
     */
    public void setLineSpacing(float dp) {
        this.lineSpacing = unitDp * dp;
    }

    public void setTextColor(int color) {
        // Existing cells keep the color they were parsed with, and drawLine sets the paint color
        // per cell. The new color therefore only shows in text set afterwards.
        this.textColor = color;
        this.paint.setColor(this.textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // Approximates the first baseline as the top padding plus the text size. Each following
        // baseline moves down by one line height plus the line spacing.
        float lineY = paddingVertical + textSize;
        for (int i = 0; i < lines.size(); ++i) {
            drawLine(canvas, lines.get(i), lineY);
            lineY += lineHeight + lineSpacing;
        }
    }

    private void drawLine(Canvas canvas, TextLine line, float lineY) {
        float x = paddingHorizontal;
        int length = line.cells.length;
        for (int i = 0; i < length; ++i) {
            CharCell cell = line.cells[i];
            paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setColor(cell.color);
            canvas.drawText(cell.text, x, lineY, paint);
            // The line's extra spacing is added after every cell, including the last one.
            x += (cell.width + line.extraSpacing);
        }
    }
}
