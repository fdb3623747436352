/*
 * A LinearLayout header that shows a user's name and mail in two text views, both filled by
 * bindTo; unlike ProfileHeaderViewFloat it has no text-size setter. Each constructor only passes
 * its arguments on to LinearLayout, and onFinishInflate adds nothing to the inherited step.
 */
package lordario.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProfileHeaderViewTop extends LinearLayout {

    private TextView name;
    private TextView email;

    /**
     * Marked for API level 21, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public ProfileHeaderViewTop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ProfileHeaderViewTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProfileHeaderViewTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeaderViewTop(Context context) {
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
}
