/*
 * Interactive coloring-book view. OpenPicture loads an SVG picture's paths into shape, and
 * SetPicture fits them into an offscreen bitmap of about one screen's area. onDraw repaints that
 * buffer with shapes, finger trails and glitter, then copies the visible part to the view, scaled
 * by zoom and offset by Xposbmp/Yposbmp. Taps fill the smallest shape under the finger, one-finger
 * drags pan or (with finger_fg) draw trails, and pinches zoom about the focus. Each change pushes
 * an actionPt onto actions for Undo, and while redraw_fg is set onDraw reposts itself about every
 * 150 ms.
 */
package com.evnetix.br;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Gesture callbacks come from the two detectors built in the constructor and fed by onTouchEvent;
 * onShowAds is called by whatever holds this view as its OnShowAdsListener.
 */
class ColorBookView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,  OnShowAdsListener{

	/**
	 * View size in pixels, set by onSizeChanged; SetPicture and onDraw read it, so both are 0
	 * until the first layout.
	 */
	public int mHeight;
	public int mWidth;
	/**
	 * Palette of 17 colors, indices 0 to 16, filled by the constructor.
	 */
	public int[] color_set = new int[17];
	
	String image_name = "";
	/**
	 * Offscreen buffer of bm_width by bm_height pixels, allocated on the first DrawOnBuffer call
	 * and repainted in full on every call.
	 */
	public Bitmap mPaintBmp = null;
	/**
	 * onTouchEvent ignores all input while false; OpenPicture clears it while it rebuilds the
	 * shapes.
	 */
	boolean paint_fg = true;	
	int mPaintColor = Color.GREEN;
	int max = 0;
	ImageButton btn_cancel;
	
	/**
	 * Screen pixels per buffer pixel; onScale keeps it between min_zoom and 12.
	 */
	public float zoom = 1;
	/**
	 * Set for the body of onDraw so a nested draw is skipped; onScale also leaves zoom alone while
	 * it is set.
	 */
	boolean drowing_fg = false;	
	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd, so fingers lifting at the end of a
	 * pinch do not turn into taps, scrolls or trails.
	 */
	boolean scale_fg = false;
	
	/**
	 * Undo stack with the newest entry at index 0; index -1 stands for a finger trail, any other
	 * index for an element of shape.
	 */
	ArrayList<actionPt> actions = new ArrayList<actionPt>(); 
    
	/**
	 * Picture names; OpenPicture's argument indexes this list and the name picks shapes/<name>.svg
	 * from the assets.
	 */
	ArrayList<String> PictID = new ArrayList<String>();	
	ArrayList<String> SavePictID = new ArrayList<String>();
			
	SVGParser svgp = null;
	/**
	 * Picture elements in draw order; SetPicture rewrites their paths in place into buffer
	 * coordinates.
	 */
	ArrayList<drawElement> shape = new ArrayList<drawElement>();	
	/**
	 * Buffer size chosen by SetPicture; the 100 by 100 default only holds before a picture is
	 * fitted.
	 */
	int bm_width = 100;
	int bm_height = 100;	
	/**
	 * Zoom at which the whole buffer fits the view with a 5% margin; it is the lower zoom bound.
	 */
	float min_zoom = 0.5f;
		
	boolean zoom_used = false;
	
	Paint mPaint = new Paint();
	
	/**
	 * Trail being drawn, kept in view coordinates until touch_up converts it to buffer coordinates
	 * and moves it into finger_shape.
	 */
	drawElement finger_el;
	ArrayList<drawElement> finger_shape = new ArrayList<drawElement>();
	boolean finger_fg = false;
	float stroke_width = 5;
	/**
	 * While true onDraw paints finger_el straight onto the view over the buffer, because its path
	 * is still in view coordinates.
	 */
	boolean draw_last_path = false;
	
	/**
	 * Set by OpenPicture; while true every onDraw posts RedrawRunnable again.
	 */
	boolean redraw_fg;
	public boolean bonus_fg;
	boolean play_mus;
	
	int fill_type = 0; // 0 - brush, 1 - paint, 2 - glitter
	
	MediaPlayer mMediaPlayer;
	
	adParams ads;
	
	public ColorBookView(Context c) {
		super(c);
			
		// Both detectors call back into this view; onTouchEvent decides which one sees each event.
		mGestureDetector = new GestureDetector(this); 
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);		
		
		color_set[0] = Color.GREEN;
		color_set[1] = Color.RED;
		color_set[2] = Color.BLUE;
		color_set[3] = Color.YELLOW;
		color_set[4] = Color.rgb(0, 0, 1);
		color_set[5] = Color.CYAN;
		
		color_set[6] = Color.rgb(153, 153, 153);
		color_set[7] = Color.rgb(0, 0, 153);
		color_set[8] = Color.rgb(204, 204, 204);
		color_set[9] = Color.rgb(0, 153, 0);
		color_set[10] = Color.rgb(153, 153, 0);
		color_set[11] = Color.rgb(0, 153, 153);
		
		color_set[12] = Color.rgb(153, 0, 153);
		color_set[13] = Color.MAGENTA;
		color_set[14] = Color.rgb(153, 0, 0);
		color_set[15] = Color.rgb(255, 153, 0);
		color_set[16] = Color.rgb(153, 102, 204);
		
		
		Resources rc = getResources();				
		DisplayMetrics metrics = rc.getDisplayMetrics();		
		// Pixel budget for the buffer: the screen area, but at least 200000; a 1080 by 1920 screen
		// gives 2073600.
		max_bmp_size = metrics.widthPixels * metrics.heightPixels;		
		if( max_bmp_size < 200000)
			max_bmp_size = 200000;
		
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	
		stroke_width = util.convertDpToPixel(8);		
			
		// Glitter texture, tiled in both directions by blesk_shader and painted over shapes whose
		// blesk_fg is 1.
		InputStream is = getResources().openRawResource(R.drawable.blesk);
		blesk =  BitmapFactory.decodeStream(is);
		
		try {
			is.close();
		} catch (IOException e) {}
		
		blesk_shader = new BitmapShader(blesk, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		blesk_p = new Paint();
		blesk_mx = new Matrix();
		blesk_rcf = new RectF();
		rn = new Random();
		
		blesk_p.setAntiAlias(true);
		src = new Rect();
		dst = new Rect();
		
		// RedrawRunnable only invalidates, so onDraw runs again on the UI thread; onDraw alone
		// decides when to post it.
		mHandler = new Handler();
		RedrawRunnable = new Runnable() {
			   public void run() {
			      invalidate();
			   }
		};		
	}
	
	float ad_size;
	boolean ad_start;
	
	public void DrawAD(Canvas canvas)// ad picture
	{		
		// Side of the ad square at the top-right corner; onSingleTapUp tests taps against the same
		// square.
		ad_size = util.convertDpToPixel(75);
		
		// Each frame raises alpha by 5 until it passes 240, then pins it at 255, so the picture
		// fades in.
		if( ads.alpha < 240 )
			 ads.alpha +=5;
		else
			ads.alpha = 255;
		
		// ads.time counts drawn frames; onShowAds starts it at 120, so ad_start turns off on the
		// 121st frame.
		ads.time--;
		if( ads.time<0 )
			ad_start = false;
		
		RectF rc = new RectF( mWidth - ad_size, 0,  mWidth, ad_size);		
		// mPaint is shared with the buffer copy in onDraw, so its alpha goes back to 255 right
		// after.
		mPaint.setAlpha(ads.alpha);
		canvas.drawBitmap(ads.bm, null, rc, mPaint);
		mPaint.setAlpha(255);
	}
	
	public Rect getBounds()// new picture bounds
	{		
		int s;
		RectF  rcf = new RectF();		
		// Starts inverted so the first coordinate seen sets both edges of an axis; with no shapes
		// the inverted rect comes back as is. Each path's edges are folded in as single points,
		// truncated to int.
		Rect rc  = new Rect(10000, 10000,-10000, -10000);		
			
		for( int i = 0; i< shape.size(); i++){
			drawElement el = shape.get(i);	
						
			el.path.computeBounds(rcf, true);
			s = (int) rcf.left;
			if( s< rc.left)
				rc.left = s;
			if( s > rc.right)
				rc.right = s;
			s = (int) rcf.right;
			if( s< rc.left)
				rc.left = s;
			if( s > rc.right)
				rc.right = s;
			
			s = (int) rcf.top;
			if( s< rc.top)
				rc.top = s;
			if( s > rc.bottom)
				rc.bottom = s;
			s = (int) rcf.bottom;
			if( s< rc.top)
				rc.top = s;
			if( s > rc.bottom)
				rc.bottom = s;
		}
				
		return rc;
	}
	
	/**
	 * Rewrites every path in shape so the picture fills a buffer of about max_bmp_size pixels,
	 * then fits min_zoom and zoom to the view; it needs shape filled and, for a correct min_zoom,
	 * a laid-out view.
	 */
	private void SetPicture()
	{
		int i;
		Matrix mx = new Matrix();
		Rect rc = getBounds();
		
		bm_width = Math.abs(rc.right-rc.left);
		bm_height = Math.abs(rc.bottom-rc.top);		
		
		// sc is the linear ratio between picture area and pixel budget, so dividing both sides by
		// it keeps the aspect ratio: a 500 by 400 picture with a 2000000 budget gives sc of about
		// 0.316 and a 1581 by 1264 buffer.
		float sc = (float)(bm_width*bm_height)/max_bmp_size;
		sc =(float) Math.sqrt(sc);
		
		bm_width = (int)(bm_width/sc);
		bm_height= (int)(bm_height/sc);		
		
		// Moving the picture to the origin first keeps the following scale, which is about the
		// origin, from pushing it off the buffer.
		if( rc.left!=0 || rc.top!=0){// moving to 0
			mx.setTranslate(-rc.left, -rc.top);			
			for( i = 0; i< shape.size(); i++){
				drawElement el = shape.get(i);							
				el.path.transform(mx);				
			}
		}
		mx.reset();		
		rc = getBounds();
	
		int space =(int) util.convertDpToPixel(4);
		// Scale that fits each side into the buffer less a 4 dp border; the smaller one is applied
		// to both axes so the aspect ratio holds.
		float scw = (float)(bm_width-space)/(rc.right - rc.left);
		float sch = (float)(bm_height-space)/(rc.bottom - rc.top);		
		
		if( sch > scw)
			mx.setScale(scw,scw);
		else
			mx.setScale(sch,sch);
		
		for( i = 0; i< shape.size(); i++){// scaling path
			drawElement el = shape.get(i);							
			el.path.transform(mx);
		}
		mx.reset();
			
		rc = getBounds();
		// Centers the picture along the axis with spare room and puts half the border on the other
		// axis.
		if(	sch > scw)
		{
			int delta = (bm_height-(rc.bottom - rc.top))/2;
			mx.setTranslate(space/2, delta);
		}
		else
		{
			int delta = (bm_width-(rc.right - rc.left))/2;
			mx.setTranslate(delta, space/2);
		}
		
		for( i = 0; i< shape.size(); i++){
			drawElement el = shape.get(i);							
			el.path.transform(mx);
		}
		
		// Fit ratio of the tighter axis: a 1080 by 1920 view and a 1581 by 1264 buffer give 0.683,
		// which the 5% margin turns into about 0.649.
		min_zoom = (float)mWidth / bm_width;
		float m = (float)mHeight / bm_height;
		if( m < min_zoom)
			min_zoom = m ;
		
		min_zoom *= 0.95f;
		zoom = min_zoom;		
		SetZoomBtn();
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			
		// The fit depends on the view size, so the picture is refitted after every size change.
		mWidth = w;
		mHeight = h;		
		SetPicture();
	}
	
	public void OpenPicture(int img)
	{
		// Touches are refused while the picture is rebuilt; position, zoom, undo history and
		// trails of the previous picture are dropped.
		paint_fg = false;
		Xposbmp = 0;
		Yposbmp = 0;
		zoom = 1;
		
		actions.clear(); 
		finger_shape.clear();
		finger_el = null;		
		
		String fname;
		
		image_name = PictID.get(img);
		fname = "shapes/"+image_name+".svg";
		
		long time = System.currentTimeMillis();
				
		// The name becomes the base name plus the hex of the low 32 bits of the current time in
		// ms.
		this.image_name = image_name+"_"+Integer.toHexString((int)time);
		
		shape.clear();
		// shape is emptied first and handed to the parser together with the asset path.
		svgp = new SVGParser(getContext().getAssets(), fname, shape);
				
		// Without a size the fit is left to onSizeChanged, which runs it once the view is laid
		// out.
		if( mWidth >0 && mHeight>0)
			 SetPicture();
		
		paint_fg = true;
		redraw_fg = true;
	}
	int max_bmp_size;
	
	/**
	 * onDraw forces these to 0 on an axis where the whole scaled buffer fits the view.
	 */
	float Xposbmp;// coordinates of displayed portion
	float Yposbmp;
	/**
	 * Offset of the buffer's left or top edge in the view, nonzero only on an axis where the
	 * scaled buffer is smaller than the view.
	 */
	float Xposdis; // display coordinates
	float Yposdis;
	
	Bitmap blesk;
	Shader blesk_shader;
	Paint blesk_p;
	Matrix blesk_mx;
	RectF blesk_rcf;
	Random rn;
	
	/**
	 * Repaints the whole buffer on every call: black background, shapes in list order, finger
	 * trails on top, then a glitter pass.
	 */
	void DrawOnBuffer()
	{
		int i;
		
		if( mPaintBmp == null ){
			try{				
				mPaintBmp = Bitmap.createBitmap(bm_width, bm_height, Bitmap.Config.ARGB_8888);				
			}// end try
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				// If the buffer cannot be allocated the process exits, so past this point
				// mPaintBmp is set.
				System.exit(0);	// not enough memory		
			}
		}// end if(mPaintBmp == null )
		
		if( mPaintBmp != null ){		
		
			Canvas canvas = new Canvas();
			canvas.setBitmap(mPaintBmp);		
			canvas.drawColor(Color.BLACK);
			
			for( i = 0; i< shape.size(); i++){
				drawElement el = shape.get(i);				
				el.draw(canvas);
			}
			
			for( i = 0; i< finger_shape.size(); i++){
				drawElement el = finger_shape.get(i);				
				el.draw(canvas);
			}
			
			for( i = 0; i< shape.size(); i++){
				drawElement el  =  shape.get(i);
				if( el.blesk_fg==1){
					el.path.computeBounds(blesk_rcf, true);
										
					// The glitter tile is shifted to a random point inside the shape's bounds on
					// each redraw, so the pattern moves between frames; Math.max keeps the nextInt
					// bound at 1 or more for a shape of zero width or height.
					float x = blesk_rcf.left + rn.nextInt(Math.max(1, (int) (blesk_rcf.right - blesk_rcf.left))) ;
					float y = blesk_rcf.top + rn.nextInt(Math.max(1, (int) (blesk_rcf.bottom - blesk_rcf.top)));
					blesk_mx.setTranslate(x, y);
					blesk_shader.setLocalMatrix(blesk_mx);
					blesk_p.setShader( blesk_shader );				
					canvas.drawPath(el.path, blesk_p);					
				}
			}
		}// end if( mPaintBmp != null )		
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
				
		try{
			if( !drowing_fg)
			{
				drowing_fg = true;				
				
				super.onDraw(canvas);
							
				// On each axis the scaled buffer either overflows the view, which then shows
				// size/zoom buffer pixels from Xposbmp or Yposbmp, or fits and is centered whole.
				// A 1581 wide buffer at zoom 0.649 is 1026 pixels wide, so in a 1080 wide view it
				// spans 27 to 1053.
				int w = (int) (bm_width * zoom); //  displayed  width and height
				int h = (int) (bm_height * zoom);
				
				if( w > mWidth )// displayed width is bigger then view width
				{
					Xposdis = 0;
					dst.left = 0;
					dst.right = mWidth;
					
					src.left =(int) Xposbmp;
					src.right= (int) (src.left + mWidth/zoom);
				}
				else
				{
					Xposdis = (mWidth - w)/2;
					dst.left = (int) Xposdis;
					dst.right = dst.left + w;					
					Xposbmp = 0;
					src.left = 0;
					src.right =  bm_width;				
				}
				
				if( h > mHeight )
				{
					Yposdis = 0;
					dst.top= 0;
					dst.bottom = mHeight;
					src.top= (int) Yposbmp;
					src.bottom=(int) ( src.top + mHeight/zoom);				
				}
				else
				{
					Yposdis = (mHeight - h)/2;
					dst.top = (int) Yposdis;
					dst.bottom = dst.top + h;									
					Yposbmp = 0;				
					src.top = 0;
					src.bottom =  bm_height;				
				}							
				
				// The buffer is rebuilt each frame, so changes to shapes, trails or glitter appear
				// on the next draw with no other bookkeeping.
				DrawOnBuffer();								
				if( mPaintBmp != null ){					
					canvas.drawBitmap(mPaintBmp,  src ,  dst, mPaint); 
				}	
				
				if( draw_last_path){
					if(finger_el != null)
						finger_el.draw(canvas);					
				}
				drowing_fg = false;							
				
				if( ad_start)
					DrawAD(canvas);
			}					
		}catch(Exception e){
			// The guard is cleared here too so later frames still draw after a failure.
			e.printStackTrace();
			drowing_fg = false;
		}
		
		if( redraw_fg )
		{// schedule the next redraw about every 150 ms
			// last_time holds the previous frame's time, so the delay is what remains of 150 ms
			// since then, floored at 0; after a 40 ms gap the next invalidate comes 110 ms later.
			long tm = System.currentTimeMillis();
			last_time = 150-(tm-last_time);
			if( last_time< 0)
				last_time = 0;
			
			mHandler.postDelayed(RedrawRunnable, last_time);
			last_time = tm;
		}	
	}
	
	long last_time;
	Handler mHandler;

	Runnable RedrawRunnable;
	Rect src;
	Rect dst;
	
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		boolean result = false;
					
		if( paint_fg == false)
			return result;
		
		// Two or more pointers go to the scale detector; if it throws, the event is dropped.
		if(event.getPointerCount() > 1 ) // two finger		
		{
			try{
				result = mScaleGestureDetector.onTouchEvent(event);
			}catch(Exception e){
				return false;
			}
		}		
	
		// Single-finger input is handled only when the scale detector did not take the event and
		// no pinch is active or just ended; finger_fg routes it to the trail methods, otherwise
		// the gesture detector gets it for taps and scrolls.
		if(!result && !scale_fg)
		{						
			if( finger_fg)
			{// draw trail
				float x = event.getX();
				float y = event.getY();
			
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					result = true;
					break;
				default:
					result = true;
					break;
				}				
				return result;
			}
					
			result = mGestureDetector.onTouchEvent(event); 
		}else
		{// multi touch detected
			// An ACTION_UP during or right after a pinch still ends a trail begun before the
			// second finger, so it is kept.
			if( event.getAction() == MotionEvent.ACTION_UP)
			{//up
				touch_up();
			}		
		}
		
        return result;
	} 
	
	@Override
	public boolean onDown(MotionEvent e) {		
		// Returning true makes onTouchEvent return true for ACTION_DOWN, so the view keeps
		// receiving the rest of the gesture.
		return true;
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) 
	{		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
	}
	
	float scaleX;
	float scaleY;
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
	{				
		// Finger distance in view pixels divided by zoom is the distance in buffer pixels; the
		// clamps keep the visible part inside the buffer. Where the buffer is narrower than the
		// view the upper bound goes negative, and onDraw resets the position to 0.
		Xposbmp += distanceX / zoom;
		Yposbmp += distanceY / zoom;
		
		if( Xposbmp < 0 )
			Xposbmp = 0; 
		if( Yposbmp< 0)
			Yposbmp = 0;
		
		if( Xposbmp > bm_width - mWidth / zoom )
			Xposbmp = bm_width - mWidth / zoom ;
		
		if( Yposbmp> bm_height - mHeight / zoom)
			Yposbmp = bm_height - mHeight / zoom;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {		
			
		float x = event.getX();
		float y = event.getY();
		
		if( ad_start)
		{//ad
			// While an ad with a URL is shown, a tap on its square opens the URL, pings in the
			// background and drops the ad instead of painting.
			if(x > mWidth -ad_size && y >0 && y< ad_size)
			{
				if( ads.url!= null)
				{
					ad_start = false;
					
					try
					{
						new Thread(new PingUrlRunnable(getContext())).start();
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, 
									Uri.parse(ads.url)));
					}catch(Exception e){
						e.printStackTrace();
					}
								
					ads = null;
					return true;
				}
			}		
		}
		
		// View to buffer coordinates: at zoom 0.649 with the buffer drawn from x 27 and Xposbmp 0,
		// a tap at x 540 maps to 790.
		int curX = (int) (Xposbmp+(x-Xposdis)/zoom);
		int curY = (int) (Yposbmp+(y-Yposdis)/zoom);
		
		RectF  rc = new RectF();	
		
		int i, min_p = 0x00ffffff,  min_i = -1, cur_p;
			
		Region r;
						
		// Picks the non-transparent shape with the smallest bounding box that contains the point,
		// so an inner detail beats the shape around it; a shape already in the current color is
		// only considered while nothing else has been picked.
		for(i=0; i< shape.size(); i++){
			drawElement el = shape.get(i);
			if( el.color != Color.TRANSPARENT )
			{
				el.path.computeBounds(rc, false);
				r = new Region();
				// Clipping to the path's own bounds makes the region the path's filled area, which
				// contains then tests.
				r.setPath(el.path, new Region((int)rc.left, (int)rc.top, (int)rc.right, (int)rc.bottom));
			
				if(r.contains(curX, curY)){
					if( el.color != mPaintColor || min_i == -1){ // color different from current 
						
						cur_p = (int) Math.abs((rc.right-rc.left)*(rc.bottom-rc.top));
						
						if( min_p > cur_p){
							min_p = cur_p;
							min_i = i;
						}				
					}				
				} 
			}// not transparent
		}
				
		if( min_i != -1){
			
			drawElement el =shape.get(min_i);
			
			// An undo entry is pushed only when the tap changes something: another fill type,
			// another brush color, another paint color or tap position, or any glitter tap.
			if( el.type != fill_type || // fill or brush type changed
				( fill_type == 0 && el.color != mPaintColor)||// other color for brush
				( fill_type == 1 
					&& ( el.color != mPaintColor || el.Xpos!= curX || el.Ypos!=curY))||//other color of other location for paint
				fill_type == 2) // glitter
			{
				actions.add(0, new actionPt( min_i, el.color,el.type,el.Xpos,el.Ypos, el.blesk_fg));				
				btn_cancel.setVisibility(View.VISIBLE);
			}
			
			if( fill_type == 2)// glitter
			{
				// Glitter toggles, so a second glitter tap on the same shape turns it off.
				if( el.blesk_fg == 1){
					el.blesk_fg =  0;
					return true;
				}					
				el.blesk_fg =  1;				
			}
			else{				
				el.color = mPaintColor;				
				el.type = fill_type;
				el.Xpos = curX;
				el.Ypos = curY;
				// For paint fill the tap position is stored first, then SetShader is called for
				// the element.
				if( fill_type == 1)
					el.SetShader();
				
				return true;				
			}
		}		
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
					
		if(!drowing_fg && detector.isInProgress())
		{
			// The new zoom is clamped to min_zoom..12 and the offset chosen so the buffer point
			// found under the focus at onScaleBegin sits under the current focus: scaleX 400,
			// focus x 540 and zoom 2 give Xposbmp 130.
			float z = zoom*detector.getScaleFactor();
			
			if( z > 12)
				z = 12;
			
			if( z < min_zoom)
				z = min_zoom;
			
			float x =detector.getFocusX();
			float y =detector.getFocusY();
			
			Xposbmp = scaleX - x/z;
			Yposbmp = scaleY - y/z;
				
			if( Xposbmp < 0 )
				Xposbmp = 0; 
			if( Yposbmp< 0)
				Yposbmp = 0;
			
			if( Xposbmp > bm_width - mWidth/z )
				Xposbmp = bm_width - mWidth/z;
			
			if( Yposbmp> bm_height - mHeight/z)
				Yposbmp = bm_height - mHeight/z;
			
			zoom = z;
		}
		// Returning true makes the detector measure the next scale factor from this event.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {		
		
		zoom_used = true;	
		scale_fg = true;	
		
		float x =detector.getFocusX();
		float y =detector.getFocusY();
	
		// Buffer point under the focus, the anchor onScale keeps fixed for the rest of the pinch.
		scaleX = Xposbmp + (x-Xposdis)/ zoom;
		scaleY = Yposbmp + (y-Yposdis)/ zoom;

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {		
		SetZoomBtn();	
		postDelayed(new Runnable(){

			@Override
			public void run() {
				 scale_fg = false;				
			}
		}, 300);
	}

	/**
	 * At min_zoom the scaled buffer is smaller than the view on both axes, so onDraw centers it.
	 */
	public void SetCenter() {		
		 zoom = min_zoom;
		 Xposbmp = 0;
		 Yposbmp = 0;		
	}

	private float mX, mY;
	private final float TOUCH_TOLERANCE = 4;
	
	/**
	 * Starts a trail in view coordinates with a round stroke and no fill; the undo button shows at
	 * once, before touch_up pushes the entry.
	 */
	private void touch_start(float x, float y) {
		
		finger_el = new drawElement(new Path());		
		finger_el.path.moveTo(x, y);
		
		 finger_el.paint.setAntiAlias(true);
		 finger_el.paint.setDither(true);		 		 
		 finger_el.paint.setStyle(Paint.Style.STROKE);
		 finger_el.paint.setStrokeJoin(Paint.Join.ROUND);
		 finger_el.paint.setStrokeCap(Paint.Cap.ROUND);
		 finger_el.paint.setStrokeWidth(stroke_width);
		    
		 finger_el.color = Color.TRANSPARENT;
		 // The mask keeps the color's RGB; for an opaque color it leaves alpha 0x70.
		 finger_el.stroke_color = mPaintColor & 0x70ffffff;
		    
		mX = x;
		mY = y;
		draw_last_path = true;
		
		btn_cancel.setVisibility(View.VISIBLE);
	}

	private void touch_move(float x, float y) {
		if( finger_el == null )
			return;
		
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		
		// Moves under 4 pixels on both axes are skipped; each kept move adds a quadratic curve to
		// the midpoint with the previous point as control, which smooths the line.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			finger_el.path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		
		// Cleared first so onDraw stops painting the raw view-space trail even when there is none.
		draw_last_path=false;
		
		if( finger_el == null )
			return;		
		
		// The transforms below invert onDraw's mapping: a view point at x 540 with Xposdis 27,
		// zoom 2 and Xposbmp 130 ends at (540 - 27) / 2 + 130 = 386.5.
		Matrix mx = new Matrix();
		// Dividing by zoom keeps the line as thick in the buffer as it looked on screen.
		finger_el.paint.setStrokeWidth(stroke_width/zoom);
		
		// change view coordinates to coordinates relative to the displayed portion
		mx.setTranslate(-Xposdis, -Yposdis);
		finger_el.path.transform(mx);	
		mx.reset();
		
		 // undo zoom scale
		mx.setScale(1/zoom, 1/zoom);
				
		finger_el.path.transform(mx);	
		mx.reset();
				
		 // get bitmap coordinates of visible portion
		mx.setTranslate(Xposbmp, Yposbmp);	/// Xposbmp is coordinate of visible portion		
		finger_el.path.transform(mx);
		
		finger_shape.add(finger_el);
		finger_el = null; // kept once: a later pinch's touch_up must not add it again
		// Undo drops the last trail for this entry, which matches because trails and their entries
		// are only added together here.
		actions.add(0, new actionPt( -1, Color.TRANSPARENT, 0,0,0,0));
		
		DrawOnBuffer();
	}
		
	@Override
	public void onShowAds(Custom custom)
	{
		// 120 becomes ads.time, the frame count DrawAD counts down.
		ads = new adParams(custom.image, 120, custom.link);	
		ad_start = true;
	}
			
	/**
	 * Draws the zoom icon into a new 48 by 48 bitmap with the zoom as a truncated whole multiple
	 * of min_zoom, left out at 1; zoom 1.3 over 0.649 shows 2x. On running out of memory the
	 * button keeps its old image.
	 */
	public void SetZoomBtn(){
		
		try {
			Bitmap btnBmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
				
			InputStream is = getContext().getResources().openRawResource( R.drawable.btn_zoom );
			Bitmap btnBmp2 = BitmapFactory.decodeStream( is );
			try {
				is.close();
			} catch (IOException e) {}
								
			Canvas btnCanvas = new Canvas();
			Paint btnPaint = new Paint();		
			btnPaint.setTextSize(28);
			
			btnCanvas.setBitmap(btnBmp);	
			btnCanvas.drawBitmap(btnBmp2, 0, 0, btnPaint);
			
			int zm = (int)(zoom/min_zoom);
			if( zm != 1)
				btnCanvas.drawText( Integer.toString(zm)+'x',0 , 48, btnPaint);
					
			btn_zoom.setImageBitmap(btnBmp);		
		} catch (OutOfMemoryError e) {}
	}
	
	ImageButton btn_zoom;
	
	/**
	 * Reverts the newest entry of actions: a shape gets back what the entry saved, index -1 drops
	 * the newest trail. btn_cancel hides when nothing is left.
	 */
	public void Undo()
	{
		if( actions.size() > 0){
			actionPt a = actions.remove(0);
			if( a.index == -1)
				finger_shape.remove(finger_shape.size()-1);
			else{
				drawElement el = shape.get(a.index);
				el.color = a.color;
				el.type = a.type;
				el.Xpos = a.x;
				el.Ypos = a.y;
				el.blesk_fg = a.blesk;
				el.sh = null;
			}
		}
		if( actions.size() == 0)
			btn_cancel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * State of a shape before a tap (index, color, fill type, tap position, glitter flag) for Undo
	 * to restore; index -1 marks a trail entry whose other fields are unused.
	 */
	class actionPt {
	    int index;
	    int color;
	    int type;
	    int x;
	    int y;
	    int blesk;
	    
	    public actionPt( int index, int color,int type, int x, int y, int b) {
	      this.index = index; this.color=color;this.type=type;this.x=x;this.y=y; blesk = b;
	    }  
	}
}// end ColorBookView
