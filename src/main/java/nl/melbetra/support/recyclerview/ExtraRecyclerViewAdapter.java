/*
 * Base RecyclerView adapter that keeps its items in a list. Each mutation is paired with the
 * matching fine-grained notify call, so only the changed range is redrawn. Subclasses create and
 * bind the view holders, using the inflater built once from the constructor's context.
 */
package nl.melbetra.support.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ExtraRecyclerViewAdapter<T> extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<T> data;
  private LayoutInflater layoutInflater;

  public ExtraRecyclerViewAdapter(Context context) {
    this(context, null);
  }

  public ExtraRecyclerViewAdapter(Context context, List<T> data) {
    layoutInflater = LayoutInflater.from(context);
    // A null list becomes an empty ArrayList. A given list is kept by reference, so changes made
    // to it directly bypass the notify calls.
    this.data = data == null ? new ArrayList<T>() : data;
  }

  @Override
  public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

  @Override
  public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

  @Override
  public int getItemCount() {
    return data.size();
  }

  public void add(T item) {
    data.add(item);
    notifyItemInserted(data.size() - 1);
  }

  public void add(int position, T item) {
    data.add(position, item);
    notifyItemInserted(position);
  }

  public void addAll(Collection<T> collection) {
    int itemCount = data.size();
    data.addAll(collection);
    // The size before adding is the start of the inserted range; three existing items plus two new
    // ones notifies positions 3 and 4.
    notifyItemRangeInserted(itemCount, collection.size());
  }

  public final void addAll(T... items) {
    int itemCount = data.size();
    for (T item : items) {
      data.add(item);
    }
    notifyItemRangeInserted(itemCount, items.length);
  }

  public void addAll(int position, Collection<T> collection) {
    data.addAll(position, collection);
    notifyItemRangeInserted(position, collection.size());
  }

  public void clear() {
    int itemCount = data.size();
    data.clear();
    // The size is read before clearing, because afterwards it is zero.
    notifyItemRangeRemoved(0, itemCount);
  }

  public void remove(int position) {
    data.remove(position);
    notifyItemRemoved(position);
  }

  public void removeRange(int positionStart, int itemCount) {
    for (int i = positionStart; i < positionStart + itemCount; i++) {
      // Always removes at positionStart because later items shift left; with start 2 and count 3
      // this drops original items 2, 3 and 4.
      data.remove(positionStart);
    }
    notifyItemRangeRemoved(positionStart, itemCount);
  }

  public List<T> getData() {
    return data;
  }

  public LayoutInflater getLayoutInflater() {
    return layoutInflater;
  }
}
