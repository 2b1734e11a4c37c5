/*
 * Wraps a custom two-button alert built on one layout that is inflated once and kept for the
 * instance's whole life. The constructor inflates that view and wires both buttons to this class.
 * showLoadingDialog creates the Dialog lazily, and a button press discards it, so the next show
 * builds a fresh Dialog around the same view. The set* methods change the title, message, button
 * visibility or labels on that shared view, and these changes last across shows. Each button press
 * closes the dialog first and then calls its listener, if one is set.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;

public class DialogWhiteManager implements View.OnClickListener {
    /**
     * The single content view reused by every Dialog this instance creates.
     */
    private View v;
    private Context mContext;
    private Dialog mDialog;


    private TextView mYes;
    private TextView mNo;
    private TextView mTitle;

    private OnOkClickListener mListener;
    private OnLeftClickListener mLeftListener;
    private TextView mMsg;
    private LinearLayout mButtonLl;
    private TextView mTitleLine;
    private TextView mMsgLine;
    private TextView mLine;

    public void setmListener(OnOkClickListener listener){
        mListener = listener;
    }

    public void setmLeftListener(OnLeftClickListener listener){
        mLeftListener = listener;
    }

    public DialogWhiteManager(Context context){
        mContext = context;
        initView(mContext);
    }

    private void initView(Context context) {
        v = LayoutInflater.from(context).inflate(R.layout.dialog_alert_white,null);
        mTitle = (TextView)v.findViewById(R.id.dialog_alert_white_title);
        mMsg = (TextView)v.findViewById(R.id.dialog_alert_white_msg);
        mNo = (TextView)v.findViewById(R.id.dialog_alert_white_no);
        mYes = (TextView)v.findViewById(R.id.dialog_alert_white_yes);
        mTitleLine = (TextView)v.findViewById(R.id.dialog_alert_white_title_line);
        mMsgLine = (TextView)v.findViewById(R.id.dialog_alert_white_msg_line);
        mLine = (TextView)v.findViewById(R.id.dialog_alert_white_botton_line);

        mButtonLl = (LinearLayout)v.findViewById(R.id.dialog_alert_white_botton_ll);
        LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams)mButtonLl.getLayoutParams();
        // The button row is seven eighths of BaseActivity.mWidth using integer division; a width
        // of 1080 gives 945 pixels.
        params.width = (BaseActivity.mWidth*7)/8;
        mButtonLl.setLayoutParams(params);

        mNo.setOnClickListener(this);
        mYes.setOnClickListener(this);
    }

    /**
     * Shows the dialog with the given title and message; if it is already showing, only the
     * message is replaced and the title stays.
     */
    public void showLoadingDialog(String title,String msg){
        if(mDialog == null){
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);
            // A view can have only one parent, so it is detached from an earlier Dialog's window
            // before it is set as content again.
            if(v.getParent() != null){
                ((ViewGroup)v.getParent()).removeView(v);
            }
            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if(mDialog.isShowing()){
            mMsg.setText(msg);
        }else{
            mTitle.setText(title);
            mMsg.setText(msg);
            mDialog.show();
        }
    }

    private void dismissDialog(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            // Nulling the reference makes the next show build a new Dialog; if the dialog is not
            // showing, the reference is kept.
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_alert_white_no:
                // The dialog is dismissed before the listener runs, so a listener that shows this
                // manager again gets a new Dialog.
                dismissDialog();
                if(mLeftListener!=null){
                    mLeftListener.isOk();
                }
                break;
            case R.id.dialog_alert_white_yes:
                dismissDialog();
                if(mListener!=null){
                    mListener.isOk();
                }
                break;
            default:
                break;
        }
    }
    public interface OnOkClickListener{
        void isOk();
    }
    public interface OnLeftClickListener{
        void isOk();
    }

    /**
     * Hides the left button and its divider, leaving one button; null or empty text keeps the
     * current label.
     */
    public void setOneButton(String text){
        mLine.setVisibility(View.GONE);
        mNo.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(text)){
            mYes.setText(text);
        }
    }

    /**
     * Hides the title, the message and their divider lines, leaving only the buttons; null or
     * empty text keeps the right label.
     */
    public void setOnlyButton(String text){
        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        mMsgLine.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(text)){
            mYes.setText(text);
        }
    }

    public void setOnlyButton(String left, String right){
        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        mMsgLine.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(left)){
            mNo.setText(left);
        }
        if(!TextUtils.isEmpty(right)){
            mYes.setText(right);
        }
    }
    public void setNullTypeButton(String text) {
        mTitle.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(text)){
            mYes.setText(text);
        }
    }


    /**
     * The labels change only if both are non-empty; otherwise neither changes.
     */
    public void setButton(String left,String rigth){
        if(!TextUtils.isEmpty(left) && !TextUtils.isEmpty(rigth)){
            mNo.setText(left);
            mYes.setText(rigth);
        }
    }
}
