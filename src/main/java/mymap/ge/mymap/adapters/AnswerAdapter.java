/*
 * Shows feedback messages in a RecyclerView, binding each row through data binding to its text, a
 * formatted timestamp, a sender label and a new-message badge. The adapter owns its list, mData.
 * setData replaces the list and refreshes everything. setDataWithAnimation diffs the old list
 * against the new one with AwesomeCallback, swaps the contents, dispatches only the changed ranges
 * and scrolls the given RecyclerView to the top after each update. A long press hands the item at
 * that row's current position to the listener given at construction.
 */
package mymap.ge.mymap.adapters;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.R;
import mymap.ge.mymap.components.BindingViewHolder;
import mymap.ge.mymap.components.OnItemClickListener;
import mymap.ge.mymap.databinding.ItemAnswerBinding;
import mymap.ge.mymap.models.FeedbackAnswer;

public class AnswerAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemAnswerBinding>> {

    /**
     * Filled only by copying from lists the caller passes in, so later changes to those lists do
     * not reach the adapter; getData returns this same live list.
     */
    private List<FeedbackAnswer> mData = new ArrayList<>();
    private OnItemClickListener<FeedbackAnswer> onLongItemClickListener;
    /**
     * Formats as day.month.year with 24-hour time to the second; created once and reused for every
     * row bound.
     */
    private SimpleDateFormat dateFormat;


    public AnswerAdapter(OnItemClickListener<FeedbackAnswer> onLongItemClickListener) {
        this.onLongItemClickListener = onLongItemClickListener;
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }


    @Override
    public BindingViewHolder<ItemAnswerBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAnswerBinding listIemBinding =  DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_answer, parent, false);
        return new BindingViewHolder<>(listIemBinding);
    }

    @Override
    public void onBindViewHolder(final BindingViewHolder<ItemAnswerBinding> holder, int position) {
        final FeedbackAnswer feedbackAnswer = mData.get(position);

        holder.mLayoutBinding.tvMessage.setText(feedbackAnswer.getMessage());
        holder.mLayoutBinding.tvDate.setText(dateFormat.format(feedbackAnswer.getTimestamp().getTime()));

        // The admin string is chosen when getFrom_admin() is 1 and the user's string for any other
        // value, then a colon is appended.
        holder.mLayoutBinding.tvSender.setText(holder.itemView.getContext().getResources().getString(feedbackAnswer.getFrom_admin() == 1 ? R.string.feedback_admin : R.string.feedback_you) + ":");


        // Both branches set the badge and typefaces because holders are recycled: without the else
        // branch, a row that once showed a new admin message would keep its badge and bold text
        // when rebound to an older one. Messages marked new but not sent by the admin are shown as
        // read.
        if(feedbackAnswer.isNewMessage() && feedbackAnswer.getFrom_admin() == 1) {
            holder.mLayoutBinding.tvNewBadge.setVisibility(View.VISIBLE);
            holder.mLayoutBinding.tvDate.setTypeface(Typeface.DEFAULT_BOLD);
            holder.mLayoutBinding.tvMessage.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            holder.mLayoutBinding.tvNewBadge.setVisibility(View.GONE);
            holder.mLayoutBinding.tvDate.setTypeface(Typeface.DEFAULT);
            holder.mLayoutBinding.tvMessage.setTypeface(Typeface.DEFAULT);
        }


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at click time rather than captured at bind, so the listener
                // gets the item the row shows now, even after inserts or moves have shifted it.
                onLongItemClickListener.onItemClick(mData.get(holder.getAdapterPosition()));
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<FeedbackAnswer> getData() {
        return mData;
    }

    public void setData(List<FeedbackAnswer> newData) {
        mData.clear();

        // A null list leaves the adapter empty instead of failing.
        if(newData != null) {
            mData.addAll(newData);
        }

        notifyDataSetChanged();
    }

    public void setDataWithAnimation(List<FeedbackAnswer> newData, final RecyclerView parentRecycler) {

        // The diff must be computed before mData is cleared, because the callback holds a
        // reference to mData itself as the old list. Passing true makes reordered items report as
        // moves. A null newList counts as empty, so every old row is reported removed.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AwesomeCallback(mData, newData), true);

        mData.clear();
        if(newData != null) {
            mData.addAll(newData);
        }
        // Each reported range goes to the matching notify call, and the list is scrolled back to
        // position 0 so the top of the list stays in view after any change.
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
                parentRecycler.scrollToPosition(0);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
                parentRecycler.scrollToPosition(0);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
                parentRecycler.scrollToPosition(0);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position, count, payload);
                parentRecycler.scrollToPosition(0);
            }
        });

    }

    /**
     * Both checks compare only timestamps, so two entries are the same item, and unchanged,
     * exactly when their timestamps are equal.
     */
    private static class AwesomeCallback extends DiffUtil.Callback {

        private List<FeedbackAnswer> oldList;
        private List<FeedbackAnswer> newList;


        public AwesomeCallback(List<FeedbackAnswer> oldList, List<FeedbackAnswer> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            // Matches setDataWithAnimation, which copies nothing for a null list.
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTimestamp().equals(newList.get(newItemPosition).getTimestamp());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTimestamp().equals(newList.get(newItemPosition).getTimestamp());
        }
    }

}
