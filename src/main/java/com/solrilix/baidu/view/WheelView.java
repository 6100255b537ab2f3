/*
 * Draws an adapter's items as rows of equal height around a highlighted centre row and turns
 * vertical drags into item changes. Row height is TEXT_SIZE plus twice ITEM_OFFSET, and onMeasure,
 * onDraw and onTouchEvent all use it. During a drag scrollingOffset shifts the drawn rows; each
 * time it passes half a row, setCurrentItem moves one step and notifies every listener, and the
 * offset is pulled back by one row height. Position rules sit in setCurrentItem and getItemText:
 * indexes wrap when the wheel is cyclic, and otherwise they clamp or leave blank rows.
 */
package com.solrilix.baidu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrilix.baidu.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件：显示适配器中当前项及其上下各项，上下拖动换项；
 * 非循环时停在首尾，循环时首尾相接；每次换项通知监听者
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int LABEL_OFFSET = 8;
	private static final int PADDING = 10;

	private int TEXT_SIZE = 24;
	/**
	 * Worked out once from the starting TEXT_SIZE (24 / 5 = 4 by integer division); setTEXT_SIZE
	 * does not change it.
	 */
	private int ITEM_OFFSET = TEXT_SIZE / 5;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable background;
	private Drawable centerDrawable;

	private float lastTouchY;
	/**
	 * Pixel shift of the rows from their rest positions; after each move it stays within half a
	 * row, and it is reset to 0 on release.
	 */
	private float scrollingOffset;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		itemPaint.setColor(Color.DKGRAY);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		updateTextSize();
	}

	public void setTEXT_SIZE(int size) {
		TEXT_SIZE = size;
		updateTextSize();
	}

	public void setITEM_OFFSET(int offset) {
		ITEM_OFFSET = offset;
		requestLayout();
		invalidate();
	}

	private void updateTextSize() {
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		return TEXT_SIZE + 2 * ITEM_OFFSET;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls currentItem into the range of a smaller adapter without telling listeners; item 30
		// with a 28-item adapter becomes 27, and an empty adapter gives 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界的位置：循环时绕回，否则停在首项或末项
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// The double modulo also wraps negative indexes: with 12 items, -1 gives ((-1 % 12) +
			// 12) % 12 = 11, and 12 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners run only on a real change and receive the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		// Neighbour rows past either end stay blank on a non-cyclic wheel and wrap around on a
		// cyclic one.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the widest item in widths of the digit 0, at least one; with no adapter, two
		// digits are assumed.
		int chars = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 2;
		int width = (int) Math.ceil(valuePaint.measureText("0") * chars) + 2 * PADDING;
		if (label != null && label.length() > 0) {
			width += LABEL_OFFSET + (int) Math.ceil(valuePaint.measureText(label));
		}
		// With the defaults (text 24, offset 4) a row is 32 high, so five rows ask for 160 pixels
		// before resolveSize applies the parent's limits.
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int center = height / 2;
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		// The centre band is one row tall; a height of 160 puts the centre at 80 and the band from
		// 64 to 96.
		centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
		centerDrawable.draw(canvas);

		// One extra row is drawn above and below the visible ones so rows sliding in during a drag
		// are already painted; with 5 visible items half is 3, so rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		int textX = PADDING;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Adding TEXT_SIZE / 3 lowers the baseline so the glyphs sit about centred on the
			// row's middle line.
			float baseline = center + i * itemHeight + scrollingOffset + TEXT_SIZE / 3f;
			canvas.drawText(text, textX, baseline, i == 0 ? valuePaint : itemPaint);
		}
		if (label != null && label.length() > 0 && adapter != null) {
			// The label starts after the widest item's width, so it keeps the same place whatever
			// value is showing.
			float labelX = textX + valuePaint.measureText("0") * Math.max(adapter.getMaximumLength(), 1) + LABEL_OFFSET;
			canvas.drawText(label, labelX, center + TEXT_SIZE / 3f, valuePaint);
		}
	}

	/**
	 * 拖动超过半项高即换一项
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Stops parents such as scrolling lists from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			int itemHeight = getItemHeight();
			// The loop covers fast moves across several rows; with a row height of 32, an offset
			// of -70 steps forward twice and leaves -6.
			while (Math.abs(scrollingOffset) > itemHeight / 2f) {
				int step = scrollingOffset > 0 ? -1 : 1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				// At an end of a non-cyclic wheel nothing changes, so the offset is dropped to
				// keep the rows from sliding past the first or last item.
				if (before == currentItem) {
					scrollingOffset = 0;
					break;
				}
				scrollingOffset += step * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the rows snap back to rest with no extra step.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
