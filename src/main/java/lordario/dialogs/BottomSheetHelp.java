/*
 * Shows a question and its answer in a bottom sheet with a close label. The two-argument
 * constructor stores both texts in the fragment arguments under "ques" and "ans". onCreateView
 * always reads them back from those arguments. As a result, a sheet the system rebuilds through
 * the no-argument constructor still shows the same texts.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

public class BottomSheetHelp extends BottomSheetDialogFragment{

    public TextView tv_question,tv_ans, tv_close;
    public String ques,ans;

    /**
     * Used when the system re-creates the sheet, which then reads its texts from the arguments.
     */
    public BottomSheetHelp() {
    }

    /**
     * The texts go both into the fields and into the arguments, but only the arguments are read
     * when the view is built.
     */
    public BottomSheetHelp(String ques, String ans) {
        this.ques = ques;
        this.ans = ans;
        Bundle args = new Bundle();
        args.putString("ques", ques);
        args.putString("ans", ans);
        setArguments(args);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_help, container, false);
        tv_question = (TextView) rootView.findViewById(R.id.tv_question);
        tv_ans = (TextView) rootView.findViewById(R.id.tv_ans);
        tv_close = (TextView) rootView.findViewById(R.id.tv_close);

        // requireArguments throws IllegalStateException when no arguments were set, so a sheet
        // made with the empty constructor needs setArguments with these two keys before it is
        // shown.
        ques = requireArguments().getString("ques");
        ans = requireArguments().getString("ans");
        tv_question.setText(ques);
        tv_ans.setText(ans);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }
}
