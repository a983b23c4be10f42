/*
 * Callback that receives the item of type T that the user chose.
 */
package mymap.ge.mymap.components;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
