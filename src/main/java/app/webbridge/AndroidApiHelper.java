/*
 * Static wrappers that each make one framework call from newer API levels: a notification action's
 * semantic, precomputed text params, and the window's display cutout mode.
 */
package app.webbridge;

import android.app.Notification;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class AndroidApiHelper {

    public static void setActionSemanticNone(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }

    public static void buildTextParams(PrecomputedText.Params.Builder builder) {
        // The built Params object is discarded; only the build call takes place.
        builder.build();
    }

    public static PrecomputedText.Params.Builder createTextParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void setLayoutInDisplayCutoutShortEdges(WindowManager.LayoutParams lp) {
        // Short-edges mode lets the window's content extend into the cutout area on the screen's
        // short edges.
        lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
