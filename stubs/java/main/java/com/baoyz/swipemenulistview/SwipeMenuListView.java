/**
 * Stand-in for the SwipeMenuListView library (here in package main.java.com.baoyz.swipemenulistview):
 * a ListView whose rows show a strip of menu buttons (built by the SwipeMenuCreator) when the row
 * is swiped left or long-pressed; a swipe right closes it. Tapping a button reports the row's data
 * position and the button's index, then closes the strip unless the listener answers true.
 */
package main.java.com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public static interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuAdapter mMenuAdapter;
    private int mOpenPosition = -1;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition;
    private boolean mSwiped;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Long-pressing a row opens its menu in this stub, while the library opens a menu only by
        // swiping. Because this listener is set here, a caller's own setOnItemLongClickListener
        // replaces it.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return openMenu(position - getHeaderViewsCount());
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mMenuAdapter = new MenuAdapter(adapter);
        super.setAdapter(mMenuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiped = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiped && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiped = true;
                    if (dx < 0) {
                        openMenu(mDownPosition);
                    } else {
                        closeMenu();
                    }
                    // the rest of this gesture is the swipe: the row must not see it as a tap
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
        }
        if (mSwiped) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean openMenu(int position) {
        if (mMenuCreator == null || position < 0 || position >= mMenuAdapter.getCount()) {
            return false;
        }
        mOpenPosition = position;
        showOpenRow();
        return true;
    }

    private void closeMenu() {
        mOpenPosition = -1;
        showOpenRow();
    }

    private void showOpenRow() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).showMenu(((MenuRow) child).position == mOpenPosition);
            }
        }
    }

    /** A row: the adapter's own view, and beside it the menu strip (GONE until opened). */
    private class MenuRow extends LinearLayout {
        int position;
        View content;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, 0, new LinearLayout.LayoutParams(0,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        void showMenu(boolean open) {
            if (open && menuView == null) {
                // Here the creator runs only when a row's menu first opens, and the strip then
                // stays on that row view as it is reused. The library builds each row's menu when
                // it creates the row view.
                menuView = buildMenu();
                addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (menuView != null) {
                // The strip appears or disappears at once, and the content shrinks to make room.
                // The library slides the row open and shut with an animation.
                menuView.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        }

        private LinearLayout buildMenu() {
            final SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            LinearLayout strip = new LinearLayout(getContext());
            strip.setOrientation(HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                strip.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return strip;
        }
    }

    /** Wraps the caller's adapter so that each of its rows sits in a MenuRow. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View view = mAdapter.getView(position, row.content, parent);
                if (view != row.content) {
                    row.setContent(view);
                }
            } else {
                row = new MenuRow(getContext());
                row.setContent(mAdapter.getView(position, null, parent));
            }
            row.position = position;
            row.showMenu(position == mOpenPosition);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
