/*
 * Collects feedback text and sends it through netLib on a background task. The send button checks
 * the upper field and starts GetFeedBackTask. The task reads both fields, stores the reply in the
 * shared feedBackBean field, and then picks a success or failure dialog from result.result. The
 * keyboard opens 300 ms after creation. The back button hides the keyboard and finishes 300 ms
 * later. Only the success dialog's button also closes this activity.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelia.network.LanbeliaAsyncTask;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.FeedBackBean;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MoreSuggestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate, so a later creation replaces the earlier reference.
     */
    public static MoreSuggestActivity moreSuggestActivity;
    private Button back;
    private Button send;

    private EditText suggestUp;
    private EditText suggestDown;

    //反馈
    private FeedBackBean feedBackBean;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which
     * here is the main thread. So the delayed runnables below run on the UI thread and may touch
     * views.
     */
    private Handler handler = new Handler();

    /**
     * Filled at the end of init. Read by the delayed keyboard runnable and by the back-button
     * branch of onClick.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.moreSuggestActivity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_suggest);
        this.init();
        this.setListener();
    }


    private void init() {
        back = (Button) this.findViewById(R.id.button_back);
        send = (Button) this.findViewById(R.id.button_send);

        suggestUp = (EditText) this.findViewById(R.id.textview_suggest_up);
        suggestDown = (EditText) this.findViewById(R.id.textview_suggest_down);

        // imm is assigned just below this call. That only works because the runnable runs 300 ms
        // later, after init has returned, so the keyboard opens once the layout has settled.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    private void setListener() {
        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                // The keyboard is hidden at once while finish waits 300 ms, so the window does not
                // close with the keyboard still up.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();

                    }
                }, 300);

                this.imm.hideSoftInputFromWindow(suggestUp
                        .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.button_send:
                // Trimming makes input made only of spaces count as empty. For example, "   "
                // becomes "" and shows the error dialog. The check uses the trimmed copy, but
                // doInBackground sends the untrimmed field text.
                String suggestContent = suggestUp.getText().toString().trim();
                if (TextUtils.isEmpty(suggestContent)) {
                    showOnlyButtonDailog("提交内容不能为空！");
                } else {
                    // Each tap builds a new task, because one AsyncTask instance can be executed
                    // only once.
                    new GetFeedBackTask(this).execute();
                }

                break;
            default:
                break;
        }
    }

    class GetFeedBackTask extends LanbeliaAsyncTask<String, String, FeedBackBean> {
        public GetFeedBackTask(Activity activity) {
            super(activity, null, true, true, true, "正在提交...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("null")
        @Override
        protected FeedBackBean doInBackground(String... params) {
            try {
                // Both fields are read here, when the task runs, not when send was tapped. An
                // empty lower field is passed as "" ahead of the upper field's text.
                if (TextUtils.isEmpty(suggestDown.getText().toString())) {
                    feedBackBean = netLib.getFeedBack("", suggestUp.getText().toString());
                } else {
                    feedBackBean = netLib.getFeedBack(suggestDown.getText().toString(), suggestUp.getText().toString());
                }

            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return feedBackBean;
        }

        @Override
        protected void onPostExecute(FeedBackBean result) {
            super.onPostExecute(result);
            // A null result and any result.result other than "1" both show the failure dialog,
            // which leaves the screen open. Only "1" takes the path that finishes the activity.
            if (result != null) {
                if (result.result.equals("1")) {
                    showOnlyButtonDailog1("提交成功！");
                } else {
                    showOnlyButtonDailog("提交失败！");
                }
            } else {
                showOnlyButtonDailog("提交失败！");
            }
        }
    }


    /**
     * Builds the success dialog from dialog_only_button with the dialog style and shows the
     * message in pay_message.
     */
    private void showOnlyButtonDailog1(String message) {
        LayoutInflater layout = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layout.inflate(R.layout.dialog_only_button,
                (ViewGroup) findViewById(R.id.dialog_layout));
        final Dialog builder = new Dialog(this, R.style.dialog);
        builder.setContentView(v);
        TextView pay_message = (TextView) v.findViewById(R.id.pay_message);
        TextView pay_ok = (TextView) v.findViewById(R.id.pay_ok);
        try {
            pay_message.setText(message);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        pay_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Dismissing first and then finishing closes both the dialog and the feedback
                // screen, returning to the previous activity.
                finish();
            }
        });
        builder.show();
    }


}
