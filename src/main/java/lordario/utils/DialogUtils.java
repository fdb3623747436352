/*
 * Builds and shows the app's dialogs: label entry, generic alert and list dialogs, indeterminate
 * progress spinners, and fixed prompts for connection errors, updates, sign-in, stopping
 * navigation and the tutorial. Two dialog stacks are used. AppCompat AlertDialog serves inflated
 * layouts and button arrays, and MaterialDialog serves yes/no prompts and progress spinners.
 * Results reach callers only through the listeners and callbacks passed in. The class keeps no
 * state of its own; showStopNavDialog is the one method that reaches outside the dialog, through
 * ActivityMain's static navigator. In the button arrays, index 0 is the positive button, 1 the
 * negative and 2 the neutral.
 */
package lordario.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivitySignIn;
import com.miratix.tplmaps.R;

import lordario.callback.OnBoardingCallbacks;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.IAddLabelDialogListener;
import lordario.structures.app.Notification;

public class DialogUtils {

    //create add label alert dialog
    public static void createAddLabelDialog(final Context context, final String defaultTitle,
                                            String defLabel, final IAddLabelDialogListener iAddLabelDialogListener)
    {
        // The parent is null because the view is attached through setView just before show, and
        // that call must come before show for the layout to appear.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_label, null);

        final androidx.appcompat.app.AlertDialog dialog = new AlertDialog.Builder(context).create();

        AppCompatTextView txtViewTitle = dialogView.findViewById(R.id.add_label_dialog_title_txt_view);
        final EditText etAddLabel = dialogView.findViewById(R.id.et_add_label);
        etAddLabel.requestFocus();
        CommonUtilities.hideShowSoftKeyboardFromView(context,etAddLabel,false);
        TextView txtViewCancel = dialogView.findViewById(R.id.add_label_cancel_btn);
        TextView txtViewOk = dialogView.findViewById(R.id.add_label_ok_btn);

        // The dialog has already been created, so its window exists here; the visible state asks
        // the window to raise the keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //set default title of dialog
        if(defaultTitle != null && defaultTitle.length() > 0)
        {
            txtViewTitle.setText(defaultTitle);
        }

        // The field is prefilled only with a real user label. The dropped-pin and current-location
        // strings (matched ignoring case) and anything LatLngUtils accepts as coordinates leave
        // the field empty, so the user starts typing from blank.
        if(defLabel != null && defLabel.length() > 0 && !defLabel.equalsIgnoreCase(context.getString(R.string.dropped_pin)) && !defLabel.equalsIgnoreCase(context.getString(R.string.current_location)) && !LatLngUtils.isValidLatLng(defLabel))
        {
            etAddLabel.setText(defLabel);
            // The cursor is placed at the end so that typing extends the prefilled label instead
            // of inserting before it.
            etAddLabel.setSelection(etAddLabel.getText().length());
        }

        txtViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                CommonUtilities.hideShowSoftKeyboardFromView(context,etAddLabel,true);

                dialog.dismiss();
            }
        });

        txtViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The input is trimmed before it is checked. A rejected value shows an error on
                // the field and keeps the dialog open, so the listener only ever receives labels
                // that pass StringUtils.isValidString.
                String strLabel = etAddLabel.getText().toString().trim();
                if(!StringUtils.isValidString(strLabel)) {
                    etAddLabel.setError(context.getString(R.string.invalid_label));
                    return;
                }

                //trigger listener
                iAddLabelDialogListener.OnOkButtonClick(strLabel);

                //dismiss dialog
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.show();

    }


    //create alert dialog
    public static AlertDialog createAlertDialog(Context context,int icon,String title,String msg,boolean isCancelable,boolean isShow,String[] strBtns,DialogInterface.OnClickListener dialogClickListener)
    {
        // An icon of 0 means no icon. Every button shares the one listener, which tells the
        // buttons apart by its which argument. For example, {"OK","Cancel"} gives a positive OK
        // and a negative Cancel with no neutral button. A null listener adds no buttons at all.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        if(icon != 0)
        {
            alertDialogBuilder.setIcon(icon);
        }
        alertDialogBuilder.setCancelable(isCancelable);
        if(StringUtils.isValidString(title))
        {
            //set title
            alertDialogBuilder.setTitle(title);
        }

        if(StringUtils.isValidString(msg))
        {
            //set message
            alertDialogBuilder.setMessage(msg);
        }

        if(strBtns != null && strBtns.length > 0 && dialogClickListener!= null)
        {
            alertDialogBuilder.setPositiveButton(strBtns[0], dialogClickListener);
        }

        if(strBtns != null && strBtns.length > 1  && dialogClickListener!= null)
        {

            alertDialogBuilder.setNegativeButton(strBtns[1],dialogClickListener);
        }

        if(strBtns != null && strBtns.length > 2  && dialogClickListener!= null)
        {
            alertDialogBuilder.setNeutralButton(strBtns[2],dialogClickListener);
        }

        // The dialog is returned even when isShow is false, so the caller can show it later.
        AlertDialog alertDialog = alertDialogBuilder.create();

        if (isShow)
        {
            alertDialog.show();
        }
        return alertDialog;
    }

    public static void createAppSessionVoidDialog(final Context context, String title, String content, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // Non-cancelable yes/no prompt with a "do not show again" checkbox that starts unchecked.
        // onAny sends both buttons to the single callback, which tells them apart by its
        // DialogAction argument and receives the dialog, where the checkbox state can be read.
        new MaterialDialog.Builder(context).title(title).cancelable(false).positiveText(context.getString(R.string.yes)).negativeText(context.getString(R.string.no)).content(content).onAny(singleButtonCallback).checkBoxPromptRes(R.string.do_not_show_again, false, null).show();
    }


    private static AlertDialog.Builder createDialog(Context context,
                                                    int icon,
                                                    String title,
                                                    boolean isCancelable,
                                                    String[] strBtns,
                                                    DialogInterface.OnClickListener dialogClickListener) {

        // Same setup as createAlertDialog but with no message. It returns the unbuilt builder so
        // that callers can add content such as list items before create().
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        if (icon != 0) {
            alertDialogBuilder.setIcon(icon);
        }
        alertDialogBuilder.setCancelable(isCancelable);
        if (StringUtils.isValidString(title)) {
            //set title
            alertDialogBuilder.setTitle(title);
        }

        if (strBtns != null && strBtns.length > 0 && dialogClickListener != null) {
            alertDialogBuilder.setPositiveButton(strBtns[0], dialogClickListener);
        }

        if (strBtns != null && strBtns.length > 1 && dialogClickListener != null) {

            alertDialogBuilder.setNegativeButton(strBtns[1], dialogClickListener);
        }

        if (strBtns != null && strBtns.length > 2 && dialogClickListener != null) {
            alertDialogBuilder.setNeutralButton(strBtns[2], dialogClickListener);
        }

        return alertDialogBuilder;
    }

    public static AlertDialog createListDialog(Context context,
                                               int icon, String title, boolean isCancelable,
                                               boolean isShow, String[] strBtns,
                                               DialogInterface.OnClickListener dialogClickListener,
                                               String[] items, DialogInterface.OnClickListener itemsDialogClickListener) {

        AlertDialog.Builder alertDialogBuilder = createDialog(context,
                icon,
                title,
                isCancelable,
                strBtns,
                dialogClickListener);

        // Item taps go to their own listener, which receives the tapped index into items.
        // AlertDialog closes itself when an item is tapped.
        alertDialogBuilder.setItems(items, itemsDialogClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (isShow) {
            alertDialog.show();
        }
        return alertDialog;
    }

    //create progress dialog
    public static MaterialDialog createProgressDialog(Context context,String title,final String msg,boolean isCancelable,boolean isShow)
    {
        MaterialDialog mDialog = null;
        try {


            // Builds an indeterminate spinner (progress(true, 0)). Any exception is caught here,
            // and the method then returns whatever mDialog held: null if the failure came before
            // build.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);


            if (StringUtils.isValidString(title)) {
                //set title
                builder.title(title);

            }

            if (StringUtils.isValidString(msg)) {
                builder.content(msg);
            }

            builder.progress(true, 0);

            //set flag cancelable
            builder.cancelable(isCancelable);

            mDialog = builder.build();


            if (isCancelable) {
                // A cancel from back or an outside tap dismisses the spinner. This listener is
                // only installed when canceling is allowed.
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface diag) {
                        diag.dismiss();
                    }
                });
            }

            if (isShow && !mDialog.isShowing()) {
                mDialog.show();
            }
        }catch (Exception ee){}
        return mDialog;
    }

    //create progress dialog
    public static MaterialDialog createProgressDialog(Context context,String title,final String msg, boolean isCancelable,boolean isShow,DialogInterface.OnCancelListener dialogCancelListener,DialogInterface.OnDismissListener dialogdismissListener,DialogInterface.OnKeyListener dialogKeyListener)
    {
        // Each non-null listener is set after the base method has built the dialog and possibly
        // shown it. A cancel listener passed here replaces the dismissing one the base method
        // installed.
        MaterialDialog mDialog = createProgressDialog(context, title, msg, isCancelable, isShow);
        if(dialogCancelListener!=null)
        {
            mDialog.setOnCancelListener(dialogCancelListener);
        }

        if(dialogdismissListener!=null)
        {
            mDialog.setOnDismissListener(dialogdismissListener);
        }

        if(dialogKeyListener !=null)
        {
            mDialog.setOnKeyListener(dialogKeyListener);
        }
        return mDialog;
    }

    //create progress dialog
    public ProgressDialog createProgressDialogCustomTheme(Context context,String title,final String msg,boolean isCancelable,boolean isShow)
    {
        // Uses the platform ProgressDialog with the AlertDialogCustom style in place of
        // MaterialDialog, showing a spinner rather than a percentage.
        ProgressDialog mProgressDialog=new ProgressDialog(context,R.style.AlertDialogCustom);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if(StringUtils.isValidString(title))
        {
            //set title
            mProgressDialog.setTitle(title);

        }

        if(StringUtils.isValidString(msg))
        {
            //set message
            mProgressDialog.setMessage(msg);
        }


        mProgressDialog.setCancelable(isCancelable);

        if (isShow)
        {
            mProgressDialog.show();
        }
        return mProgressDialog;

    }

    //show connection error dialog
    public static void showConnectionErrorDialog(final Context context, String title, String str_content, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // Not cancelable, so the user must choose Retry or Cancel. Both choices reach the one
        // callback through onAny.
        new MaterialDialog.Builder(context).title(title).cancelable(false).positiveText(context.getString(R.string.str_retry)).negativeText(context.getString(R.string.cancel)).content(str_content).onAny(singleButtonCallback).show();
    }

    public static void showAppUpdateNotificationDialog(Context context, Notification notification) {
        // autoDismiss(false) keeps the dialog open after a button press. Cancel closes it
        // explicitly, while Update opens the store listing and leaves the dialog showing. The
        // feature text is converted from HTML before it is listed.
        new MaterialDialog.Builder(context).iconRes(R.drawable.app_logo).limitIconToDefaultSize().title(notification.getTitle()).autoDismiss(false).items(HTMLUtils.getStringFromHTML(notification.getFeatures())).positiveText("Update").negativeText("Cancel").onNegative((dialog, which) -> dialog.dismiss()).onPositive((dialog, which) -> openMarket(context)).show();
    }

    private static void openMarket(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // switches to the web listing for the same package id, and a failure of that second
            // attempt is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    //show sign in dialog
    public static void showSignInDialog(final Context context) {
        Dialog dialog = new Signin_dialog(context);
        // The window background is cleared to transparent so that the dialog's own layout defines
        // the shape the user sees.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public static void showSignInDialogSaved(final Context context, OnBoardingCallbacks onBoardingCallbacks) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);
        androidx.appcompat.app.AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        dialogView.findViewById(R.id.btn_dialog_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ActivitySignIn.class));
                dialog.dismiss();
            }
        });

        // The dismiss listener runs on every dismissal: after the sign-in button starts
        // ActivitySignIn and also after a back press or outside tap. getStarted is therefore
        // called in every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBoardingCallbacks.getStarted();
            }
        });
        dialog.show();
    }

    //show stop navigation dialog
    public static void showStopNavDialog(final Context context, final LinearLayout layoutOne, final LinearLayout layoutTwo, RelativeLayout rlFit, RelativeLayout rlVolume, RelativeLayout rlMapLayer, RelativeLayout rlBottomView) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_stop_navgiation_alert, null);

        final androidx.appcompat.app.AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.setView(dialogView);

        View mBtnCancel = dialogView.findViewById(R.id.btn_cancel);

        // Despite its id, this button confirms stopping. It hides the fit and volume controls and
        // both navigation layouts, brings back the map-layer and bottom views, and pops the
        // current entry from ActivityMain's navigator. Closing the dialog any other way leaves all
        // of these views unchanged.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlFit.setVisibility(View.GONE);
                rlVolume.setVisibility(View.GONE);
                rlMapLayer.setVisibility(View.VISIBLE);
                rlBottomView.setVisibility(View.VISIBLE);
                layoutOne.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.GONE);
                ActivityMain.mUserActivityNavigator.popUserActivity();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //show tutorial dialog
    public static void showTutorialDialog(final Context context, String title, String str_content, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // Non-cancelable yes/no prompt. Both answers reach the callback through onAny.
        new MaterialDialog.Builder(context).cancelable(false).positiveText(context.getString(R.string.yes)).negativeText(context.getString(R.string.no)).content(str_content).onAny(singleButtonCallback).show();
    }
}
