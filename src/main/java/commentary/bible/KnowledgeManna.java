package commentary.bible;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The quoted verse on the verse picture.
 */
public class KnowledgeManna extends AppCompatTextView {

    public KnowledgeManna(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
