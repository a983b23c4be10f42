/*
 * Watches a RecyclerView that uses a LinearLayoutManager. When the last item becomes visible, it
 * calls onLoadData with the current item count. The caller loads that page and then calls
 * setLoading(false), or calls setNoMoreElements(true) once the source is exhausted.
 */
package mymap.ge.mymap.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its listener for the next page once the last loaded item comes into view. It asks again
 * only after setLoading(false), and never after setNoMoreElements(true).
 */
public class LazyScrollPageUploader extends RecyclerView.OnScrollListener {

    public interface OnLazyScrollUploaderListener {
        void onLoadData(int totalItems);
    }

    private final OnLazyScrollUploaderListener listener;
    private boolean loading;
    private boolean noMoreElements;

    public LazyScrollPageUploader(OnLazyScrollUploaderListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNoMoreElements(boolean noMoreElements) {
        this.noMoreElements = noMoreElements;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // also called with 0, 0 after a layout, so a short list that cannot scroll still loads on
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItems = layoutManager.getItemCount();
        // An empty list never triggers a load, so the caller must request the first page itself.
        if (loading || noMoreElements || totalItems == 0) {
            return;
        }
        // With 20 items, seeing position 19 asks for more with totalItems 20. loading then stays
        // true until the caller resets it, so further scrolling does not ask again.
        if (layoutManager.findLastVisibleItemPosition() >= totalItems - 1) {
            loading = true;
            listener.onLoadData(totalItems);
        }
    }
}
