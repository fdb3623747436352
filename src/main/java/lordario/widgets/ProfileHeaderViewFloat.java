/*
 * A LinearLayout header that shows a user's name and mail in two text views: bindTo writes both
 * strings, and setTextSize resizes only the name. Each constructor just passes its arguments on to
 * LinearLayout, and onFinishInflate adds nothing to the inherited step.
 */
package lordario.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfileHeaderViewFloat extends LinearLayout {

    private TextView name;
    private TextView email;

    /**
     * Marked for API level 21, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public ProfileHeaderViewFloat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ProfileHeaderViewFloat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProfileHeaderViewFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeaderViewFloat(Context context) {
        super(context);
    }

    public void bindTo(String userName, String userMail) {
        this.name.setText(userName);
        this.email.setText(userMail);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTextSize(float size) {
        // COMPLEX_UNIT_PX reads size as raw pixels, so 48 means 48 screen pixels whatever the
        // density; the email text keeps its size.
        this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
