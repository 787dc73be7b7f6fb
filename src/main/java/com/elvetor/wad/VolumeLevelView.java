/*
 * Draws a vertical segmented level meter from a value between 0 and 100. setLevel clamps the value
 * and requests a redraw through postInvalidate. onDraw paints a black background, then stacked
 * bands 10% of the height tall separated by 5% gaps, coloured from green at the bottom toward
 * orange at the top. Each level bracket draws every band below it in full. The band in progress is
 * drawn from the level line ty = h*(100-level)/100 down to that band's bottom edge.
 */
package com.elvetor.wad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VolumeLevelView extends View {

	/**
	 * Meter value, kept within 0..100 by setLevel; init starts it at 0.
	 */
	private int mLevel;
	private Paint mPaint;
	Context thisContext;

	public VolumeLevelView(Context context) {
		super(context);
		thisContext = context;
		init();
	}

	public VolumeLevelView(Context context, AttributeSet attr) {
		super(context, attr);
		thisContext = context;
		init();
	}

	private void init() {
		mLevel = 0;
		mPaint = new Paint();
	}

	/**
	 * Clamps to 0..100, so 130 becomes 100 and -5 becomes 0. postInvalidate then schedules onDraw
	 * and also works when called from a non-UI thread.
	 */
	public void setLevel(int level) {
		mLevel = level;
		if (mLevel > 100)
			mLevel = 100;
		if (mLevel < 0)
			mLevel = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Y coordinates grow downward, so a higher level gives a smaller ty. With h=200 and level
		// 20, ty is 200*80/100 = 160.
		int h = canvas.getHeight();
		int w = canvas.getWidth();
		// Below 10 there are no full bands, only a single green bar rising from the bottom. Level
		// 5 with h=200 fills y 190..200, and level 0 gives a zero-height bar.
		if (mLevel<10) {
			 
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
			ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0);
            canvas.drawRect(0, ty, w, h, mPaint);
			 
			
		}
		else if (mLevel < 25) {
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
			ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); 
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            
            mPaint.setARGB(255, 54, 255, 0);
            // The second band appears only above 15, the middle of the gap between 85% and 90%.
            // With h=200, level 20 fills y 160..170, while level 12 shows just the bottom band.
            if (mLevel > 15) {
               canvas.drawRect(0, ty, w, h * 85 / 100, mPaint);
            }
			 
		}
		else if (mLevel < 40) {
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
			ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); 
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            
            mPaint.setARGB(255, 54, 255, 0);
            canvas.drawRect(0, h * 75 / 100, w, h * 85 / 100, mPaint);
            
            mPaint.setARGB(255, 126, 255, 0);
            // Later brackets repeat this pattern: threshold 30 for the band ending at 70%, 45 for
            // 55%, 60 for 40% and 75 for 25%.
            if (mLevel > 30) {
               canvas.drawRect(0, ty, w, h * 70 / 100, mPaint);
            }
			
		}
		else if (mLevel < 55) {
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
			ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); 
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            
            mPaint.setARGB(255, 54, 255, 0);
            canvas.drawRect(0, h * 75 / 100, w, h * 85 / 100, mPaint);
            
            mPaint.setARGB(255, 126, 255, 0);
            canvas.drawRect(0, h * 60 / 100, w, h * 70 / 100, mPaint);
            
            mPaint.setARGB(255, 216, 255, 0);
            if (mLevel > 45) {
               ty = h * (100 - mLevel) / 100;
               canvas.drawRect(0, ty, w, h * 55 / 100, mPaint);
            }
			
		}
		else if (mLevel < 70) {
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
			ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); // greenish as default
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            mPaint.setARGB(255, 54, 255, 0);
            canvas.drawRect(0, h * 75 / 100, w, h * 85 / 100, mPaint);
            mPaint.setARGB(255, 126, 255, 0);
            canvas.drawRect(0, h * 60 / 100, w, h * 70 / 100, mPaint);
            mPaint.setARGB(255, 216, 255, 0);
            canvas.drawRect(0, h * 45 / 100, w, h * 55 / 100, mPaint);
            mPaint.setARGB(255, 255, 216, 0);
            if (mLevel > 60) {
               canvas.drawRect(0, ty, w, h * 40 / 100, mPaint);
            }
			
		}
		else if (mLevel < 85) {
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
            ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); // greenish as default
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            mPaint.setARGB(255, 54, 255, 0);
            canvas.drawRect(0, h * 75 / 100, w, h * 85 / 100, mPaint);
            mPaint.setARGB(255, 126, 255, 0);
            canvas.drawRect(0, h * 60 / 100, w, h * 70 / 100, mPaint);
            mPaint.setARGB(255, 216, 255, 0);
            canvas.drawRect(0, h * 45 / 100, w, h * 55 / 100, mPaint);
            mPaint.setARGB(255, 255, 216, 0);
            canvas.drawRect(0, h * 30 / 100, w, h * 40 / 100, mPaint);
            mPaint.setARGB(255, 255, 156, 0);
            if (mLevel > 75) {
               canvas.drawRect(0, ty, w, h * 25 / 100, mPaint);
            }
			
		}
		else {
			// Levels 85 to 100 draw all six lower bands in full. The top band, ending at 10% of
			// the height, appears above 90, so level 100 with h=200 fills y 0..20.
			int ty;
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, w, h, mPaint);
			
            ty = h * (100 - mLevel) / 100;
            mPaint.setARGB(255, 0, 255, 0); // greenish as default
            canvas.drawRect(0, h * 90 / 100, w, h, mPaint);
            mPaint.setARGB(255, 54, 255, 0);
            canvas.drawRect(0, h * 75 / 100, w, h * 85 / 100, mPaint);
            mPaint.setARGB(255, 126, 255, 0);
            canvas.drawRect(0, h * 60 / 100, w, h * 70 / 100, mPaint);
            mPaint.setARGB(255, 216, 255, 0);
            canvas.drawRect(0, h * 45 / 100, w, h * 55 / 100, mPaint);
            mPaint.setARGB(255, 255, 216, 0);
            canvas.drawRect(0, h * 30 / 100, w, h * 40 / 100, mPaint);
            mPaint.setARGB(255, 255, 156, 0);
            canvas.drawRect(0, h * 15 / 100, w, h * 25 / 100, mPaint);
            mPaint.setARGB(255, 255, 108, 0);
            if (mLevel > 90) {
               ty = h * (100 - mLevel) / 100;
               canvas.drawRect(0, ty, w, h * 10 / 100, mPaint);
            }
			
		}

	}
}
