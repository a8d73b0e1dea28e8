package commentary.bible;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Lets the links in a commentary be tapped. One instance serves every row.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }
}
