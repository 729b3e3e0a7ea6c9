/*
 * Turns the left and right compound drawables of a text view into tap targets. A helper instance
 * records the view's drawables when it is constructed. It then installs a touch listener that,
 * when the finger lifts, checks whether the touch fell over either drawable and calls the matching
 * listener method. enableClear uses this to add a clear-text icon to an EditText, on the right in
 * left-to-right layouts and on the left in right-to-left ones. When clearing is turned off, it
 * removes the icon and the touch listener instead.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.lib.base.DrawableIds;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import lib.core.common.utils.DensityUtils;

public class DrawableTouchHelper {


    public interface DrawableClickListener {
        public void onLeftClicked(View view, Drawable drawable);

        public void onRightClicked(View view, Drawable drawable);
    }

    private View view;

    /**
     * Both drawables are captured once in the constructor, so a drawable changed later on the view
     * is not seen. A null drawable disables that side.
     */
    private Drawable leftDrawable;

    private Drawable rightDrawable;

    private DrawableClickListener clickListener;

    /**
     * Only ACTION_UP is tested, so the tap fires on release. Returning false in every other case
     * leaves normal touch handling, such as focus and cursor placement, to the view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {

                // A left hit counts if either X test passes. Example for the view-local test: with a 48
                // px wide drawable, x of 40 is a left hit and x of 60 is not.
                if (leftDrawable != null && (event.getRawX() <= view.getLeft()+leftDrawable.getBounds().width() ||
                        event.getX() <= leftDrawable.getBounds().width())) {
                    clickListener.onLeftClicked(v, leftDrawable);
                    return true;
                } else if (rightDrawable != null
                        && event.getX() >= view.getWidth() - rightDrawable.getBounds().width()) {
                    clickListener.onRightClicked(v, rightDrawable);
                    return true;
                }
            }
            return false;
        }
    };

    public DrawableTouchHelper(View target, DrawableClickListener clickListener) {
        this.view = target;
        // Setting this listener replaces any touch listener the view already had.
        this.view.setOnTouchListener(touchListener);
        this.clickListener = clickListener;
        // index 0 is the left compound drawable, index 2 the right one
        if ((this.view instanceof TextView)) {
            leftDrawable = ((TextView) this.view).getCompoundDrawables()[0];
            rightDrawable = ((TextView) this.view).getCompoundDrawables()[2];
        } else if (this.view instanceof EditText) {
            leftDrawable = ((EditText) this.view).getCompoundDrawables()[0];
            rightDrawable = ((EditText) this.view).getCompoundDrawables()[2];
        }
    }

    public static void enableClear(Context context,
                                   final EditText editText,
                                   boolean clearFlag) {
        // The icon is sized to 16 by 16 dp by hand because setCompoundDrawables uses the bounds
        // exactly as given.
        final Drawable drawable = context.getResources().getDrawable(
                DrawableIds.ic_delete_text);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(context, 16),
                DensityUtils.dpToPx(context, 16));
        if (!ActivityHelper2.isRtl()) {
            if (clearFlag) {
                // The drawable must be on the view before the helper is built, because the
                // constructor reads the compound drawables at that moment.
                editText.setCompoundDrawables(null, null, drawable, null);
                new DrawableTouchHelper(editText, new DrawableTouchHelper.DrawableClickListener() {
                    @Override
                    public void onLeftClicked(View view, Drawable drawable) {

                    }

                    @Override
                    public void onRightClicked(View view, Drawable drawable) {
                        // Text is cleared only when there is some, so a tap on an empty field
                        // changes nothing.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            editText.setText("");
                        }
                    }
                });
            } else {
                editText.setCompoundDrawables(null, null, null, null);
                // Removing the touch listener also detaches any helper installed by an earlier
                // call.
                editText.setOnTouchListener(null);
            }
        } else {
            if (clearFlag) {
                editText.setCompoundDrawables(drawable, null, null, null);
                new DrawableTouchHelper(editText, new DrawableTouchHelper.DrawableClickListener() {
                    @Override
                    public void onLeftClicked(View view, Drawable drawable) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            editText.setText("");
                        }
                    }

                    @Override
                    public void onRightClicked(View view, Drawable drawable) {

                    }
                });
            } else {
                editText.setCompoundDrawables(null, null, null, null);
                editText.setOnTouchListener(null);
            }
        }
    }
}
