/*
 * Touch handler with two modes chosen by type. Type 0 makes a view draggable within the screen by
 * moving its FrameLayout margins, storing the drag's start state on the GameWebViewActivity owner,
 * and treats a near-stationary release as a tap that asks to confirm exit. Any other type treats
 * the owner as a DropDownPopup: it arms the popup's delayed action when a press lands inside the
 * shown popup and cancels it on release or cancel. That branch never consumes the event.
 */
package app.webbridge;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solrinex.GameWebViewActivity;

import popup.DropDownPopup;

public final class TouchListener implements View.OnTouchListener {

    public final int type;
    public final Object owner;

    public TouchListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (type) {
            case 0:
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                boolean consumed = false;

                switch (event.getAction()) {
                    // The start margins and raw screen coordinates are saved so that each move is
                    // measured from the press, not from the previous move.
                    case MotionEvent.ACTION_DOWN:
                        ((GameWebViewActivity) owner).initialX = params.leftMargin;
                        ((GameWebViewActivity) owner).initialY = params.topMargin;
                        ((GameWebViewActivity) owner).touchX = event.getRawX();
                        ((GameWebViewActivity) owner).touchY = event.getRawY();
                        consumed = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) (event.getRawX() - ((GameWebViewActivity) owner).touchX);
                        int deltaY = (int) (event.getRawY() - ((GameWebViewActivity) owner).touchY);

                        // 应用移动
                        int newX = ((GameWebViewActivity) owner).initialX + deltaX;
                        int newY = ((GameWebViewActivity) owner).initialY + deltaY;

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((GameWebViewActivity) owner).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // Clamping keeps the view fully on the display. With a 1080-pixel-wide
                        // screen and a 200-pixel view, maxX is 880, so a newX of 950 becomes 880
                        // and -30 becomes 0.
                        int maxX = displayMetrics.widthPixels - v.getWidth();
                        int maxY = displayMetrics.heightPixels - v.getHeight();

                        newX = Math.max(0, Math.min(newX, maxX));
                        newY = Math.max(0, Math.min(newY, maxY));

                        // Gravity is cleared so the margins place the view from the top-left
                        // corner instead of being offset by any gravity set before.
                        params.gravity = android.view.Gravity.NO_GRAVITY;
                        params.leftMargin = newX;
                        params.topMargin = newY;

                        v.setLayoutParams(params);
                        consumed = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Movement under 10 pixels on both axes counts as a tap. A release after a
                        // longer drag only ends the drag.
                        if (Math.abs(event.getRawX() - ((GameWebViewActivity) owner).touchX) < 10 &&
                                Math.abs(event.getRawY() - ((GameWebViewActivity) owner).touchY) < 10) {
                            ((GameWebViewActivity) owner).confirmExit();
                        }
                        consumed = true;
                        break;
                }

                return consumed;

            default:
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (action == MotionEvent.ACTION_DOWN) {
                    // The press must fall within the popup window's width and height in the view's
                    // local coordinates. The action then runs after 250 ms unless up or cancel
                    // arrives first.
                    if (((DropDownPopup) owner).popupWindow != null && ((DropDownPopup) owner).popupWindow.isShowing() &&
                            x >= 0 && x < ((DropDownPopup) owner).popupWindow.getWidth() &&
                            y >= 0 && y < ((DropDownPopup) owner).popupWindow.getHeight()) {
                        ((DropDownPopup) owner).handler.postDelayed(((DropDownPopup) owner).delayedAction, 250);
                        return false;
                    }
                }

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    ((DropDownPopup) owner).handler.removeCallbacks(((DropDownPopup) owner).delayedAction);
                }

                return false;
        }

    }

}
