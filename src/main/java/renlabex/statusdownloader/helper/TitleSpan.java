package renlabex.statusdownloader.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Changes the font of the text
 */
public class TitleSpan extends MetricAffectingSpan {

  /**
   * A cache for previously loaded typefaces.
   */
  private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

  private Typeface typeface;

  /**
   * Load the {@link Typeface} and apply to a {@link Spannable}.
   */
  public TitleSpan(Context context, String fontName) {
    typeface = typefaceCache.get(fontName);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
          String.format("fonts/%s", fontName));

      // Cache the loaded Typeface
      typefaceCache.put(fontName, typeface);
    }
  }

  @Override
  public void updateMeasureState(TextPaint p) {
    p.setTypeface(typeface);
    p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    tp.setTypeface(typeface);
    tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }
}
