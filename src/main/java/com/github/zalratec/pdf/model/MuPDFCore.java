package com.github.zalratec.pdf.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.github.zalratec.core.model.entity.BaseAnnotation;
import com.github.zalratec.pdf.utils.PrefUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDDestinationOrAction;
import com.tom_roush.pdfbox.pdmodel.common.PDNameTreeNode;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.font.PDCIDFontType0;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDSimpleFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.font.PDType1CFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import com.tom_roush.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.rendering.PageDrawer;
import com.tom_roush.pdfbox.rendering.PageDrawerParameters;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;
import com.tom_roush.pdfbox.util.Matrix;
import com.tom_roush.pdfbox.util.Vector;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The open document. The PDF work is done by pdfbox-android and the document's JavaScript runs in
 * Rhino. Page coordinates are PDF points with the origin at the top-left of the crop box.
 */
public class MuPDFCore {
    private static final String TAG = "MuPDFCore";
    /**
     * The ink border width in points. It is also the margin added around the ink bounds, so the
     * stroke edges stay inside the annotation rectangle.
     */
    private static final float INK_THICKNESS = 2f;

    private final Context mContext;
    private final File mFile;
    private PDDocument mDoc;
    private PDFRenderer mRenderer;
    private boolean mNeedsPassword;
    /**
     * Filled by getTextLines on first use and kept for the lifetime of this object.
     */
    private final Map<Integer, List<TextLine>> mTextCache = new HashMap<>();

    // Alert hand-over between the script thread, the waiter and the reader.
    private final Object mAlertLock = new Object();
    /**
     * mAlertsActive means the reader wants alerts, and mScriptsStarted means the scripts were
     * launched. mPendingAlert is an alert raised but not yet taken by waitForAlert. mAwaitingReply
     * is the alert the script thread blocks on until mReplied; mDestroyed also ends that wait.
     */
    private boolean mAlertsActive;
    private boolean mScriptsStarted;
    private boolean mDestroyed;
    private MuPDFAlert mPendingAlert;
    private MuPDFAlert mAwaitingReply;
    private boolean mReplied;

    /** One glyph of the page text and its box. */
    public static class TextChar extends RectF {
        public final String text;

        TextChar(String text, float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
            this.text = text;
        }
    }

    /** One line of page text; its bounds are the union of its glyph boxes. */
    public static class TextLine extends RectF {
        public final List<TextChar> chars = new ArrayList<>();
        /**
         * The baseline y of the line's first glyph. Later glyphs join the line when they sit
         * within half their height of it.
         */
        float baseline;
    }

    public MuPDFCore(Context context, String path) throws IOException {
        // Holds the application context, so the core never keeps an activity.
        mContext = context.getApplicationContext();
        // The resource loader is global, so it is initialised only once.
        if (!PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(mContext);
        }
        mFile = new File(path);
        try {
            // A password-protected file leaves mDoc null until authenticatePassword succeeds;
            // until then countPages gives 0.
            setDocument(PDDocument.load(mFile));
        } catch (InvalidPasswordException e) {
            mNeedsPassword = true;
        }
    }

    private void setDocument(PDDocument doc) {
        mDoc = doc;
        mRenderer = new PDFRenderer(doc) {
            @Override
            protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
                return new GlyphKeepingDrawer(parameters);
            }
        };
        mNeedsPassword = false;
        // Lock order is this object, then mAlertLock, because authenticatePassword calls this
        // while holding this object's lock. mAlertLock is never held while taking this. If alerts
        // were started before the password was given, the scripts begin here.
        synchronized (mAlertLock) {
            if (mAlertsActive) {
                runScripts();
            }
        }
    }

    /**
     * pdfbox-android transforms the glyph outline it draws in place, and Type 1 and CFF fonts hand
     * out their cached outline, so a letter's second use on a page came out misplaced (unseen).
     * The cached outline is put back after each glyph. pdfbox-android also fills paths with the
     * stroking alpha and draws a transparency group (a highlight's appearance) at full opacity, so
     * fills take the fill alpha times that of the groups they are in.
     */
    private static class GlyphKeepingDrawer extends PageDrawer {
        private double groupAlpha = 1;

        GlyphKeepingDrawer(PageDrawerParameters parameters) throws IOException {
            super(parameters);
        }

        @Override
        protected void showFontGlyph(Matrix matrix, PDFont font, int code, Vector displacement) throws IOException {
            // Only Type 1, CFF and CID Type 0 fonts get their outline restored; other fonts are
            // drawn as is.
            Path cached = null;
            if (font instanceof PDType1Font || font instanceof PDType1CFont) {
                String name = ((PDSimpleFont) font).getEncoding().getName(code);
                cached = ((PDSimpleFont) font).hasGlyph(name) ? ((PDSimpleFont) font).getPath(name) : null;
            } else if (font instanceof PDType0Font && ((PDType0Font) font).getDescendantFont() instanceof PDCIDFontType0) {
                cached = ((PDCIDFontType0) ((PDType0Font) font).getDescendantFont()).getPath(code);
            }
            // The copy is taken before drawing, because super transforms the cached outline in
            // place.
            Path saved = cached == null ? null : new Path(cached);
            super.showFontGlyph(matrix, font, code, displacement);
            if (saved != null) {
                // The restore lets the next use of the same code start from the untransformed
                // outline.
                cached.set(saved);
            }
        }

        @Override
        public void showTransparencyGroup(PDTransparencyGroup form) throws IOException {
            // Saving and restoring makes nested groups multiply. For example, a group at 0.5
            // inside one at 0.4 gives a factor of 0.2.
            double outer = groupAlpha;
            groupAlpha *= getGraphicsState().getNonStrokeAlphaConstant();
            super.showTransparencyGroup(form);
            groupAlpha = outer;
        }

        @Override
        public void fillPath(Path.FillType windingRule) throws IOException {
            PDGraphicsState state = getGraphicsState();
            // The stroking alpha is swapped for the fill's and set back afterwards, so later
            // strokes keep their own. For example, fill alpha 0.5 inside a group factor of 0.2
            // draws at 0.1.
            double alpha = state.getAlphaConstant();
            state.setAlphaConstant(state.getNonStrokeAlphaConstant() * groupAlpha);
            super.fillPath(windingRule);
            state.setAlphaConstant(alpha);
        }
    }

    public boolean needsPassword() {
        return mNeedsPassword;
    }

    public synchronized boolean authenticatePassword(String password) {
        // A wrong password and a read error both give false. On success, waiting scripts may start
        // (see setDocument).
        try {
            setDocument(PDDocument.load(mFile, password));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized int countPages() {
        // Returns 0 while a password is still needed and after onDestroy.
        return mDoc == null ? 0 : mDoc.getNumberOfPages();
    }

    public synchronized PointF getPageSize(int page) {
        // page is 0-based.
        PDPage p = mDoc.getPage(page);
        PDRectangle box = p.getCropBox();
        // At 90 or 270 degrees, width and height swap; for example, a 612x792 crop box rotated by
        // 90 reports 792x612.
        if (p.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** Renders a page at the given scale (pixels per point). */
    public synchronized Bitmap drawPage(int page, float scale) throws IOException {
        // The bitmap is the page size times the scale; at scale 2 a 612x792 page gives 1224x1584
        // pixels.
        return mRenderer.renderImage(page, scale);
    }

    /** The page text grouped into lines, in reading order. */
    public synchronized List<TextLine> getTextLines(int page) {
        // The cached list itself is returned, so callers must not change it.
        List<TextLine> lines = mTextCache.get(page);
        if (lines != null) {
            return lines;
        }
        final List<TextLine> result = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                TextLine line;
                boolean space;

                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition tp : positions) {
                        // Adjusted coordinates have their origin at the top left, with y at the
                        // glyph's baseline.
                        float left = tp.getXDirAdj();
                        float bottom = tp.getYDirAdj();
                        // The height is at least one point, so zero-height glyphs still get a box.
                        float height = Math.max(tp.getHeightDir(), 1f);
                        // A glyph more than half its height off the line's baseline starts a new
                        // line. With height 10, baselines 100 and 104 share a line, but 100 and
                        // 106 do not.
                        if (line == null || Math.abs(bottom - line.baseline) > height / 2) {
                            line = new TextLine();
                            line.baseline = bottom;
                            result.add(line);
                            // A word break never carries over into a new line.
                            space = false;
                        }
                        TextChar c = new TextChar(tp.getUnicode(), left, bottom - height,
                                left + tp.getWidthDirAdj(), bottom);
                        if (space && !line.chars.isEmpty()) {
                            TextChar prev = line.chars.get(line.chars.size() - 1);
                            // A word break becomes a space glyph spanning the gap. Math.max keeps
                            // right no smaller than left when the glyphs overlap.
                            line.chars.add(new TextChar(" ", prev.right, c.top, Math.max(prev.right, c.left), c.bottom));
                        }
                        space = false;
                        if (line.chars.isEmpty()) {
                            line.set(c);
                        } else {
                            line.union(c);
                        }
                        line.chars.add(c);
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    space = true;
                }

                @Override
                protected void writeLineSeparator() {
                    // The next glyph starts a new line, even when it sits on the same baseline.
                    line = null;
                }
            };
            // Sorting by position gives reading order instead of content-stream order.
            stripper.setSortByPosition(true);
            // The stripper counts pages from 1.
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            // The written text is discarded; only the callbacks above are used.
            stripper.writeText(mDoc, new StringWriter());
        } catch (IOException e) {
            // On failure, the lines gathered so far (possibly none) are still cached and returned.
            Log.e(TAG, "text of page " + page, e);
        }
        mTextCache.put(page, result);
        return result;
    }

    /** Boxes of the case-insensitive matches of text on a page (matches within one line). */
    public synchronized RectF[] searchPage(int page, String text) {
        List<RectF> hits = new ArrayList<>();
        String needle = text.toLowerCase();
        // An empty search string gives no hits.
        if (needle.length() > 0) {
            for (TextLine line : getTextLines(page)) {
                StringBuilder sb = new StringBuilder();
                List<Integer> owner = new ArrayList<>();
                for (int i = 0; i < line.chars.size(); i++) {
                    String s = line.chars.get(i).text;
                    sb.append(s);
                    for (int k = 0; k < s.length(); k++) {
                        // There is one owner entry per char of the glyph's text, so a multi-char
                        // glyph maps back to its single box.
                        owner.add(i);
                    }
                }
                String hay = sb.toString().toLowerCase();
                // Lowercasing can change the length; for example, 'İ' becomes two chars. Offsets
                // would then miss their glyphs, so the line is skipped.
                if (hay.length() != owner.size()) {
                    continue;
                }
                int from = 0;
                int at;
                while ((at = hay.indexOf(needle, from)) >= 0) {
                    RectF box = new RectF(line.chars.get(owner.get(at)));
                    for (int k = at + 1; k < at + needle.length(); k++) {
                        box.union(line.chars.get(owner.get(k)));
                    }
                    hits.add(box);
                    // Matches never overlap: searching "aa" in "aaa" finds one match.
                    from = at + needle.length();
                }
            }
        }
        return hits.toArray(new RectF[0]);
    }

    /** The markup and ink annotations of a page. */
    public synchronized List<BaseAnnotation> getAnnotations(int page) {
        List<BaseAnnotation> result = new ArrayList<>();
        try {
            PDPage p = mDoc.getPage(page);
            PDRectangle crop = p.getCropBox();
            List<PDAnnotation> annots = p.getAnnotations();
            for (int i = 0; i < annots.size(); i++) {
                // i is the position in the page's full list, and skipped subtypes still count, so
                // deleteAnnotation can remove by this index.
                BaseAnnotation.Type type = typeOf(annots.get(i).getSubtype());
                PDRectangle r = annots.get(i).getRectangle();
                if (type != null && r != null) {
                    // Flips the PDF rectangle into top-left page coordinates. With crop box
                    // 0,0,612,792, a rectangle spanning y 700..720 becomes top 72, bottom 92.
                    result.add(new BaseAnnotation(r.getLowerLeftX() - crop.getLowerLeftX(),
                            crop.getUpperRightY() - r.getUpperRightY(),
                            r.getUpperRightX() - crop.getLowerLeftX(),
                            crop.getUpperRightY() - r.getLowerLeftY(), type, i));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "annotations of page " + page, e);
        }
        return result;
    }

    private static BaseAnnotation.Type typeOf(String subtype) {
        if (PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT.equals(subtype)) {
            return BaseAnnotation.Type.Highlight;
        } else if (PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE.equals(subtype)) {
            return BaseAnnotation.Type.Underline;
        } else if (PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT.equals(subtype)) {
            return BaseAnnotation.Type.StrikeOut;
        } else if (PDAnnotationMarkup.SUB_TYPE_INK.equals(subtype)) {
            return BaseAnnotation.Type.Ink;
        }
        return null;
    }

    /** Adds a Highlight, Underline or StrikeOut over the given line boxes and saves the file. */
    public synchronized void addMarkupAnnotation(int page, List<RectF> boxes, BaseAnnotation.Type type) throws IOException {
        String subtype;
        String colorKey;
        // Any type other than Underline or StrikeOut, Ink included, is added as a Highlight.
        switch (type) {
            case Underline:
                subtype = PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE;
                colorKey = "COLOR_UNDERLINE";
                break;
            case StrikeOut:
                subtype = PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT;
                colorKey = "COLOR_STRIKEOUT";
                break;
            default:
                subtype = PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT;
                colorKey = "COLOR_HIGHLIGHT";
                break;
        }
        PDPage p = mDoc.getPage(page);
        PDRectangle crop = p.getCropBox();
        float x0 = crop.getLowerLeftX();
        float y0 = crop.getUpperRightY();
        float[] quads = new float[boxes.size() * 8];
        // boxes must not be empty.
        RectF bounds = new RectF(boxes.get(0));
        for (int i = 0; i < boxes.size(); i++) {
            RectF b = boxes.get(i);
            bounds.union(b);
            // Each quad is upper-left, upper-right, lower-left, lower-right in PDF space.
            float[] q = {x0 + b.left, y0 - b.top, x0 + b.right, y0 - b.top,
                    x0 + b.left, y0 - b.bottom, x0 + b.right, y0 - b.bottom};
            System.arraycopy(q, 0, quads, i * 8, 8);
        }
        PDAnnotationTextMarkup annot = new PDAnnotationTextMarkup(subtype);
        annot.setQuadPoints(quads);
        // The rectangle is the union of the boxes, flipped back to PDF space, so its lower y comes
        // from bounds.bottom.
        annot.setRectangle(new PDRectangle(x0 + bounds.left, y0 - bounds.bottom, bounds.width(), bounds.height()));
        setColor(annot, colorKey);
        annot.setPrinted(true);
        addAnnotation(p, annot);
    }

    /** Adds an ink annotation made of the given strokes (page points) and saves the file. */
    public synchronized void addInkAnnotation(int page, List<List<PointF>> arcs) throws IOException {
        PDPage p = mDoc.getPage(page);
        PDRectangle crop = p.getCropBox();
        float x0 = crop.getLowerLeftX();
        float y0 = crop.getUpperRightY();
        // There is one ink list per stroke, with x and y interleaved in PDF space.
        float[][] ink = new float[arcs.size()][];
        RectF bounds = null;
        for (int i = 0; i < arcs.size(); i++) {
            List<PointF> arc = arcs.get(i);
            ink[i] = new float[arc.size() * 2];
            for (int k = 0; k < arc.size(); k++) {
                PointF pt = arc.get(k);
                ink[i][k * 2] = x0 + pt.x;
                ink[i][k * 2 + 1] = y0 - pt.y;
                if (bounds == null) {
                    bounds = new RectF(pt.x, pt.y, pt.x, pt.y);
                } else {
                    bounds.union(pt.x, pt.y);
                }
            }
        }
        // The strokes together need at least one point, otherwise bounds is null. The bounds grow
        // by the stroke width on each side, so points spanning x 10..50 give 8..52.
        bounds.inset(-INK_THICKNESS, -INK_THICKNESS);
        PDAnnotationMarkup annot = new PDAnnotationMarkup();
        // The Subtype entry turns this generic markup into an Ink annotation.
        annot.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_INK);
        annot.setInkList(ink);
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(INK_THICKNESS);
        annot.setBorderStyle(border);
        annot.setRectangle(new PDRectangle(x0 + bounds.left, y0 - bounds.bottom, bounds.width(), bounds.height()));
        setColor(annot, "COLOR_INK");
        annot.setPrinted(true);
        addAnnotation(p, annot);
    }

    /** Removes the annotation (as listed by getAnnotations) and saves the file. */
    public synchronized void deleteAnnotation(int page, BaseAnnotation annotation) throws IOException {
        PDPage p = mDoc.getPage(page);
        List<PDAnnotation> annots = p.getAnnotations();
        // The index must come from getAnnotations on this page with no change in between;
        // otherwise a different annotation is removed.
        annots.remove(annotation.index);
        p.setAnnotations(annots);
        save(p);
    }

    private void setColor(PDAnnotationMarkup annot, String colorKey) {
        // The preference yields a color resource id, which is resolved here to an ARGB value.
        int color = ContextCompat.getColor(mContext, PrefUtils.getPrefColorReader(mContext, colorKey));
        // Channels 0..255 become 0..1; for example, 255, 235, 59 gives 1, 0.92, 0.23.
        annot.setColor(new PDColor(new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f}, PDDeviceRGB.INSTANCE));
        // Opacity is written only for translucent colors; opaque ones leave it at the default.
        if (Color.alpha(color) < 255) {
            annot.setConstantOpacity(Color.alpha(color) / 255f);
        }
    }

    private void addAnnotation(PDPage p, PDAnnotationMarkup annot) throws IOException {
        // Appearances are built before saving, so the new mark is drawn from its appearance
        // stream.
        annot.constructAppearances(mDoc);
        List<PDAnnotation> annots = p.getAnnotations();
        annots.add(annot);
        p.setAnnotations(annots);
        save(p);
    }

    /**
     * Writes the document next to the file and moves it over the file. pdfbox keeps reading the
     * old content through its open handle. A protected document is saved incrementally, which
     * keeps its encryption.
     */
    private void save(PDPage changed) throws IOException {
        // The file is replaced only after a complete write, so a failed write leaves the original
        // in place.
        File tmp = new File(mFile.getPath() + ".tmp");
        if (mDoc.isEncrypted()) {
            // Only flagged objects are written, and only those reached through flagged ones.
            mDoc.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
            // Flags the page and each ancestor up to the page tree root, so the change is
            // reachable from the catalog.
            for (COSDictionary d = changed.getCOSObject(); d != null;
                 d = (COSDictionary) d.getDictionaryObject(COSName.PARENT)) {
                d.setNeedToBeUpdated(true);
            }
            COSBase annots = changed.getCOSObject().getDictionaryObject(COSName.ANNOTS);
            // The Annots array holds the added or removed entry, so it must be rewritten as well.
            if (annots instanceof COSArray) {
                ((COSArray) annots).setNeedToBeUpdated(true);
            }
            OutputStream out = new FileOutputStream(tmp);
            try {
                mDoc.saveIncremental(out);
            } finally {
                out.close();
            }
        } else {
            mDoc.save(tmp);
        }
        // If the rename fails, the temp file is removed and the original stays as it was.
        if (!tmp.renameTo(mFile)) {
            tmp.delete();
            throw new IOException("cannot replace " + mFile);
        }
    }

    // ---- JavaScript alerts ----

    public void startAlerts() {
        synchronized (mAlertLock) {
            // Scripts need both the wish for alerts and an open document. With a password pending,
            // they start from setDocument instead.
            mAlertsActive = true;
            if (mDoc != null) {
                runScripts();
            }
        }
    }

    public void stopAlerts() {
        synchronized (mAlertLock) {
            mAlertsActive = false;
            // Wakes waitForAlert so that it returns null.
            mAlertLock.notifyAll();
        }
    }

    /** Blocks until the script raises an alert; null when alerts are stopped or interrupted. */
    public MuPDFAlert waitForAlert() {
        synchronized (mAlertLock) {
            try {
                // The loop re-checks after every wake, since notifyAll also wakes the waits in
                // raiseAlert.
                while (mAlertsActive && mPendingAlert == null) {
                    mAlertLock.wait();
                }
            } catch (InterruptedException e) {
                return null;
            }
            // Once alerts are stopped this returns null, even when an alert is pending; that alert
            // stays pending for a later call.
            if (!mAlertsActive) {
                return null;
            }
            MuPDFAlert alert = mPendingAlert;
            // Each alert is handed out once, so a second waiter blocks for the next one.
            mPendingAlert = null;
            return alert;
        }
    }

    public void replyToAlert(MuPDFAlert alert) {
        synchronized (mAlertLock) {
            // Only the alert the script is blocked on counts; any other alert is ignored.
            if (alert == mAwaitingReply) {
                mReplied = true;
                mAlertLock.notifyAll();
            }
        }
    }

    // Called with mAlertLock held. The scripts run once per opened document.
    private void runScripts() {
        // mScriptsStarted is never reset, so a second startAlerts or a later password unlock does
        // not rerun the scripts.
        if (mScriptsStarted) {
            return;
        }
        mScriptsStarted = true;
        final List<String> scripts = new ArrayList<>();
        try {
            PDDocumentCatalog catalog = mDoc.getDocumentCatalog();
            // Document-level scripts run first, then the open action.
            if (catalog.getNames() != null && catalog.getNames().getJavaScript() != null) {
                collectScripts(catalog.getNames().getJavaScript(), scripts);
            }
            PDDestinationOrAction open = catalog.getOpenAction();
            if (open instanceof PDActionJavaScript) {
                scripts.add(((PDActionJavaScript) open).getAction());
            }
        } catch (IOException e) {
            Log.e(TAG, "reading scripts", e);
        }
        // No thread is made when the document has no scripts.
        if (scripts.isEmpty()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A Rhino context belongs to the thread that enters it, so it is entered and
                // exited on this thread.
                org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
                try {
                    // Level -1 runs the scripts interpreted; Android cannot load the JVM classes
                    // Rhino would otherwise generate.
                    cx.setOptimizationLevel(-1);
                    // initSafeStandardObjects leaves out the LiveConnect globals such as Packages
                    // and java.
                    ScriptableObject scope = cx.initSafeStandardObjects();
                    Scriptable app = cx.newObject(scope);
                    // Only app.alert exists. A script calling any other app member fails with a
                    // RhinoException and is skipped.
                    app.put("alert", app, new BaseFunction() {
                        @Override
                        public Object call(org.mozilla.javascript.Context cx, Scriptable scope,
                                           Scriptable thisObj, Object[] args) {
                            // Blocks this script thread until the reader replies or the core is
                            // destroyed.
                            return raiseAlert(args);
                        }
                    });
                    scope.put("app", scope, app);
                    for (String js : scripts) {
                        // A JavaScript action without script text gives null and is skipped.
                        if (js == null) {
                            continue;
                        }
                        try {
                            cx.evaluateString(scope, js, mFile.getName(), 1, null);
                        } catch (RhinoException e) {
                            Log.w(TAG, "script: " + e.getMessage());
                        }
                    }
                } finally {
                    org.mozilla.javascript.Context.exit();
                }
            }
        }, "pdf-javascript");
        // Daemon, so a script blocked on an alert never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void collectScripts(PDNameTreeNode<PDActionJavaScript> node, List<String> out) throws IOException {
        Map<String, PDActionJavaScript> names = node.getNames();
        if (names != null) {
            for (PDActionJavaScript action : names.values()) {
                out.add(action.getAction());
            }
        }
        // Names and kids are both gathered from whichever the node holds.
        if (node.getKids() != null) {
            for (PDNameTreeNode<PDActionJavaScript> kid : node.getKids()) {
                collectScripts(kid, out);
            }
        }
    }

    /**
     * app.alert(cMsg, nIcon, nType, cTitle) or app.alert({cMsg, nIcon, nType, cTitle}): hands the
     * alert to the reader and waits for the reply; returns the pressed button's number.
     */
    private int raiseAlert(Object[] args) {
        // Missing arguments give an empty message, type 0 (Ok) and no title. nIcon (args[1]) is
        // ignored.
        Object msg = args.length > 0 ? args[0] : "";
        Object type = args.length > 2 ? args[2] : null;
        Object title = args.length > 3 ? args[3] : null;
        // The object form replaces all positional arguments.
        if (msg instanceof NativeObject) {
            NativeObject o = (NativeObject) msg;
            msg = o.get("cMsg");
            type = o.get("nType");
            title = o.get("cTitle");
        }
        int nType = type instanceof Number ? ((Number) type).intValue() : 0;
        MuPDFAlert.ButtonGroupType[] groups = MuPDFAlert.ButtonGroupType.values();
        MuPDFAlert alert = new MuPDFAlert(str(msg), str(title),
                groups[nType >= 0 && nType < groups.length ? nType : 0]);
        synchronized (mAlertLock) {
            // A new alert replaces any pending one that has not been taken yet.
            mPendingAlert = alert;
            mAwaitingReply = alert;
            mReplied = false;
            mAlertLock.notifyAll();
            try {
                // Only replyToAlert or onDestroy ends this wait; stopAlerts alone does not.
                while (!mReplied && !mDestroyed) {
                    mAlertLock.wait();
                }
            } catch (InterruptedException e) {
                // Returns 0, the value for a dismissed alert.
                return 0;
            }
            mAwaitingReply = null;
        }
        // After onDestroy with no reply, buttonPressed is still None, which gives 0.
        return alert.buttonPressed.ordinal();
    }

    private static String str(Object o) {
        // null and undefined become empty text; other values use JavaScript string conversion.
        return o == null || o instanceof Undefined ? "" : org.mozilla.javascript.Context.toString(o);
    }

    public void onDestroy() {
        // The alert waits are released first, so the script thread can finish. The document is
        // then closed under this object's lock, so no render or save is cut off midway.
        synchronized (mAlertLock) {
            mDestroyed = true;
            mAlertsActive = false;
            mAlertLock.notifyAll();
        }
        synchronized (this) {
            if (mDoc != null) {
                try {
                    mDoc.close();
                } catch (IOException e) {
                    Log.e(TAG, "close", e);
                }
                // After this, countPages gives 0.
                mDoc = null;
            }
        }
    }
}
