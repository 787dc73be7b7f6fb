/*
 * Custom view that draws a vertical segmented level meter, 0 to 100, on a black background.
 * setLevel clamps the value and requests a redraw. onDraw picks one of seven ranges and stacks
 * bands upward from the bottom. Each band is ten percent of the height, with five-percent gaps
 * between bands, and the colours shift from green toward orange. Only the topmost band is partial:
 * it runs from the level line down to that band's bottom edge.
 */
package com.eldavan.wad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VolumeLevelView extends View{
    

    private Paint mPaint;
    /**
     * Kept within 0..100 by setLevel; init starts it at 0.
     */
    private int mLevel;

    Context thisContext;
    
    public VolumeLevelView(Context context)
    {
        super(context);

        thisContext = context;
        init();
    }

    public VolumeLevelView(Context context, AttributeSet attr)
    {
        super(context, attr);

        thisContext = context;
        init();
    }

    private void init() {
        mLevel = 0;
        mPaint = new Paint();
    }

    /**
     * Out-of-range input is clamped, for example 130 becomes 100 and -5 becomes 0; postInvalidate
     * lets the level be set from a non-UI thread.
     */
    public void setLevel(int level) {
        mLevel = level;
        if (mLevel > 100) {
            mLevel = 100;
        }
        if (mLevel < 0) { 
            mLevel = 0;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // Every y coordinate below is a percentage of h, multiplied before dividing so that
        // integer arithmetic keeps precision.
        int h = canvas.getHeight();
        int w = canvas.getWidth();
    
        int levelTop;

        
        
        //draw rectangles showing the current level
        if(mLevel<10){
        
        // Below 10 only the bottom band is drawn, filled from the level line to the bottom: with
        // h=200 and level 5, levelTop is 190 and the bar spans 190..200.
        mPaint.setColor(Color.BLACK);
        levelTop = (100-mLevel)*h/100;
        canvas.drawRect(0, 0, w, h, mPaint);
        
        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,levelTop,w,h,mPaint);

        }
        else if (mLevel<25){

            mPaint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, w, h, mPaint);
            
            levelTop = (100-mLevel)*h/100;
            mPaint.setARGB(0xff,0,0xff,0);
            // From 10 on, the bottom band (90% to 100% of h) is always full; the second band
            // appears only above 15, so levels 10 to 15 show one band. With h=200, level 20 draws
            // 160..170 and leaves 170..180 black.
            canvas.drawRect(0,h*90/100,w,h,mPaint);
            
        mPaint.setARGB(0xff,0x36,0xff,0);
        if(mLevel>15){canvas.drawRect(0,levelTop,w,h*85/100,mPaint);}

        }
        else if (mLevel<40){
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, h, mPaint);
        
        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,h*90/100,w,h,mPaint);
        
        mPaint.setARGB(0xff,0x36,0xff,0);
        canvas.drawRect(0,h*75/100,w,h*85/100,mPaint);

        mPaint.setARGB(0xff,0x7e,0xff,0);
        // Each later range repeats the pattern: the lower bands are full, and the next band is
        // drawn from levelTop only past its threshold (30 here, then 45, 60, 75, 90).
        if(mLevel>30){canvas.drawRect(0,levelTop,w,h*70/100,mPaint);}

        }
        else if (mLevel<55){
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, h, mPaint);
            
        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,h*90/100,w,h,mPaint);
            
        mPaint.setARGB(0xff,0x36,0xff,0);
        canvas.drawRect(0,h*75/100,w,h*85/100,mPaint);
            
        mPaint.setARGB(0xff,0x7e,0xff,0);
        canvas.drawRect(0,h*60/100,w,h*70/100,mPaint);
            
        mPaint.setARGB(0xff,0xd8,0xff,0);
        // Worked case, h=200 and level 50: full bands at 180..200, 150..170 and 120..140, plus
        // 100..110 drawn by this line.
        if(mLevel>45){canvas.drawRect(0,(100-mLevel)*h/100,w,h*55/100,mPaint);}
            	
            }
        else if (mLevel<70){
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, h, mPaint);

        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,h*90/100,w,h,mPaint);
        	
        mPaint.setARGB(0xff,0x36,0xff,0);
        canvas.drawRect(0,h*75/100,w,h*85/100,mPaint);

        mPaint.setARGB(0xff,0x7e,0xff,0);
        canvas.drawRect(0,h*60/100,w,h*70/100,mPaint);

        mPaint.setARGB(0xff,0xd8,0xff,0);
        canvas.drawRect(0,h*45/100,w,h*55/100,mPaint);
        	
        mPaint.setARGB(0xff,0xff,0xd8,0);
        if(mLevel>60){canvas.drawRect(0,(100-mLevel)*h/100,w,h*40/100,mPaint);}
            	
        }
        else if (mLevel<85){
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, h, mPaint);

        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,h*90/100,w,h,mPaint);
        	
        mPaint.setARGB(0xff,0x36,0xff,0);
        canvas.drawRect(0,h*75/100,w,h*85/100,mPaint);

        mPaint.setARGB(0xff,0x7e,0xff,0);
        canvas.drawRect(0,h*60/100,w,h*70/100,mPaint);

        mPaint.setARGB(0xff,0xd8,0xff,0);
        canvas.drawRect(0,h*45/100,w,h*55/100,mPaint);

        mPaint.setARGB(0xff,0xff,0xd8,0);
        canvas.drawRect(0,h*30/100,w,h*40/100,mPaint);

        mPaint.setARGB(0xff,0xff,0x9c,0);
        if(mLevel>75){canvas.drawRect(0,(100-mLevel)*h/100,w,h*25/100,mPaint);}

        }
        else{
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, h, mPaint);

        levelTop = (100-mLevel)*h/100;
        mPaint.setARGB(0xff,0,0xff,0);
        canvas.drawRect(0,h*90/100,w,h,mPaint);
        	
        mPaint.setARGB(0xff,0x36,0xff,0);
        canvas.drawRect(0,h*75/100,w,h*85/100,mPaint);

        mPaint.setARGB(0xff,0x7e,0xff,0);
        canvas.drawRect(0,h*60/100,w,h*70/100,mPaint);

        mPaint.setARGB(0xff,0xd8,0xff,0);
        canvas.drawRect(0,h*45/100,w,h*55/100,mPaint);

        mPaint.setARGB(0xff,0xff,0xd8,0);
        canvas.drawRect(0,h*30/100,w,h*40/100,mPaint);

        mPaint.setARGB(0xff,0xff,0x9c,0);
        canvas.drawRect(0,h*15/100,w,h*25/100,mPaint);

        mPaint.setARGB(0xff,0xff,0x6c,0);
        // At 100 the top band spans 0..10% of h; levels 85 to 90 show six full bands and no
        // seventh.
        if(mLevel>90){canvas.drawRect(0,(100-mLevel)*h/100,w,h*10/100,mPaint);}

        }
    }
}
