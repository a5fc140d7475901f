package com.CaltaTo.TaskUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A half circle of items that opens on the touched edge. It gets its touches from the edge strips;
 * slots are counted from the top of the arc, on the main ring and on the sub ring alike.
 */
public class PieMenu extends FrameLayout {

	public interface PieController {
		boolean onOpen();
		void stopEditingUrl();
	}

	/**
	 * The edge being touched, one of Constants.TOUCH_NONE, TOUCH_LEFT or TOUCH_RIGHT.
	 */
	public static int mTouch = Constants.TOUCH_NONE;

	private PieController mController;
	private List<PieItem> mItems = new ArrayList<PieItem>();
	private boolean mOpen;
	private boolean mLeft;
	private int mCenterX;
	private int mCenterY;
	private int mInner;
	private int mRing;
	private float mSweep;
	// The main-ring item whose sub-items show, and the item a release would click.
	private PieItem mOpenItem;
	private PieItem mSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private RectF mOval = new RectF();

	public PieMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setController(PieController controller) {
		mController = controller;
	}

	public void addItem(PieItem item) {
		mItems.add(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		int action = evt.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (!mOpen && mController.onOpen()) {
				open(evt.getY());
			}
		} else if (mOpen && action == MotionEvent.ACTION_MOVE) {
			select(evt.getX(), evt.getY());
		} else if (mOpen && action == MotionEvent.ACTION_UP) {
			select(evt.getX(), evt.getY());
			if (mSelected != null) {
				mSelected.getView().performClick();
			}
			close();
		} else if (mOpen && action == MotionEvent.ACTION_CANCEL) {
			close();
		}
		return true;
	}

	private void open(float y) {
		mLeft = mTouch == Constants.TOUCH_LEFT;
		mCenterX = mLeft ? 0 : getWidth();
		mCenterY = (int) y;
		PieControl.getPieControl().populateMenu();
		PieControl.getPieControl().showMemoryView(true);
		int tile = 0;
		for (PieItem item : mItems) {
			addItemView(item, View.VISIBLE);
			for (PieItem sub : item.getItems()) {
				addItemView(sub, View.INVISIBLE);
			}
			if (item.getView() != null) {
				tile = item.getView().getLayoutParams().width;
			}
		}
		// A ring is a tile and a half wide; the main ring starts a tile beyond the touch offset.
		mRing = tile + tile / 2;
		mInner = getResources().getDimensionPixelSize(R.dimen.qc_touch_offset) + tile;
		mSweep = 180f / mItems.size();
		mOpen = true;
		requestLayout();
		invalidate();
	}

	private void addItemView(PieItem item, int visibility) {
		if (item.getView() != null) {
			item.getView().setVisibility(visibility);
			addView(item.getView());
		}
	}

	private void select(float x, float y) {
		float dx = mLeft ? x - mCenterX : mCenterX - x;
		float dy = y - mCenterY;
		int ring = (int) Math.floor((Math.hypot(dx, dy) - mInner) / mRing);
		int slot = (int) Math.floor(Math.toDegrees(Math.atan2(dx, -dy)) / mSweep);
		if (ring == 0) {
			mOpenItem = itemAt(mItems, slot);
			mSelected = mOpenItem;
		} else if (ring == 1 && mOpenItem != null) {
			mSelected = itemAt(mOpenItem.getItems(), slot);
		} else {
			mSelected = null;
		}
		for (PieItem item : mItems) {
			for (PieItem sub : item.getItems()) {
				if (sub.getView() != null) {
					sub.getView().setVisibility(item == mOpenItem ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
		invalidate();
	}

	private PieItem itemAt(List<PieItem> items, int slot) {
		if (slot < 0 || slot >= items.size() || items.get(slot).getView() == null) {
			return null;
		}
		return items.get(slot);
	}

	private void close() {
		mOpen = false;
		mOpenItem = null;
		mSelected = null;
		mItems.clear();
		removeAllViews();
		PieControl.getPieControl().showMemoryView(false);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mOpen) {
			for (int i = 0; i < mItems.size(); i++) {
				place(mItems.get(i), i, 0);
				List<PieItem> subs = mItems.get(i).getItems();
				for (int j = 0; j < subs.size(); j++) {
					place(subs.get(j), j, 1);
				}
			}
		}
	}

	private void place(PieItem item, int slot, int ring) {
		View view = item.getView();
		if (view != null) {
			double angle = Math.toRadians((slot + 0.5f) * mSweep);
			int radius = mInner + ring * mRing + mRing / 2;
			int x = mCenterX + (int) ((mLeft ? radius : -radius) * Math.sin(angle));
			int y = mCenterY - (int) (radius * Math.cos(angle));
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			view.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mOpen) {
			return;
		}
		mPaint.setColor(getResources().getColor(R.color.qcMenuBackground));
		canvas.drawCircle(mCenterX, mCenterY, mInner + mRing, mPaint);
		for (int i = 0; i < mItems.size(); i++) {
			PieItem item = mItems.get(i);
			drawSlot(canvas, item, i, 0, item.isRunning() ? R.color.qc_tab_nr : R.color.qc_normal);
		}
		if (mOpenItem != null) {
			for (int j = 0; j < mOpenItem.getItems().size(); j++) {
				drawSlot(canvas, mOpenItem.getItems().get(j), j, 1, R.color.qc_sub);
			}
		}
	}

	private void drawSlot(Canvas canvas, PieItem item, int slot, int ring, int color) {
		if (item.getView() == null) {
			return;
		}
		mPaint.setColor(getResources().getColor(item == mSelected ? R.color.qc_selected : color));
		int inner = mInner + ring * mRing;
		int outer = inner + mRing;
		// Canvas angles run clockwise from the right; the arc faces into the screen.
		float start = mLeft ? slot * mSweep - 90 : 270 - (slot + 1) * mSweep;
		mPath.reset();
		mOval.set(mCenterX - outer, mCenterY - outer, mCenterX + outer, mCenterY + outer);
		mPath.arcTo(mOval, start, mSweep);
		mOval.set(mCenterX - inner, mCenterY - inner, mCenterX + inner, mCenterY + inner);
		mPath.arcTo(mOval, start + mSweep, -mSweep);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
