package app.adapter;

/**
 * Nothing here constrains the arguments. There is no bound on index, and no rule that start <=
 * end.
 */
public interface SelectionListener {
    void onSelected(int index);
    void onRangeChanged(int start,int end);

}
