/*
 * Stand-in for CardStackView of the loopeer CardStackView library: a small replacement holding
 * only what this app compiles against (the nested ItemExpendListener and ViewHolder). The app
 * never creates or fills a CardStackView; its two StackAdapter subclasses are unused.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A vertical container for cards; the app only uses its nested types. */
public class CardStackView extends LinearLayout {

    /** Told when a card is expanded (true) or the stack is collapsed again (false). */
    public interface ItemExpendListener {
        void onItemExpend(boolean expend);
    }

    /** Holds one card's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }

        /** Shows the card expanded (true) or collapsed (false). */
        public abstract void onItemExpand(boolean b);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
