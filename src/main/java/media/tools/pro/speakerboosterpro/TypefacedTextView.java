package media.tools.pro.speakerboosterpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose typeface is the font file in assets named by the layout's "typeface" attribute.
 */
public class TypefacedTextView extends TextView {
	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
		String typeface = values.getString(R.styleable.TypefacedTextView_typeface);
		values.recycle();
		if (typeface != null) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
		}
	}
}
