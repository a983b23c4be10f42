/*
 * Feedback screen that shows the server's answers and sends new messages. Answers are fetched page
 * by page from the server, stored by FeedbackResponse.saveAnswers, and the list is always redrawn
 * from the local database, newest first. The scroll uploader asks for further pages, and the
 * "new_feedback_message" event and a successful send both reload page 1. Leaving the screen marks
 * every stored answer as read.
 */
package mymap.ge.mymap.activities;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.adapters.AnswerAdapter;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.api.responses.BaseResponse;
import mymap.ge.mymap.api.responses.FeedbackResponse;
import mymap.ge.mymap.components.EventActivity;
import mymap.ge.mymap.components.LazyScrollPageUploader;
import mymap.ge.mymap.components.OnItemClickListener;
import mymap.ge.mymap.components.RxHelper;
import mymap.ge.mymap.databinding.ActivityFeedbackBinding;
import mymap.ge.mymap.gcm.MyGcmListenerService;
import mymap.ge.mymap.models.FeedbackAnswer;
import mymap.ge.mymap.util.Settings;
import mymap.ge.mymap.util.UIUtils;
import mymap.ge.mymap.util.Utils;

public class FeedbackActivity extends EventActivity implements LazyScrollPageUploader.OnLazyScrollUploaderListener, OnItemClickListener<FeedbackAnswer> {

    /**
     * Page size used to turn the number of loaded items into the next page number in onLoadData.
     */
    private static final int answersOnPage = 5;

    private ActivityFeedbackBinding mBinding;
    private LazyScrollPageUploader lazyScrollPageUploader;
    private Button bSend;
    private AnswerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_feedback_toolbar);
        setSupportActionBar(toolbar);
        bSend = (Button) findViewById(R.id.bSend);
        mBinding.tvVersion.setText("v " + Settings.getAppVersion());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Name and email are prefilled from the values saved after the last successful send.
        mBinding.etName.setText(Settings.getLastFeedbackName());
        mBinding.etEmail.setText(Settings.getLastFeedbackEmail());

        mBinding.rvAnswers.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvAnswers.setAdapter(mAdapter = new AnswerAdapter(this));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(MyGcmListenerService.notificationId);

        // The cached answers are shown at once, and page 1 from the server then refreshes them.
        loadAnswersFromDb();

        loadAnswers(1);

        mBinding.rvAnswers.addOnScrollListener(lazyScrollPageUploader = new LazyScrollPageUploader(this));
    }

    /**
     * On a successful response the page is saved, and further loading stops once this page equals
     * the total page count; for example, page 3 of 3 sets no more elements. An unsuccessful
     * response hides the list, then the reload from the database decides visibility again. A
     * network error only clears the loading flag.
     */
    private void loadAnswers(int page) {
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-server.example").getFeedbackAnswers(Settings.getUdId(), page)
                .compose(RxHelper.applySchedulers())
                .subscribeWith(new DisposableSingleObserver<FeedbackResponse>() {
                    @Override
                    public void onSuccess(FeedbackResponse response) {
                        if (response.isSuccess()) {
                            response.saveAnswers();
                            lazyScrollPageUploader.setNoMoreElements(page == response.data.feedback_total_pages);
                        } else {
                            mBinding.rvAnswers.setVisibility(View.GONE);
                        }
                        // The list is redrawn from storage, not from the response, so it shows
                        // every stored answer in timestamp order.
                        loadAnswersFromDb();
                        lazyScrollPageUploader.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        lazyScrollPageUploader.setLoading(false);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        setAllAnswersRead();
        super.onDestroy();
    }

    /**
     * Blocking update that sets NEW_MESSAGE to false on every FeedbackAnswer row. It runs in
     * onDestroy before super.
     */
    private void setAllAnswersRead() {
        MyApplication.getInstance().getData().toBlocking().update(FeedbackAnswer.class)
                .set(FeedbackAnswer.NEW_MESSAGE, false)
                .get().value();
    }

    /**
     * Blocking query of all stored answers, newest timestamp first. An empty result hides the
     * RecyclerView, and any other result is passed to the adapter with animation.
     */
    private void loadAnswersFromDb() {
        List<FeedbackAnswer> allAnswers = MyApplication.getInstance().getData().toBlocking()
                .select(FeedbackAnswer.class)
                .orderBy(FeedbackAnswer.TIMESTAMP.desc())
                .get()
                .toList();
        if (allAnswers.isEmpty()) {
            mBinding.rvAnswers.setVisibility(View.GONE);
        } else {
            mBinding.rvAnswers.setVisibility(View.VISIBLE);
            mAdapter.setDataWithAnimation(allAnswers, mBinding.rvAnswers);
        }
    }

    public void sendClick(View view) {
        String inputName = mBinding.etName.getText().toString();
        String inputEmail = mBinding.etEmail.getText().toString();
        String inputMessage = mBinding.etMessage.getText().toString();
        boolean validated = false;
        // message is required but not email
        if (!(inputMessage.isEmpty() || inputMessage.length() <= 5)) {
            if (!inputEmail.isEmpty()) {
                if (Utils.validate(inputEmail)) {
                    validated = true;
                } else {
                    mBinding.etEmail.setError(getString(R.string.label_incorrect_mail_format));
                }
            } else {
                validated = true;
            }
        } else {
            mBinding.etMessage.setError(getString(R.string.label_enter_message));
        }
        if (validated) {
            UIUtils.hideKeyboard(this);
            // The button stays disabled until the request succeeds or fails; both callbacks enable
            // it again, so double sends are blocked meanwhile.
            bSend.setEnabled(false);
            getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-server.example").sendFeedback(Settings.getUdId(), inputName, inputEmail, inputMessage)
                    .compose(RxHelper.applySchedulers())
                    .subscribeWith(new DisposableSingleObserver<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (response.isSuccess()) {
                                // The name and email are kept only after the server accepts the
                                // message, and they prefill the fields next time onCreate runs.
                                Settings.setLastFeedbackEmail(inputEmail);
                                Settings.setLastFeedbackName(inputName);
                                mBinding.etMessage.setText("");
                                Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                                // Reloads page 1 so the thread picks up the latest answers.
                                loadAnswers(1);
                            } else {
                                Toast.makeText(FeedbackActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                            }
                            bSend.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            bSend.setEnabled(true);
                            Toast.makeText(FeedbackActivity.this, R.string.message_not_sent, Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    @Override
    public void onLoadData(int totalItems) {
        // For example, 10 loaded items gives page 10/5+1 = 3, and 7 items gives 7/5+1 = 2 because
        // of integer division.
        loadAnswers(totalItems / answersOnPage + 1);
    }

    @Override
    protected String[] getActions() {
        // Action names that EventActivity listens for on this screen. onEventReceived handles the
        // one listed.
        return new String[]{"new_feedback_message"};
    }

    @Override
    protected void onEventReceived(String action, String errorMsg, Intent data) {
        // A new answer reloads the first page and clears the same notification that onCreate
        // cancels.
        if ("new_feedback_message".equals(action)) {
            loadAnswers(1);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(MyGcmListenerService.notificationId);
        }
    }

    @Override
    public void onItemClick(FeedbackAnswer item) {
        // The message text is used as both the clip label and the clip content.
        String stringToCopy = item.getMessage();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(stringToCopy, stringToCopy);
        clipboard.setPrimaryClip(clip);

        Snackbar.make(mBinding.getRoot(), stringToCopy + " " + getString(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT).show();
    }
}
