/*
 * Feedback API reply whose data carries one page of answers plus paging counts; saveAnswers stores
 * each answer that the local database does not have yet, and treats the timestamp as the answer's
 * identity.
 */
package mymap.ge.mymap.api.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.requery.query.Result;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.models.FeedbackAnswer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackResponse extends BaseResponse {
    public DataBean data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        public FeedbackAnswer[] feedback;
        public int feedback_total_pages;
        public int feedback_on_page;
        public int feedback_count;
    }

    public void saveAnswers() {
        // A reply without data or without feedback stores nothing.
        if (data != null && data.feedback != null) {
            for (FeedbackAnswer newFeedback : data.feedback) {
                // One blocking query per answer runs on the calling thread. If two answers in one
                // reply share a timestamp, the first is inserted, and the second then matches it
                // and is skipped.
                Result<FeedbackAnswer> result = MyApplication.getInstance().getData().toBlocking().select(FeedbackAnswer.class)
                        .where(FeedbackAnswer.TIMESTAMP.eq(newFeedback.getTimestamp()))
                        .get();
                FeedbackAnswer feedbackAnswer = result.firstOrNull();
                if (feedbackAnswer == null) {
                    MyApplication.getInstance().getData().toBlocking().insert(newFeedback);
                }
            }
        }
    }
}
