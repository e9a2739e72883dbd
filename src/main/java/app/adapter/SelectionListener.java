package app.adapter;

/**
 * Nothing here constrains the arguments. There is no bound on position, and no rule that
 * fromPosition <= toPosition.
 */
public interface SelectionListener {
    void onItemSwiped(int position);
    void onItemMoved(int fromPosition,int toPosition);

}
